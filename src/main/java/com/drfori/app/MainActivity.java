/*
 * Starts the UI's native side: onCreate keeps the launch link and hands the three channels to
 * NativeCallHandler, which gets the activity back to use its fields and saveAndOpenFile. A
 * permission result answers the mic call parked in pendingMicResult, and the sms channel stays in
 * a field so ActivityReceiver can call the UI on it.
 */
package com.drfori.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import app.channel.NativeCallHandler;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import receiver.ActivityReceiver;

/**
 * Connects the UI's channels "app", "sms" and "files" to NativeCallHandler kinds 0, 1 and 2.
 */
public class MainActivity extends Activity {
    // a requestMic call waiting for the permission result
    public MethodChannel.Result pendingMicResult;
    // the launch intent's data, handed out once by getInitialLink
    public String initialLink;
    public ActivityReceiver smsReceiver;
    public MethodChannel smsChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the launch intent carries no data.
        this.initialLink = getIntent().getDataString();
        new MethodChannel("app").setMethodCallHandler(new NativeCallHandler(this, 0));
        // Kept in a field, unlike the other two channels, for ActivityReceiver's onSms calls.
        this.smsChannel = new MethodChannel("sms");
        this.smsChannel.setMethodCallHandler(new NativeCallHandler(this, 1));
        new MethodChannel("files").setMethodCallHandler(new NativeCallHandler(this, 2));
    }

    // Empty results come when the system drops a request, as it does with one made while its
    // dialog shows; the pending call then keeps waiting for the dialog's answer.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 4722 is the code requestMic asks with, as MainActivityTest checks; results with other
        // codes, or with no call waiting, are ignored.
        if (requestCode == 4722 && this.pendingMicResult != null && grantResults.length > 0) {
            this.pendingMicResult.success(grantResults[0] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied");
            // Cleared so the call is answered only once.
            this.pendingMicResult = null;
        }
    }

    // Saves the bytes as name in the app's external files folder and opens the file with mime,
    // through FilesProvider, as a file:// Uri can't leave the app from API 24.
    public void saveAndOpenFile(byte[] bytes, String name, String mime) throws IOException {
        // An existing file of that name is overwritten, and the stream is closed before the viewer
        // is started.
        try (FileOutputStream out = new FileOutputStream(new File(getExternalFilesDir(null), name))) {
            out.write(bytes);
        }
        Uri uri = new Uri.Builder().scheme("content").authority(FilesProvider.AUTHORITY).appendPath(name).build();
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
