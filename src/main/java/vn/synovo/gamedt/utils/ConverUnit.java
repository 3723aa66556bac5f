/*
 * Stateless static conversion helpers for screen units, JSON lists and accent-free text; each
 * method works only on its arguments.
 */
package vn.synovo.gamedt.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class ConverUnit {

    public static int dpToPx(Context context, int dp) {
        // Rounds instead of truncating: 3 dp at density 1.5 is 4.5, which becomes 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // A missing array gives an empty list.
    public static List<JSONObject> converJSONArrayToList(JSONArray array) {
        return converJSONArrayToList(array, false);
    }

    /**
     * @param skipNotObject true leaves out the elements that are not JSON objects
     */
    public static List<JSONObject> converJSONArrayToList(JSONArray array, boolean skipNotObject) {
        List<JSONObject> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an element that is not an object, so without
            // skipNotObject the list keeps a null at that index.
            JSONObject object = array.optJSONObject(i);
            if (object != null || !skipNotObject) list.add(object);
        }
        return list;
    }

    public static JSONArray converListToJSonArray(List<JSONObject> list) {
        JSONArray array = new JSONArray();
        // A null list throws here, whereas converJSONArrayToList returns an empty list for null.
        for (JSONObject object : list) {
            array.put(object);
        }
        return array;
    }

    // Bỏ dấu tiếng Việt: "Đấu Trí" -> "Dau Tri"
    public static String unAccent(String text) {
        // NFD splits each accented letter into its base letter plus combining marks, and the regex
        // removes the marks. đ and Đ are letters of their own, not a base plus a mark, so they are
        // replaced by hand.
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);
        return normalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace('đ', 'd').replace('Đ', 'D');
    }
}
