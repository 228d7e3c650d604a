// A stand-in for the Facebook SDK's LoginManager (com.facebook.login): sign-in services are not rebuilt.
// A sign-in answers, on the main thread, the registered callback with the user id that the system
// property "hubs.facebook.user" holds at that moment, or cancels when it is unset or empty.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String userId = System.getProperty("hubs.facebook.user");
                if (callback == null) {
                    return;
                }
                if (TextUtils.isEmpty(userId)) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(userId)));
                }
            }
        });
    }
}
