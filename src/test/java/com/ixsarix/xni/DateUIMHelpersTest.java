/*
 * Calls the module's static helpers under Robolectric against the test Application. Each test
 * prepares a shadow of a system service (activity manager, location manager, input method manager,
 * toasts, the started-activity and broadcast queues), calls a helper, then checks what the shadow
 * recorded. Robolectric gives each test a fresh Application, so queue contents and activity
 * checking do not carry over between tests. The JVM locale and StrictMode are process-wide, so the
 * tests that change them restore them in finally.
 */
package com.ixsarix.xni;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;
import android.os.StrictMode;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The static helpers that the app's Java code calls. */
@RunWith(RobolectricTestRunner.class)
public class DateUIMHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The constructor takes only name, pid and packages, so importance is set on the built entry
     * afterwards.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, int pid, int importance, String... pkgs) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, pkgs);
        info.importance = importance;
        return info;
    }

    /**
     * A running-service entry with only its pid set, which places a service either in this process
     * or in another one.
     */
    private static ActivityManager.RunningServiceInfo service(int pid) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.pid = pid;
        return info;
    }

    private ActivityManager activityManager() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Takes the next activity start off the shadow's queue, so each call uses up one start; it
     * gives null when nothing was started, which the startActivity test relies on.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void processNameIsThatOfThisPid() {
        // Only the second process has this pid, so a helper that took the first entry would return
        // "other".
        shadowOf(activityManager()).setProcesses(Arrays.asList(
                process("other", Process.myPid() + 1, 100), process("com.ixsarix.xni:im", Process.myPid(), 100)));
        assertEquals("com.ixsarix.xni:im", DateUIMNativeModule.dateUhwhw_getProcessName(app));
    }

    @Test
    public void gcKillsOtherServicesAndCountsBackgroundPackages() {
        // Any pid but ours will do; ShadowProcess only records the kill, so no real process dies.
        int other = Process.myPid() + 7;
        shadowOf(activityManager()).setServices(Arrays.asList(service(Process.myPid()), service(other)));
        shadowOf(activityManager()).setProcesses(Arrays.asList(
                process("cached", other, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED, "a", "b"),
                process("shown", Process.myPid(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE, "c")));
        assertEquals(3, DateUIMNativeModule.dateUhwhw_gc(app));
        // Only the service in another pid is killed, and the service in this process must be left
        // alone.
        assertTrue(ShadowProcess.wasKilled(other));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void shareTextStartsAChooserWithTitleAndText() {
        DateUIMNativeModule.dateUhwhw_shareText(app, "Share", "hello");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareFileStartsAChooserWithTheFile() throws Exception {
        File file = new File(app.getFilesDir(), "a.txt");
        Files.write(file.toPath(), "shared".getBytes());
        // As Android does for apps that target 24 or higher.
        StrictMode.enableDeathOnFileUriExposure();
        try {
            // With death on file-URI exposure on, a raw file: URI in the outgoing intent would
            // throw here, so getting past this call proves the file went out as a content URI;
            // turning the penalty off in finally keeps it out of later tests.
            DateUIMNativeModule.dateUhwhw_shareFile(app, "Send", file.getPath());
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        Intent chooser = started();
        assertEquals("Send", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The target must get read permission on the URI, and reading the URI back through the
        // content resolver shows that the provider serves the file's bytes.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("shared", new String(app.getContentResolver().openInputStream(uri).readAllBytes()));
    }

    @Test
    public void languagesComeFromTheConfigurationAndTheJvm() {
        // The context form follows the locale that the qualifiers put in the configuration; a null
        // context gives null.
        RuntimeEnvironment.setQualifiers("fr");
        assertEquals("fr", DateUIMNativeModule.dateUhwhw_getLanguage(RuntimeEnvironment.getApplication()));
        assertNull(DateUIMNativeModule.dateUhwhw_getLanguage(null));
        // The no-argument form follows the JVM default locale, which is process-wide, so the old
        // locale is restored in finally.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN);
        try {
            assertEquals("de", DateUIMNativeModule.dateUhwhw_getCurrentLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void randomNumberStaysBetweenMinAndMax() {
        // Both bounds are inclusive, so all 200 draws must fall in 5..10.
        for (int i = 0; i < 200; i++) {
            int n = DateUIMNativeModule.dateUhwhw_getRandomNumber(5, 10);
            assertTrue(n >= 5 && n <= 10);
        }
        boolean sawMax = false;
        // With min 0 and max 1, seeing 1 shows that the max can be reached; if each draw gave 1
        // half the time, missing it in 200 draws would have odds of 2^-200.
        for (int i = 0; i < 200; i++) sawMax |= DateUIMNativeModule.dateUhwhw_getRandomNumber(0, 1) == 1;
        assertTrue(sawMax);
    }

    @Test
    public void chsAsciiOfOneAndTwoByteCharacters() {
        // The one-byte "a" gives its code 97 and the two-byte character gives a negative number;
        // null and "abc" both give 0.
        assertEquals(97, DateUIMNativeModule.dateUhwhw_getChsAscii("a"));
        assertEquals(-20319, DateUIMNativeModule.dateUhwhw_getChsAscii("啊"));
        assertEquals(0, DateUIMNativeModule.dateUhwhw_getChsAscii(null));
        assertEquals(0, DateUIMNativeModule.dateUhwhw_getChsAscii("abc"));
    }

    @Test
    public void gpsFollowsTheGpsProvider() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The helper's answer follows the GPS provider's enabled flag in the shadow location
        // manager.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(DateUIMNativeModule.dateUhwhw_isGpsEnabled(app));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(DateUIMNativeModule.dateUhwhw_isGpsEnabled(app));
    }

    @Test
    public void deepLinksStartOrEndInTheirToast() {
        // By default Robolectric records a start even when no app could handle it, so each deep
        // link's URI can be checked.
        DateUIMNativeModule.dateUhwhw_toWeChatScan(app);
        assertEquals(Uri.parse("weixin://dl/scan"), started().getData());
        DateUIMNativeModule.dateUhwhw_toAliPayScan(app);
        assertEquals(Uri.parse("alipayqr://platformapi/startapp?saId=10000007"), started().getData());
        DateUIMNativeModule.dateUhwhw_toAliPayPayCode(app);
        assertEquals(Uri.parse("alipayqr://platformapi/startapp?saId=20000056"), started().getData());

        // From here a start that no activity resolves throws, which sends each helper down its
        // failure path; the first two show their own messages, and the count of 3 means each of
        // the three failures shows one toast.
        shadowOf(app).checkActivities(true);
        DateUIMNativeModule.dateUhwhw_toWeChatScan(app);
        assertEquals("无法跳转到微信，请检查您是否安装了微信!", ShadowToast.getTextOfLatestToast());
        DateUIMNativeModule.dateUhwhw_toAliPayScan(app);
        assertEquals("无法跳转到支付宝，请检查您是否安装了支付宝!", ShadowToast.getTextOfLatestToast());
        DateUIMNativeModule.dateUhwhw_toAliPayPayCode(app);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void shortcutsAreAskedOfTheLauncher() {
        // Both helpers broadcast to the launcher, and the checks take the last two broadcasts, so
        // earlier entries in the queue do not shift the indices.
        DateUIMNativeModule.dateUhwhw_createDeskShortCut(app, "Chat", android.R.drawable.sym_def_app_icon, Activity.class);
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org"));
        DateUIMNativeModule.dateUhwhw_createShortcut(app, "Web", android.R.drawable.sym_def_app_icon, open);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent desk = sent.get(sent.size() - 2);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", desk.getAction());
        assertEquals("Chat", desk.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The default of true makes this check fail when the duplicate extra is missing, not only
        // when it is true.
        assertFalse(desk.getBooleanExtra("duplicate", true));
        Intent launch = desk.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The desk shortcut builds its own launch intent for the given class and marks it as a
        // launcher entry.
        assertEquals(Activity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        Intent web = sent.get(sent.size() - 1);
        assertEquals("Web", web.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The general form passes the caller's intent through and names its icon by resource name.
        assertEquals(open.getData(), ((Intent) web.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getData());
        Intent.ShortcutIconResource icon = web.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(android.R.drawable.sym_def_app_icon), icon.resourceName);
    }

    @Test
    public void preferencesAreStoredReadAndCleared() {
        // Values of five types are stored, and each is read back with a default of the same type;
        // that default decides the boxed type returned, so 3 compares as an Integer and 9L as a
        // Long.
        DateUIMNativeModule.dateUhwhw_setSP(app, "s", "text");
        DateUIMNativeModule.dateUhwhw_setSP(app, "i", 3);
        DateUIMNativeModule.dateUhwhw_setSP(app, "b", true);
        DateUIMNativeModule.dateUhwhw_setSP(app, "f", 1.5f);
        DateUIMNativeModule.dateUhwhw_setSP(app, "l", 9L);
        assertEquals("text", DateUIMNativeModule.dateUhwhw_getSp(app, "s", ""));
        assertEquals(3, DateUIMNativeModule.dateUhwhw_getSp(app, "i", 0));
        assertEquals(true, DateUIMNativeModule.dateUhwhw_getSp(app, "b", false));
        assertEquals(1.5f, DateUIMNativeModule.dateUhwhw_getSp(app, "f", 0f));
        assertEquals(9L, DateUIMNativeModule.dateUhwhw_getSp(app, "l", 0L));
        // With a Double default the result is null, even though "s" is stored.
        assertNull(DateUIMNativeModule.dateUhwhw_getSp(app, "s", 2.0));
        DateUIMNativeModule.dateUhwhw_cleanAllSP(app);
        // After the clear, the missing key gives back the default.
        assertEquals("gone", DateUIMNativeModule.dateUhwhw_getSp(app, "s", "gone"));
    }

    @Test
    public void softKeyboardShowsAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText editText = new EditText(activity);
        activity.setContentView(editText);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // A null view makes both calls do nothing, so the keyboard state changes only when the
        // EditText is passed.
        DateUIMNativeModule.dateUhwhw_showSoftInputMethod(activity, null);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        DateUIMNativeModule.dateUhwhw_showSoftInputMethod(activity, editText);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        DateUIMNativeModule.dateUhwhw_closeSoftInputMethod(activity, null);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        DateUIMNativeModule.dateUhwhw_closeSoftInputMethod(activity, editText);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Showing needs no focused view, but closing leaves the keyboard up until the activity has
        // a focused view for the close to go through.
        DateUIMNativeModule.dateUhwhw_showSoftInput(activity);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        DateUIMNativeModule.dateUhwhw_closeSoftInput(activity);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        shadowOf(activity).setCurrentFocus(editText);
        DateUIMNativeModule.dateUhwhw_closeSoftInput(activity);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void fileNameIsTheLastPathSegment() {
        // The name is the URI's last path segment, here "a.m4a"; a null URI gives null.
        assertEquals("a.m4a", DateUIMNativeModule.dateU_getFileName(Uri.parse("content://media/rec/a.m4a")));
        assertNull(DateUIMNativeModule.dateU_getFileName(null));
    }

    @Test
    public void startActivityStartsAnIntentButNotNull() {
        // A null intent is skipped without throwing, so the queue stays empty; a real intent is
        // started with its data unchanged.
        DateUIMNativeModule.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(app, null);
        assertNull(started());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org"));
        DateUIMNativeModule.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(app, intent);
        assertEquals(intent.getData(), started().getData());
    }
}
