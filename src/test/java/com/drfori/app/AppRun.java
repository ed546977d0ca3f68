/*
 * Boots MainActivity under Robolectric and plays a script: each ;-separated step answers the last
 * permission request, delivers a retrieved SMS, or calls a channel method. After each step the
 * main looper is idled and four things are printed: the step's answer, late answers to earlier
 * calls, started activities, and new calls to the UI on the sms channel.
 */
package com.drfori.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.RecordedResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start command: boots MainActivity as the host does, with -Dlink as the launch intent's data
 * and -Dinstaller as the app's installer, then plays the UI side through the steps in -Dcalls
 * (see README), printing every answer, every activity started and every call to the UI.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        String link = System.getProperty("link");
        // setup() runs onCreate, so the channels exist before any step; without -Dlink the intent
        // has no data.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN, link == null ? null : Uri.parse(link))).setup().get();
        ShadowApplication app = shadowOf(activity.getApplication());
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), null, System.getProperty("installer"));
        // Unanswered calls, each with its channel and method; insertion order prints them in call
        // order.
        Map<RecordedResult, String> pending = new LinkedHashMap<>();
        List<String> toUi = activity.smsChannel.toUi;
        int toUiSeen = 0;
        // Steps are grant, deny, retrieved TEXT, or CHANNEL METHOD key=value ...
        for (String step : System.getProperty("calls", "").split(";")) {
            if (step.isBlank()) {
                continue;
            }
            // Words are split on spaces, so an argument value can't hold one; the retrieved text
            // is cut from the whole step instead.
            String[] words = step.trim().split(" +");
            RecordedResult call = null;
            System.out.println("> " + step.trim());
            if (words[0].equals("grant") || words[0].equals("deny")) {
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                // With no request yet, the step prints a note and skips idling and printing.
                if (request == null) {
                    System.out.println("no permission was asked for");
                    continue;
                }
                // 0 is PERMISSION_GRANTED, so grant sends the array as made, and deny fills it
                // with -1, PERMISSION_DENIED.
                int[] results = new int[request.requestedPermissions.length];
                if (words[0].equals("grant")) {
                    app.grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, -1);
                }
                Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
                // Dispatched like the system's result, so onRequestPermissionsResult runs with
                // these codes.
                shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
            } else if (words[0].equals("retrieved")) {
                // Without this grant the receiver doesn't get the broadcast, as MainActivityTest
                // shows.
                app.grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
                // substring(10) drops "retrieved " from the trimmed step.
                activity.sendBroadcast(new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED").putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", step.trim().substring(10)));
            } else {
                Map<String, Object> arguments = new LinkedHashMap<>();
                // Arguments are kept as strings; an argument without = fails on the [1] index.
                for (String argument : Arrays.copyOfRange(words, 2, words.length)) {
                    arguments.put(argument.split("=", 2)[0], argument.split("=", 2)[1]);
                }
                call = MethodChannel.call(words[0], words[1], arguments);
                pending.put(call, words[0] + " " + words[1]);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // this step's call, and earlier calls that were answered now
            for (RecordedResult result : new ArrayList<>(pending.keySet())) {
                // This step's call prints even while it is pending; earlier calls print only once
                // answered and are then dropped.
                if (result == call || result.kind != null) {
                    System.out.println(pending.get(result) + " -> " + result);
                }
                if (result.kind != null) {
                    pending.remove(result);
                }
            }
            for (Intent started; (started = app.getNextStartedActivity()) != null; ) {
                String size = "";
                // For the app's own files, the size is read through FilesProvider to show what was
                // saved.
                if (started.getData() != null && FilesProvider.AUTHORITY.equals(started.getData().getAuthority())) {
                    try (ParcelFileDescriptor file = activity.getContentResolver().openFileDescriptor(started.getData(), "r")) {
                        size = ", " + file.getStatSize() + " bytes";
                    }
                }
                System.out.println("started " + started.getAction() + " " + started.getData() + " type " + started.getType() + " package " + started.getPackage() + size);
            }
            for (; toUiSeen < toUi.size(); toUiSeen++) {
                System.out.println("to ui: " + toUi.get(toUiSeen));
            }
        }
    }
}
