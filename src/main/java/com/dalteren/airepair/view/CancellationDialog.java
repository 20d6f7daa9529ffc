/*
 * Shows a confirm-or-cancel dialog built from the cancellation_dialog layout. The constructor
 * inflates it and keeps both buttons, so callers attach click handlers afterward.
 */
package com.dalteren.airepair.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalteren.airepair.R;

public class CancellationDialog extends Dialog {

    private TextView tvConfirm,tvCancel;
    public CancellationDialog(Context context) {
        super(context);
        View view= LayoutInflater.from(getContext()).inflate(R.layout.cancellation_dialog,null);
        tvConfirm=(TextView) view.findViewById(R.id.cancellation_confirm);
        tvCancel=(TextView) view.findViewById(R.id.cancellation_cancel);
        setContentView(view);
    }

    /**
     * A click on a button does not close the dialog. The handler must call dismiss itself if the
     * dialog should close.
     */
    public void setOnConfirmListener(View.OnClickListener onClickListener){
        tvConfirm.setOnClickListener(onClickListener);
    }

    public void setOnCancelListener(View.OnClickListener onClickListener){
        tvCancel.setOnClickListener(onClickListener);
    }
}
