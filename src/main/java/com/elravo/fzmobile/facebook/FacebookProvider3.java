package com.elravo.fzmobile.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;

/**
 * FacebookProvider on the Facebook SDK 3 session: a new active session is opened for read with
 * the permissions (the login UI is shown when no token is cached).
 */
public class FacebookProvider3 implements FacebookProvider {

    @Override
    public void authorize(Activity activity, List<String> permissions, final FacebookCallback callback) {
        Session.openActiveSession(activity, true, permissions, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // Later token updates and a logout are not reported.
                if (state == SessionState.OPENED) {
                    callback.onSuccess();
                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    callback.onError();
                }
            }
        });
    }

    @Override
    public String getAccessToken() {
        return Session.getActiveSession().getAccessToken();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
