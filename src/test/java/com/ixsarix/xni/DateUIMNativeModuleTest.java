/*
 * Drives the module end to end as JavaScript would. setUp builds it through ExampleHost.start with
 * an emitter that appends each event's name and payload to two lists, then calls init. Tests log
 * users in and out, call the dateU_ methods with lambda callbacks, and read results either from
 * the callback's first argument or from the last event of a given name. The IM server outlives
 * each test, and logging in as another user on the same module switches the session, so a test can
 * send as one user, log in as the receiver and look at that side.
 */
package com.ixsarix.xni;

import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The JavaScript-facing jobs, through the module that DateUIMPackage creates. The IM server lives
 * for the whole run, so each test uses its own user IDs.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUIMNativeModuleTest {
    /**
     * The two lists run in parallel: the payload of eventNames.get(i) is eventBodies.get(i), so
     * both must always be appended together.
     */
    private final List<String> eventNames = new ArrayList<>();
    private final List<Map<String, Object>> eventBodies = new ArrayList<>();
    private DateUIMNativeModule module;

    @Before
    public void setUp() {
        // Payloads become plain maps at once, so later checks compare ordinary Java values.
        module = ExampleHost.start((name, data) -> {
            eventNames.add(name);
            eventBodies.add(((WritableMap) data).toHashMap());
        });
        // init runs before every test, so the sdkLog event it emits is already in the lists when a
        // test starts.
        module.dateU_initIM(1400000001);
    }

    /** Every argument that the callback got, over all its calls. */
    private static List<Object> results(Consumer<Callback> call) {
        // The callback may fire more than once; every argument of every call is appended in order,
        // so the list's size counts arguments over all calls.
        List<Object> got = new ArrayList<>();
        call.accept(args -> got.addAll(Arrays.asList(args)));
        return got;
    }

    private static Map<String, Object> map(Consumer<Callback> call) {
        // Takes only the first argument, which is where every result map in these tests arrives.
        return ((WritableMap) results(call).get(0)).toHashMap();
    }

    private static List<Object> list(Consumer<Callback> call) {
        return ((WritableArray) results(call).get(0)).toArrayList();
    }

    private void login(String userID) {
        // Fails the test at once unless login reports succeed true, so later steps never run as
        // the wrong user.
        assertEquals(true, map(cb -> module.dateU_loginIM(1400000001, userID, "sig-" + userID, cb)).get("succeed"));
    }

    private void send(String receiver, String text) {
        // Fails unless the send reports success, so the messages are known to be stored before the
        // receiver logs in.
        assertEquals("success", map(cb -> module.dateU_sendTextMessage(receiver, text, false, cb)).get("result"));
    }

    /** The payload of the last event of that name, or null. */
    private Map<String, Object> event(String name) {
        // lastIndexOf makes the latest event of a name win, for example the last of the
        // upload-progress events.
        int at = eventNames.lastIndexOf(name);
        return at < 0 ? null : eventBodies.get(at);
    }

    private Map<?, ?> conversationWith(String userID) {
        // Reads the current user's conversation list again on every call, so a second call sees
        // changes such as mark-as-read.
        for (Object c : list(module::dateU_getConversationList)) {
            if (userID.equals(((Map<?, ?>) c).get("userID"))) return (Map<?, ?>) c;
        }
        return null;
    }

    private static File file(String name, byte[] data) throws Exception {
        // Each file gets its own temp directory, so the same name can be used twice without a
        // clash.
        File f = new File(Files.createTempDirectory("in").toFile(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static byte[] read(Object path) throws Exception {
        return Files.readAllBytes(new File((String) path).toPath());
    }

    private static String picture() throws Exception {
        File f = new File(Files.createTempDirectory("in").toFile(), "red.png");
        // Writes a 64x48 RGB image as PNG and returns its file: URI, the form the image send
        // takes.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
        return Uri.fromFile(f).toString();
    }

    @Test
    public void initLogsItsContextsAndLetsUsersLogIn() {
        // This event comes from the init call in setUp, not from anything this test does.
        assertEquals("nativelog", event("sdkLog").get("type"));
        login("init-user");
    }

    @Test
    public void loginAttachesTheMessageListener() {
        login("listen-user");
        // A message sent to oneself comes back through the listener that login attached.
        send("listen-user", "hello");
        assertEquals("hello", event("onRecvTextMessage").get("content"));
    }

    @Test
    public void logoutDetachesTheMessageListener() {
        login("logout-user");
        assertEquals(true, map(module::dateU_logoutIM).get("succeed"));
        // A second module with a silent emitter logs the same user in and sends; the lists record
        // only the first module's events, so null here shows the logged-out module heard nothing.
        DateUIMNativeModule other = ExampleHost.start((name, data) -> { });
        assertEquals(true, map(cb -> other.dateU_loginIM(1, "logout-user", "sig", cb)).get("succeed"));
        other.dateU_sendTextMessage("logout-user", "after logout", false, args -> { });
        assertNull(event("onRecvTextMessage"));
    }

    @Test
    public void loginStatusFollowsLoginAndLogout() {
        login("status-user");
        assertEquals(1, map(module::dateU_getLoginStatus).get("status"));
        module.dateU_logoutIM(args -> { });
        assertEquals(3, map(module::dateU_getLoginStatus).get("status"));
    }

    @Test
    public void sentTextIsUnreadInTheReceiversConversation() {
        login("text-a");
        // Sending, then logging in as the receiver on the same module, shows the message from the
        // receiver's side as an unread last message.
        assertEquals("success", map(cb -> module.dateU_sendTextMessage("text-b", "[smile]", true, cb)).get("result"));
        login("text-b");
        assertEquals("[smile]", conversationWith("text-a").get("lastMessage"));
        assertEquals(1, conversationWith("text-a").get("unreadCount"));
    }

    @Test
    public void c2cTextReachesTheReceiver() {
        login("c2c-a");
        assertEquals("success", map(cb -> module.dateU_sendC2CTextMessage("c2c-b", "plain", cb)).get("result"));
        login("c2c-b");
        assertEquals("plain", conversationWith("c2c-a").get("lastMessage"));
    }

    @Test
    public void soundIsCopiedAndSent() throws Exception {
        login("sound-a");
        byte[] recording = new byte[3000];
        Arrays.fill(recording, (byte) 7);
        String soundUri = Uri.fromFile(file("rec.m4a", recording)).toString();
        // The sound is sent by file: URI; the receiver's history entry points at a file holding
        // the same 3000 bytes, checked by content rather than by path.
        assertEquals("success", map(cb -> module.dateU_sendSoundMessage("sound-b", soundUri, 9, cb)).get("result"));
        login("sound-b");
        Map<?, ?> sound = (Map<?, ?>) list(cb -> module.dateU_getC2CHistoryMessageList("sound-a", 1, cb)).get(0);
        assertEquals("sound", sound.get("type"));
        assertEquals(9, sound.get("duration"));
        assertArrayEquals(recording, read(sound.get("uri")));
    }

    @Test
    public void imageUploadReportsProgress() throws Exception {
        login("image-a");
        String imgUri = picture();
        assertEquals("success", map(cb -> module.dateU_sendImgMessage("image-b", imgUri, cb)).get("result"));
        // The last progress event names the image being uploaded and reports 100 when it is
        // finished.
        assertEquals(imgUri, event("onImUploadImgProgress").get("imgUri"));
        assertEquals(100, event("onImUploadImgProgress").get("finished"));
    }

    @Test
    public void textImageAndSoundToOneselfArriveWithTheirFiles() throws Exception {
        login("self-user");
        send("self-user", "note");
        assertEquals("note", event("onRecvTextMessage").get("content"));

        String imgUri = picture();
        module.dateU_sendImgMessage("self-user", imgUri, args -> { });
        // The received image's file must match the source file byte for byte.
        assertArrayEquals(read(Uri.parse(imgUri).getPath()), read(event("onRecvImageMessage").get("uri")));

        byte[] recording = {1, 2, 3};
        module.dateU_sendSoundMessage("self-user", Uri.fromFile(file("a.m4a", recording)).toString(), 2, args -> { });
        assertEquals(2, event("onRecvSoundMessage").get("duration"));
        assertArrayEquals(recording, read(event("onRecvSoundMessage").get("uri")));
    }

    @Test
    public void markAsReadClearsTheUnreadCount() {
        login("read-a");
        // Two sends leave two unread messages on the receiver's side; marking the peer's
        // conversation read brings that to 0.
        send("read-b", "one");
        send("read-b", "two");
        login("read-b");
        assertEquals(2, conversationWith("read-a").get("unreadCount"));
        assertEquals("success", map(cb -> module.dateU_markC2CMessageAsRead("read-a", cb)).get("result"));
        assertEquals(0, conversationWith("read-a").get("unreadCount"));
    }

    @Test
    public void usersInfoListsKnownUsersInOrder() {
        login("info-b");
        login("info-a");
        // The unknown ID is dropped, and the rest follow the order asked for, not the login order
        // (info-b logged in first).
        List<Object> users = list(cb -> module.dateU_getUsersInfo("info-a,info-nobody,info-b", cb));
        assertEquals(2, users.size());
        assertEquals("info-a", ((Map<?, ?>) users.get(0)).get("userID"));
        assertEquals("info-b", ((Map<?, ?>) users.get(1)).get("userID"));
    }

    @Test
    public void c2cHistoryIsNewestFirstAtMostCountAndMarksRead() {
        login("history-a");
        send("history-b", "first");
        send("history-b", "second");
        send("history-b", "third");
        login("history-b");
        // With three messages, a count of 2 returns the two newest, newest first; isSelf is false
        // because history-a sent them, and fetching them marks the conversation read.
        List<Object> history = list(cb -> module.dateU_getC2CHistoryMessageList("history-a", 2, cb));
        assertEquals(2, history.size());
        assertEquals("third", ((Map<?, ?>) history.get(0)).get("msgContent"));
        assertEquals("second", ((Map<?, ?>) history.get(1)).get("msgContent"));
        assertEquals(false, ((Map<?, ?>) history.get(0)).get("isSelf"));
        assertEquals(0, conversationWith("history-a").get("unreadCount"));
    }

    @Test
    public void cloudHistoryGivesAtMostTwentyOldestFirst() throws Exception {
        login("cloud-a");
        // 21 messages are sent so that a cap of 20 shows; results collects every argument, so a
        // size of 1 means one callback call carrying one value.
        for (int i = 0; i < 21; i++) send("cloud-b", "m" + i);
        List<Object> calls = results(cb -> module.dateU_getHistoryMessageList("cloud-b", cb));
        assertEquals(1, calls.size());
        List<Object> got = ((WritableArray) calls.get(0)).toArrayList();
        assertEquals(20, got.size());
        assertEquals("cloud-b", ((Map<?, ?>) got.get(0)).get("userID"));
        // Comparing the first and last timestamps shows the list runs oldest first, and each
        // entry's userID is the peer's.
        assertTrue((int) ((Map<?, ?>) got.get(0)).get("timestamp") <= (int) ((Map<?, ?>) got.get(19)).get("timestamp"));
    }

    @Test
    public void conversationListIsNewestFirstWithPreview() {
        login("list-a");
        send("list-b", "to b");
        send("list-c", "to c");
        // The conversation with list-c was written last, so it heads the list; its conv_id is
        // "c2c_" plus the peer's user ID.
        List<Object> conversations = list(module::dateU_getConversationList);
        Map<?, ?> newest = (Map<?, ?>) conversations.get(0);
        assertEquals("c2c_list-c", newest.get("conv_id"));
        assertEquals("to c", newest.get("lastMessage"));
        assertEquals(1, newest.get("type"));
        assertEquals("list-b", ((Map<?, ?>) conversations.get(1)).get("showname"));
    }

    @Test
    public void deleteConversationRemovesIt() {
        login("delete-a");
        send("delete-b", "bye");
        // The ID passed is "c2c_" plus the peer's user ID, the same form the list reports as
        // conv_id.
        assertEquals("success", map(cb -> module.dateU_deleteConversation("c2c_delete-b", cb)).get("result"));
        assertNull(conversationWith("delete-b"));
    }

    @Test
    public void logReachesJavaScriptAsSdkLog() {
        // log reaches JavaScript as an sdkLog event that carries the text as value.
        module.log("line");
        assertEquals("line", event("sdkLog").get("value"));
    }

    @Test
    public void simpleListenerSendsC2CTextAsJson() throws Exception {
        // Added before login, the simple listener reports a C2C text as a JSON string in value,
        // holding userID and text.
        module.dateU_addSimpleMsgListener();
        login("simple-user");
        send("simple-user", "hi");
        JSONObject value = new JSONObject((String) event("onRecvC2CTextMessage").get("value"));
        assertEquals("simple-user", value.getString("userID"));
        assertEquals("hi", value.getString("text"));
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        // An empty user ID makes login fail with code 3, and no user is logged in before this
        // call.
        Map<String, Object> login = map(cb -> module.dateU_loginIM(1, "", "sig", cb));
        assertEquals(false, login.get("succeed"));
        assertEquals(3, login.get("code"));

        // With nobody logged in, logout fails, and every call below that needs a session reports
        // error.
        module.dateU_logoutIM(args -> { });
        assertEquals(false, map(module::dateU_logoutIM).get("succeed"));
        assertEquals("error", map(cb -> module.dateU_sendTextMessage("fail-b", "x", false, cb)).get("result"));
        assertEquals("error", map(cb -> module.dateU_sendC2CTextMessage("fail-b", "x", cb)).get("result"));
        assertEquals("error", map(cb -> module.dateU_getHistoryMessageList("fail-b", cb)).get("result"));
        assertEquals("error", map(cb -> module.dateU_getC2CHistoryMessageList("fail-b", 5, cb)).get("result"));
        assertEquals("error", map(cb -> module.dateU_getUsersInfo("fail-b", cb)).get("result"));
        assertEquals("error", map(module::dateU_getConversationList).get("result"));

        login("fail-a");
        File missing = new File(Files.createTempDirectory("in").toFile(), "gone.m4a");
        // Once logged in again, a missing sound file, a missing image and an unknown peer each
        // give error, but history with an unknown peer gives an empty list.
        assertEquals("error", map(cb -> module.dateU_sendSoundMessage("fail-b", Uri.fromFile(missing).toString(), 1, cb)).get("result"));
        assertEquals("error", map(cb -> module.dateU_sendImgMessage("fail-b", "file:///no/such.png", cb)).get("result"));
        assertEquals("error", map(cb -> module.dateU_markC2CMessageAsRead("fail-nobody", cb)).get("result"));
        assertTrue(list(cb -> module.dateU_getC2CHistoryMessageList("fail-nobody", 5, cb)).isEmpty());

        send("fail-b", "x");
        // Deleting a conversation that is already gone reports error.
        module.dateU_deleteConversation("c2c_fail-b", args -> { });
        assertEquals("error", map(cb -> module.dateU_deleteConversation("c2c_fail-b", cb)).get("result"));
    }
}
