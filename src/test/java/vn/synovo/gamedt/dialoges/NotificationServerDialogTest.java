/*
 * A Robolectric test of the server-notice list opened from Home. It seeds 11 notices, checks that
 * they arrive newest first in pages of 10, and checks that scrolling past the last page asks for
 * nothing more. It also checks that coming back reloads rather than appends, and that opening the
 * list clears the notice share of the badge counts kept in shared preferences.
 */
package vn.synovo.gamedt.dialoges;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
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
public class NotificationServerDialogTest {

    private static String title(ListView list, int position) throws Exception {
        // getItemAtPosition counts header views, so they are added to reach a data row.
        return ((JSONObject) list.getItemAtPosition(list.getHeaderViewsCount() + position)).getString("title");
    }

    @Test
    public void homesNoticesButtonListsTheNoticesInPagesAndClearsTheirBadge() throws Exception {
        // The tag makes these notices' titles tell apart from any notice added by other tests.
        String tag = String.valueOf(System.nanoTime());
        for (int i = 1; i <= 11; i++) {
            AppHost.server().addNotice("Thông báo " + i + " " + tag, "Nội dung " + i);
        }
        HomeActivity home = Session.newPlayer("Thông báo");
        // two server notices came by push and counted on the launcher badge, with one challenge
        SharedPreferences counts = home.getSharedPreferences("sate_current", Context.MODE_PRIVATE);
        // The total of 3 holds the 2 server notices and 1 challenge, so clearing the notices
        // should leave 1.
        counts.edit().putInt("count_notification", 3).putInt("notification_server", 2).commit();

        home.findViewById(R.id.activity_home_imvWatchNotificationServer).performClick();
        NotificationServerDialog notices = await(NotificationServerDialog.class);
        ListView list = (ListView) notices.getView().findViewById(R.id.fragment_notification_server_lvContent);
        AppHost.settle(() -> rows(list) >= 10);
        assertEquals("Thông báo 11 " + tag, title(list, 0));
        assertEquals("Nội dung 11", shown(OnScreen.row(list, 0), R.id.row_listview_notification_server_tvContent));
        // Scrolling to the last data row of the first page is what asks for the next page.
        OnScreen.row(list, list.getHeaderViewsCount() + rows(list) - 1);
        AppHost.settle(() -> rows(list) > 10);
        // Notice 1, the oldest, is the eleventh row, on the second page.
        assertEquals("Thông báo 1 " + tag, title(list, 10));
        // past the last page no further page is asked for (the server holds any request)
        OnScreen.row(list, list.getCount() - 2);
        AppHost.settle(null);
        // Holding the server's lock blocks any request, so if one had been sent, its loading
        // spinner would still be visible here.
        synchronized (AppHost.server()) {
            AppHost.settle(null);
            assertEquals(View.GONE, list.findViewById(R.id.row_load_more_listview_prb_loadmore).getVisibility());
        }
        // coming back to the app loads the notices again in place of adding to them
        int all = rows(list);
        AppHost.leaveAndReturn();
        AppHost.settle(list::isShown);
        OnScreen.row(list, list.getCount() - 2);
        AppHost.settle(null);
        // Reloading after coming back gives the same count as before, not the rows twice.
        assertEquals(all, rows(list));

        assertEquals(0, counts.getInt("notification_server", -1));
        assertEquals(1, counts.getInt("count_notification", -1));
        // With no server notices left, Home hides their badge.
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_imvNotificationServer).getVisibility());
    }
}
