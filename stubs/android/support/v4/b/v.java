package android.support.v4.b;

import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's fragment transaction: hands on to the framework
 * FragmentTransaction.
 */
public class v {
    private final FragmentTransaction transaction;

    public v(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public v a(int containerViewId, l fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public int a() {
        return transaction.commit();
    }
}
