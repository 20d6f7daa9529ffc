/*
 * Wraps a layout with a confirm button and a cancel button in a dialog. The owner supplies what
 * each tap does through the two setters after construction. No code here closes the dialog on a
 * click, so a listener that should close it must call dismiss itself.
 */
package com.dalteren.airepair.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dalteren.airepair.R;

public class QuitDialog extends Dialog {

    private Button tvConfirm, tvCancel;

    public QuitDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.quit_dialog, null);
        tvConfirm = (Button)view.findViewById(R.id.quit_confirm);
        tvCancel = (Button)view.findViewById(R.id.quit_cancel);
        setContentView(view);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        tvCancel.setOnClickListener(listener);
    }
}
