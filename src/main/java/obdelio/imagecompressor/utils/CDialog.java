/*
 * Keeps at most one progress dialog in a static field. showLoading closes any open dialog before
 * showing a new one that cannot be cancelled, and hideLoading may be called whether or not a
 * dialog is showing.
 */
package obdelio.imagecompressor.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog that the screens show while they work on a picture.
 */
public class CDialog {
    private static ProgressDialog dialog;

    public static void showLoading(Context context) {
        hideLoading();
        dialog = new ProgressDialog( context );
        dialog.setMessage( "Please wait..." );
        dialog.setCancelable( false );
        dialog.show();
    }

    public static void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
