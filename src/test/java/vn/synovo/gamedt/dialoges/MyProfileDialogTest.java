/*
 * Robolectric tests of the player's own profile card and what it opens: the swipe panel, the owl
 * transfer history with its date range, and buying wrong answers. openProfile waits until the card
 * has both its data and the expected owl count. pickDay drives the date picker, and shown reads a
 * row's text. Those helpers are static so other test classes can reuse them, and
 * NotificationServerDialogTest imports shown. Balances are checked on the server to confirm what
 * the card displays.
 */
package vn.synovo.gamedt.dialoges;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.stream.IntStream;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.activity.HomeActivity;
import vn.synovo.gamedt.standin.AppHost;
import vn.synovo.gamedt.standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static vn.synovo.gamedt.dialoges.OnScreen.await;
import static vn.synovo.gamedt.dialoges.OnScreen.rows;
import static vn.synovo.gamedt.dialoges.OnScreen.text;

@RunWith(RobolectricTestRunner.class)
public class MyProfileDialogTest {

    private final GameServer server = AppHost.server();

    /** Home's profile button, up to the profile card filled with the profile and the owls. */
    static MyProfileDialog openProfile(HomeActivity home, int owls) throws Exception {
        home.findViewById(R.id.activity_home_imvProfile).performClick();
        MyProfileDialog profile = await(MyProfileDialog.class);
        AppHost.settle(() -> profile.getView().findViewById(R.id.fragment_my_profile_fromData).isShown()
                && text(profile, R.id.fragment_my_profile_tvMoneyCurrent).equals(String.valueOf(owls)));
        return profile;
    }

    static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger drags the view up by that many pixels and lets go. */
    private static void swipeUp(View view, int pixels) {
        // The gesture starts 10 px above the bottom centre. It moves up in ten steps 20 ms apart
        // and releases at 220 ms at the full distance, so 200 pixels gives moves to 20, 40, ...
        // 200 above the start.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y - i * pixels / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, y - pixels, 0));
    }

    @Test
    public void myProfileShowsMyNameOwlsAndGameAndItsSwipePanelOpensTheHistory() throws Exception {
        String user = "hoso" + System.nanoTime();
        // The two numbers are the points (70) and the owls (42), as the later assertions on
        // tvpoint and the money field show.
        server.addPlayer(user, "123456", "Phạm Hồ Sơ", 70, 42);
        HomeActivity home = Session.signIn(user, "123456");
        MyProfileDialog profile = openProfile(home, 42);

        assertEquals("Phạm Hồ Sơ", text(profile, R.id.fragment_my_profile_tvUserName));
        assertEquals(View.GONE, profile.getView().findViewById(R.id.fragment_my_profile_tvEmail).getVisibility());
        assertNotNull(((ImageView) profile.getView().findViewById(R.id.fragment_my_profile_imvAvata)).getDrawable());
        assertEquals("70", text(profile, R.id.fragment_my_profile_tvpoint));
        // A new player's wrong-answer count shows 3.
        assertEquals("3", text(profile, R.id.fragment_my_profile_tvBuyAnswerFlase));
        assertEquals(home.getString(R.string.text_label_number_answer_true) + "\n0",
                text(profile, R.id.fragment_my_profile_tvAnswertrue));
        assertEquals(home.getString(R.string.text_label_number_answer_false) + "\n0",
                text(profile, R.id.fragment_my_profile_tvAnswerFalse));
        // The rank must be a positive whole number with no leading zero.
        assertTrue(text(profile, R.id.fragment_my_profile_tvPosstion).matches("[1-9][0-9]*"));
        // The card's pictures load on other threads and each one lays the card out again, which shuts an
        // open swipe panel, so the finger comes once all of them are in.
        AppHost.settle(() -> profile.getView().findViewById(R.id.fragment_my_profile_llInformation_4).isShown()
                && IntStream.of(R.id.fragment_my_profile_llMain, R.id.fragment_my_profile_vIconTableRating,
                R.id.fragment_my_profile_vIconOwl, R.id.fragment_my_profile_vIconAnswerFalse,
                R.id.fragment_my_profile_vTimePlay, R.id.fragment_my_profile_vIconTransferHistory,
                R.id.fragment_my_profile_vIconUploadQuestion).allMatch(
                id -> profile.getView().findViewById(id).getBackground() instanceof BitmapDrawable));
        String left = text(profile, R.id.fragment_my_profile_tvTimePlay);
        // The time left must be hh:mm:ss with at least two hour digits, and not all zeros.
        assertTrue(left, left.matches("[0-9]{2,}:[0-5][0-9]:[0-5][0-9]") && !left.equals("00:00:00"));

        SwipeLayout swipe = (SwipeLayout) profile.getView().findViewById(R.id.view_sub_infor_my_profile_swipe);
        View history = profile.getView().findViewById(R.id.fragment_my_profile_tvTransferHistory);
        assertFalse(history.isShown());
        // Dragging by the height of the hidden bottom view is enough to open the panel fully.
        swipeUp(swipe, swipe.getCurrentBottomView().getHeight());
        AppHost.settle(() -> swipe.getOpenStatus() == SwipeLayout.Status.Open && history.isShown());
        // Settling once more with nothing to wait for lets any pending layout run, and the panel
        // must still be open afterwards.
        AppHost.settle(null);
        assertTrue(history.isShown());
        history.performClick();
        await(TransferHistoryDialog.class);
    }

    /** Taps a date field, turns its picker to that many days from today and sets it. */
    static void pickDay(View field, int days) throws Exception {
        field.performClick();
        // The click is expected to show a DatePickerDialog as the latest dialog; the cast fails
        // otherwise.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the picker to close lets the field take the chosen date before the caller
        // goes on.
        AppHost.settle(() -> !picker.isShowing());
    }

    @Test
    public void theOwlHistoryListsMyTransfersInThePickedRange() throws Exception {
        String user = "lichsu" + System.nanoTime();
        int me = server.addPlayer(user, "123456", "Lịch Sử", 0, 100);
        int other = server.addPlayer("doithu" + System.nanoTime(), "123456", "Đối Thủ", 0, 0);
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        // The stake of 15 is taken now, so the history row is dated today even though the contest
        // is 10 to 11 days away; 100 - 15 = 85.
        server.sendChallenge(me, other, server.addContest("Tuần sau nữa", "1", now + 10 * day, now + 11 * day), 15);
        HomeActivity home = Session.signIn(user, "123456");
        MyProfileDialog profile = openProfile(home, 85);
        profile.getView().findViewById(R.id.fragment_my_profile_tvTransferHistory1).performClick();
        TransferHistoryDialog history = await(TransferHistoryDialog.class);
        ListView list = (ListView) history.getView().findViewById(R.id.fragment_transfer_history_lvContent);
        // The list and the balance header load separately, so both are awaited.
        AppHost.settle(() -> rows(list) == 1 && text(history, R.id.fragment_transfer_history_tvMoeny).endsWith("85"));
        View row = OnScreen.row(list, 0);
        assertEquals("Nội dung: Cược thách đấu Đối Thủ", shown(row, R.id.row_listview_tranfer_history_tvNote));
        assertEquals("Số lượng: -15", shown(row, R.id.row_listview_tranfer_history_tvAmount));
        assertEquals("Số cú còn: 85", shown(row, R.id.row_listview_tranfer_history_tvBalance));

        View start = history.getView().findViewById(R.id.fragment_transfer_history_edtTimeStart);
        View end = history.getView().findViewById(R.id.fragment_transfer_history_edtTimeEnd);
        View watch = history.getView().findViewById(R.id.fragment_transfer_history_btWatch);
        pickDay(start, -10);
        pickDay(end, -3);
        watch.performClick();
        // A range from 10 days ago to 3 days ago excludes today's transfer, so the list empties.
        AppHost.settle(() -> rows(list) == 0);
        pickDay(end, 0);
        watch.performClick();
        // Moving the end to today brings the one transfer back.
        AppHost.settle(() -> rows(list) == 1);
    }

    @Test
    public void wrongAnswersBoughtFromMyProfileRaiseTheCountShown() throws Exception {
        String user = "muasai" + System.nanoTime();
        int me = server.addPlayer(user, "123456", "Mua Sai", 0, 100);
        HomeActivity home = Session.signIn(user, "123456");
        MyProfileDialog profile = openProfile(home, 100);
        profile.getView().findViewById(R.id.fragment_my_profile_vIconAnswerFalse).performClick();
        BuyAnswerFalseDialog packages = await(BuyAnswerFalseDialog.class);
        ListView list = (ListView) packages.getView().findViewById(R.id.fragment_buy_answer_false_lvContent);
        AppHost.settle(() -> rows(list) == 3);
        // Tapping the first package shows an AlertDialog whose neutral button confirms the
        // purchase.
        OnScreen.tap(list, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(BuyItemDialog.class);
        // The profile behind the dialogs updates its count from 3 to 4; the first package costs 5
        // owls, as 100 - 5 = 95 shows.
        AppHost.settle(() -> text(profile, R.id.fragment_my_profile_tvBuyAnswerFlase).equals("4"));
        assertEquals(95, server.owls(me));
    }
}
