/*
 * Saves and restores which fragment was last current, with its load id and title, in the
 * preferences file named by KeyConfig.FILE_STATE_CURRENT. getStateFragmentCurrent reads back what
 * saveStateFragmentCurrent wrote.
 */
package vn.synovo.gamedt.models;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

public class StateFragment {

    public static void saveStateFragmentCurrent(Activity activity,
                                                String tagFragment, String idLoadData, String title) {
        SharedPreferences shap = activity.getSharedPreferences(
                KeyConfig.FILE_STATE_CURRENT, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = shap.edit();
        edit.putString(KeyConfig.TAG_FRAGMENT, tagFragment);
        // A null id or title skips the put, so the value saved by an earlier call stays in place
        // rather than being cleared.
        if (idLoadData != null)
            edit.putString(KeyConfig.KEY_JSON_ID_LOAD_DATA, idLoadData);
        if (title != null)
            edit.putString(KeyConfig.KEY_JSON_TITLE, title);
        // commit writes synchronously before returning.
        edit.commit();
    }

    // Returns null when no fragment state has been saved.
    public static Bundle getStateFragmentCurrent(Activity activity) {
        SharedPreferences shap = activity.getSharedPreferences(
                KeyConfig.FILE_STATE_CURRENT, Activity.MODE_PRIVATE);
        // Read from KEY_JSON_ID_LOAD_DATA but returned below under KEY_JSON_ID. A missing id or
        // title comes back as "".
        String id = shap.getString(KeyConfig.KEY_JSON_ID_LOAD_DATA, "");
        String tagFragment = shap.getString(KeyConfig.TAG_FRAGMENT, "");
        String title = shap.getString(KeyConfig.KEY_JSON_TITLE, "");
        Bundle mBundle = null;
        // Only the tag decides; with an empty tag the result is null even if an id and title were
        // saved.
        if (!TextUtils.isEmpty(tagFragment)) {
            mBundle = new Bundle();
            mBundle.putString(KeyConfig.KEY_JSON_ID, id);
            mBundle.putString(KeyConfig.TAG_FRAGMENT, tagFragment);
            mBundle.putString(KeyConfig.KEY_JSON_TITLE, title);
        }
        return mBundle;
    }

}
