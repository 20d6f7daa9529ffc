/*
 * Wraps a layout with confirm and cancel text views in a dialog and exposes a setter for each, so
 * the owner decides what a tap does.
 */
package com.dalteren.airepair.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalteren.airepair.R;

public class TipsDialog2 extends Dialog {

    private TextView tvConfirm, tvCancel;

    public TipsDialog2(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tips_dialog2, null);
        tvConfirm = (TextView)view.findViewById(R.id.tv_confirm);
        tvCancel = (TextView)view.findViewById(R.id.tv_cancel);
        setContentView(view);
    }

    /**
     * Replaces any earlier confirm listener, because a view keeps only one click listener. Passing
     * null clears it.
     */
    public void setOnConfirmListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        tvCancel.setOnClickListener(listener);
    }
}
