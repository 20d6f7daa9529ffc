/*
 * Connects a PhotoDetailActivity to its layout. The constructor looks up four views by id and
 * stores them in the activity's fields, then gives the back and confirm views debounced click
 * listeners that both forward to the activity's onClick. unbind reverses all of this and may be
 * called at most once for each binding.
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

public class PhotoDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; it is null afterwards, which is how a second unbind call is detected.
   */
  private PhotoDetailActivity target;

  /**
   * Kept so unbind can detach the back view's listener; the next field does the same for the
   * confirm view.
   */
  private View view2131165430;

  private View view2131165431;

  @UiThread
  public PhotoDetailActivity_ViewBinding(PhotoDetailActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoDetailActivity_ViewBinding(final PhotoDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if source has no view with that id or the view has another type; the
    // quoted text only names the field in that error.
    target.photoDetailTitle = Utils.findRequiredViewAsType(source, R.id.photo_detail_title, "field 'photoDetailTitle'", TextView.class);
    target.photoDetailIv1 = Utils.findRequiredViewAsType(source, R.id.photo_detail_iv1, "field 'photoDetailIv1'", ImageView.class);
    target.photoDetailIv2 = Utils.findRequiredViewAsType(source, R.id.photo_detail_iv2, "field 'photoDetailIv2'", ImageView.class);
    target.photoDetailLv = Utils.findRequiredViewAsType(source, R.id.photo_detail_lv, "field 'photoDetailLv'", MyListView.class);
    view = Utils.findRequiredView(source, R.id.photo_detail_back, "method 'onClick'");
    view2131165430 = view;
    // The debouncing listener drops a click that arrives before an earlier one has been handled,
    // so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_detail_confirm, "method 'onClick'");
    view2131165431 = view;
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
    PhotoDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeat call fails the null check above instead of touching the fields
    // again.
    this.target = null;

    target.photoDetailTitle = null;
    target.photoDetailIv1 = null;
    target.photoDetailIv2 = null;
    target.photoDetailLv = null;

    // Removing the listeners drops the inner classes' references to the activity.
    view2131165430.setOnClickListener(null);
    view2131165430 = null;
    view2131165431.setOnClickListener(null);
    view2131165431 = null;
  }
}
