/*
 * Presents a dialog with two tappable layout regions and lets the owner attach a click listener to
 * each. setOnListener1 drives the region with id repair_tips_home and setOnListener2 the one with
 * id repair_tips_mine. A later call replaces the earlier listener, since each view holds one click
 * listener.
 */
package com.dalteren.airepair.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalteren.airepair.R;

public class RepairTipsDialog extends Dialog {

    private RelativeLayout home, mine;

    public RepairTipsDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.repair_tips_dialog, null);
        home = (RelativeLayout)view.findViewById(R.id.repair_tips_home);
        mine = (RelativeLayout)view.findViewById(R.id.repair_tips_mine);
        setContentView(view);
    }

    public void setOnListener1(View.OnClickListener listener) {
        home.setOnClickListener(listener);
    }

    public void setOnListener2(View.OnClickListener listener) {
        mine.setOnClickListener(listener);
    }
}
