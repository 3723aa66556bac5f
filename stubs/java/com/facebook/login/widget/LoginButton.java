/*
 * Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton: a Button that, when
 * clicked, signs in one local stand-in account (sets the current AccessToken and Profile) and
 * reports it to the registered FacebookCallback<LoginResult>.onSuccess.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private static final String LOCAL_TOKEN = "fb-local-token";
    private static final String LOCAL_USER_ID = "100000000000001";
    private static final String LOCAL_FIRST_NAME = "Local";
    private static final String LOCAL_LAST_NAME = "Player";

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    /** The local account grants any permission asked for, so there is nothing to keep. */
    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void signIn() {
        AccessToken accessToken = new AccessToken(LOCAL_TOKEN, LOCAL_USER_ID);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(LOCAL_USER_ID, LOCAL_FIRST_NAME, LOCAL_LAST_NAME));
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
