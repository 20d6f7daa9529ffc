/*
 * Shows a dialog holding only the keep_dialog layout. It exposes no click handlers and sets no
 * listeners of its own.
 */
package com.dalteren.airepair.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalteren.airepair.R;

public class KeepDialog extends Dialog{

    public KeepDialog(Context context){
        super(context);
        View view= LayoutInflater.from(getContext()).inflate(R.layout.keep_dialog,null);
        setContentView(view);

    }

}
