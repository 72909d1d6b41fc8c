/*
 * Butter Knife binding for CrossWalkWebActivity. The constructor looks up each required view by
 * id, casts it and stores it into the activity's fields. It also attaches click, item-click and
 * text-change listeners that forward to the activity's handler methods. Views that carry a
 * listener are also kept in this object so unbind can detach them. unbind clears the activity's
 * fields and listeners and must be called at most once.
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

/**
 * T lets a subclass of the activity reuse this binding.
 */
public class CrossWalkWebActivity_ViewBinding<T extends CrossWalkWebActivity> implements Unbinder {
  protected T target;

  /**
   * These views are kept only so unbind can remove the listeners set on them.
   */
  private View maskContainerView;

  private View searchEtView;

  private TextWatcher searchEtTextWatcher;

  private View clearInputView;

  private View userListView;

  private View searchResultListView;

  private View backPreStepView;

  private View transparentContainerView;

  @UiThread
  public CrossWalkWebActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the layout lacks this id, so a layout
    // change that drops a view fails here at bind time.
    view = Utils.findRequiredView(source, R.id.mask_container, "field 'maskContainer' and method 'onMaskContainerClick'");
    target.maskContainer = Utils.castView(view, R.id.mask_container, "field 'maskContainer'", LinearLayout.class);
    maskContainerView = view;
    // DebouncingOnClickListener drops clicks that follow another click too quickly, so a fast
    // double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaskContainerClick();
      }
    });
    target.selectContainer = Utils.findRequiredViewAsType(source, R.id.select_container, "field 'selectContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.search_et, "field 'searchEt' and method 'onSearchTextChange'");
    target.searchEt = Utils.castView(view, R.id.search_et, "field 'searchEt'", EditText.class);
    searchEtView = view;
    // Only onTextChanged is forwarded. Its CharSequence is cast to Editable because
    // onSearchTextChange takes an Editable; the other two callbacks do nothing.
    searchEtTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearchTextChange(
            Utils.<Editable>castParam(p0, "onTextChanged", 0, "onSearchTextChange", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

      }

      @Override
      public void afterTextChanged(Editable p0) {

      }
    };
    ((TextView) view).addTextChangedListener(searchEtTextWatcher);
    target.cancelOrSearchContainer = Utils.findRequiredViewAsType(source, R.id.cancel_search_container, "field 'cancelOrSearchContainer'", LinearLayout.class);
    target.cancelOrSearchTv = Utils.findRequiredViewAsType(source, R.id.cancel_search_tv, "field 'cancelOrSearchTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clear_input_img, "field 'clearInputImg' and method 'onClearInputClick'");
    target.clearInputImg = Utils.castView(view, R.id.clear_input_img, "field 'clearInputImg'", ImageView.class);
    clearInputView = view;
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
    backPreStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreStateContainerClick();
      }
    });
    // The transparent container is bound for its click only and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.transparent_container, "method 'onTransparentContainerClick'");
    transparentContainerView = view;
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
    // target is set to null at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // Each listener is removed before its view reference is dropped, so the views no longer call
    // back into the activity after unbinding.
    maskContainerView.setOnClickListener(null);
    maskContainerView = null;
    ((TextView) searchEtView).removeTextChangedListener(searchEtTextWatcher);
    searchEtTextWatcher = null;
    searchEtView = null;
    clearInputView.setOnClickListener(null);
    clearInputView = null;
    ((AdapterView<?>) userListView).setOnItemClickListener(null);
    userListView = null;
    ((AdapterView<?>) searchResultListView).setOnItemClickListener(null);
    searchResultListView = null;
    backPreStepView.setOnClickListener(null);
    backPreStepView = null;
    transparentContainerView.setOnClickListener(null);
    transparentContainerView = null;

    this.target = null;
  }
}
