/*
 * Shows a consent dialog whose text carries two tappable links plus confirm and cancel controls
 * that the owner wires up. Each link opens ShowActivity with a title and a web address to display.
 * The constructor finds the views, keeps the context, styles the text through initView and only
 * then attaches the content.
 */
package com.dalteren.airepair.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalteren.airepair.R;
import com.dalteren.airepair.activity.ShowActivity;
import com.dalteren.airepair.networkconfig.Constants;

public class UsersKnowDialog extends Dialog {

    private TextView clickTv;
    private TextView tvConfirm, tvCancel;

    /**
     * Kept so the link spans, which run later on a tap, can start activities from it.
     */
    private Context context;

    public UsersKnowDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.users_know_dialog, null);
        clickTv = (TextView) view.findViewById(R.id.users_know_tv);
        tvCancel = (TextView) view.findViewById(R.id.users_know_cancel);
        tvConfirm = (TextView) view.findViewById(R.id.users_know_confirm);
        this.context = context;
        initView();
        setContentView(view);
    }

    public void initView() {
        String str = "请您仔细阅读《隐私政策》以及《软件使用协议》，以便了解我们的政策以及更好的使用我们的服务。如果您继续使用我们的服务，表示您已经充分阅读、理解并接受隐私政策、用户协议的全部内容。";
        SpannableString spanString = new SpannableString(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, ShowActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", Constants.PRIVACY_POLICY);
                context.startActivity(intent);
            }
        };
        // Offsets 6 to 12, end excluded, cover the first bracketed title including its brackets.
        // Editing the text means recounting these offsets, or the link lands on the wrong
        // characters, or setSpan throws if an offset passes the end.
        spanString.setSpan(clickableSpan, 6, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", Constants.USER_AGREEMENT);
                context.startActivity(intent);
            }
        };

        // Offsets 14 to 22 cover the second bracketed title with its brackets.
        spanString.setSpan(clickableSpan2, 14, 22, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        clickTv.setText(spanString);
        // Without LinkMovementMethod the spans would still be drawn, but taps would never reach
        // their onClick.
        clickTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        tvCancel.setOnClickListener(listener);
    }
}
