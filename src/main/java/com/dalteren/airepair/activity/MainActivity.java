/*
 * Hosts the two tab fragments in main_container and keeps the colours of the two tab labels in
 * step with the shown tab. The "tab" extra is read in initView and again in onNewIntent, so a
 * screen that starts this activity with that extra also switches the tab of an instance that is
 * handed the new intent. Back asks TipsDialog2 before leaving. The privacy dialog comes up on each
 * start until its confirm button has been pressed once.
 */
package com.dalteren.airepair.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalteren.airepair.R;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.fragment.HomeFragment;
import com.dalteren.airepair.fragment.MineFragment;
import com.dalteren.airepair.util.UtilsStyle;
import com.dalteren.airepair.view.TipsDialog2;
import com.dalteren.airepair.view.UsersKnowDialog;

/**
 * The start: the Home and Mine tabs. The int extra "tab" (0 Home, 1 Mine) picks the tab, also when the activity is
 * brought back by a later screen. On the first start the privacy notice asks for consent.
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.main_home)
    TextView mainHome;
    @BindView(R.id.main_mine)
    TextView mainMine;

    @Override
    protected int getResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);
        // Any value other than 1, including a missing extra (default 0), shows Home.
        selectTab(getIntent().getIntExtra("tab", 0));
        // Kept apart from "userData", which logging out clears.
        SharedPreferences sp = getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        if (!sp.getBoolean("usersKnow", false)) {
            usersKnowDialog(sp);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the latest intent, so later reads of the extra see
        // the new tab rather than the first one.
        setIntent(intent);
        selectTab(intent.getIntExtra("tab", 0));
    }

    @OnClick({R.id.main_home, R.id.main_mine})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_home:
                selectTab(0);
                break;
            case R.id.main_mine:
                selectTab(1);
                break;
        }
    }

    private void selectTab(int tab) {
        // A new fragment is made on every call, even for the tab already shown, so that tab starts
        // fresh. commitNow applies the swap before the label colours are set.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, tab == 1 ? new MineFragment() : new HomeFragment())
                .commitNow();
        mainHome.setTextColor(Color.parseColor(tab == 1 ? "#FF333333" : "#FF09CF60"));
        mainMine.setTextColor(Color.parseColor(tab == 1 ? "#FF09CF60" : "#FF333333"));
    }

    /**
     * 隐私政策弹窗：同意后记住，不同意则退出
     */
    private void usersKnowDialog(final SharedPreferences sp) {
        final UsersKnowDialog myDialog = new UsersKnowDialog(this);
        myDialog.show();
        // Not cancelable, so the two buttons are the only way out: confirm records consent, while
        // cancel finishes this activity without recording it, and the dialog comes back on the
        // next start.
        myDialog.setCancelable(false);
        fitWidth(myDialog);
        myDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putBoolean("usersKnow", true).apply();
                myDialog.dismiss();
            }
        });
        myDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 透明背景，宽度为屏幕的80%
     */
    private void fitWidth(Dialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // For example, a display 1080 pixels wide gives a dialog 864 pixels wide; the cast drops
        // any fraction.
        p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; only this dialog's confirm button does, and its cancel
        // button just closes the dialog.
        final TipsDialog2 myDialog = new TipsDialog2(this);
        myDialog.show();
        fitWidth(myDialog);
        myDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                finish();
            }
        });
        myDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }
}
