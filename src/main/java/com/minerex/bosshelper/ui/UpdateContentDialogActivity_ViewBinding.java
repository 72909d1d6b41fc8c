/*
 * Looks up two required views by id in source and assigns them to the target's fields; unbind
 * nulls both fields and drops the reference to the target.
 */
package com.minerex.bosshelper.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minerex.bosshelper.R;

public class UpdateContentDialogActivity_ViewBinding<T extends UpdateContentDialogActivity> implements Unbinder {
  @UiThread
  public UpdateContentDialogActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.updateContentTv = Utils.findRequiredViewAsType(source, R.id.update_content_tv, "field 'updateContentTv'", TextView.class);
    target.closeImg = Utils.findRequiredViewAsType(source, R.id.close_img, "field 'closeImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.updateContentTv = null;
    target.closeImg = null;
  }

  protected T target;
}
