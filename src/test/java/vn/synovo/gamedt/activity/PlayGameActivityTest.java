/*
 * Robolectric tests of the play screen on a 360x640 dp xhdpi screen. Most tests create a fresh
 * player on the AppHost server with a chosen owl balance, sign in, tap Play and wait for the title
 * "Câu 1". They answer by option title and run timers by idling the main looper. Purchases go
 * through a list dialog, an AlertDialog confirmation and a result dialog. Sounds are checked
 * through the ShadowMediaPlayer instances a create listener collects. The answers treated as right
 * or wrong, the prices and the owl counts follow the questions and packages the server serves.
 */
package vn.synovo.gamedt.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vn.synovo.gamedt.MyApp;
import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed size and density keep the checks on grid columns and image height repeatable. One test
 * overrides them with a landscape mdpi screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayGameActivityTest {

    /**
     * Set by play() or by the type 2 test to the play activity that showed question 1.
     */
    private PlayGameActivity play;
    private String user;
    /**
     * Collects the shadow of each player created after play() sets the listener, for the rest of
     * the test.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    /** A new player with the given owls signs in, taps Play on Home and gets the first question. */
    private void play(int owls) throws Exception {
        // The nanoTime suffix gives each call a username of its own, so the account starts with 0
        // points.
        user = "play" + System.nanoTime();
        AppHost.server().addPlayer(user, "123456", "Người chơi", 0, owls);
        HomeActivity home = Session.signIn(user, "123456");
        // Set after sign-in, so the players Home created are not collected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        home.findViewById(R.id.activity_home_imvPlay).performClick();
        waitFor("Câu 1");
        play = (PlayGameActivity) AppHost.current();
    }

    /**
     * Reads from whichever activity is current, so it keeps working after the screen changes.
     */
    private String text(int id) {
        return ((TextView) AppHost.current().findViewById(id)).getText().toString();
    }

    private void waitFor(String title) throws Exception {
        // A question's title serves as the sign that it has loaded. Both the play screen being
        // current and loading being over are required too.
        AppHost.settle(() -> AppHost.current() instanceof PlayGameActivity && !MyApp.isShowViewLoading()
                && text(R.id.fragment_play_game_tv_question_title).equals(title));
    }

    private void answer(String title) {
        answer(play, title);
    }

    /** Picks the answer with that title on the play screen and submits it. */
    public static void answer(PlayGameActivity play, String title) {
        // Clicks every option whose title matches, with no break. When none matches, Submit is
        // pressed with no option picked.
        GridView grid = (GridView) play.findViewById(R.id.fragment_play_game_gv_answer);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((JSONObject) grid.getItemAtPosition(i)).optString("title").equals(title)) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
            }
        }
        play.findViewById(R.id.fragment_play_game_bt_submit).performClick();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shown(FragmentManager manager, String tag) throws Exception {
        // Needs the dialog to exist, not just the fragment, because callers read its view or
        // dialog right after.
        AppHost.settle(() -> manager.findFragmentByTag(tag) != null
                && ((DialogFragment) manager.findFragmentByTag(tag)).getDialog() != null);
        return (T) manager.findFragmentByTag(tag);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row of a list in a dialog, then "Mua" in the confirmation, and waits for the purchase's answer. */
    private View buy(DialogFragment list, int listId, int row) throws Exception {
        ListView rows = (ListView) list.getView().findViewById(listId);
        // Waits until the row has a child view to click. The id passed is -1.
        AppHost.settle(() -> rows.getChildCount() > row);
        rows.performItemClick(rows.getChildAt(row), row, -1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The result dialog fragment_dialog_buy_item is added to the list dialog's child manager.
        // Its main layout turns visible once the server has answered.
        View item = ((DialogFragment) shown(list.getChildFragmentManager(), "fragment_dialog_buy_item")).getView();
        AppHost.settle(() -> item.findViewById(R.id.fragment_dialog_buy_item_llMain).getVisibility() == View.VISIBLE);
        return item;
    }

    private boolean played(int sound) {
        // True only when a collected player of that resource is playing at this moment, so a
        // released or stopped one does not count.
        return sounds.stream().anyMatch(s -> s.getSourceResId() == sound && s.isReallyPlaying());
    }

    @Test
    public void aQuestionShowsItsTextImageOptionsTimerPointsAndWrongAnswersLeft() throws Exception {
        play(100);
        assertEquals("Thủ đô của Việt Nam là thành phố nào?", text(R.id.fragment_play_game_tv_question_content));
        ImageView image = (ImageView) play.findViewById(R.id.fragment_play_game_imv_question_content);
        // Question 1 has no image, four options in one column, 0 points and three wrong answers
        // left (+3).
        assertEquals(View.GONE, image.getVisibility());
        GridView grid = (GridView) play.findViewById(R.id.fragment_play_game_gv_answer);
        assertEquals(4, grid.getCount());
        assertEquals(1, grid.getNumColumns());
        assertEquals("0", text(R.id.fragment_play_game_tv_time_point));
        assertEquals("+3", text(R.id.fragment_play_game_tv_answer_false));
        String time = text(R.id.fragment_play_game_tv_time_question);
        // Waits for the countdown to tick once, then expects a value under 60.
        AppHost.settle(() -> !text(R.id.fragment_play_game_tv_time_question).equals(time));
        assertTrue(Integer.parseInt(text(R.id.fragment_play_game_tv_time_question)) < 60);

        // Question 2 loads an image, and question 3 lays its options out in two columns.
        answer("Hà Nội");
        waitFor("Câu 2");
        AppHost.settle(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
        answer("Xanh lá");
        waitFor("Câu 3");
        AppHost.settle(() -> grid.getNumColumns() == 2);
    }

    @Test
    public void answeringRightRaisesThePointsAndWrongLowersTheWrongAnswersLeft() throws Exception {
        play(100);
        answer("Hà Nội");
        // A right answer shows +10 and plays sound_answer_true. Points reach 10 before question 2.
        AppHost.settle(() -> AppHost.describe().contains("+10"));
        assertTrue(played(R.raw.sound_answer_true));
        waitFor("Câu 2");
        assertEquals("10", text(R.id.fragment_play_game_tv_time_point));
        // Each wrong answer shows -1 and plays sound_answer_false. It takes the wrong answers left
        // from +3 to +2, then to +1 with the running-out warning.
        answer("Đỏ");
        AppHost.settle(() -> AppHost.describe().contains("-1"));
        assertTrue(played(R.raw.sound_answer_false));
        waitFor("Câu 3");
        assertEquals("+2", text(R.id.fragment_play_game_tv_answer_false));
        answer("red.png");
        waitFor("Câu 4");
        assertEquals("+1", text(R.id.fragment_play_game_tv_answer_false));
        assertTrue(AppHost.describe().contains("Sắp hết lượt trả lời sai"));
        // The fourth wrong answer uses the last one, and the server refuses the next question.
        answer("9");
        AlertDialog refused = refusal();
        assertEquals("Mua lượt trả lời sai", refused.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The negative button of the refusal leads back to Home.
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(() -> AppHost.current() instanceof HomeActivity);
    }

    /** The server's refusal of the next question, once no wrong answer is left. */
    private AlertDialog refusal() throws Exception {
        // Asserts both the refusal message and the label of its negative button, so callers only
        // need to pick a button.
        AppHost.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bạn đã hết lượt trả lời sai, hãy mua thêm để chơi tiếp",
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Về trang chủ", refused.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return refused;
    }

    @Test
    public void theAnswerTimersEndSkipsToTheNextQuestion() throws Exception {
        play(100);
        // Idling 60 s runs out the answer timer. The skipped question costs no wrong answer, still
        // +3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("Câu 2");
        assertEquals("+3", text(R.id.fragment_play_game_tv_answer_false));
    }

    @Test
    public void theHintIsTypedOutAndTheTimerGoesOnFromWhereItStood() throws Exception {
        play(100);
        play.findViewById(R.id.fragment_play_game_btHint).performClick();
        DialogFragment hint = shown(play.getSupportFragmentManager(), "Hint");
        String time = text(R.id.fragment_play_game_tv_time_question);
        // The hint's text fills in over time, so the wait is for the complete sentence.
        AppHost.settle(() -> text(hint.getView(), R.id.fragment_hint_tvHint).equals("Thành phố nghìn năm văn hiến"));
        // While the hint is open, 5 s of idling must leave the countdown unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(time, text(R.id.fragment_play_game_tv_time_question));
        hint.getView().findViewById(R.id.fragment_hint_btDimiss).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the dismiss, 2 s take the countdown down by 2. The delta of 1 allows for a tick
        // landing on either side.
        assertEquals(Integer.parseInt(time) - 2, Integer.parseInt(text(R.id.fragment_play_game_tv_time_question)), 1);
    }

    @Test
    public void wrongAnswersAndASpecialQuestionAreBoughtWithOwls() throws Exception {
        play(100);
        int me = AppHost.server().idOf(user);
        play.findViewById(R.id.fragment_play_game_imv_answer_false).performClick();
        DialogFragment packages = shown(play.getSupportFragmentManager(), "fragment_buy_answer_false");
        // Package row 1 adds three wrong answers (+3 to +6) and takes 12 owls (100 to 88). The
        // packages dialog then closes.
        View bought = buy(packages, R.id.fragment_buy_answer_false_lvContent, 1);
        assertEquals("Đã mua thành công", text(bought, R.id.fragment_dialog_buy_item_tvNotifilecation));
        AppHost.settle(() -> text(R.id.fragment_play_game_tv_answer_false).equals("+6"));
        AppHost.settle(() -> play.getSupportFragmentManager().findFragmentByTag("fragment_buy_answer_false") == null);
        assertEquals(88, AppHost.server().owls(me));

        play.findViewById(R.id.fragment_play_game_imv_special).performClick();
        DialogFragment specials = shown(play.getSupportFragmentManager(), "fragment_special_question");
        // The special question costs 10 owls (88 to 78) and shows +20. Answering it right adds 20
        // points, then play returns to question 1.
        buy(specials, R.id.fragment_buy_special_question_lvContent, 0);
        waitFor("Câu hỏi đặc biệt");
        assertEquals("+20", text(R.id.fragment_play_game_tv_special));
        assertEquals(78, AppHost.server().owls(me));
        answer("Phan Xi Păng");
        waitFor("Câu 1");
        assertEquals("20", text(R.id.fragment_play_game_tv_time_point));
    }

    /** A player answers the first question right and waits for the second one's image. */
    private ImageView secondQuestionsImage() throws Exception {
        // Answers question 1 right so that question 2 and its image load.
        play(100);
        answer("Hà Nội");
        waitFor("Câu 2");
        ImageView image = (ImageView) play.findViewById(R.id.fragment_play_game_imv_question_content);
        AppHost.settle(() -> image.getDrawable() != null);
        return image;
    }

    @Test
    public void theQuestionsImageZoomsAndTheScreenIsShared() throws Exception {
        ImageView image = secondQuestionsImage();
        image.performClick();
        // Tapping the image opens ZOOM_IMAGE, whose root view is an ImageView holding the
        // drawable.
        DialogFragment zoom = shown(play.getSupportFragmentManager(), "ZOOM_IMAGE");
        assertNotNull(((ImageView) zoom.getView()).getDrawable());
        zoom.dismiss();
        // Share sends a PNG of the screen inside a chooser, read from the last intent recorded in
        // AppHost.outside.
        play.findViewById(R.id.fragment_play_game_btShare).performClick();
        AppHost.settle(() -> !AppHost.outside.isEmpty());
        Intent share = AppHost.outside.get(AppHost.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
    }

    @Test
    public void theSettingsTurnSoundAndNotificationsOffAndOnAndQuit() throws Exception {
        play(100);
        int me = AppHost.server().idOf(user);
        // Background music starts with the game.
        assertTrue(played(R.raw.sound_background_play_game));
        play.findViewById(R.id.fragment_play_game_bt_setting).performClick();
        // The settings come up as a separate window, the last one AppHost.windows() lists, not as
        // a fragment.
        View setting = AppHost.windows().get(AppHost.windows().size() - 1);
        setting.findViewById(R.id.fragment_setting_btSound).performClick();
        assertFalse(played(R.raw.sound_background_play_game));
        setting.findViewById(R.id.fragment_setting_btSound).performClick();
        assertTrue(played(R.raw.sound_background_play_game));
        // The notification button sets this player's notifi on the server to "0", then back to
        // "1".
        setting.findViewById(R.id.fragment_setting_btNotifilecation).performClick();
        AppHost.settle(() -> "0".equals(AppHost.server().device(me).get("notifi")));
        setting.findViewById(R.id.fragment_setting_btNotifilecation).performClick();
        AppHost.settle(() -> "1".equals(AppHost.server().device(me).get("notifi")));
        // Quit leads to the GameOver dialog.
        setting.findViewById(R.id.fragment_setting_btQuit).performClick();
        shown(play.getSupportFragmentManager(), "GameOver");
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-mdpi")
    public void aQuestionImageLargerThanItsAreaIsShown() throws Exception {
        ImageView image = secondQuestionsImage();
        // On a landscape mdpi screen the loaded drawable must be at least as tall as the question
        // area.
        assertTrue(image.getDrawable().getIntrinsicHeight() >= play.findViewById(R.id.activity_play_game_rlQuestion).getHeight());
    }

    @Test
    public void closingThePlayScreenStopsItsTimers() throws Exception {
        play(100);
        TextView time = (TextView) play.findViewById(R.id.fragment_play_game_tv_time_question);
        play.finish();
        // After the activity is destroyed, 5 s of idling must leave the countdown text as it was,
        // so no timer still updates it.
        AppHost.settle(() -> play.isDestroyed());
        String left = time.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(left, time.getText().toString());
    }

    @Test
    public void aSoundReplacedOrTurnedOffIsReleased() throws Exception {
        play(100);
        GridView grid = (GridView) play.findViewById(R.id.fragment_play_game_gv_answer);
        // Each option click plays a sound, and the second replaces the first. With the music that
        // makes 3 players, and turning sound off must leave all of them in END.
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
        }
        play.findViewById(R.id.fragment_play_game_bt_setting).performClick();
        AppHost.windows().get(AppHost.windows().size() - 1).findViewById(R.id.fragment_setting_btSound).performClick();
        assertEquals(3, sounds.size());
        for (ShadowMediaPlayer sound : sounds) {
            assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        }
    }

    @Test
    public void backQuitsToTheResultThenHome() throws Exception {
        play(100);
        answer("Hà Nội");
        waitFor("Câu 2");
        // Back asks for confirmation. Its negative button quits to GameOver.
        play.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        View result = ((DialogFragment) shown(play.getSupportFragmentManager(), "GameOver")).getView();
        // The point count runs up through 5 before resting at 10.
        AppHost.settle(() -> text(result, R.id.fragment_dialog_game_over_tvPoint).equals("5"));
        AppHost.settle(() -> text(result, R.id.fragment_dialog_game_over_tvPoint).equals("10"));
        // The position is checked to be greater than 3.
        assertTrue(Integer.parseInt(text(result, R.id.fragment_dialog_game_over_tvPosition_2)) > 3);
        result.findViewById(R.id.fragment_dialog_game_over_btShare).performClick();
        AppHost.settle(() -> !AppHost.outside.isEmpty());
        // Close returns to Home and finishes the play screen.
        result.findViewById(R.id.fragment_dialog_game_over_btClose).performClick();
        AppHost.settle(() -> AppHost.current() instanceof HomeActivity);
        assertTrue(play.isFinishing() || play.isDestroyed());
    }

    @Test
    public void aType2ContestShowsWhoAnsweredRightFirstThenTheNextQuestion() throws Exception {
        // open since long ago, so that it is the contest Home takes; it is ended afterwards
        long now = System.currentTimeMillis();
        // A type "2" contest opened 30 days ago and ending in an hour, so Home takes it.
        String contest = AppHost.server().addContest("Vòng nhanh", "2", now - 30 * 86400000L, now + 3600000L);
        try {
            user = "fast" + System.nanoTime();
            AppHost.server().addPlayer(user, "123456", "Người chơi", 0, 100);
            Activity login = AppHost.launch();
            ((EditText) login.findViewById(R.id.fragment_login_edtUserName)).setText(user);
            ((EditText) login.findViewById(R.id.fragment_login_edtPass)).setText("123456");
            login.findViewById(R.id.fragment_login_btLogin).performClick();
            // After this login the test waits for question 1 with no tap on Play.
            waitFor("Câu 1");
            play = (PlayGameActivity) AppHost.current();
            // Another account answering right on the server makes the app show InfoPlay with that
            // player's name and answer. Meanwhile the question title shows the waiting text, and
            // the next question closes the dialog.
            AppHost.server().answerRight(AppHost.server().idOf("an"), contest);
            DialogFragment first = shown(play.getSupportFragmentManager(), "InfoPlay");
            assertEquals("Người chơi: Nguyễn An", text(first.getView(), R.id.view_dialog_player_answer_tvName));
            assertEquals("Đáp án: Hà Nội", text(first.getView(), R.id.view_dialog_player_answer_tvAnswer));
            assertEquals("Đang chờ lấy câu hỏi", text(R.id.fragment_play_game_tv_question_title));
            waitFor("Câu 2");
            assertNull(first.getDialog());
        } finally {
            // Ends the contest by moving it to the day before, so later tests fall back to the
            // usual contest.
            AppHost.server().setContestTime(contest, now - 2 * 86400000L, now - 86400000L);
        }
    }

    @Test
    public void submitWithNoOptionPickedIsRefusedOnTheSpot() throws Exception {
        play(100);
        // Submit with no option picked shows the text_no_select_answer toast, and question 1 stays
        // after settling.
        play.findViewById(R.id.fragment_play_game_bt_submit).performClick();
        assertEquals(play.getString(R.string.text_no_select_answer), ShadowToast.getTextOfLatestToast());
        AppHost.settle(null);
        assertEquals("Câu 1", text(R.id.fragment_play_game_tv_question_title));
    }

    @Test
    public void withNoWrongAnswerLeftBuyingMoreBringsTheNextQuestion() throws Exception {
        play(100);
        // Huế, Đỏ and red.png are three wrong answers that use up all three. The server then
        // refuses question 4.
        answer("Huế");
        waitFor("Câu 2");
        answer("Đỏ");
        waitFor("Câu 3");
        answer("red.png");
        refusal().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        DialogFragment packages = shown(play.getSupportFragmentManager(), "fragment_buy_answer_false");
        // Package row 0 adds one wrong answer, which brings question 4 with +1 left.
        buy(packages, R.id.fragment_buy_answer_false_lvContent, 0);
        waitFor("Câu 4");
        assertEquals("+1", text(R.id.fragment_play_game_tv_answer_false));
    }

    @Test
    public void tooFewOwlsShowsTheServersTextAndOffersATopUp() throws Exception {
        play(3);
        // Tapping the wrong-answers text opens the same packages dialog as the icon.
        play.findViewById(R.id.fragment_play_game_tv_answer_false).performClick();
        DialogFragment packages = shown(play.getSupportFragmentManager(), "fragment_buy_answer_false");
        // With 3 owls, row 0 is refused with the server's text, and the OK button turns into the
        // top-up label.
        View refused = buy(packages, R.id.fragment_buy_answer_false_lvContent, 0);
        assertEquals("Bạn không đủ cú, hãy nạp thêm cú để mua", text(refused, R.id.fragment_dialog_buy_item_tvNotifilecation));
        assertEquals(play.getString(R.string.text_label_top_up_card), text(refused, R.id.fragment_dialog_buy_item_btOk));
        refused.findViewById(R.id.fragment_dialog_buy_item_btOk).performClick();
        // The top-up dialog opens in the packages dialog's child manager. The wrong answers and
        // the owls stay unchanged.
        shown(packages.getChildFragmentManager(), "TOP_UP_CARD_DIALOG");
        assertEquals("+3", text(R.id.fragment_play_game_tv_answer_false));
        assertEquals(3, AppHost.server().owls(AppHost.server().idOf(user)));
    }
}
