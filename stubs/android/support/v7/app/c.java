package android.support.v7.app;

import android.app.Activity;
import android.support.v4.b.q;

/**
 * Stand-in for the support library's activity base: a framework Activity whose fragment manager
 * and action bar are reached through the support library's names.
 */
public class c extends Activity {
    public q e() {
        return new q(getFragmentManager());
    }

    public a f() {
        return new a(getActionBar());
    }
}
