/*
 * Wires OpenVipActivity's views into its fields and routes clicks on the head, name and back views
 * to its onClick. The click views are kept in fields so unbind can detach their listeners and
 * clear the activity's fields.
 */
package com.dalteren.airepair.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalteren.airepair.R;
import com.dalteren.airepair.view.MyListView;

public class OpenVipActivity_ViewBinding implements Unbinder {
  private OpenVipActivity target;

  private View headView;
  private View usernameView;
  private View backView;

  @UiThread
  public OpenVipActivity_ViewBinding(OpenVipActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpenVipActivity_ViewBinding(final OpenVipActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field and method in the message, when the id is not in
    // the layout.
    view = Utils.findRequiredView(source, R.id.open_vip_head, "field 'openVipHead' and method 'onClick'");
    target.openVipHead = Utils.castView(view, R.id.open_vip_head, "field 'openVipHead'", ImageView.class);
    headView = view;
    // DebouncingOnClickListener ignores a click that follows another before the main thread has
    // run again, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_vip_username, "field 'openVipname' and method 'onClick'");
    target.openVipname = Utils.castView(view, R.id.open_vip_username, "field 'openVipname'", TextView.class);
    usernameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.openVipDes = Utils.findRequiredViewAsType(source, R.id.open_vip_des, "field 'openVipDes'", TextView.class);
    target.openVipLv = Utils.findRequiredViewAsType(source, R.id.open_vip_lv, "field 'openVipLv'", MyListView.class);
    // The back view gets only a click listener, with no field in the activity.
    view = Utils.findRequiredView(source, R.id.open_vip_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenVipActivity target = this.target;
    // A second unbind throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.openVipHead = null;
    target.openVipname = null;
    target.openVipDes = null;
    target.openVipLv = null;

    // Removing the listeners stops the views from holding the activity through target.
    headView.setOnClickListener(null);
    headView = null;
    usernameView.setOnClickListener(null);
    usernameView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
