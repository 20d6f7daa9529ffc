/*
 * Keeps at most one loading dialog in a static field. Creating a dialog first dismisses and drops
 * the last one. The user cannot close the dialog, so callers must end it with cancelLoadingDialog,
 * which is a no-op when none is showing.
 */
package com.dalteren.airepair.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dalteren.airepair.R;

/**
 * One loading dialog for the whole app: a new one replaces the one shown before.
 */
public class ProgressUtils {
    private static Dialog loadingDialog;

    public static Dialog createLoadingDialog(Context context) {
        cancelLoadingDialog();
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        loadingDialog = new Dialog(context);
        // The title feature has to be requested before setContentView, or the dialog throws.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(view);
        // A transparent window background lets the layout's own shape show.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }

    public static void cancelLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
