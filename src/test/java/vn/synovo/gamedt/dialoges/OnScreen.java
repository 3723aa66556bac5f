package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.standin.AppHost;

/** What the ranking and challenge tests look for on the screen: shown dialogs and fragments, list rows. */
public class OnScreen {

    /** The shown fragment of that class, in the current activity or inside any shown fragment. */
    public static <T extends Fragment> T find(Class<T> type) {
        return find(((FragmentActivity) AppHost.current()).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        if (manager.getFragments() == null) return null;
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) continue;
            if (type.isInstance(fragment) && fragment.getView() != null) return type.cast(fragment);
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    public static <T extends Fragment> T await(Class<T> type) throws Exception {
        AppHost.settle(() -> find(type) != null);
        return find(type);
    }

    public static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The list in a fragment's view. */
    public static ListView list(Fragment fragment) {
        return list(fragment.getView());
    }

    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** The data rows of a list, without its header and footer views. */
    public static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static int get(ListView list, int position, String key) throws Exception {
        return ((JSONObject) list.getItemAtPosition(position)).getInt(key);
    }

    /** Position of the row whose JSON has that value under that key, or -1. */
    public static int indexOf(ListView list, String key, int value) throws Exception {
        for (int i = 0; i < rows(list); i++) if (get(list, i, key) == value) return i;
        return -1;
    }

    /** The view of the row at that position, scrolled to it as a person would. */
    public static View row(ListView list, int position) throws Exception {
        list.setSelection(position);
        AppHost.settle(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static void tap(ListView list, int position) throws Exception {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** Opens Home's send-challenge list of players; gives it with its first page. */
    public static ChallengeDialog players(Activity home) throws Exception {
        home.findViewById(R.id.activity_home_imvSendChallenge).performClick();
        ChallengeDialog dialog = await(ChallengeDialog.class);
        AppHost.settle(() -> rows(list(dialog)) > 0);
        AppHost.settle(null);
        return dialog;
    }

    /** Searches Home's list of players for that text; gives the list once it holds one row. */
    public static ListView search(Activity home, String search) throws Exception {
        ChallengeDialog dialog = players(home);
        ((TextView) dialog.getView().findViewById(R.id.fragment_dialog_challenge_edtContentSearch)).setText(search);
        dialog.getView().findViewById(R.id.fragment_dialog_challenge_btSearch).performClick();
        AppHost.settle(() -> rows(list(dialog)) == 1);
        return list(dialog);
    }
}
