/*
 * Relays Play services' SMS_RETRIEVED broadcasts: a receiver of kind 2 takes the message extra and
 * invokes onSms on the activity's sms channel; other kinds and other actions are ignored.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drfori.app.MainActivity;

/**
 * Kind 2 hands an SMS that Play services retrieved to the UI on the "sms" channel as onSms.
 */
public final class ActivityReceiver extends BroadcastReceiver {
    public final int kind;
    public final MainActivity activity;

    public ActivityReceiver(int kind, MainActivity mainActivity) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (this.kind == 2 && "com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            String message = intent.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
            // A broadcast with no message extra is dropped rather than sent as null.
            if (message != null) {
                this.activity.smsChannel.invokeMethod("onSms", message);
            }
        }
    }
}
