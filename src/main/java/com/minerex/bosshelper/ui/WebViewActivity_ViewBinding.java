/*
 * Wires a WebViewActivity's views from a layout source: each required view is found by id, cast
 * and stored on the target, and listeners forward clicks, item clicks and text changes to target
 * methods. Views that get listeners are also held in private fields, so unbind can detach those
 * listeners after it nulls the target fields. The constructor runs once per target, and unbind may
 * run only once after it.
 */
package com.minerex.bosshelper.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minerex.bosshelper.R;

public class WebViewActivity_ViewBinding<T extends WebViewActivity> implements Unbinder {
  @UiThread
  public WebViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the error raised when the id is not found in source.
    view = Utils.findRequiredView(source, R.id.mask_container, "field 'maskContainer' and method 'onMaskContainerClick'");
    target.maskContainer = Utils.castView(view, R.id.mask_container, "field 'maskContainer'", LinearLayout.class);
    // Kept apart from the target field, so unbind can still remove the listener after the target
    // field is nulled.
    maskContainer = view;
    // DebouncingOnClickListener filters repeated clicks before calling doClick, which forwards to
    // the target without the view argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaskContainerClick();
      }
    });
    target.selectContainer = Utils.findRequiredViewAsType(source, R.id.select_container, "field 'selectContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.search_et, "field 'searchEt' and method 'onSearchTextChange'");
    target.searchEt = Utils.castView(view, R.id.search_et, "field 'searchEt'", EditText.class);
    searchEt = view;
    // Only onTextChanged forwards; castParam casts the CharSequence to Editable for the target's
    // handler, and the watcher is kept in a field because removal needs the same instance.
    textWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onSearchTextChange((Editable) Utils.castParam(s, "onTextChanged", 0, "onSearchTextChange", 0));
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(textWatcher);
    target.cancelOrSearchContainer = Utils.findRequiredViewAsType(source, R.id.cancel_search_container, "field 'cancelOrSearchContainer'", LinearLayout.class);
    target.cancelOrSearchTv = Utils.findRequiredViewAsType(source, R.id.cancel_search_tv, "field 'cancelOrSearchTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clear_input_img, "field 'clearInputImg' and method 'onClearInputClick'");
    target.clearInputImg = Utils.castView(view, R.id.clear_input_img, "field 'clearInputImg'", ImageView.class);
    clearInputImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearInputClick();
      }
    });
    target.depUserContainer = Utils.findRequiredViewAsType(source, R.id.dep_user_container, "field 'depUserContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.user_listview, "field 'userListView' and method 'onUserListItemClick'");
    target.userListView = Utils.castView(view, R.id.user_listview, "field 'userListView'", ListView.class);
    userListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onUserListItemClick(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_result_listview, "field 'searchResultListView' and method 'onSearchResultListItemClick'");
    target.searchResultListView = Utils.castView(view, R.id.search_result_listview, "field 'searchResultListView'", ListView.class);
    searchResultListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onSearchResultListItemClick(p2);
      }
    });
    target.searchResultContainer = Utils.findRequiredViewAsType(source, R.id.search_result_container, "field 'searchResultContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back_pre_step_container, "field 'backPreStepContainer' and method 'onPreStateContainerClick'");
    target.backPreStepContainer = Utils.castView(view, R.id.back_pre_step_container, "field 'backPreStepContainer'", LinearLayout.class);
    backPreStepContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreStateContainerClick();
      }
    });
    // This view has a click handler but no field on the target, so it is held only in the private
    // field.
    view = Utils.findRequiredView(source, R.id.transparent_container, "method 'onTransparentContainerClick'");
    transparentContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTransparentContainerClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.maskContainer = null;
    target.selectContainer = null;
    target.searchEt = null;
    target.cancelOrSearchContainer = null;
    target.cancelOrSearchTv = null;
    target.clearInputImg = null;
    target.depUserContainer = null;
    target.userListView = null;
    target.searchResultListView = null;
    target.searchResultContainer = null;
    target.backPreStepContainer = null;

    // Listeners are detached through the private references because the target fields were already
    // set to null above.
    maskContainer.setOnClickListener(null);
    maskContainer = null;
    ((TextView) searchEt).removeTextChangedListener(textWatcher);
    textWatcher = null;
    searchEt = null;
    clearInputImg.setOnClickListener(null);
    clearInputImg = null;
    ((AdapterView<?>) userListView).setOnItemClickListener(null);
    userListView = null;
    ((AdapterView<?>) searchResultListView).setOnItemClickListener(null);
    searchResultListView = null;
    backPreStepContainer.setOnClickListener(null);
    backPreStepContainer = null;
    transparentContainer.setOnClickListener(null);
    transparentContainer = null;
  }

  protected T target;

  private View maskContainer;

  private View searchEt;

  private TextWatcher textWatcher;

  private View clearInputImg;

  private View userListView;

  private View searchResultListView;

  private View backPreStepContainer;

  private View transparentContainer;
}
