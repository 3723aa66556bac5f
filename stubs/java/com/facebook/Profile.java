/*
 * Stand-in for the Facebook SDK's com.facebook.Profile: the signed-in user's id and names, plus
 * the process-wide current profile (saved to the session cache when set).
 */
package com.facebook;

import android.content.SharedPreferences;

public final class Profile {

    static Profile current;

    private final String id;
    private final String firstName;
    private final String lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Joins the first and last name with a space, so a missing part shows as "null"; the SDK's
     * Profile instead returns the name it stores.
     */
    String getName() {
        return firstName + " " + lastName;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
        SharedPreferences cache = FacebookSdk.sessionCache();
        if (cache != null) {
            cache.edit()
                    .putString("profile_id", profile == null ? null : profile.id)
                    .putString("first_name", profile == null ? null : profile.firstName)
                    .putString("last_name", profile == null ? null : profile.lastName)
                    .apply();
        }
    }
}
