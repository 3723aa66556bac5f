/*
 * Tests the ranking fragment opened from Home. It covers pages of ten rows, a header that shows
 * the player's own rank and scrolls to that row when tapped, the fetching of pages not yet loaded,
 * sharing a picture from ShowInformationDialog, and a header tap while offline. The setup helper
 * adds twelve players with 5000 points, the signed-in player with 0, and ten more with 0. It then
 * opens the ranking and stores myId, the list, the header, and the rank read from the header's
 * tag.
 */
package vn.synovo.gamedt.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.dialoges.ShowInformationDialog;
import vn.synovo.gamedt.standin.AppHost;
import vn.synovo.gamedt.standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.synovo.gamedt.dialoges.OnScreen.await;
import static vn.synovo.gamedt.dialoges.OnScreen.get;

@RunWith(RobolectricTestRunner.class)
public class TableRatingsFragmentTest {

    private int myId, rank;
    private ListView list;
    private TextView header;

    /** Signs in a player ranked below 12 others and above 10, and opens the ranking from Home. */
    private void openTheRankingOfAPlayerBelowTwelve() throws Exception {
        GameServer server = AppHost.server();
        // Twelve players with 5000 points against the player's 0 put the player's rank past the
        // first page of ten. The exact rank also depends on ties and on other tests' players, so
        // it is read from the header.
        for (int i = 0; i < 12; i++) server.addPlayer("tren" + i + System.nanoTime(), "123456", "Trên " + i, 5000, 10);
        String me = "hang" + System.nanoTime();
        myId = server.addPlayer(me, "123456", "Hạng", 0, 100);
        for (int i = 0; i < 10; i++) server.addPlayer("duoi" + i + System.nanoTime(), "123456", "Dưới " + i, 0, 10);
        Session.signIn(me, "123456").findViewById(R.id.activity_home_imvTableRating).performClick();
        TableRatingsFragment table = await(TableRatingsFragment.class);
        list = (ListView) table.getView().findViewById(R.id.fragment_table_ratings_lv_content);
        header = (TextView) table.getView().findViewById(R.id.view_header_table_rating_tvPosition);
        AppHost.settle(() -> list.getCount() > 0);
        // The header's tag holds the player's rank as an Integer.
        rank = (Integer) header.getTag();
    }

    @Test
    public void theRankingPagesShowsMyRankJumpsToMyRowAndSharesItsPicture() throws Exception {
        openTheRankingOfAPlayerBelowTwelve();
        assertEquals(10, list.getCount());
        assertEquals(list.getContext().getString(R.string.my_position_rate) + rank, header.getText().toString());
        // Loads pages until row rank-1 exists. Each scroll to the last row adds exactly ten rows,
        // and the first new row's "no" is before+1; for example, 11 at index 10.
        while (list.getCount() <= rank) {
            int before = list.getCount();
            list.setSelection(before - 1);
            AppHost.settle(() -> list.getCount() > before);
            assertEquals(before + 10, list.getCount());
            assertEquals(before + 1, get(list, before, "no"));
        }
        header.performClick();
        // The rank is 1-based, so the player's row is selected at index rank-1.
        AppHost.settle(() -> list.getSelectedItemPosition() == rank - 1);
        assertEquals(myId, get(list, rank - 1, "id"));

        // The header tap also shows ShowInformationDialog. Its share button sends a chooser
        // wrapping ACTION_SEND, and the file in the shared stream must be a picture the same size
        // as the dialog's view.
        View dialog = await(ShowInformationDialog.class).getView();
        dialog.findViewById(R.id.fragment_dialog_show_information_btShare).performClick();
        AppHost.settle(() -> !AppHost.outside.isEmpty());
        Intent chooser = AppHost.outside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Bitmap shared = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(dialog.getWidth(), shared.getWidth());
        assertEquals(dialog.getHeight(), shared.getHeight());
    }

    @Test
    public void aRankOnAPageNotYetLoadedIsFetchedAndJumpedToRowForRow() throws Exception {
        openTheRankingOfAPlayerBelowTwelve();
        // The player's row is not loaded yet, so the header tap must fetch more pages before it
        // can select the row.
        assertTrue(rank > list.getCount());
        header.performClick();
        AppHost.settle(() -> list.getCount() > 10);
        AppHost.settle(null);
        assertEquals(myId, get(list, list.getSelectedItemPosition(), "id"));
        assertEquals(rank, get(list, list.getSelectedItemPosition(), "no"));
    }

    @Test
    public void theRankHeaderTappedOfflineBeforeAnyResultLoadsNothing() throws Exception {
        Session.newPlayer("Ngoại Tuyến");
        // The network is marked inactive before the ranking opens, so no page loads. A header tap
        // then leaves the list with 0 rows.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        AppHost.current().findViewById(R.id.activity_home_imvTableRating).performClick();
        TableRatingsFragment table = await(TableRatingsFragment.class);
        table.getView().findViewById(R.id.view_header_table_rating_tvPosition).performClick();
        AppHost.settle(null);
        assertEquals(0, ((ListView) table.getView().findViewById(R.id.fragment_table_ratings_lv_content)).getCount());
    }
}
