/*
 * Bridges the Tencent IM V2 SDK to JavaScript as a React Native native module, and also holds
 * standalone static Android helpers. JavaScript calls the @ReactMethod entry points, which forward
 * to V2TIMManager. Those that take a Callback answer it once, usually with a map holding "result"
 * or "succeed", plus code and message on error. Incoming messages go the other way: the advanced
 * listener is attached after a successful login and detached after logout, and it turns each
 * message into an event sent through sendEvent. dateU_initIM has to run before login, and media
 * that is sent or received is kept under the app's external files directory, named by file name or
 * element UUID.
 */
package com.ixsarix.xni;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.reactlibrary.utils.FileUtils;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DateUIMNativeModule extends ReactContextBaseJavaModule {
    /**
     * getName returns this value, so JavaScript reaches the module under this name in
     * NativeModules and not under the class name.
     */
    private final static String TAG = "MyIMNativeModule";
    /**
     * The event name that log uses; JavaScript has to subscribe to it to see native log lines.
     */
    private final static String LogEvent = "sdkLog";
    public static final String onNotificationClicked = "onNotificationClicked";
    private static final String OnRecvC2CTextMessageEvent = "onRecvC2CTextMessage";
    private static final String OnRecvC2CCustomMessage = "onRecvC2CCustomMessage";
    private static final String OnRecvC2CReadReceipt = "onRecvC2CReadReceipt";
    private static final String OnRecvTextMessage = "onRecvTextMessage";
    private static final String OnRecvCustomMessage = "onRecvCustomMessage";
    private static final String OnRecvImageMessage = "onRecvImageMessage";
    private static final String OnRecvNewMessage = "onRecvNewMessage";
    private static final String OnRecvSoundMessage = "onRecvSoundMessage";
    private static final String ImUpImgProgressEvent = "onImUploadImgProgress";
    /**
     * Both context fields are set once in the constructor; context holds the application context,
     * and every external-files path built below starts from it.
     */
    private ReactApplicationContext reactContext=null;
    private Context context=null;

    /**
     * Finds the current pid among the running app processes and returns that entry's name; if no
     * entry matches, the result is null.
     */
    public static String dateUhwhw_getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = processes.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    public DateUIMNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        context =reactContext.getApplicationContext();
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Emits through the device event emitter, so the map reaches JavaScript listeners registered
     * for name as the event payload.
     */
    public void sendEvent(String name, WritableMap param) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(name, param);
    }

    /**
     * Sends upload progress as an event keyed by the original image URI, so JavaScript can tie the
     * progress to the image it passed to dateU_sendImgMessage.
     */
    public  void onImUploadImgProgress(int finished, String imgUri)
    {
        WritableMap map = new WritableNativeMap();
        map.putInt("finished",finished);
        map.putString("imgUri",imgUri);
        sendEvent(ImUpImgProgressEvent,map);
    }

    /**
     * The result adds two tallies: each running service outside this process for which killProcess
     * did not throw, and each package listed by an app process whose importance value is above
     * IMPORTANCE_VISIBLE. For example, two foreign service processes plus one background process
     * listing three packages give 5. The service query asks for at most 100 entries.
     */
    public static int dateUhwhw_gc(Context context) {
        long count = 0;//结束的服务数加上后台进程的包数
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
        if (services != null) {
            for (Iterator<ActivityManager.RunningServiceInfo> i = services.iterator(); i
                    .hasNext(); ) {
                ActivityManager.RunningServiceInfo service = i.next();

                // Skipping this process keeps the loop from killing the caller itself.
                if (service.pid == Process.myPid()) continue;
                try {
                    Process.killProcess(service.pid);
                    count++;
                } catch (Exception e) {
                    e.getStackTrace();
                    continue;
                }

            }
        }
        List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
        if (apps != null) {
            for (Iterator<ActivityManager.RunningAppProcessInfo> i = apps.iterator(); i.hasNext(); ) {
                ActivityManager.RunningAppProcessInfo app = i.next();

                // A larger importance number means a less important process, so this picks
                // processes below the visible level.
                if (app.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    String[] pkgList = app.pkgList;
                    // Only the number of packages counts here; the package names are not used.
                    for (String aPkgList : pkgList) {
                        count++;
                    }

                }
            }
        }
        return (int)count;
    }

    /**
     * Sends msg to JavaScript under the sdkLog event with type "nativelog"; nothing is written to
     * the Android log.
     */
    public void log(String msg) {
        WritableMap w = new WritableNativeMap();
        w.putString("type", "nativelog");
        w.putString("value", msg);
        sendEvent(LogEvent, w);
    }

    /**
     * Wraps a plain-text ACTION_SEND in a chooser titled with title, so the user picks the app
     * that receives it.
     */
    public static void dateUhwhw_shareText(Context context, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, Intent.createChooser(intent, title));
    }

    public static void dateUhwhw_shareFile(Context context, String title, String filePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The authority is the package name plus ".dateu.fileprovider"; it has to match the
        // provider declared for this app, or getUriForFile fails.
        Uri uri = DateUFileProvider.getUriForFile(context, context.getPackageName() + ".dateu.fileprovider", new File(filePath));
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this read grant the receiving app could not open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, Intent.createChooser(shareIntent, title));
    }

    /**
     * Reads the language from the context's resource configuration, which can differ from the JVM
     * default returned by dateUhwhw_getCurrentLanguage; a null context gives null.
     */
    public static String dateUhwhw_getLanguage(final Context context) {
        if (context != null)
            return context.getResources().getConfiguration().locale.getLanguage();
        else return null;
    }

    public static String dateUhwhw_getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Both bounds are inclusive: with min 3 and max 5, nextInt(3) gives 0 to 2, so the result is
     * 3, 4 or 5. If max is below min, the bound is not positive and nextInt throws
     * IllegalArgumentException.
     */
    public static int dateUhwhw_getRandomNumber(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * Encodes chs in GB2312 and turns the bytes into a signed number. One byte gives that byte's
     * signed value. Two bytes give the pair read as a signed 16-bit value: for bytes -80 and -95,
     * high is 176 and low is 161, so 256*176+161-65536 = -20319. Any other length, or an encoding
     * failure, leaves 0.
     */
    public static int dateUhwhw_getChsAscii(String chs) {
        int asc = 0;
        try {
            byte[] bytes = chs.getBytes("gb2312");
            if (bytes.length == 1) {
                asc = bytes[0];
            }
            if (bytes.length == 2) {
                // Adding 256 turns each negative signed byte into its unsigned value before the
                // pair is combined.
                int highByte = 256 + bytes[0];
                int lowByte = 256 + bytes[1];
                asc = (256 * highByte + lowByte) - 256 * 256;
            }
        } catch (Exception e) {
            System.out.println("ERROR:ChineseSpelling.class-getChsAscii(String chs)" + e);
        }
        return asc;
    }

    /**
     * Checks only the GPS provider; network location being on does not make this true.
     */
    public static boolean dateUhwhw_isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens a deep link. If no installed app handles it, startActivity throws, and the catch shows
     * a toast saying WeChat could not be opened and may not be installed.
     */
    public static void dateUhwhw_toWeChatScan(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("weixin://dl/scan");
            intent.setData(content_url);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        } catch (Exception e) {
            Toast.makeText(context, "无法跳转到微信，请检查您是否安装了微信!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like the WeChat helper but with an Alipay deep link; on failure the toast says Alipay
     * could not be opened and may not be installed.
     */
    public static void dateUhwhw_toAliPayScan(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("alipayqr://platformapi/startapp?saId=10000007");
            intent.setData(content_url);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        } catch (Exception e) {
            Toast.makeText(context, "无法跳转到支付宝，请检查您是否安装了支付宝!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same deep-link pattern as dateUhwhw_toAliPayScan with a different saId value; a
     * failure shows an empty toast.
     */
    public static void dateUhwhw_toAliPayPayCode(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("alipayqr://platformapi/startapp?saId=20000056");
            intent.setData(content_url);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        } catch (Exception e) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the launcher for a home-screen shortcut through the legacy INSTALL_SHORTCUT broadcast.
     * The shortcut opens cls as a MAIN/LAUNCHER entry, and the "duplicate" extra set to false asks
     * the launcher not to add a second copy.
     */
    public static void dateUhwhw_createDeskShortCut(Context context, String shortcutText, int bitmapID, Class<?> cls) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutText);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                context.getApplicationContext(), bitmapID);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        Intent gotoIntent = new Intent(context, cls);
        gotoIntent.setAction("android.intent.action.MAIN");
        gotoIntent.addCategory("android.intent.category.LAUNCHER");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, gotoIntent);
        context.sendBroadcast(intent);
    }

    /**
     * Works like dateUhwhw_createDeskShortCut, except the caller supplies the intent the shortcut
     * fires instead of a class.
     */
    public static void dateUhwhw_createShortcut(Context context, String shortcutName, int iconResId, Intent shortcutIntent) {
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconResId));
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(addShortcutIntent);
    }

    /**
     * Clears only the preference file named after the package, which is the file dateUhwhw_setSP
     * and dateUhwhw_getSp use; apply writes to disk asynchronously.
     */
    public static void dateUhwhw_cleanAllSP(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Picks the typed put by the value's simple class name. A value of any other type, such as a
     * Double, writes nothing, and a null value throws NullPointerException at getClass.
     */
    public static void dateUhwhw_setSP(Context context, String key, Object object) {
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        editor.apply();
    }

    /**
     * The default value picks both the typed getter and the fallback, so it must be non-null and
     * of the stored type; a default of 0, for example, reads an int. Any type other than the five
     * listed returns null.
     */
    public static Object dateUhwhw_getSp(Context context, String key, Object defaultObject) {
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static void dateUhwhw_showSoftInputMethod(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        // Focus has to come first so the soft keyboard attaches to this field when it is shown.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static void dateUhwhw_closeSoftInputMethod(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * toggleSoftInput flips the current state, so if the keyboard is already showing, this call
     * hides it.
     */
    public static void dateUhwhw_showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * context must be an Activity, because it is cast to reach the focused view; when no view has
     * focus, nothing is hidden.
     */
    public static void dateUhwhw_closeSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (((Activity) context).getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(
                        ((Activity) context).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @ReactMethod
    public void dateU_initIM(int appID)
    {
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(4);
        log(this.getReactApplicationContext().toString());
        log(this.reactContext.toString());
        log(this.context.toString());
        // initSDK needs an Application, so the application context is cast to one.
        boolean ok=V2TIMManager.getInstance().initSDK((Application) this.reactContext.getApplicationContext(), appID, config, new V2TIMSDKListener() {
            @Override
            public void onConnecting () {
                super.onConnecting();
            }

            @Override
            public void onConnectSuccess () {

            }

            @Override
            public void onConnectFailed ( int code, String error){

            }
        });
        if(!ok)
        {
            log(this.context.toString());
        }
    }

    /**
     * One shared listener object, so the same instance can be added at login and removed at
     * logout. Each new message becomes one event named after its element type (text, custom, image
     * or sound); any other type sends nothing.
     */
    V2TIMAdvancedMsgListener timAdvancedMsgListener = new V2TIMAdvancedMsgListener()
    {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            //收到消息
            WritableMap senderInfo = new WritableNativeMap();
            senderInfo.putString("userID",msg.getUserID());
            senderInfo.putString("nickname",msg.getNickName());
            senderInfo.putString("faceUrl",msg.getFaceUrl());
            // The long timestamp is narrowed to int for the bridge map.
            senderInfo.putInt("timestamp",(int)(msg.getTimestamp()));
            int type=msg.getElemType();
            if(type==V2TIMMessage.V2TIM_ELEM_TYPE_TEXT)
            {
                senderInfo.putString("type", "text");
                senderInfo.putString("content", msg.getTextElem().getText());
                sendEvent(OnRecvTextMessage, senderInfo);
            }else if(type==V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM)
            {
                senderInfo.putString("type", "custom");
                // The custom data bytes are turned into text with the platform default charset.
                senderInfo.putString("content", new String(msg.getCustomElem().getData()));
                sendEvent(OnRecvCustomMessage, senderInfo);
            }else if(type==V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE)
            {
                // An empty image list sends no image event at all, because the event is sent only
                // from the download callback.
                List<V2TIMImageElem.V2TIMImage> imgList = msg.getImageElem().getImageList();
                //只处理列表中的第一张图片
                for (final V2TIMImageElem.V2TIMImage img : imgList) {
                    // 获取图片的基本信息
                    final String uuid = img.getUUID(); // 图片的 UUID，内部标识，可用于存储

                    // 将图片下载到本地
                    final String imagePath = context.getExternalFilesDir(null).getAbsolutePath()+ File.separator+uuid;

                    // The image event waits for the download to end: it carries the local path on
                    // success and an empty uri on error.
                    img.downloadImage(imagePath, new V2TIMDownloadCallback() {
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                        }
                        @Override
                        public void onError(int code, String desc) {
                            senderInfo.putString("type", "image");
                            senderInfo.putString("uri", "");
                            sendEvent(OnRecvImageMessage, senderInfo);
                        }
                        @Override
                        public void onSuccess() {
                            senderInfo.putString("type", "image");
                            senderInfo.putString("uri", imagePath);
                            sendEvent(OnRecvImageMessage, senderInfo);
                        }

                    });
                    break;
                }

            }else if(type==V2TIMMessage.V2TIM_ELEM_TYPE_SOUND)
            {
                senderInfo.putString("type", "sound");
                // 音频消息
                V2TIMSoundElem soundElem=msg.getSoundElem();
                final String uuid = soundElem.getUUID(); // 语音的 UUID，内部标识，可用于存储

                // 将语音下载到本地
                final String soundPath = context.getExternalFilesDir(null).getAbsolutePath()+ File.separator+uuid;//语音下载保存的路径
                // The sound event also waits for the download; duration comes from the element on
                // success and is 0 on error.
                soundElem.downloadSound(soundPath, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                    }
                    @Override
                    public void onError(int code, String desc) {
                        senderInfo.putString("uri","");
                        senderInfo.putInt("duration",0);
                        sendEvent(OnRecvSoundMessage, senderInfo);
                    }
                    @Override
                    public void onSuccess() {
                        senderInfo.putString("uri",soundPath);
                        senderInfo.putInt("duration",soundElem.getDuration());
                        sendEvent(OnRecvSoundMessage, senderInfo);
                    }

                });
            }
        }

        /**
         * 消息已读回执
         *
         * @param receiptList 已读回执列表
         */
        @Override
        public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
            super.onRecvC2CReadReceipt(receiptList);
        }

        /**
         * 消息撤回回调
         *
         * @param msgID 被撤回的消息 ID
         */
        @Override
        public void onRecvMessageRevoked(String msgID) {
            super.onRecvMessageRevoked(msgID);
        }
    };

    /**
     * Called from the login success callback; it is not exposed to JavaScript.
     */
    public void dateU_addAdvancedMsgListener(){

        V2TIMManager.getMessageManager().addAdvancedMsgListener(timAdvancedMsgListener);
    }

    /**
     * Called from the logout success callback, so no message events arrive after a successful
     * logout.
     */
    public void dateU_removeAdvancedMsgListener(){
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(timAdvancedMsgListener);
    }

    @ReactMethod
    public void dateU_loginIM(int appID,String userID,String userSig,final Callback callback)
    {
        V2TIMManager.getInstance().login(userID, userSig, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                WritableMap w = new WritableNativeMap();
                w.putBoolean("succeed",false);
                w.putInt("code",code);
                w.putString("message",desc);
                callback.invoke(w);
            }

            @Override
            public void onSuccess() {
                WritableMap w = new WritableNativeMap();
                w.putBoolean("succeed",true);
                callback.invoke(w);
                // The listener is attached only after a successful login, and only after the
                // callback has been answered.
                dateU_addAdvancedMsgListener();
            }
        });
    }

    @ReactMethod
    public void dateU_logoutIM(final Callback callback){
        V2TIMManager.getInstance().logout(new V2TIMCallback() {

            @Override
            public void onError(int code, String desc) {
                WritableMap w = new WritableNativeMap();
                w.putBoolean("succeed",false);
                w.putInt("code",code);
                w.putString("message",desc);
                callback.invoke(w);
            }

            @Override
            public void onSuccess() {
                // The listener is removed before the callback runs, so JavaScript sees success
                // only once the listener is gone.
                dateU_removeAdvancedMsgListener();
                WritableMap w = new WritableNativeMap();
                w.putBoolean("succeed",true);
                callback.invoke(w);
            }
        });
    }

    @ReactMethod
    public void dateU_getLoginStatus(final Callback callback)
    {
        // Reads the status synchronously and passes the SDK's integer code through unchanged.
        int status=V2TIMManager.getInstance().getLoginStatus();
        WritableMap w = new WritableNativeMap();
        w.putInt("status",status);
        callback.invoke(w);
    }

    /**
     * Not exposed to JavaScript. Each call registers a new listener instance, and nothing in this
     * class removes it. Only C2C text and custom messages produce events; the group callbacks just
     * call super.
     */
    public void dateU_addSimpleMsgListener(){
        log("begtin dateU_addSimpleMsgListener");
        V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            /**
             * 收到 C2C 文本消息
             *
             * @param msgID    消息 ID
             * @param sender   消息发送者的资料
             * @param text     文本消息内容
             */
            @Override
            public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
                super.onRecvC2CTextMessage(msgID, sender, text);
                // The payload carries the sender and text as a JSON string under "value", unlike
                // the advanced listener, which sends flat map fields.
                WritableMap w = new WritableNativeMap();
                JSONObject jsonObject=new JSONObject();
                try{
                    jsonObject.put("userID", sender.getUserID());
                    jsonObject.put("nickname", sender.getNickName());
                    jsonObject.put("text", text);
                    w.putString("type", "onRecvC2CTextMessage");
                    w.putString("value", jsonObject.toString());
                    sendEvent(OnRecvC2CTextMessageEvent, w);
                }catch(JSONException e){
                    e.printStackTrace();
                }

            }

            /**
             * 收到 C2C 自定义（信令）消息
             *
             * @param msgID    消息 ID
             * @param sender   消息发送者的资料
             * @param customData     自定义数据
             */
            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
                super.onRecvC2CCustomMessage(msgID, sender, customData);
                WritableMap w = new WritableNativeMap();
                JSONObject jsonObject=new JSONObject();
                try{
                    jsonObject.put("userID", sender.getUserID());
                    jsonObject.put("nickname", sender.getNickName());
                    // The custom bytes are decoded with the platform default charset and stored
                    // under the "text" key.
                    jsonObject.put("text", new String(customData));
                    w.putString("type", "onRecvC2CCustomMessage");
                    w.putString("value", jsonObject.toString());
                    sendEvent(OnRecvC2CCustomMessage, w);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            /**
             * 收到群文本消息
             *
             * @param msgID     消息 ID
             * @param groupID   群 ID
             * @param sender    消息发送者群成员资料
             * @param text     文本消息内容
             */
            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
                super.onRecvGroupTextMessage(msgID, groupID, sender, text);
            }

            /**
             * 收到群自定义（信令）消息
             *
             * @param msgID     消息 ID
             * @param groupID   群 ID
             * @param sender    消息发送者群成员资料
             * @param customData     自定义数据
             */
            @Override
            public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
                super.onRecvGroupCustomMessage(msgID, groupID, sender, customData);
            }
        });
    }

    @ReactMethod
    public void dateU_markC2CMessageAsRead(String userID, final Callback callback) {
        // Marks the whole C2C conversation with userID as read; the callback gets result success,
        // or result error with msg and code.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userID, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "error");
                w.putString("msg", desc);
                w.putInt("code", code);
                callback.invoke(w);
            }
            @Override
            public void onSuccess() {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "success");
                callback.invoke(w);
            }
        });
    }

    @ReactMethod
    public void dateU_sendTextMessage(String receiver, String content,boolean isSticker, final Callback callback)
    {
        // Builds the message locally; it goes out as a one-to-one message to receiver because the
        // group ID passed is the empty string.
        final V2TIMMessage v2Message = V2TIMManager.getMessageManager().createTextMessage(content);
        V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();
        // For stickers the offline push shows "[Sticker]" instead of the content; otherwise it
        // shows the message text itself.
        info.setDesc(isSticker?"[Sticker]":content);
        // The arguments, in order: receiver user, empty group, priority 1, not limited to online
        // users, and the push info.
        V2TIMManager.getMessageManager().sendMessage(v2Message, receiver, "", 1, false, info , new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {

            };
            @Override
            public void onSuccess(V2TIMMessage message) {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "success");
                callback.invoke(w);
            }
            @Override
            public void onError(int code, String desc)
            {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "error");
                w.putString("msg", desc);
                w.putInt("code", code);
                callback.invoke(w);
            }
        });
    }

    @ReactMethod
    public void dateU_sendC2CTextMessage(String receiver, String content, final Callback callback)
    {
        // Uses the SDK's simple C2C text call, which takes no offline push info, unlike
        // dateU_sendTextMessage.
        V2TIMManager.getInstance().sendC2CTextMessage(content, receiver, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "success");
                callback.invoke(w);
            }

            @Override
            public void onError(int code, String desc) {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "error");
                w.putString("msg", desc);
                w.putInt("code", code);
                callback.invoke(w);
            }
        });
    }

    @ReactMethod
    public void dateU_sendSoundMessage(String userId, String soundUri,int duration, final Callback callback)
    {
        Uri sound= Uri.parse(soundUri);
        final String filename = dateU_getFileName(sound);
        final String destPath = context.getExternalFilesDir(null).getAbsolutePath()+ File.separator+filename;
        File dest=new File(destPath);

        FileUtils.copy(context,sound,dest);

        final String path_send=dest.getAbsolutePath();
        log(path_send);
        V2TIMMessage v2Message = V2TIMManager.getMessageManager().createSoundMessage(path_send, duration);
//        C2C
        V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();
        // Offline pushes show "[Audio]" instead of any content.
        info.setDesc("[Audio]");
        V2TIMManager.getMessageManager().sendMessage(v2Message, userId, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, info, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {

                WritableMap w = new WritableNativeMap();
                w.putString("result", "error");
                w.putString("msg", desc);
                w.putInt("code", code);
                callback.invoke(w);
            }
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(V2TIMMessage message) {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "success");
                callback.invoke(w);
            }
        });
    }

    /**
     * Returns the text after the last '/' in the URI path. A path of /sdcard/rec/a.m4a gives
     * a.m4a, a path ending in '/' gives an empty string, and a path with no '/' gives null.
     */
    public static String dateU_getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }

    @ReactMethod
    public void dateU_sendImgMessage(String userId, final String imgUri, final Callback callback)
    {
        // Follows the same copy-then-send flow as dateU_sendSoundMessage; createImageMessage
        // receives the copy's absolute path.
        Uri image= Uri.parse(imgUri);
        final String filename = dateU_getFileName(image);
        final String destPath = context.getExternalFilesDir(null).getAbsolutePath()+ File.separator+filename;
        File dest=new File(destPath);
        FileUtils.copy(context,image,dest);

        final String path_send=dest.getAbsolutePath();
        log(path_send);
        V2TIMMessage v2Message = V2TIMManager.getMessageManager().createImageMessage(path_send);

        V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();
        info.setDesc("[Photo]");
        V2TIMManager.getMessageManager().sendMessage(v2Message, userId, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, info, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                log("Send image progress: "+progress);
                // imgUri is the caller's original string, not the copied path, so progress events
                // match what JavaScript sent.
                onImUploadImgProgress(progress,imgUri);
            }
            @Override
            public void onError(int code, String desc) {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "error");
                w.putString("msg", desc);
                w.putInt("code", code);
                callback.invoke(w);
            }

            @Override
            public void onSuccess(V2TIMMessage message) {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "success");
                callback.invoke(w);
            }
        });
    }

    /**
     * Turns one message into a bridge map, or returns null when reading an image element throws,
     * as with an empty image list; callers skip the null. For image and sound, the uri points to a
     * file under external files named by UUID. The download starts only if that file is missing
     * and runs asynchronously, so the uri can come back before the file exists.
     */
    private WritableMap dateU_formatV2TIMMessage(V2TIMMessage message){
        WritableMap msgItem = Arguments.createMap();
        msgItem.putString("msgID", message.getMsgID());
        msgItem.putInt("timestamp", (int)message.getTimestamp());
        msgItem.putString("sender", message.getSender());
        msgItem.putString("nickname", message.getNickName());
        msgItem.putString("friendRemark", message.getFriendRemark());
        msgItem.putString("faceUrl", message.getFaceUrl());
        msgItem.putString("userID", message.getUserID());
        msgItem.putInt("status", message.getStatus());
        msgItem.putInt("elemType", message.getElemType());
        msgItem.putBoolean("isSelf", message.isSelf());

        if(message.getElemType()==V2TIMMessage.V2TIM_ELEM_TYPE_TEXT)
        {
            msgItem.putString("type", "text");
            msgItem.putString("msgContent", message.getTextElem().getText());
        }else if(message.getElemType()==V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM)
        {
            msgItem.putString("type", "custom");
            msgItem.putString("msgContent", new String(message.getCustomElem().getData()));
        }else if(message.getElemType()==V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE)
        {
            try {

                List<V2TIMImageElem.V2TIMImage> imgList = message.getImageElem().getImageList();
                // get(0) throws on an empty list, and the catch below turns that into a null
                // result.
                final V2TIMImageElem.V2TIMImage img=imgList.get(0);
                final String uuid = img.getUUID(); // 图片的 UUID，内部标识，可用于存储
                // 将图片下载到本地
                final String imagePath = context.getExternalFilesDir(null).getAbsolutePath()+ File.separator+uuid;
                File savePathFile = new File(imagePath);
                if(!savePathFile.exists()){
                    img.downloadImage(imagePath, new V2TIMDownloadCallback() {
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                        }
                        @Override
                        public void onError(int code, String desc) {

                        }
                        @Override
                        public void onSuccess() {

                        }
                    });
                }
                msgItem.putString("uri",imagePath);
                msgItem.putString("type", "image");
            }catch(Exception e){
                return null;
            }

        }else if(message.getElemType()==V2TIMMessage.V2TIM_ELEM_TYPE_SOUND)
        {
            msgItem.putString("type", "sound");
            // 音频消息
            V2TIMSoundElem soundElem=message.getSoundElem();
            final String uuid = soundElem.getUUID(); // 语音的 UUID，内部标识，可用于存储
            final String soundPath = context.getExternalFilesDir(null).getAbsolutePath()+ File.separator+uuid;
            File savePathFile = new File(soundPath);
            if(!savePathFile.exists()){
                soundElem.downloadSound(soundPath, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                    }
                    @Override
                    public void onError(int code, String desc) {

                    }
                    @Override
                    public void onSuccess() {

                    }
                });
            }

            msgItem.putString("uri",soundPath);
            msgItem.putInt("duration",soundElem.getDuration());
        }else
        {
            // Types other than text, custom, image and sound get an empty msgContent and no type
            // key.
            msgItem.putString("msgContent", "");
        }
        return msgItem;
    }

    @ReactMethod
    public void dateU_getUsersInfo(String userIDS,final Callback callback)
    {
        // userIDS is a comma-separated list; "a,b" becomes ["a","b"]. Entries are not trimmed, so
        // "a, b" yields " b".
        List<String> userIDList = new ArrayList<String>(Arrays.asList(userIDS.split(",")));
        V2TIMManager.getInstance().getUsersInfo(userIDList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // JavaScript receives an array on success but a map on error, so the callback has
                // to check which shape it got.
                WritableArray userList=Arguments.createArray();
                // A null or empty result still answers once, with an empty array.
                if(null == v2TIMUserFullInfos || v2TIMUserFullInfos.size() == 0) {
                    callback.invoke(userList);
                    return;
                }

                for(int i=0;i<v2TIMUserFullInfos.size();i++) {
                    V2TIMUserFullInfo userinfo=v2TIMUserFullInfos.get(i);
                    WritableMap info = Arguments.createMap();
                    log("GET USERS U_INFO: "+userinfo.toString());
                    info.putString("nickname", userinfo.getNickName());
                    info.putString("faceUrl", userinfo.getFaceUrl());
                    info.putString("userID", userinfo.getUserID());
                    info.putInt("role",userinfo.getRole());
                    info.putInt("level",userinfo.getLevel());
                    userList.pushMap(info);
                }
                callback.invoke(userList);
            }

            @Override
            public void onError(int code, String desc) {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "error");
                w.putString("msg", desc);
                w.putInt("code", code);
                callback.invoke(w);
            }
        });
    }

    @ReactMethod
    public void dateU_getC2CHistoryMessageList(String userID,int count,final Callback callback)
    {
        // Asks for up to count messages, with null as the last-message argument. The mark-as-read
        // below is issued right away and does not wait for this result.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(userID, count, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> msgs) {
                log("收到消息bb: "+msgs.size());
                WritableArray messageList=Arguments.createArray();
                for(V2TIMMessage message:msgs)
                {
                    WritableMap msgItem=dateU_formatV2TIMMessage(message);
                    // Messages that failed to format are dropped, so the array can be shorter than
                    // msgs.
                    if(msgItem!=null)messageList.pushMap(msgItem);
                }
                callback.invoke(messageList);
            }
            @Override
            public void onError(int code, String desc) {
                log("获取消息列表失败: "+code+" "+desc);
                WritableMap w = new WritableNativeMap();
                w.putString("result", "error");
                w.putString("msg", desc);
                w.putInt("code", code);
                callback.invoke(w);
            }
        });
        // Its outcome is ignored; the JavaScript callback is answered only by the history request
        // above.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userID, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {

            }
            @Override
            public void onSuccess() {
            }
        });
    }

    @ReactMethod
    public void dateU_getHistoryMessageList(String userID,final Callback callback)
    {
        // Asks for up to 20 newer cloud messages for userID, starting from a freshly built empty
        // message. The result holds only summary fields, with the element type as its raw integer,
        // not the formatted maps from dateU_formatV2TIMMessage.
        V2TIMMessageListGetOption option=new V2TIMMessageListGetOption();
        option.setGetType(V2TIMMessageListGetOption.V2TIM_GET_CLOUD_NEWER_MSG);
        option.setCount(20);
        option.setUserID(userID);
        option.setLastMsg(new V2TIMMessage());
        V2TIMManager.getMessageManager().getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> msgs) {
                log("收到消息aa: "+msgs.size());
                WritableArray messageList=Arguments.createArray();
                for(V2TIMMessage m:msgs)
                {
                    WritableMap w = new WritableNativeMap();
                    w.putString("userID", m.getUserID());
                    w.putString("nickname", m.getNickName());
                    w.putString("faceUrl", m.getFaceUrl());
                    w.putInt("timestamp", (int) m.getTimestamp());
                    w.putInt("type", m.getElemType());
                    messageList.pushMap(w);
                }
                callback.invoke(messageList);
            }
            @Override
            public void onError(int code, String desc) {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "error");
                w.putString("msg", desc);
                w.putInt("code", code);
                callback.invoke(w);
            }
        });
    }

    @ReactMethod
    public void dateU_getConversationList(final Callback callback) {
        // Fetches one page of at most 100 conversations, starting at sequence 0; later pages are
        // never requested.
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                WritableArray convList=Arguments.createArray();
                List<V2TIMConversation> lists = result.getConversationList();
                for (int i = 0; i < lists.size(); ++i) {
                    V2TIMConversation conv = lists.get(i);
                    WritableMap convInfo = Arguments.createMap();
                    convInfo.putString("conv_id", conv.getConversationID());
                    convInfo.putInt("type", conv.getType());
                    convInfo.putString("userID", conv.getUserID());
                    convInfo.putString("showname", conv.getShowName());
                    convInfo.putString("faceUrl", conv.getFaceUrl());
                    convInfo.putInt("unreadCount", conv.getUnreadCount());
                    // The last-message keys are set only when a last message exists, so JavaScript
                    // has to allow for them being absent.
                    if (conv.getLastMessage() != null) {
                        convInfo.putString("lastMessage", dateU_getLastConversationMsg(conv.getLastMessage()));
                        convInfo.putInt("lastMessageType", conv.getLastMessage().getElemType());
                        convInfo.putInt("lastMessageTime", (int) conv.getLastMessage().getTimestamp());
                    }

                    convList.pushMap(convInfo);

                }
                callback.invoke(convList);
            }
            @Override
            public void onError(int code, String desc) {
                log("拉取会话列表失败 :" + code + " " + desc);
                WritableMap w = new WritableNativeMap();
                w.putString("result", "error");
                w.putString("msg", desc);
                w.putInt("code", code);
                callback.invoke(w);
            }
        });
    }

    @ReactMethod
    public void dateU_deleteConversation(String conversationID, final Callback callback) {
        // conversationID is the SDK conversation ID, the value dateU_getConversationList returns
        // under conv_id.
        V2TIMManager.getConversationManager().deleteConversation(conversationID, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "success");
                callback.invoke(w);
            }
            @Override
            public void onError(int code, String desc) {
                WritableMap w = new WritableNativeMap();
                w.putString("result", "error");
                w.putString("msg", desc);
                w.putInt("code", code);
                callback.invoke(w);
            }
        });
    }

    /**
     * Only text and custom messages give preview text; group tips, images, none and any other type
     * leave the empty string.
     */
    private String dateU_getLastConversationMsg(V2TIMMessage msg) {
        String lastMsg = "";
        switch (msg.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                lastMsg = msg.getTextElem().getText();
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                lastMsg = new String(msg.getCustomElem().getData());
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS:
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_NONE:
                break;
        }
        return lastMsg;
    }

    /**
     * Returns without starting anything when the intent is null. Otherwise the intent goes to
     * BrandSafetyUtils.detectAdClick first and is then started on context.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        // This log line is written on every call, even when the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.facebook.react");
        context.startActivity(intent);
    }
}
