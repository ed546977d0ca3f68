// Stand-in for the support library's receiver registration from API 33.
package i2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class n_2 {
    // the broadcast comes from Play services, another app, so the receiver is exported
    public static void x(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null, Context.RECEIVER_EXPORTED);
    }
}
