/*
 * Tests the rewards list that Home's reward button opens. It holds three level-reward rows, plus
 * rewards pushed through GCMNotificationIntentServiceTest.push, which are removed when tapped. The
 * open helper clicks the button and waits for the row count, and the shown helper from
 * MyProfileDialogTest reads one field of a row. A pushed reward lands after the level rows in a
 * list that is already open, but first when the list opens later. The tests check that returning
 * to the app, or tapping a level row, leaves the count unchanged.
 */
package vn.synovo.gamedt.dialoges;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.activity.HomeActivity;
import vn.synovo.gamedt.standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.synovo.gamedt.dialoges.MyProfileDialogTest.shown;
import static vn.synovo.gamedt.dialoges.OnScreen.await;
import static vn.synovo.gamedt.dialoges.OnScreen.find;
import static vn.synovo.gamedt.dialoges.OnScreen.rows;
import static vn.synovo.gamedt.dialoges.OnScreen.tap;
import static vn.synovo.gamedt.services.GCMNotificationIntentServiceTest.push;

@RunWith(RobolectricTestRunner.class)
public class RewardDialogTest {

    /** Opens the rewards list with Home's button; gives it once it holds that many rows. */
    private static ListView open(HomeActivity home, int rows) throws Exception {
        home.findViewById(R.id.activity_home_imvReward).performClick();
        ListView list = (ListView) await(RewardDialog.class).getView().findViewById(R.id.fragment_reward_lvContent);
        AppHost.settle(() -> rows(list) == rows);
        return list;
    }

    @Test
    public void homesRewardButtonListsTheLevelRewards() throws Exception {
        HomeActivity home = Session.newPlayer("Thưởng");
        ListView list = open(home, 3);
        // Each pair is the amount and the points for rows 0 to 2 in order; for example, row 1
        // should show "10" and "100".
        String[][] shown = {{"5", "50"}, {"10", "100"}, {"20", "200"}};
        for (int i = 0; i < shown.length; i++) {
            View row = OnScreen.row(list, i);
            assertEquals("Thưởng cú tăng cấp", shown(row, R.id.row_listview_notification_tvContent));
            assertEquals(shown[i][0], shown(row, R.id.row_listview_notification_tvAmount));
            assertEquals(shown[i][1], shown(row, R.id.row_listview_notification_tvPoint));
        }
    }

    @Test
    public void aPushedRewardShowsItsTitleInTheOpenListAndWhenTheListOpensLater() throws Exception {
        HomeActivity home = Session.newPlayer("Thưởng");
        ListView list = open(home, 3);
        // While the list is open, the pushed reward is appended after the three level rows, so it
        // is expected at index 3.
        push(5, "Thưởng 10 cú", "", 0);
        AppHost.settle(() -> rows(list) == 4);
        assertEquals("Thưởng 10 cú", shown(OnScreen.row(list, 3), R.id.row_listview_notification_tvContent));
        find(RewardDialog.class).dismiss();

        // Waits for the dismissed dialog to go so that open's await returns the new one.
        AppHost.settle(() -> find(RewardDialog.class) == null);
        ListView again = open(home, 4);
        // Once reopened, the pushed reward is first and the level rows follow it.
        assertEquals("Thưởng 10 cú", shown(OnScreen.row(again, 0), R.id.row_listview_notification_tvContent));
        assertEquals("Thưởng cú tăng cấp", shown(OnScreen.row(again, 1), R.id.row_listview_notification_tvContent));

        // coming back to the app loads the level rewards again in place of adding them twice
        AppHost.leaveAndReturn();
        // First waits for the count to reach 4 again, then lets remaining work run with
        // settle(null). A count still at 4 means the level rows were replaced, not appended, which
        // would have given 7.
        AppHost.settle(() -> rows(again) == 4);
        AppHost.settle(null);
        assertEquals(4, rows(again));
        assertEquals("Thưởng 10 cú", shown(OnScreen.row(again, 0), R.id.row_listview_notification_tvContent));
    }

    @Test
    public void tappingAPushedRewardClearsItForGoodAndALevelRowStays() throws Exception {
        HomeActivity home = Session.newPlayer("Thưởng");
        ListView list = open(home, 3);
        push(5, "Bạn được thưởng 10 cú khi đạt 100 điểm", "", 0);
        AppHost.settle(() -> rows(list) == 4);
        // Tapping a level row removes nothing; the count stays at 4.
        tap(list, 0);
        AppHost.settle(null);
        assertEquals(4, rows(list));
        // The pushed reward was appended to this open list, so it sits at index 3.
        tap(list, 3);
        AppHost.settle(() -> rows(list) == 3);
        // The "notification" preferences are empty after the tap, and the later reopen with only 3
        // rows confirms that the pushed reward does not come back.
        assertTrue(home.getSharedPreferences("notification", Context.MODE_PRIVATE).getAll().isEmpty());
        find(RewardDialog.class).dismiss();

        AppHost.settle(() -> find(RewardDialog.class) == null);
        ListView again = open(home, 3);
        assertEquals("Thưởng cú tăng cấp", shown(OnScreen.row(again, 0), R.id.row_listview_notification_tvContent));
    }
}
