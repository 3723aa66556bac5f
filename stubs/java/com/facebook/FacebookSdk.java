/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk. sdkInitialize keeps the application
 * context and restores the account signed in by an earlier run (kept in a private preferences
 * file, as the SDK caches its session), so AccessToken/Profile.getCurrent* answer the same after
 * a restart.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSdk {

    private static final String SESSION_CACHE = "com.facebook.standin.Session";

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        SharedPreferences cache = sessionCache();
        String token = cache.getString("token", null);
        String userId = cache.getString("user_id", null);
        AccessToken.current = token == null ? null : new AccessToken(token, userId);
        String profileId = cache.getString("profile_id", null);
        Profile.current = profileId == null ? null : new Profile(profileId,
                cache.getString("first_name", null), cache.getString("last_name", null));
    }

    /** The session cache, or null before sdkInitialize. */
    static synchronized SharedPreferences sessionCache() {
        if (applicationContext == null) {
            return null;
        }
        return applicationContext.getSharedPreferences(SESSION_CACHE, Context.MODE_PRIVATE);
    }
}
