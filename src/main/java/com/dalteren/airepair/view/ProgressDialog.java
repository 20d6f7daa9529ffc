/*
 * Shows a dialog holding only a custom horizontal progress bar that starts at 0 with a maximum of
 * 100.
 */
package com.dalteren.airepair.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalteren.airepair.R;

public class ProgressDialog extends Dialog {

    private CustomHorizontalProgres progressView;

    public ProgressDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog, null);
        progressView = (CustomHorizontalProgres)view.findViewById(R.id.progress_view);
        progressView.setProgress(0);
        progressView.setMax(100);
        setContentView(view);
    }

    /**
     * Forwards the value unchanged, so callers should use the 0 to 100 scale set in the
     * constructor.
     */
    public void setProgres(int progres) {
        progressView.setProgress(progres);
    }
}
