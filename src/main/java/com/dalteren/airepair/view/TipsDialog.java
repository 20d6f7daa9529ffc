/*
 * Shows a dialog that displays a title string given at construction. The text is set once before
 * the content view is attached, and no method changes it afterwards.
 */
package com.dalteren.airepair.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalteren.airepair.R;

public class TipsDialog extends Dialog {

    public TipsDialog(Context context, String theTitle) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tips_dialog, null);
        TextView title = (TextView)view.findViewById(R.id.tips_title);
        title.setText(theTitle);
        setContentView(view);
    }
}
