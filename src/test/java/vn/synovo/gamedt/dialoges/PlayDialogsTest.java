/*
 * Robolectric tests of the play screen's dialogs, on a fixed screen size: the lists of
 * wrong-answer packages and special questions, the hint and the game-over result. play() signs up
 * a new player, taps Play and waits for the first question through waitFor, which also keeps the
 * play field on the current activity. Lists are found by their dialog's fragment tag through
 * list(), and compared as lists of row ids. Each MediaPlayer the app creates is recorded in sounds
 * so that the result's sound can be checked after it closes.
 */
package vn.synovo.gamedt.dialoges;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vn.synovo.gamedt.MyApp;
import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.activity.HomeActivity;
import vn.synovo.gamedt.activity.PlayGameActivity;
import vn.synovo.gamedt.activity.PlayGameActivityTest;
import vn.synovo.gamedt.standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vn.synovo.gamedt.dialoges.OnScreen.get;
import static vn.synovo.gamedt.dialoges.OnScreen.rows;

/** The dialogs of the play screen: the lists of things to buy, the hint and the result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayDialogsTest {

    /**
     * These strings are the fragment tags the two buy dialogs are shown under; list() picks the
     * matching list view id from them.
     */
    private static final String PACKAGES = "fragment_buy_answer_false", SPECIALS = "fragment_special_question";
    private PlayGameActivity play;
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    /** A new player taps Play on Home and gets the first question. */
    private void play() throws Exception {
        HomeActivity home = Session.newPlayer("choi");
        // The listener is set before Play is tapped so that every sound the game creates is
        // recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        home.findViewById(R.id.activity_home_imvPlay).performClick();
        waitFor("Câu 1");
    }

    private void waitFor(String title) throws Exception {
        // The loading overlay must be gone as well as the title matching, since the title can
        // already read the text while loading still runs.
        AppHost.settle(() -> AppHost.current() instanceof PlayGameActivity && !MyApp.isShowViewLoading()
                && ((TextView) AppHost.current().findViewById(R.id.fragment_play_game_tv_question_title))
                .getText().toString().equals(title));
        play = (PlayGameActivity) AppHost.current();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) play.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The list of the dialog with that tag, once it is shown with its rows. */
    private ListView list(String tag) throws Exception {
        // Any tag other than PACKAGES is taken to be the special-question dialog.
        int id = PACKAGES.equals(tag) ? R.id.fragment_buy_answer_false_lvContent : R.id.fragment_buy_special_question_lvContent;
        AppHost.settle(() -> dialog(tag) != null && dialog(tag).getView() != null
                && dialog(tag).getView().findViewById(id).isShown());
        ListView list = (ListView) dialog(tag).getView().findViewById(id);
        AppHost.settle(() -> rows(list) > 0);
        return list;
    }

    /** The ids of the rows in the list of the dialog that the icon opens. */
    private List<Integer> open(int icon, String tag) throws Exception {
        play.findViewById(icon).performClick();
        return ids(list(tag));
    }

    private static List<Integer> ids(ListView list) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) ids.add(get(list, i, "id"));
        return ids;
    }

    private void leaveAndReturnShowsTheSameRows(int icon, String tag) throws Exception {
        play();
        List<Integer> rows = open(icon, tag);
        AppHost.leaveAndReturn();
        AppHost.settle(null);
        // After leaving and coming back the dialog must show the same ids in the same order, with
        // no rows added twice.
        assertEquals(rows, ids(list(tag)));
    }

    @Test
    public void thePackagesOfWrongAnswersShowOnceAfterLeavingAndComingBack() throws Exception {
        leaveAndReturnShowsTheSameRows(R.id.fragment_play_game_imv_answer_false, PACKAGES);
    }

    @Test
    public void theSpecialQuestionsShowOnceAfterLeavingAndComingBack() throws Exception {
        leaveAndReturnShowsTheSameRows(R.id.fragment_play_game_imv_special, SPECIALS);
    }

    @Test
    public void offlineTheListsShowTheRowsLastLoaded() throws Exception {
        play();
        List<Integer> packages = open(R.id.fragment_play_game_imv_answer_false, PACKAGES);
        dialog(PACKAGES).dismiss();
        List<Integer> specials = open(R.id.fragment_play_game_imv_special, SPECIALS);
        dialog(SPECIALS).dismiss();
        AppHost.settle(null);
        // the phone loses its connection
        ConnectivityManager networks = (ConnectivityManager) MyApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking every network disconnected makes the app see no connection, so the lists must
        // come from what was loaded before.
        for (NetworkInfo network : networks.getAllNetworkInfo()) shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        assertEquals(packages, open(R.id.fragment_play_game_imv_answer_false, PACKAGES));
        dialog(PACKAGES).dismiss();
        // dismiss() removes the fragment later, so this waits until the tag no longer finds it
        // before opening the next dialog.
        AppHost.settle(() -> dialog(PACKAGES) == null);
        assertEquals(specials, open(R.id.fragment_play_game_imv_special, SPECIALS));
    }

    @Test
    public void anEmptyHintClosesItselfAfterThePersonHasLeft() throws Exception {
        play();
        // The right answers to the first four questions, in order, leading to question 5, which
        // has no hint.
        String[] rights = {"Hà Nội", "Xanh lá", "blue.png", "7"};
        for (int i = 0; i < rights.length; i++) {
            PlayGameActivityTest.answer(play, rights[i]);
            waitFor("Câu " + (i + 2));
        }
        play.findViewById(R.id.fragment_play_game_btHint).performClick();
        AppHost.settle(() -> dialog("Hint") != null && dialog("Hint").getView() != null && "Không có gợi ý !"
                .equals(((TextView) dialog("Hint").getView().findViewById(R.id.fragment_hint_tvHint)).getText().toString()));
        // the person leaves before the hint closes itself, and stays away
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(play);
        // Two seconds pass on the main looper while the activity is stopped, and the hint must
        // still have removed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(dialog("Hint"));
    }

    @Test
    public void theResultsSoundIsReleasedWhenTheResultCloses() throws Exception {
        play();
        play.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(() -> dialog("GameOver") != null && dialog("GameOver").getView() != null);
        dialog("GameOver").getView().findViewById(R.id.fragment_dialog_game_over_btClose).performClick();
        AppHost.settle(() -> AppHost.current() instanceof HomeActivity);
        // The sound_relust player must have reached END, which a MediaPlayer enters only once it
        // is released.
        assertEquals(ShadowMediaPlayer.State.END,
                sounds.stream().filter(s -> s.getSourceResId() == R.raw.sound_relust).findFirst().get().getState());
    }
}
