/*
 * Connects ShowActivity's title and web-view fields, and its back handler, to views found under a
 * given root view. Each lookup throws if the view is missing or has the wrong type. The back view
 * gets a ButterKnife debounced click listener that calls target.onClick(). unbind nulls the fields
 * and detaches that listener, and only the first unbind call succeeds.
 */
package com.dalteren.airepair.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalteren.airepair.R;
import com.dalteren.airepair.view.ProgressWebView;

public class ShowActivity_ViewBinding implements Unbinder {
  private ShowActivity target;

  /**
   * view2131165501 keeps the back view so unbind can remove its click listener later.
   */
  private View view2131165501;

  @UiThread
  public ShowActivity_ViewBinding(ShowActivity target) {
    // The activity window's decor view serves as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowActivity_ViewBinding(final ShowActivity target, View source) {
    this.target = target;

    View view;
    target.showTitle = Utils.findRequiredViewAsType(source, R.id.show_title, "field 'showTitle'", TextView.class);
    target.showWebview = Utils.findRequiredViewAsType(source, R.id.show_webview, "field 'showWebview'", ProgressWebView.class);
    view = Utils.findRequiredView(source, R.id.show_back, "method 'onClick'");
    view2131165501 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowActivity target = this.target;
    // A second unbind finds target already null and throws, so bindings are released at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showTitle = null;
    target.showWebview = null;

    view2131165501.setOnClickListener(null);
    view2131165501 = null;
  }
}
