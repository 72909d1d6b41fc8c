/*
 * Routes taps on track_legend_detail_img to LocationLegendDialogActivity.onClick, and detaches
 * that listener again on unbind.
 */
package com.minerex.bosshelper.ui.location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minerex.bosshelper.R;

public class LocationLegendDialogActivity_ViewBinding<T extends LocationLegendDialogActivity> implements Unbinder {
  protected T target;

  private View trackLegendDetailImgView;

  @UiThread
  public LocationLegendDialogActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no such id; the quoted text only appears in that error message.
    view = Utils.findRequiredView(source, R.id.track_legend_detail_img, "method 'onClick'");
    trackLegendDetailImgView = view;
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
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    trackLegendDetailImgView.setOnClickListener(null);
    trackLegendDetailImgView = null;

    this.target = null;
  }
}
