// Stand-in for Facebook's SDK and server, which can't be had here: sign-in issues a token at
// once, with no dialog, and each request is answered by GraphServer for a token it issued.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.GraphServer;
import com.facebook.Session;

import java.util.HashMap;
import java.util.Map;

public class Facebook {

    public static final int FORCE_DIALOG_AUTH = -1;

    /** How long an issued token lasts: 60 days, in milliseconds. */
    private static final long TOKEN_LIFE = 60L * 24 * 60 * 60 * 1000;

    private String accessToken = null;
    private long accessExpires = 0;

    public Facebook(String appId) {
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /** A token is set and its expiry (0 for none) has not passed. */
    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        setAccessToken(GraphServer.signIn());
        setAccessExpires(System.currentTimeMillis() + TOKEN_LIFE);
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(TOKEN_LIFE / 1000));
        listener.onComplete(values);
    }

    /** Answers the signed-in user, as JSON. */
    public String request(String graphPath) {
        return "{\"id\":\"" + GraphServer.user(accessToken, accessExpires) + "\"}";
    }

    /** Posts the parameters and answers the new post's id, as JSON. */
    public String request(String graphPath, Bundle parameters, String httpMethod) {
        Map<String, Object> fields = new HashMap<>();
        for (String key : parameters.keySet()) {
            fields.put(key, parameters.getString(key));
        }
        return "{\"id\":\"" + GraphServer.post(accessToken, accessExpires, fields) + "\"}";
    }

    public Session getSession() {
        return new Session(accessToken, accessExpires);
    }

    /** Ends this session; the token stays issued, so a saved copy can still be used. */
    public void logout(Context context) {
        accessToken = null;
        accessExpires = 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }
}
