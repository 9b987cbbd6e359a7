/*
 * Stand-in for com.facebook.login.widget.LoginButton (Facebook SDK, not used by this build).
 * Plain sign-in stand-in: a plain button. A click reports the result a test set through
 * LoginManager.setResultForTest to the registered callback, else a cancel; nobody is signed in.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void setFragment(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback == null) {
            return handled;
        }
        LoginResult result = LoginManager.getResultForTest();
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onCancel();
        }
        return true;
    }
}
