// In-process replacement for Tencent's IM SDK and its cloud service, which need native libraries
// and Tencent's servers that do not run here. One server in this process holds the users, each
// user's C2C conversations, the messages and the uploaded files, and runs every callback at once
// on the caller's thread. Its error codes and texts are its own. Any non-empty userSig is taken:
// the sign-in service is not rebuilt. The message and conversation managers are this same object.
package com.tencent.imsdk.v2;

import android.app.Application;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class V2TIMManager {
    private static final int ERR_NOT_INITIALIZED = 1;
    private static final int ERR_NOT_LOGGED_IN = 2;
    private static final int ERR_INVALID_PARAMETERS = 3;
    private static final int ERR_FILE = 4;
    private static final int ERR_NO_CONVERSATION = 5;
    private static final String NOT_LOGGED_IN = "nobody is logged in";
    private static final int STATUS_LOGINED = 1;
    private static final int STATUS_LOGOUT = 3;
    private static final int UPLOAD_CHUNK = 1024;
    private static final V2TIMManager instance = new V2TIMManager();

    private int sdkAppID;
    private String loginUser;
    private long sentCount;
    private final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
    /** Each user's conversations by the other user's ID, the one with the newest message last. */
    private final Map<String, LinkedHashMap<String, V2TIMConversation>> conversations = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<V2TIMAdvancedMsgListener> advancedMsgListeners = new ArrayList<>();
    private final List<V2TIMSimpleMsgListener> simpleMsgListeners = new ArrayList<>();

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMManager getMessageManager() {
        return instance;
    }

    public static V2TIMManager getConversationManager() {
        return instance;
    }

    public boolean initSDK(Application application, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        if (sdkAppID <= 0) return false;
        this.sdkAppID = sdkAppID;
        listener.onConnecting();
        listener.onConnectSuccess();
        return true;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (sdkAppID == 0) {
            callback.onError(ERR_NOT_INITIALIZED, "initSDK has not succeeded");
        } else if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            callback.onError(ERR_INVALID_PARAMETERS, "userID and userSig must not be empty");
        } else {
            users.putIfAbsent(userID, new V2TIMUserFullInfo(userID));
            loginUser = userID;
            callback.onSuccess();
        }
    }

    public void logout(V2TIMCallback callback) {
        if (loginUser == null) {
            callback.onError(ERR_NOT_LOGGED_IN, NOT_LOGGED_IN);
            return;
        }
        loginUser = null;
        callback.onSuccess();
    }

    public int getLoginStatus() {
        return loginUser != null ? STATUS_LOGINED : STATUS_LOGOUT;
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.add(listener);
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        advancedMsgListeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        advancedMsgListeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage message = new V2TIMMessage();
        message.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        message.textElem = new V2TIMTextElem(text);
        return message;
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMMessage message = new V2TIMMessage();
        message.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
        message.imageElem = new V2TIMImageElem(imagePath);
        return message;
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMMessage message = new V2TIMMessage();
        message.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_SOUND;
        message.soundElem = new V2TIMSoundElem(soundPath, duration);
        return message;
    }

    /** Uploads the message's image or sound file, if it has one, then sends it to receiver. */
    public void sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                            V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        // priority, onlineUserOnly and offlinePushInfo are never read, so every message is stored
        // and no push goes out, unlike the IM SDK, where an onlineUserOnly message is not kept.
        if (refused(receiver, callback)) return;
        try {
            if (message.imageElem != null) {
                message.imageElem.imageList.add(new V2TIMImageElem.V2TIMImage(upload(message.imageElem.path, callback)));
            } else if (message.soundElem != null) {
                message.soundElem.uuid = upload(message.soundElem.path, callback);
            }
        } catch (IOException e) {
            callback.onError(ERR_FILE, "cannot upload " + e.getMessage());
            return;
        }
        deliver(message, receiver, callback);
    }

    public void sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        if (!refused(userID, callback)) deliver(createTextMessage(text), userID, callback);
    }

    private boolean refused(String receiver, V2TIMValueCallback<V2TIMMessage> callback) {
        if (loginUser == null) {
            callback.onError(ERR_NOT_LOGGED_IN, NOT_LOGGED_IN);
        } else if (TextUtils.isEmpty(receiver)) {
            callback.onError(ERR_INVALID_PARAMETERS, "no receiver: groups are not served");
        } else {
            return false;
        }
        return true;
    }

    /** Copies the file into the store, telling its progress in percent, and returns its ID. */
    private String upload(String path, V2TIMSendCallback<V2TIMMessage> callback) throws IOException {
        File file = new File(path);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[UPLOAD_CHUNK];
            for (int n; (n = in.read(buffer)) != -1; ) {
                stored.write(buffer, 0, n);
                callback.onProgress((int) (100L * stored.size() / file.length()));
            }
        }
        String uuid = UUID.randomUUID().toString();
        uploads.put(uuid, stored.toByteArray());
        return uuid;
    }

    /** Copies an upload to path. */
    void download(String uuid, String path, V2TIMDownloadCallback callback) {
        try {
            // onProgress is never called, unlike the IM SDK, which reports the download's progress
            // as it goes.
            Files.write(Paths.get(path), uploads.get(uuid));
        } catch (IOException e) {
            callback.onError(ERR_FILE, "cannot write " + path);
            return;
        }
        callback.onSuccess();
    }

    /**
     * Stores the message in both sides' conversations, once when it goes to oneself, counts it
     * unread for the receiver, and hands it to the listeners when the receiver is logged in here.
     */
    private void deliver(V2TIMMessage message, String receiver, V2TIMValueCallback<V2TIMMessage> callback) {
        message.msgID = "msg-" + (++sentCount);
        message.timestamp = System.currentTimeMillis() / 1000;
        message.sender = loginUser;
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        message.userID = receiver;
        message.isSelf = true;
        touch(loginUser, receiver).messages.add(message);
        boolean toSelf = receiver.equals(loginUser);
        V2TIMMessage received = toSelf ? message : message.copyFor(loginUser, false);
        V2TIMConversation inbox = touch(receiver, loginUser);
        if (!toSelf) inbox.messages.add(received);
        inbox.unreadCount++;
        // Listeners fire only for a message to oneself, as only the logged-in user can listen
        // here; any other receiver sees the message only through history and its unread count once
        // it logs in.
        if (toSelf) {
            for (V2TIMAdvancedMsgListener listener : new ArrayList<>(advancedMsgListeners)) {
                listener.onRecvNewMessage(received);
            }
            if (received.textElem != null) {
                for (V2TIMSimpleMsgListener listener : new ArrayList<>(simpleMsgListeners)) {
                    listener.onRecvC2CTextMessage(received.msgID, users.get(loginUser), received.textElem.getText());
                }
            }
        }
        callback.onSuccess(message);
    }

    /** owner's conversation with userID, made the newest, and created when it is missing. */
    private V2TIMConversation touch(String owner, String userID) {
        LinkedHashMap<String, V2TIMConversation> list = conversationsOf(owner);
        V2TIMConversation conversation = list.remove(userID);
        list.put(userID, conversation != null ? conversation : new V2TIMConversation(userID));
        return list.get(userID);
    }

    private LinkedHashMap<String, V2TIMConversation> conversationsOf(String owner) {
        return conversations.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    /** The logged-in user's messages with userID, oldest first. */
    private List<V2TIMMessage> messagesWith(String userID) {
        V2TIMConversation conversation = conversationsOf(loginUser).get(userID);
        return conversation != null ? conversation.messages : Collections.emptyList();
    }

    private static int indexOf(List<V2TIMMessage> messages, String msgID) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).msgID.equals(msgID)) return i;
        }
        return -1;
    }

    /** Newest first, at most count, older than lastMsg when one is given. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (loginUser == null) {
            callback.onError(ERR_NOT_LOGGED_IN, NOT_LOGGED_IN);
            return;
        }
        List<V2TIMMessage> all = messagesWith(userID);
        int end = lastMsg == null ? all.size() : Math.max(indexOf(all, lastMsg.msgID), 0);
        List<V2TIMMessage> page = new ArrayList<>(all.subList(Math.max(end - count, 0), end));
        Collections.reverse(page);
        callback.onSuccess(page);
    }

    /** Oldest first, at most count, after lastMsg; an empty message stands before the first. */
    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (loginUser == null) {
            callback.onError(ERR_NOT_LOGGED_IN, NOT_LOGGED_IN);
        } else if (option.getType != V2TIMMessageListGetOption.V2TIM_GET_CLOUD_NEWER_MSG) {
            callback.onError(ERR_INVALID_PARAMETERS, "only newer messages are served");
        } else {
            List<V2TIMMessage> all = messagesWith(option.userID);
            int start = indexOf(all, option.lastMsg.msgID) + 1;
            callback.onSuccess(new ArrayList<>(all.subList(start, Math.min(all.size(), start + option.count))));
        }
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        if (loginUser == null) {
            callback.onError(ERR_NOT_LOGGED_IN, NOT_LOGGED_IN);
            return;
        }
        V2TIMConversation conversation = conversationsOf(loginUser).get(userID);
        if (conversation == null) {
            callback.onError(ERR_NO_CONVERSATION, "no conversation with " + userID);
            return;
        }
        conversation.unreadCount = 0;
        callback.onSuccess();
    }

    /** The logged-in user's conversations, the newest first, from index nextSeq, at most count. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        if (loginUser == null) {
            callback.onError(ERR_NOT_LOGGED_IN, NOT_LOGGED_IN);
            return;
        }
        List<V2TIMConversation> all = new ArrayList<>(conversationsOf(loginUser).values());
        Collections.reverse(all);
        // nextSeq is a plain index into the newest-first list, not the IM SDK's opaque cursor:
        // with five conversations, nextSeq 4 and count 3 give only the oldest one.
        int from = (int) Math.min(nextSeq, all.size());
        callback.onSuccess(new V2TIMConversationResult(new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)))));
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        if (loginUser == null) {
            callback.onError(ERR_NOT_LOGGED_IN, NOT_LOGGED_IN);
        } else if (!conversationsOf(loginUser).values().removeIf(c -> c.getConversationID().equals(conversationID))) {
            callback.onError(ERR_NO_CONVERSATION, "no conversation " + conversationID);
        } else {
            callback.onSuccess();
        }
    }

    /** The profiles of the listed users that the server knows, in the order asked. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (loginUser == null) {
            callback.onError(ERR_NOT_LOGGED_IN, NOT_LOGGED_IN);
            return;
        }
        List<V2TIMUserFullInfo> profiles = new ArrayList<>();
        for (String userID : userIDList) {
            if (users.containsKey(userID)) profiles.add(users.get(userID));
        }
        callback.onSuccess(profiles);
    }
}
