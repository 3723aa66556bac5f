/*
 * Robolectric tests that drive the Home screen through signed-in sessions on the server that
 * AppHost serves, clicking views and waiting with AppHost.settle until a condition holds. Some
 * tests move the server's contests back in time to reach a state where no contest is open or only
 * a coming one is. Their finally blocks undo the move, so tests that run afterwards still find the
 * usual open contest. Helpers look fragments up by tag, reach the history list inside the
 * ListGameFragment dialog, read texts and drawable resource ids, and reformat raw server dates the
 * way the screens show them.
 */
package vn.synovo.gamedt.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.services.UpdateTokenService;
import vn.synovo.gamedt.standin.AppHost;
import vn.synovo.gamedt.standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Milliseconds in one day. The field is a long, so products such as -100 * DAY (about -8.64e9
     * ms) are computed in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Home screen of the running test, read by fragment() and list(). Each test assigns it before
     * calling either helper.
     */
    private HomeActivity home;

    @Test
    public void playJoinsTheOpenContestAndOpensItsGame() throws Exception {
        home = Session.newPlayer("Hoa");
        // With no time moved, the open contest a new player sees is the one with id "1".
        assertEquals("Vòng 1 - Tuần này", text(home, R.id.activity_home_tvNameContest));
        // Full alpha marks Play as usable. The refusal tests expect 0.5 when the contest is
        // missing or not yet open.
        assertEquals(1.0f, home.findViewById(R.id.activity_home_imvPlay).getAlpha(), 0f);

        home.findViewById(R.id.activity_home_imvPlay).performClick();
        // Home hands the contest id to the play screen as the "id" extra and finishes itself.
        Activity play = AppHost.settle(() -> AppHost.current() instanceof PlayGameActivity);
        assertEquals("1", play.getIntent().getStringExtra("id"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aRefusedJoinDimsPlayUntilTheCountdownEndsAndOffersWrongAnswers() throws Exception {
        GameServer server = AppHost.server();
        // Pushes the existing contests 100 days back, so the contest added next, starting a day
        // from now, is the one Home announces.
        server.moveContests(-100 * DAY);
        // addContest returns the new contest's id. The test uses it to match the buy fragment's
        // argument and to reset the times.
        String soon = server.addContest("Vòng sắp mở", "1", System.currentTimeMillis() + DAY, System.currentTimeMillis() + 2 * DAY);
        try {
            home = Session.newPlayer("Lan");
            View play = home.findViewById(R.id.activity_home_imvPlay);
            assertEquals("Vòng sắp mở", text(home, R.id.activity_home_tvNameContest));
            // Play is dimmed while the announced contest has not started.
            assertEquals(0.5f, play.getAlpha(), 0f);

            // the server's clock is the real one: the contest opens 10 s from now
            server.setContestTime(soon, System.currentTimeMillis() + 10000, System.currentTimeMillis() + DAY);
            // The start was just moved to 10 s ahead, so the server refuses the join and an
            // AlertDialog carries its message.
            play.performClick();
            AppHost.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Cuộc thi chưa bắt đầu", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
            // Records the refusal time so the next wait lasts at least one second of uptime. Play
            // must still be dim then, and turns fully opaque only once the 10 s countdown runs
            // out.
            long refusedAt = SystemClock.uptimeMillis();
            AppHost.settle(() -> SystemClock.uptimeMillis() - refusedAt >= 1000);
            assertEquals(0.5f, play.getAlpha(), 0f);
            AppHost.settle(() -> play.getAlpha() == 1.0f);

            // The neutral button leads to buying wrong answers. It closes the refusal and shows
            // fragment_buy_answer_false for the refused contest.
            refusal.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            AppHost.settle(() -> fragment("fragment_buy_answer_false") != null && fragment("fragment_buy_answer_false").isVisible());
            assertFalse(refusal.isShowing());
            assertEquals(soon, fragment("fragment_buy_answer_false").getArguments().getString("id"));
        } finally {
            // Sends the added contest 199 to 200 days into the past and moves the others forward
            // again by 100 days. Later tests then meet the usual open contest and not this one.
            server.setContestTime(soon, System.currentTimeMillis() - 200 * DAY, System.currentTimeMillis() - 199 * DAY);
            server.moveContests(100 * DAY);
        }
    }

    @Test
    public void playWithNoContestAnnouncedIsRefusedToo() throws Exception {
        GameServer server = AppHost.server();
        // With the contests moved back and none added, Home has no contest to announce.
        server.moveContests(-100 * DAY);
        try {
            // a fresh process (each launch is one): no contest type has been kept
            home = Session.newPlayer("Minh");
            View play = home.findViewById(R.id.activity_home_imvPlay);
            assertEquals(0.5f, play.getAlpha(), 0f);

            play.performClick();
            // The wait asks for a showing dialog, so a dialog that was already closed cannot pass.
            // Home must stay the current activity after the refusal.
            AppHost.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Cuộc thi không tồn tại",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            assertTrue(AppHost.current() instanceof HomeActivity);
        } finally {
            server.moveContests(100 * DAY);
        }
    }

    @Test
    public void theContestListPagesOnScrollingAndARowOpensItsDetails() throws Exception {
        GameServer server = AppHost.server();
        long now = System.currentTimeMillis();
        // Nine finished contests, each one day long, ending 40 to 48 days ago. Together with the
        // usual one they give the history more than one page.
        for (int i = 1; i <= 9; i++) {
            server.addContest("Vòng cũ " + i, "1", now - (40 + i) * DAY, now - (39 + i) * DAY);
        }
        home = Session.newPlayer("Tuan");
        // More swaps in the second button row, where the history button sits.
        home.findViewById(R.id.activity_home_imvMore).performClick();
        home.findViewById(R.id.activity_home_imvHistiory).performClick();
        AppHost.settle(() -> list() != null && list().getVisibility() == View.VISIBLE);
        ListView list = list();
        // The first page holds 10 rows. The footer, a loading row, is left out of the count.
        assertEquals(10, list.getCount() - list.getFooterViewsCount());

        // Scrolling to the last position brings the footer into view, which asks the server for
        // the next page.
        list.setSelection(list.getCount() - 1);
        AppHost.settle(() -> list.getCount() - list.getFooterViewsCount() > 10);
        // past the last page the server refuses: the footer goes and no more pages are asked for
        AppHost.settle(() -> list.getFooterViewsCount() == 0);

        // Position 10 is the first row of the second page.
        JSONObject row = (JSONObject) list.getItemAtPosition(10);
        // The click replaces the list dialog with GameMainContentFragment. It shows the row's
        // title and its start and end dates on two lines.
        list.performItemClick(list.getChildAt(0), 10, list.getItemIdAtPosition(10));
        AppHost.settle(() -> fragment("GameMainContentFragment") != null && fragment("GameMainContentFragment").isVisible());
        View details = fragment("GameMainContentFragment").getView();
        assertNull(fragment("ListGameFragment"));
        assertEquals(row.getString("title"), text(details, R.id.fragment_main_content_tvNameGame));
        assertEquals(shown(row.getString("datestart")) + "\n" + shown(row.getString("dateend")),
                text(details, R.id.fragment_main_content_tvTimePlay));
    }

    @Test
    public void informationShowsTheContestItsRankingAndLeadsBackToTheList() throws Exception {
        home = Session.newPlayer("Vy");
        home.findViewById(R.id.activity_home_imvInformation).performClick();
        // Information opens the details of the current contest. The wait ends once the start-date
        // label appears anywhere on screen.
        AppHost.settle(() -> AppHost.describe().contains("Thời gian bắt đầu: "));
        View dialog = fragment("GAME_MAIN_CONTENT_FRAGMENT").getView();
        // The raw start and end dates of the current contest are kept in the
        // game_current_information preferences. The expected texts are derived from them with
        // shown().
        String start = home.getSharedPreferences("game_current_information", 0).getString("datestart", "");
        String end = home.getSharedPreferences("game_current_information", 0).getString("dateend", "");
        assertEquals("Vòng 1 - Tuần này", text(dialog, R.id.fragment_main_content_tvNameGame));
        assertEquals("Cuộc thi đang diễn ra", text(dialog, R.id.fragment_maint_content_tvTitleDialog));
        assertEquals(shown(start) + "\n" + shown(end), text(dialog, R.id.fragment_main_content_tvTimePlay));
        assertEquals("Thời gian bắt đầu: " + shown(start), text(dialog, R.id.fragment_detail_of_contest_tv_date_start));
        assertEquals("Thời gian kết thúc: " + shown(end), text(dialog, R.id.fragment_detail_of_contest_tv_date_end));

        // The top-three button fills the dialog's ranking list. Its first row must be rank 1, and
        // that player's fullname must appear on screen.
        dialog.findViewById(R.id.fragment_maint_contnent_btTopThrere).performClick();
        AppHost.settle(() -> dialog.findViewById(R.id.fragment_table_ratings_lv_content) != null
                && ((ListView) dialog.findViewById(R.id.fragment_table_ratings_lv_content)).getCount() > 0);
        JSONObject first = (JSONObject) ((ListView) dialog.findViewById(R.id.fragment_table_ratings_lv_content)).getItemAtPosition(0);
        assertEquals(1, first.getInt("no"));
        AppHost.settle(() -> AppHost.describe().contains(first.getString("fullname")));

        // Back removes the details fragment and brings the contest list dialog up again.
        dialog.findViewById(R.id.fragment_main_content_btBack).performClick();
        AppHost.settle(() -> list() != null && list().getVisibility() == View.VISIBLE);
        assertNull(fragment("GAME_MAIN_CONTENT_FRAGMENT"));
    }

    @Test
    public void soundShareMoreBackAndLeaving() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer created from here on, so the music player Home starts can be
        // looked at.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        home = Session.newPlayer("Khoa");
        View sound = home.findViewById(R.id.activity_home_imvSound);
        assertEquals(R.drawable.ic_sound_on, icon(sound));
        // Each click flips the Sound flag in the setting_game preferences and swaps the icon
        // between ic_sound_on and ic_mute.
        sound.performClick();
        assertFalse(home.getSharedPreferences("setting_game", 0).getBoolean("Sound", true));
        assertEquals(R.drawable.ic_mute, icon(sound));
        sound.performClick();
        assertTrue(home.getSharedPreferences("setting_game", 0).getBoolean("Sound", false));
        assertEquals(R.drawable.ic_sound_on, icon(sound));
        // The player created last is the one the second click started. It must loop sound_home.
        MediaPlayer music = players.get(players.size() - 1);
        assertEquals(R.raw.sound_home, shadowOf(music).getSourceResId());
        assertTrue(music.isLooping() && music.isPlaying());
        // A third click turns sound off and releases that player, which leaves it in the END
        // state.
        sound.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

        // Share goes out as a chooser intent wrapping an ACTION_SEND. The app's store link ends
        // its text.
        home.findViewById(R.id.activity_home_imvShare).performClick();
        AppHost.settle(() -> !AppHost.outside.isEmpty());
        Intent chooser = AppHost.outside.get(AppHost.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=vn.synovo.gamedt"));

        // More hides the main row and shows the More row. Back on the More row reverses that.
        View main = home.findViewById(R.id.activity_home_llButtom_Main), more = home.findViewById(R.id.activity_home_llButtom_More);
        home.findViewById(R.id.activity_home_imvMore).performClick();
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());
        home.findViewById(R.id.activity_home_imvBack).performClick();
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, more.getVisibility());

        // The token update service runs while Home is open and is gone once the second back closes
        // the app.
        assertNotNull(AppHost.service(UpdateTokenService.class));
        // The first back only shows the text_close_app toast. A second back while that warning
        // lasts closes the app.
        home.onBackPressed();
        assertEquals(home.getString(R.string.text_close_app), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        AppHost.settle(() -> AppHost.current() == null);
        assertNull(AppHost.service(UpdateTokenService.class));
    }

    @Test
    public void oneBackOnlyWarnsAndTheWarningLastsThreeSeconds() throws Exception {
        home = Session.newPlayer("Duc");
        home.onBackPressed();
        long pressedAt = SystemClock.uptimeMillis();
        // Waits a little past 3 s, so the first warning has lapsed by the time of the next press.
        AppHost.settle(() -> SystemClock.uptimeMillis() - pressedAt > 3100);
        assertFalse(home.isFinishing());

        int toasts = ShadowToast.shownToastCount();
        // After the lapse a back press only warns again, adding exactly one toast. The press after
        // that, within the new warning, finishes Home.
        home.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Looks the fragment up by tag in Home's support manager. It is null when no such fragment is
     * added.
     */
    private Fragment fragment(String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Gives null until the ListGameFragment dialog and its view exist. Settle conditions can
     * therefore poll it without a NullPointerException.
     */
    private ListView list() {
        DialogFragment dialog = (DialogFragment) fragment("ListGameFragment");
        return dialog == null || dialog.getView() == null ? null
                : (ListView) dialog.getView().findViewById(R.id.fragment_contest_information_lv_content);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Uses Robolectric's shadow to read the resource id that the ImageView's drawable was created
     * from.
     */
    private static int icon(View view) {
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** A server date (yyyyMMddHHmmss) as the screens show it. */
    private static String shown(String raw) throws Exception {
        // Parses the 14-digit server form and prints hour:minute, then day/month/year. Locale.US
        // keeps both steps independent of the device locale.
        return new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US)
                .format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(raw));
    }
}
