/*
 * Runs a three-page company sign-up, and showPage keeps exactly one page visible. Page one needs
 * an 11-character mobile, an auth code and the agreement tick. There, "get auth code" posts the
 * mobile to sendRegAuthCode and starts a 60-second countdown on success. Page two checks the
 * company fields and posts them to registerCompany, with the password as an MD5 digest. Both
 * requests run on background threads and report to one handler, which shows the summary page,
 * starts the countdown or turns the server's code into a toast. The handler drops messages once
 * onDestroy has cleared unbinder.
 */
package com.minerex.bosshelper.ui.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.mine.ServiceAgreementActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.MD5;
import com.minerex.bosshelper.util.RegexUtils;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Company registration form in three pages: mobile number and auth code (with the service
 * agreement to accept), then the company details and password, then a summary. "Get auth code"
 * asks the server (sendRegAuthCode) to text a code to the mobile; the second page registers the
 * company with all the fields (registerCompany), and the server's refusals are shown; the summary
 * shows the company account and mobile the server registered. "log in" returns RESULT_OK with
 * "Telephone", "CompanyToken" and "Password", which LoginActivity puts into its fields.
 */
public class NewCompanyRegActivity extends BaseActivity {

    /**
     * Wait in milliseconds before another code can be requested.
     */
    private static final int AUTH_CODE_WAIT_MS = 60 * 1000;
    private static final int MSG_AUTH_CODE_SENT = 1;
    private static final int MSG_REGISTERED = 2;
    /**
     * arg1 of this message holds the server's result code, or -2 when the reply was empty.
     */
    private static final int MSG_FAILED = 3;

    NavigationBar navigationBar;
    EditText mobileEt;
    EditText authCodeEt;
    EditText companyNameEt;
    EditText companyTokenEt;
    EditText contactNameEt;
    EditText passwordEt;
    EditText confirmPasswordEt;
    LinearLayout readAgreementContainer;
    LinearLayout select_city;
    ImageView readAgreementImg;
    ImageView registerStepImgView;
    TextView showTimeTv;
    TextView select_address_tv;
    TextView firstStepNextTv;
    TextView secondStepNextTv;
    TextView companyTokenTv;
    TextView regMobileTv;
    TextView regLoginTv;
    TextView registerStepTwoMobileTv;
    View firstPage;
    View secondPage;
    View thirdPage;
    FrameLayout registerSlideValidationContainer;

    private Unbinder unbinder;
    /**
     * Flipped by the check mark; page one refuses to advance while it is false.
     */
    private boolean isAgreementRead = false;
    /**
     * Non-null exactly while a countdown runs. onShowTimeClick uses it to refuse new requests, and
     * the failure branch uses it to decide whether to re-enable the label.
     */
    private CountDownTimer authCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_company_reg);
        // Binding comes before any view field is used. onDestroy unbinds and clears this field,
        // which the handler reads as "screen gone".
        unbinder = ButterKnife.bind(this);

        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showPage(firstPage);
        // Sets the next button's state before any text change arrives, so it starts disabled while
        // the fields are empty.
        refreshFirstStepNext();
    }

    void afterMobileInputChange(Editable editable) {
        // Both text hooks call the same check, so editing either field re-evaluates the pair.
        refreshFirstStepNext();
    }

    void afterAuthCodeChange(Editable editable) {
        refreshFirstStepNext();
    }

    private void refreshFirstStepNext() {
        // Only a quick enable test (11 trimmed characters and a non-empty code);
        // onFirstStepNextClick still runs the full mobile regex and the agreement check.
        firstStepNextTv.setEnabled(mobileEt.getText().toString().trim().length() == 11
                && authCodeEt.getText().toString().trim().length() > 0);
    }

    void onReadAgreementContainerClick() {
        // The agreement screen gets this screen's title as its back-button text through
        // "LeftText".
        Intent intent = new Intent(this, ServiceAgreementActivity.class);
        intent.putExtra("LeftText", getString(R.string.reg_title));
        startActivity(intent);
    }

    void onReadAgreementCheckClick() {
        // Each tap flips the flag and swaps the checkbox image to match, so flag and image stay in
        // step.
        isAgreementRead = !isAgreementRead;
        readAgreementImg.setImageResource(isAgreementRead ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
    }

    /**
     * "Get auth code": the number must be valid; the server is asked to text a code to it.
     */
    void onShowTimeClick() {
        // A running countdown means a code was just sent, so taps are ignored until onFinish
        // clears the timer.
        if (authCodeTimer != null) {
            return;
        }
        if (!RegexUtils.checkMobile(mobileEt.getText().toString().trim())) {
            toast(R.string.reg_mobile_invalid);
            return;
        }
        // Disabled before the request so a second tap cannot send another one; the handler
        // re-enables it on failure if no countdown is running.
        showTimeTv.setEnabled(false);
        final String mobile = mobileEt.getText().toString().trim();
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("mobile", mobile));
                String result = VagiHttpPost.sendMessageToCentral("sendRegAuthCode", params);
                ActionResult ar = new ActionResult(result, "");
                if (ar.isActionSucess()) {
                    handler.sendEmptyMessage(MSG_AUTH_CODE_SENT);
                } else {
                    // An empty reply becomes -2, so the handler shows the network message instead
                    // of a server code.
                    handler.obtainMessage(MSG_FAILED, result.isEmpty() ? -2 : ar.getActionResult(), 0).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * The code is on its way: the label counts down before it can be asked again.
     */
    private void startAuthCodeTimer() {
        // Ticks once a second for 60 seconds. The division truncates, so 59,400 ms left shows 59.
        authCodeTimer = new CountDownTimer(AUTH_CODE_WAIT_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTimeTv.setText(getString(R.string.reg_auth_code_wait, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                showTimeTv.setText(R.string.reg_auth_code_get);
                showTimeTv.setEnabled(true);
                // Clearing the field is what lets onShowTimeClick send again.
                authCodeTimer = null;
            }
        }.start();
    }

    void onSelectCityClick() {
        final EditText cityEt = new EditText(this);
        // The dialog starts with the current city so it can be edited rather than retyped; cancel
        // leaves the label unchanged.
        cityEt.setText(select_address_tv.getText());
        new AlertDialog.Builder(this)
                .setTitle(R.string.reg_city)
                .setView(cityEt)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select_address_tv.setText(cityEt.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.negative, null)
                .show();
    }

    void onFirstStepNextClick() {
        String mobile = mobileEt.getText().toString().trim();
        // The checks run in order, and only the first failure is shown.
        if (!RegexUtils.checkMobile(mobile)) {
            toast(R.string.reg_mobile_invalid);
        } else if (authCodeEt.getText().toString().trim().isEmpty()) {
            toast(R.string.reg_auth_code_empty);
        } else if (!isAgreementRead) {
            toast(R.string.reg_agreement_unread);
        } else {
            // Page two shows the mobile that will be registered, taken from the field at this
            // moment.
            registerStepTwoMobileTv.setText(mobile);
            showPage(secondPage);
        }
    }

    void onSecondStepNextClick() {
        String companyToken = companyTokenEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        if (companyNameEt.getText().toString().trim().isEmpty()) {
            toast(R.string.reg_company_name_empty);
        } else if (!companyToken.matches("[A-Za-z0-9]+")) {
            toast(R.string.reg_company_token_invalid);
        } else if (select_address_tv.getText().toString().trim().isEmpty()) {
            toast(R.string.reg_city_empty);
        } else if (contactNameEt.getText().toString().trim().isEmpty()) {
            toast(R.string.reg_contact_empty);
        } else if (password.length() < 6) {
            toast(R.string.reg_password_short);
        } else if (!password.equals(confirmPasswordEt.getText().toString())) {
            toast(R.string.reg_password_mismatch);
        } else {
            // Stays disabled until the handler reports a failure, so only one registration request
            // is in flight at a time.
            secondStepNextTv.setEnabled(false);
            // All fields are read here on the UI thread; the background thread only sends the
            // finished list.
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", mobileEt.getText().toString().trim()));
            params.add(new BasicNameValuePair("authCode", authCodeEt.getText().toString().trim()));
            params.add(new BasicNameValuePair("companyName", companyNameEt.getText().toString().trim()));
            params.add(new BasicNameValuePair("companyToken", companyToken));
            params.add(new BasicNameValuePair("city", select_address_tv.getText().toString().trim()));
            params.add(new BasicNameValuePair("contactName", contactNameEt.getText().toString().trim()));
            // Only the digest is sent; the plain text stays in the field, and onLoginClick hands
            // that back.
            params.add(new BasicNameValuePair("password", MD5.getMD5(password)));
            new Thread() {
                @Override
                public void run() {
                    String result = VagiHttpPost.sendMessageToCentral("registerCompany", params);
                    ActionResult ar = new ActionResult(result, "");
                    if (ar.isActionSucess()) {
                        // The reply's JSON object travels in msg.obj to fill the summary page.
                        handler.obtainMessage(MSG_REGISTERED, ar.getJsonObject()).sendToTarget();
                    } else {
                        handler.obtainMessage(MSG_FAILED, result.isEmpty() ? -2 : ar.getActionResult(), 0).sendToTarget();
                    }
                }
            }.start();
        }
    }

    private BaseHandler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After onDestroy the view fields are unbound, so late replies from the threads are
            // dropped here.
            if (unbinder == null) {
                return;
            }
            if (msg.what == MSG_AUTH_CODE_SENT) {
                startAuthCodeTimer();
            } else if (msg.what == MSG_REGISTERED) {
                JSONObject json = (JSONObject) msg.obj;
                // The summary shows the account and mobile as the server returned them, not as
                // they were typed.
                companyTokenTv.setText(json.optString("companyToken"));
                regMobileTv.setText(json.optString("mobile"));
                showPage(thirdPage);
            } else if (msg.what == MSG_FAILED) {
                // A failure of either request ends up here, so both triggers are re-enabled,
                // except that the code label stays disabled while a countdown is running.
                showTimeTv.setEnabled(authCodeTimer == null);
                secondStepNextTv.setEnabled(true);
                // Known server codes get their own message, -2 means an empty reply, and any other
                // code gets the general failure text.
                if (msg.arg1 == ActionResult.RESULT_COMPANY_TOKEN_EXSIT) {
                    toast(R.string.reg_failed_company_token_exist);
                } else if (msg.arg1 == ActionResult.RESULT_PHONE_REG_EXCEEP_THREE) {
                    toast(R.string.reg_failed_mobile_used);
                } else if (msg.arg1 == ActionResult.RESULT_TOKEN_NOT_MATCH) {
                    toast(R.string.reg_failed_auth_code);
                } else if (msg.arg1 == -2) {
                    toast(R.string.reg_network_failed);
                } else {
                    toast(R.string.reg_failed);
                }
            }
        }
    };

    void onLoginClick() {
        Intent intent = new Intent();
        // Returns the fields as typed, with the password in plain text, so the login screen can
        // fill itself in.
        intent.putExtra("Telephone", mobileEt.getText().toString().trim());
        intent.putExtra("CompanyToken", companyTokenEt.getText().toString().trim());
        intent.putExtra("Password", passwordEt.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showPage(View page) {
        // All three pages are set on every call, so only the requested one stays visible.
        firstPage.setVisibility(page == firstPage ? View.VISIBLE : View.GONE);
        secondPage.setVisibility(page == secondPage ? View.VISIBLE : View.GONE);
        thirdPage.setVisibility(page == thirdPage ? View.VISIBLE : View.GONE);
    }

    private void toast(int resId) {
        CustomToast.makeText(this, getString(resId), 1500).show();
    }

    /**
     * Back steps from the company page to the first page; once registered it returns the account.
     */
    @Override
    public void onBackPressed() {
        // On the summary page, back acts as "log in", so the new account is still returned.
        if (secondPage.getVisibility() == View.VISIBLE) {
            showPage(firstPage);
        } else if (thirdPage.getVisibility() == View.VISIBLE) {
            onLoginClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick from writing to the label after the screen is gone.
        if (authCodeTimer != null) {
            authCodeTimer.cancel();
        }
        unbinder.unbind();
        // The handler checks for this null to ignore messages that arrive later.
        unbinder = null;
    }
}
