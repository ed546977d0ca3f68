// Stand-in for Play services' SMS retriever client, a device service: it takes the call and
// returns. The retrieved SMS arrives as Play services' SMS_RETRIEVED broadcast.
package Z0;

import android.app.Activity;
import android.content.Context;

import K0.a_2;

import P0.b_2;
import P0.h_2;

public final class c_2 {
    public c_2(Context context, Activity activity, a_2 api, b_2 options, h_2 settings) {
    }

    public final void b(int method, Q0.h_2 call) {
    }
}
