/*
 * Keeps at most one blocking progress dialog in a static field. Showing first dismisses any dialog
 * already shown, and hiding clears the field, so a second hide is harmless.
 */
package ir.dallaro.ahang;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A plain loading dialog. hideLoading does nothing when none shows.
 */
public class CDialog {

    private static Dialog dialog;

    public static void showLoading(Context context) {
        hideLoading();
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
