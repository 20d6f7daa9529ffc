/*
 * Connects the three view fields of MyDataAdapter.ViewHolder to views found by id in an item view,
 * and unbind releases them. ButterKnife.bind in the holder's constructor is what reaches this
 * class.
 */
package com.dalteren.airepair.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteren.airepair.R;
import com.dalteren.airepair.view.CornerImageView;

public class MyDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyDataAdapter.ViewHolder target;

  @UiThread
  public MyDataAdapter$ViewHolder_ViewBinding(MyDataAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the id is missing or the view has
    // another type.
    target.myDataIv = Utils.findRequiredViewAsType(source, R.id.my_data_iv, "field 'myDataIv'", CornerImageView.class);
    target.myDataPlay = Utils.findRequiredViewAsType(source, R.id.my_data_paly, "field 'myDataPlay'", ImageView.class);
    target.myDataIng = Utils.findRequiredViewAsType(source, R.id.my_data_ing, "field 'myDataIng'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyDataAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myDataIv = null;
    target.myDataPlay = null;
    target.myDataIng = null;
  }
}
