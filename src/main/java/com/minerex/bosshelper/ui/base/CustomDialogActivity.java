/*
 * Builds the consent text with two tappable links and returns the user's choice. onCreate formats
 * the message around the two term names, places a ClickableSpan over each name, and wires the
 * agree and disagree buttons. openTerms opens a terms screen on top without closing the dialog.
 * answer is used by both buttons and by back; it sets the result and finishes.
 */
package com.minerex.bosshelper.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.mine.PrivacyTermsActivity;
import com.minerex.bosshelper.ui.mine.ServiceAgreementActivity;

/**
 * The terms consent shown on first launch. The text links to the service agreement and the privacy
 * terms; the buttons return RESULT_OK with boolean "isAgree" (true for agree, false for disagree
 * or back), which SplashScreenActivity reads.
 */
public class CustomDialogActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_dialog);

        String service = getString(R.string.terms_service);
        String privacy = getString(R.string.terms_privacy);
        // The message resource takes the two names as format arguments, so both names can be found
        // again in the formatted text.
        String message = getString(R.string.terms_message, service, privacy);
        SpannableString text = new SpannableString(message);
        // indexOf finds the first occurrence, so each name must appear in the formatted message; a
        // result of -1 would give setSpan an invalid range.
        int serviceStart = message.indexOf(service);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTerms(ServiceAgreementActivity.class);
            }
        }, serviceStart, serviceStart + service.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int privacyStart = message.indexOf(privacy);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTerms(PrivacyTermsActivity.class);
            }
        }, privacyStart, privacyStart + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView messageTv = (TextView) findViewById(R.id.custom_dialog_message_tv);
        messageTv.setText(text);
        // Without LinkMovementMethod, the TextView does not pass taps on to the ClickableSpans.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.custom_dialog_agree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        findViewById(R.id.custom_dialog_disagree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    private void openTerms(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // LeftText is the extra that BaseActivity.initNavigationBar reads as the left button's
        // label.
        intent.putExtra("LeftText", getString(R.string.back));
        startActivity(intent);
    }

    private void answer(boolean isAgree) {
        // The result carries the starting intent, so any extras the caller put on it come back
        // together with "isAgree".
        Intent intent = getIntent();
        intent.putExtra("isAgree", isAgree);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as disagree and still returns RESULT_OK, so the caller must read isAgree
        // rather than rely on the result code.
        answer(false);
    }
}
