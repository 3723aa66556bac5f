/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager. The stand-in LoginButton signs in
 * without leaving the activity, so no activity result ever belongs to it: onActivityResult
 * handles nothing and says so.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
