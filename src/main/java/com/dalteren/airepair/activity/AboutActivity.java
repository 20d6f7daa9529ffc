/*
 * Fills the about screen: after BaseActivity has bound the views, initView switches the status bar
 * to light mode and writes a label followed by this app's versionName into aboutVersion, while the
 * back view only finishes the activity.
 */
package com.dalteren.airepair.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalteren.airepair.R;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.util.UtilsStyle;

/**
 * Shows the app's name and the installed version.
 */
public class AboutActivity extends BaseActivity {
    @BindView(R.id.about_version)
    TextView aboutVersion;

    @Override
    protected int getResourceId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);
        // The package info is looked up for this app's own package with flags 0; if it cannot be
        // found, the exception is only printed and the label keeps whatever text the layout gives
        // it.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            aboutVersion.setText("版本号：" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.about_back)
    public void onClick() {
        finish();
    }
}
