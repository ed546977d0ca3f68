// Stand-in for the support library's permission check.
package x;

import android.content.Context;
import android.os.Process;

public final class d_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
