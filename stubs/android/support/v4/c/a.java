package android.support.v4.c;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the support library's ContextCompat: hands on to the framework's permission check.
 */
public class a {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
