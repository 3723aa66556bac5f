package vn.synovo.gamedt.dialoges;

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
import static vn.synovo.gamedt.dialoges.MyProfileDialogTest.shown;
import static vn.synovo.gamedt.dialoges.OnScreen.await;
import static vn.synovo.gamedt.dialoges.OnScreen.rows;

@RunWith(RobolectricTestRunner.class)
public class RewardDialogTest {

    @Test
    public void homesRewardButtonListsTheLevelRewards() throws Exception {
        HomeActivity home = Session.newPlayer("Thưởng");
        home.findViewById(R.id.activity_home_imvReward).performClick();
        RewardDialog rewards = await(RewardDialog.class);
        ListView list = (ListView) rewards.getView().findViewById(R.id.fragment_reward_lvContent);
        AppHost.settle(() -> rows(list) == 3);
        String[][] shown = {{"5", "50"}, {"10", "100"}, {"20", "200"}};
        for (int i = 0; i < shown.length; i++) {
            View row = OnScreen.row(list, i);
            assertEquals("Thưởng cú tăng cấp", shown(row, R.id.row_listview_notification_tvContent));
            assertEquals(shown[i][0], shown(row, R.id.row_listview_notification_tvAmount));
            assertEquals(shown[i][1], shown(row, R.id.row_listview_notification_tvPoint));
        }
    }
}
