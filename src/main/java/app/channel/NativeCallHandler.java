/*
 * Answers Flutter method-channel calls for MainActivity, with the `kind` field choosing which set
 * of methods this instance serves. Kind 0 reports app and microphone-permission state and opens
 * settings or a store page, kind 1 starts and stops an SMS-retrieval broadcast listener, and any
 * other kind decodes base64 data and hands it to the activity to save and open. State shared
 * between calls lives on the activity: the pending microphone result, the one-shot initial link
 * and the registered SMS receiver. Each call is answered through `result` except a microphone
 * request that must wait for the permission dialog, whose result is stored on the activity
 * instead. Method names not listed for a kind get `notImplemented`.
 */
package app.channel;

import Z0.c_2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drfori.app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import receiver.ActivityReceiver;

public final class NativeCallHandler implements MethodChannel.MethodCallHandler {
    public final MainActivity activity;
    // selects which channel's calls this instance answers
    public final int kind;

    /**
     * Kind 0 and 1 select their own method sets; any other value selects the save-and-open
     * handler.
     */
    public NativeCallHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) throws PackageManager.NameNotFoundException {
        // Starts as null so a branch that never sets it, such as micStatus without the permission,
        // ends up on its negative answer.
        Boolean reply = null;
        String installer = null;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        case "openAppSettings":
                            try {
                                // The `package:` URI names this app, so the system opens its own
                                // details page; a failure to start is swallowed and the caller
                                // gets null either way.
                                mainActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", mainActivity.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } catch (Exception ignored) {
                            }
                            result.success(null);
                            return;
                        case "requestMic":
                            // When the permission is already held the call is answered at once;
                            // otherwise the result is kept on the activity and no answer is sent
                            // here.
                            if (ContextCompat.checkSelfPermission(mainActivity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                                // an older pending request is answered before being replaced
                                MethodChannel.Result pending = mainActivity.pendingMicResult;
                                if (pending != null) {
                                    pending.success("denied");
                                }
                                mainActivity.pendingMicResult = result;
                                ActivityCompat.requestPermissions(mainActivity, new String[]{"android.permission.RECORD_AUDIO"}, 4722);
                                return;
                            }
                            result.success("granted");
                            return;
                        case "appInfo":
                            // A NameNotFoundException from this lookup is not caught and leaves
                            // onMethodCall through its throws clause.
                            PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                            // From API 28 the long version code is read; earlier releases only
                            // have the int field, which is widened.
                            long versionCode = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
                            try {
                                // API 30 and later use InstallSourceInfo, older releases the older
                                // installer getter; any exception leaves `installer` null.
                                if (Build.VERSION.SDK_INT >= 30) {
                                    installer = mainActivity.getPackageManager().getInstallSourceInfo(mainActivity.getPackageName()).getInstallingPackageName();
                                } else {
                                    installer = mainActivity.getPackageManager().getInstallerPackageName(mainActivity.getPackageName());
                                }
                            } catch (Exception ignored) {
                            }
                            // Only two installer package names map to a store label; a null or
                            // other installer gives a null label.
                            String store = Intrinsics.areEqual(installer, "com.farsitel.bazaar") ? "bazaar" : Intrinsics.areEqual(installer, "ir.mservices.market") ? "myket" : null;
                            String versionName = packageInfo.versionName;
                            Pair[] entries = new Pair[]{
                                    new Pair("versionCode", Long.valueOf(versionCode)),
                                    new Pair("versionName", versionName),
                                    new Pair("installer", installer),
                                    new Pair("store", store)
                            };
                            // LinkedHashMap keeps the four keys in insertion order and accepts the
                            // null values a missing installer or store produces.
                            Map<Object, Object> info = new LinkedHashMap<>(MapsKt.mapCapacity(4));
                            for (Pair entry : entries) {
                                info.put(entry.getFirst(), entry.getSecond());
                            }
                            result.success(info);
                            return;
                        case "micStatus":
                            if (ContextCompat.checkSelfPermission(mainActivity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                                reply = Boolean.TRUE;
                            }
                            // Answers with the string labels requestMic uses, not a boolean.
                            result.success(Intrinsics.areEqual(reply, Boolean.TRUE) ? "granted" : "denied");
                            return;
                        case "getInitialLink":
                            // The link is handed out once and then cleared, so a later call
                            // returns null until the activity sets it again.
                            String initialLink = mainActivity.initialLink;
                            result.success(initialLink);
                            mainActivity.initialLink = null;
                            return;
                        case "openStore":
                            String storeName = call.argument("store");
                            // The store argument picks both a deep-link URI for this package and
                            // the store app's package; a missing or unknown store gives null and
                            // the call answers false without launching anything.
                            Pair<String, String> target = Intrinsics.areEqual(storeName, "bazaar") ? new Pair<>("bazaar://details?id=" + mainActivity.getPackageName(), "com.farsitel.bazaar") : Intrinsics.areEqual(storeName, "myket") ? new Pair<>("myket://details?id=" + mainActivity.getPackageName(), "ir.mservices.market") : null;
                            if (target != null) {
                                String uri = target.getFirst();
                                String storePackage = target.getSecond();
                                try {
                                    // setPackage limits the intent to that store app, so if it is
                                    // not installed startActivity throws and the answer is false.
                                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)).setPackage(storePackage).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    reply = Boolean.TRUE;
                                } catch (Exception ignored) {
                                    reply = Boolean.FALSE;
                                }
                                result.success(reply);
                                return;
                            }
                            result.success(Boolean.FALSE);
                            return;
                    }
                }
                result.notImplemented();
                return;
            case 1:
                String command = call.method;
                if (Intrinsics.areEqual(command, "start")) {
                    // Stays true only if receiver registration and the client setup below finish
                    // without throwing.
                    boolean started = true;
                    try {
                        // the receiver is registered only once per activity
                        if (mainActivity.smsReceiver == null) {
                            ActivityReceiver receiver = new ActivityReceiver(2, mainActivity);
                            IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
                            // From API 33 the receiver is marked exported, as Play services
                            // sends the broadcast. Both require the sender to hold the SEND
                            // permission.
                            if (Build.VERSION.SDK_INT >= 33) {
                                mainActivity.registerReceiver(receiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null, Context.RECEIVER_EXPORTED);
                            } else {
                                mainActivity.registerReceiver(receiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
                            }
                            mainActivity.smsReceiver = receiver;
                        }
                        // The setup below runs on every start, even when the receiver was already
                        // registered; an exception here reports false but keeps a receiver already
                        // stored on the activity.
                        c_2 client = new c_2(mainActivity, mainActivity, K0.a_2.j, P0.b_2.a, P0.h_2.b);
                        Q0.h_2 builder = Q0.h_2.b();
                        builder.d = new w1.d_2(client);
                        builder.a = new O0.c_2[]{Z0.d_2.a};
                        builder.c = 1568;
                        client.b(1, builder.a());
                    } catch (Exception ignored) {
                        started = false;
                    }
                    reply = Boolean.valueOf(started);
                    result.success(reply);
                    return;
                }
                // Stopping without a prior start is allowed: there is nothing to unregister and
                // the call still answers null.
                if (Intrinsics.areEqual(command, "stop")) {
                    ActivityReceiver registered = mainActivity.smsReceiver;
                    if (registered != null) {
                        try {
                            mainActivity.unregisterReceiver(registered);
                        } catch (Exception ignored) {
                        }
                    }
                    // Cleared even when unregistering threw, so the next start registers a new
                    // receiver.
                    mainActivity.smsReceiver = null;
                    result.success(null);
                    return;
                }
                result.notImplemented();
                return;
            default:
                if (Intrinsics.areEqual(call.method, "saveAndOpen")) {
                    try {
                        // Missing arguments fall back to defaults; a missing payload becomes an
                        // empty string, which decodes to zero bytes.
                        String name = call.argument("name");
                        if (name == null) {
                            name = "example-file";
                        }
                        String mime = call.argument("mime");
                        if (mime == null) {
                            mime = "application/octet-stream";
                        }
                        String data = call.argument("base64");
                        if (data == null) {
                            data = "";
                        }
                        // Flag 0 is Base64.DEFAULT; malformed input throws
                        // IllegalArgumentException, which the catch below turns into a
                        // "save_failed" error carrying the exception message.
                        byte[] bytes = Base64.decode(data, 0);
                        mainActivity.saveAndOpenFile(bytes, name, mime);
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e) {
                        result.error("save_failed", e.getMessage(), null);
                        return;
                    }
                }
                result.notImplemented();
                return;
        }
    }
}
