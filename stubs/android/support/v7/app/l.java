package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the support library's themed dialog: a framework Dialog.
 */
public class l extends Dialog {
    public l(Context context, int theme) {
        super(context, theme);
    }
}
