/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest: a "me" request answered locally.
 * executeAsync builds the signed-in user's object (id from the access token; name, first_name,
 * last_name from the current Profile of that user), keeping only the fields asked for in the
 * "fields" parameter (all it has when none are named), and delivers it on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = buildMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    private JSONObject buildMe() {
        JSONObject me = new JSONObject();
        String fields = parameters.getString("fields");
        List<String> asked = fields == null ? null : Arrays.asList(fields.split("\\s*,\\s*"));
        Profile profile = Profile.getCurrentProfile();
        if (profile != null && !profile.getId().equals(accessToken.getUserId())) {
            profile = null;
        }
        try {
            put(me, asked, "id", accessToken.getUserId());
            if (profile != null) {
                put(me, asked, "name", profile.getName());
                put(me, asked, "first_name", profile.getFirstName());
                put(me, asked, "last_name", profile.getLastName());
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }

    private static void put(JSONObject me, List<String> asked, String field, String value)
            throws JSONException {
        if ((asked == null || asked.contains(field)) && value != null) {
            me.put(field, value);
        }
    }
}
