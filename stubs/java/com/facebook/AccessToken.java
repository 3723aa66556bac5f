/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken: a token string and the user id it
 * belongs to, plus the process-wide current token (saved to the session cache when set).
 */
package com.facebook;

import android.content.SharedPreferences;

public final class AccessToken {

    static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
        SharedPreferences cache = FacebookSdk.sessionCache();
        if (cache != null) {
            cache.edit()
                    .putString("token", accessToken == null ? null : accessToken.token)
                    .putString("user_id", accessToken == null ? null : accessToken.userId)
                    .apply();
        }
    }
}
