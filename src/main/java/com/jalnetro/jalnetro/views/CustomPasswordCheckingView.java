/*
 * checkPassword tests a password against three rules and recolours one label per rule. It stores
 * the combined outcome, which isPasswordReadyForUse reports until the next check.
 */
package com.jalnetro.jalnetro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnetro.jalnetro.R;

/**
 * Lists the rules a new password must meet: at least MIN_PASSWORD_LENGTH characters, a letter and
 * a digit. Each rule turns green once met; with showErrors the unmet ones turn red, otherwise they
 * stay grey.
 */
public class CustomPasswordCheckingView extends LinearLayout {

    /**
     * Package-private, so other classes in this package can read the length limit.
     */
    static final int MIN_PASSWORD_LENGTH = 8;

    private TextView mLengthRuleTv;
    private TextView mLetterRuleTv;
    private TextView mDigitRuleTv;

    /**
     * False until checkPassword runs. After that it is true only if all three rules held on the
     * latest call.
     */
    private boolean mPasswordReadyForUse;

    public CustomPasswordCheckingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.custom_password_checking_view, this);
        mLengthRuleTv = findViewById(R.id.password_rule_length_tv);
        mLetterRuleTv = findViewById(R.id.password_rule_letter_tv);
        mDigitRuleTv = findViewById(R.id.password_rule_digit_tv);
    }

    public void checkPassword(String password, boolean showErrors) {
        // Null counts as empty: every rule fails and the flag becomes false.
        if (password == null) password = "";
        boolean longEnough = password.length() >= MIN_PASSWORD_LENGTH;
        boolean hasLetter = false;
        boolean hasDigit = false;
        // Character.isLetter and isDigit accept any Unicode letter or digit, so "pässwörd1" (nine
        // characters) meets all three rules.
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLetter(c)) hasLetter = true;
            if (Character.isDigit(c)) hasDigit = true;
        }
        showRule(mLengthRuleTv, longEnough, showErrors);
        showRule(mLetterRuleTv, hasLetter, showErrors);
        showRule(mDigitRuleTv, hasDigit, showErrors);
        mPasswordReadyForUse = longEnough && hasLetter && hasDigit;
    }

    public boolean isPasswordReadyForUse() {
        return mPasswordReadyForUse;
    }

    private void showRule(TextView ruleTv, boolean met, boolean showErrors) {
        // A met rule is green even when showErrors is set. Red appears only for unmet rules with
        // showErrors.
        int color = met ? R.color.iwaiter_green : showErrors ? R.color.iwaiter_closed_red : R.color.iwaiter_dark_grey;
        ruleTv.setTextColor(ContextCompat.getColor(getContext(), color));
    }
}
