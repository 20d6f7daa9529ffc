/*
 * Shows a web page under a title, both taken from the launching intent's "title" and "url" extras.
 * The page loads in a ProgressWebView with JavaScript on, and links open inside the same view. The
 * back control closes the screen.
 */
package com.dalteren.airepair.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalteren.airepair.R;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.util.UtilsStyle;
import com.dalteren.airepair.view.ProgressWebView;

public class ShowActivity extends BaseActivity {
    @BindView(R.id.show_title)
    TextView showTitle;
    @BindView(R.id.show_webview)
    ProgressWebView showWebview;

    @Override
    protected int getResourceId() {
        return R.layout.activity_show;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);
        Intent intent = getIntent();
        // With no intent, nothing is loaded and the title stays empty.
        if (intent != null) {
            showTitle.setText(intent.getStringExtra("title"));
            // JavaScript is enabled before loadUrl so the first page already runs with it.
            showWebview.getSettings().setJavaScriptEnabled(true);
            showWebview.loadUrl(intent.getStringExtra("url"));
            showWebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }

    @OnClick(R.id.show_back)
    public void onClick() {
        finish();
    }
}
