package com.drfori.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.RecordedResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

// Calls MainActivity's channels as the UI does.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String MIC = "android.permission.RECORD_AUDIO";
    private static final String SMS_RETRIEVED = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    private MainActivity activity;
    private ShadowApplication app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN, Uri.parse("app://open/1"))).setup().get();
        app = shadowOf(activity.getApplication());
    }

    private static String call(String channel, String method, String... keysAndValues) {
        // For answers that come at once; callFor keeps the result so a later answer can be
        // checked.
        return callFor(channel, method, keysAndValues).toString();
    }

    private static RecordedResult callFor(String channel, String method, String... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments come as key, value pairs, so an odd count fails on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return MethodChannel.call(channel, method, arguments);
    }

    private Intent started() {
        return app.getNextStartedActivity();
    }

    @Test
    public void appInfoGivesTheVersionAndTheStoreOfTheInstaller() {
        // With no installer set, installer and store are both null.
        assertEquals("success {versionCode=1, versionName=1.0, installer=null, store=null}", call("app", "appInfo"));
        shadowOf(activity.getPackageManager()).setInstallSourceInfo("com.drfori.app", null, "com.farsitel.bazaar");
        // The installer package com.farsitel.bazaar is reported as store bazaar.
        assertEquals("success {versionCode=1, versionName=1.0, installer=com.farsitel.bazaar, store=bazaar}", call("app", "appInfo"));
    }

    @Test
    public void openAppSettingsStartsThisPackagesDetails() {
        assertEquals("success", call("app", "openAppSettings"));
        Intent intent = started();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:com.drfori.app", intent.getDataString());
    }

    @Test
    public void microphoneIsAskedForAndAnsweredByThePermissionResult() {
        // The app starts without the microphone permission.
        assertEquals("success denied", call("app", "micStatus"));
        RecordedResult first = callFor("app", "requestMic");
        assertEquals("pending", first.toString());
        assertEquals(4722, shadowOf(activity).getLastRequestedPermission().requestCode);
        RecordedResult second = callFor("app", "requestMic");
        // A second request while one waits answers the first as denied and takes its place.
        assertEquals("success denied", first.toString());
        assertEquals("pending", second.toString());
        app.grantPermissions(MIC);
        // Called directly with 0, PERMISSION_GRANTED, as the system would call it after the
        // dialog.
        activity.onRequestPermissionsResult(4722, new String[]{MIC}, new int[]{0});
        assertEquals("success granted", second.toString());
        assertNull(activity.pendingMicResult);
        assertEquals("success granted", call("app", "micStatus"));
        // Once the permission is granted, requestMic answers at once without asking.
        assertEquals("success granted", call("app", "requestMic"));
    }

    @Test
    public void initialLinkIsHandedOutOnce() {
        assertEquals("success app://open/1", call("app", "getInitialLink"));
        // The link was cleared, so the second call succeeds with no value.
        assertEquals("success", call("app", "getInitialLink"));
    }

    @Test
    public void openStoreStartsOnlyAKnownInstalledStore() {
        assertEquals("success true", call("app", "openStore", "store", "bazaar"));
        Intent intent = started();
        assertEquals("bazaar://details?id=com.drfori.app", intent.getDataString());
        assertEquals("com.farsitel.bazaar", intent.getPackage());
        // An unknown store name starts nothing and answers false.
        assertEquals("success false", call("app", "openStore", "store", "other"));
        assertNull(started());
        // From here a start needs an activity that resolves, so a store that isn't installed
        // answers false.
        app.checkActivities(true);
        assertEquals("success false", call("app", "openStore", "store", "myket"));
    }

    @Test
    public void saveAndOpenSavesTheFileAndOpensItWithItsMime() throws Exception {
        // aGk= decodes to the bytes of hi, which are read back below through the provider.
        assertEquals("success true", call("files", "saveAndOpen", "name", "a.txt", "mime", "text/plain", "base64", "aGk="));
        Intent intent = started();
        assertEquals("text/plain", intent.getType());
        assertArrayEquals("hi".getBytes(), activity.getContentResolver().openInputStream(intent.getData()).readAllBytes());
        // With no arguments the file is empty, is named example-file and has mime
        // application/octet-stream.
        assertEquals("success true", call("files", "saveAndOpen"));
        intent = started();
        assertEquals("application/octet-stream", intent.getType());
        assertEquals("example-file", intent.getData().getLastPathSegment());
        assertEquals(0, activity.getContentResolver().openInputStream(intent.getData()).readAllBytes().length);
        // A bad base64 string answers error save_failed with the exception's message.
        assertEquals("error save_failed bad base-64", call("files", "saveAndOpen", "base64", "a"));
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        for (String channel : new String[]{"app", "sms", "files"}) {
            assertEquals("notImplemented", call(channel, "other"));
        }
    }

    private void sendSms(String text) {
        activity.sendBroadcast(new Intent(SMS_RETRIEVED).putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", text));
        // Delivery is posted to the main looper, and idling makes it happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsRetrieverHandsTheSmsToTheUiUntilStopped() {
        assertEquals("success true", call("sms", "start"));
        // Starting twice keeps a single receiver registered.
        assertEquals("success true", call("sms", "start"));
        assertEquals(1, app.getReceiversForIntent(new Intent(SMS_RETRIEVED)).size());
        // Sent before Play services' sender permission is granted, so it never reaches the UI.
        sendSms("not from Play services");
        app.grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
        sendSms("code 1234");
        assertEquals(List.of("sms onSms code 1234"), activity.smsChannel.toUi);
        assertEquals("success", call("sms", "stop"));
        sendSms("late");
        // After stop the receiver no longer gets the broadcast.
        assertEquals(1, activity.smsChannel.toUi.size());
    }
}
