/*
 * Shows a dialog from the coin_tips_dialog layout with two tappable rows, recharge and task.
 * Callers attach click handlers to the rows after construction.
 */
package com.dalteren.airepair.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalteren.airepair.R;

public class CoinTipsDialog extends Dialog{

    private RelativeLayout recharge,task;
    public CoinTipsDialog(Context context){
        super(context);
        View view=LayoutInflater.from(getContext()).inflate(R.layout.coin_tips_dialog,null);
        recharge=(RelativeLayout)view.findViewById(R.id.coin_tips_recharge);
        task=(RelativeLayout)view.findViewById(R.id.repair_tips_task);
        setContentView(view);
    }

    /**
     * Listener 1 goes to the recharge row and listener 2 to the task row. Neither closes the
     * dialog on its own.
     */
    public void setOnListener1(View.OnClickListener onClickListener){recharge.setOnClickListener(onClickListener);
    }
    public void setOnListener2(View.OnClickListener onClickListener){task.setOnClickListener(onClickListener);
    }
}
