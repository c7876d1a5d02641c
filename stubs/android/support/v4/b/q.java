package android.support.v4.b;

import android.app.FragmentManager;

/**
 * Stand-in for the support library's fragment manager: hands on to the framework FragmentManager.
 */
public class q {
    private final FragmentManager fragmentManager;

    public q(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public v a() {
        return new v(fragmentManager.beginTransaction());
    }
}
