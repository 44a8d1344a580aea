package com.obmevo.palmhealth.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Blocking "loading" dialog with a message. showProgress while shown only changes the message;
 * dismissProgress does nothing when nothing is shown.
 */
public class MProgressDialog {

    private ProgressDialog dialog;

    public MProgressDialog() {
    }

    public void showProgress(String msg, Context context) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setMessage(msg);
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
