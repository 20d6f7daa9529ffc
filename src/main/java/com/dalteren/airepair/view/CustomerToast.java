package com.dalteren.airepair.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteren.airepair.R;

public class CustomerToast {
	private static Toast toast;
	/**
	 * One static Toast is reused, so repeated calls replace the text instead of queuing toasts.
	 * Only the application context of the first call is kept, so no screen outlives its closing.
	 */
	public static void showToast(Context context, String content){
		if (toast==null){
			context=context.getApplicationContext();
			toast=new Toast(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			View view=inflater.inflate(R.layout.toast_show, null);
			TextView tv=(TextView)view.findViewById(R.id.tv_toast_text);
			tv.setText(content);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}else {
			TextView tv=(TextView)toast.getView().findViewById(R.id.tv_toast_text);
			tv.setText(content);
		}
		toast.show();
	}
}
