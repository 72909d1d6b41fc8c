/*
 * Connects the views of a multi-step registration layout to fields of the given activity and
 * forwards text edits and taps to the activity's handler methods. The constructor looks up each
 * view by id under `source`, checks its type, assigns it to the matching field on `target`, and
 * attaches a listener where a handler exists. Views that receive listeners are also kept in
 * private fields so that `unbind` can detach them later. Construct once per layout and call
 * `unbind` once; `unbind` throws on a second call, and the activity's view fields are null after
 * it.
 */
package com.minerex.bosshelper.ui.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.widget.NavigationBar;

public class NewCompanyRegActivity_ViewBinding<T extends NewCompanyRegActivity> implements Unbinder {
  /**
   * Non-null from construction until `unbind` finishes; `unbind` treats null here as proof that
   * the bindings were already cleared.
   */
  protected T target;

  /**
   * Only views that got a listener are kept here; `unbind` dereferences each one without a null
   * check, so all must have been set by a completed constructor.
   */
  private View mobileEtView;
  private TextWatcher mobileEtTextWatcher;
  private View readAgreementContainerView;
  private View readAgreementImgView;
  private View authCodeEtView;
  private TextWatcher authCodeEtTextWatcher;
  private View showTimeTvView;
  private View selectCityView;
  private View firstStepNextTvView;
  private View secondStepNextTvView;
  private View regLoginTvView;

  /**
   * Each lookup requires its id to exist under `source` and to have the expected type, otherwise
   * it fails with an exception that includes the quoted description. Fields are therefore filled
   * in order until the first failure.
   */
  @UiThread
  public NewCompanyRegActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigation_bar, "field 'navigationBar'", NavigationBar.class);
    View view;
    // The view is found once as a plain `View` and reused: it is cast for the typed field, and the
    // uncast reference is stored for `unbind`.
    view = Utils.findRequiredView(source, R.id.mobile_et, "field 'mobileEt' and method 'afterMobileInputChange'");
    target.mobileEt = Utils.castView(view, R.id.mobile_et, "field 'mobileEt'", EditText.class);
    mobileEtView = view;
    // Only `afterTextChanged` forwards to the activity, passing the field's live `Editable`. It
    // runs after each edit, including text changes made by code, so the handler sees the full
    // current text.
    mobileEtTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterMobileInputChange(editable);
      }
    };
    ((TextView) view).addTextChangedListener(mobileEtTextWatcher);
    view = Utils.findRequiredView(source, R.id.read_agreement_container, "field 'readAgreementContainer' and method 'onReadAgreementContainerClick'");
    target.readAgreementContainer = Utils.castView(view, R.id.read_agreement_container, "field 'readAgreementContainer'", LinearLayout.class);
    readAgreementContainerView = view;
    // The debouncing listener drops a click that arrives before its re-enable post has run, so a
    // quick double tap calls the handler once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReadAgreementContainerClick();
      }
    });
    // The checkbox image gets its own handler, separate from the one on the agreement container.
    view = Utils.findRequiredView(source, R.id.read_agreement_img, "field 'readAgreementImg' and method 'onReadAgreementCheckClick'");
    target.readAgreementImg = Utils.castView(view, R.id.read_agreement_img, "field 'readAgreementImg'", ImageView.class);
    readAgreementImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReadAgreementCheckClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_code_et, "field 'authCodeEt' and method 'afterAuthCodeChange'");
    target.authCodeEt = Utils.castView(view, R.id.auth_code_et, "field 'authCodeEt'", EditText.class);
    authCodeEtView = view;
    // Same pattern as the mobile watcher: typing in the code field calls `afterAuthCodeChange`
    // with the current text after every change.
    authCodeEtTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterAuthCodeChange(editable);
      }
    };
    ((TextView) view).addTextChangedListener(authCodeEtTextWatcher);
    view = Utils.findRequiredView(source, R.id.show_time_tv, "field 'showTimeTv' and method 'onShowTimeClick'");
    target.showTimeTv = Utils.castView(view, R.id.show_time_tv, "field 'showTimeTv'", TextView.class);
    showTimeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShowTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_city, "field 'select_city' and method 'onSelectCityClick'");
    target.select_city = Utils.castView(view, R.id.select_city, "field 'select_city'", LinearLayout.class);
    selectCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelectCityClick();
      }
    });
    // Display-only view: it is bound with no listener and is not kept privately, so `unbind` only
    // clears the activity's field.
    target.select_address_tv = Utils.findRequiredViewAsType(source, R.id.select_address_tv, "field 'select_address_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.first_step_next_tv, "field 'firstStepNextTv' and method 'onFirstStepNextClick'");
    target.firstStepNextTv = Utils.castView(view, R.id.first_step_next_tv, "field 'firstStepNextTv'", TextView.class);
    firstStepNextTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFirstStepNextClick();
      }
    });
    // These five inputs are bound without watchers, so the activity has to read their text itself,
    // for example when the second step's button is clicked.
    target.companyNameEt = Utils.findRequiredViewAsType(source, R.id.company_name_et, "field 'companyNameEt'", EditText.class);
    target.companyTokenEt = Utils.findRequiredViewAsType(source, R.id.company_token_et, "field 'companyTokenEt'", EditText.class);
    target.contactNameEt = Utils.findRequiredViewAsType(source, R.id.contact_name_et, "field 'contactNameEt'", EditText.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'passwordEt'", EditText.class);
    target.confirmPasswordEt = Utils.findRequiredViewAsType(source, R.id.confirm_password_et, "field 'confirmPasswordEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.second_step_next_tv, "field 'secondStepNextTv' and method 'onSecondStepNextClick'");
    target.secondStepNextTv = Utils.castView(view, R.id.second_step_next_tv, "field 'secondStepNextTv'", TextView.class);
    secondStepNextTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSecondStepNextClick();
      }
    });
    target.companyTokenTv = Utils.findRequiredViewAsType(source, R.id.company_token_tv, "field 'companyTokenTv'", TextView.class);
    target.regMobileTv = Utils.findRequiredViewAsType(source, R.id.reg_mobile_tv, "field 'regMobileTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.reg_login_tv, "field 'regLoginTv' and method 'onLoginClick'");
    target.regLoginTv = Utils.castView(view, R.id.reg_login_tv, "field 'regLoginTv'", TextView.class);
    regLoginTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLoginClick();
      }
    });
    // The three page containers are bound as plain `View` with no cast, so any view type in the
    // layout satisfies them.
    target.firstPage = Utils.findRequiredView(source, R.id.reg_first_page, "field 'firstPage'");
    target.secondPage = Utils.findRequiredView(source, R.id.reg_second_page, "field 'secondPage'");
    target.thirdPage = Utils.findRequiredView(source, R.id.reg_third_page, "field 'thirdPage'");
    target.registerStepImgView = Utils.findRequiredViewAsType(source, R.id.register_step_img_container, "field 'registerStepImgView'", ImageView.class);
    target.registerStepTwoMobileTv = Utils.findRequiredViewAsType(source, R.id.register_step_two_mobile_tv, "field 'registerStepTwoMobileTv'", TextView.class);
    target.registerSlideValidationContainer = Utils.findRequiredViewAsType(source, R.id.register_slide_validation_container, "field 'registerSlideValidationContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Makes a second `unbind` call fail loudly instead of dereferencing listener views that have
    // already been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the activity's fields stops it from holding views past this point; any handler that
    // reads one afterwards gets a null.
    target.navigationBar = null;
    target.mobileEt = null;
    target.readAgreementContainer = null;
    target.readAgreementImg = null;
    target.authCodeEt = null;
    target.showTimeTv = null;
    target.select_city = null;
    target.select_address_tv = null;
    target.firstStepNextTv = null;
    target.companyNameEt = null;
    target.companyTokenEt = null;
    target.contactNameEt = null;
    target.passwordEt = null;
    target.confirmPasswordEt = null;
    target.secondStepNextTv = null;
    target.companyTokenTv = null;
    target.regMobileTv = null;
    target.regLoginTv = null;
    target.firstPage = null;
    target.secondPage = null;
    target.thirdPage = null;
    target.registerStepImgView = null;
    target.registerStepTwoMobileTv = null;
    target.registerSlideValidationContainer = null;

    ((TextView) mobileEtView).removeTextChangedListener(mobileEtTextWatcher);
    mobileEtTextWatcher = null;
    mobileEtView = null;
    // Passing null removes the debouncing listener, so later taps on this view no longer reach the
    // activity.
    readAgreementContainerView.setOnClickListener(null);
    readAgreementContainerView = null;
    readAgreementImgView.setOnClickListener(null);
    readAgreementImgView = null;
    ((TextView) authCodeEtView).removeTextChangedListener(authCodeEtTextWatcher);
    authCodeEtTextWatcher = null;
    authCodeEtView = null;
    showTimeTvView.setOnClickListener(null);
    showTimeTvView = null;
    selectCityView.setOnClickListener(null);
    selectCityView = null;
    firstStepNextTvView.setOnClickListener(null);
    firstStepNextTvView = null;
    secondStepNextTvView.setOnClickListener(null);
    secondStepNextTvView = null;
    regLoginTvView.setOnClickListener(null);
    regLoginTvView = null;

    // Cleared last, so a failure partway through the cleanup leaves `target` set rather than
    // marking the bindings as cleared.
    this.target = null;
  }
}
