/*
 * Robolectric tests that drive the challenge list dialog, opened from Home's watch-challenge
 * button, against the game server given by AppHost. Each test adds players and challenges on that
 * server, signs in a new player, opens a tab of the dialog through tab(), taps the row buttons and
 * waits with AppHost.settle until the list shrinks. The owl balances read back from the server
 * show whether stakes were taken or given back.
 */
package vn.synovo.gamedt.dialoges;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.fragments.ChallengeListAcceptFragment;
import vn.synovo.gamedt.fragments.ChallengeListReceiveFragment;
import vn.synovo.gamedt.fragments.ChallengeListSendFragment;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.standin.AppHost;
import vn.synovo.gamedt.standin.GameServer;

import static org.junit.Assert.assertEquals;
import static vn.synovo.gamedt.dialoges.OnScreen.get;
import static vn.synovo.gamedt.dialoges.OnScreen.indexOf;
import static vn.synovo.gamedt.dialoges.OnScreen.row;
import static vn.synovo.gamedt.dialoges.OnScreen.rows;

@RunWith(RobolectricTestRunner.class)
public class ChallengeListDialogTest {

    private final GameServer server = AppHost.server();
    /**
     * These initializers run after the server field because fields initialize in declaration
     * order, and player() needs the server; JUnit makes a new instance per test, so each test gets
     * its own two challenged players.
     */
    private final int chi = player("Nhận Chi"), dung = player("Nhận Dũng");
    private int myId;
    private String game;
    private ChallengeListDialog dialog;

    private int player(String name) {
        // The nanoTime suffix gives each login its own name on the shared server; every player
        // starts with 100 owls.
        return server.addPlayer("nguoi" + System.nanoTime(), "123456", name, 0, 100);
    }

    private void signIn() throws Exception {
        String me = "danhsach" + System.nanoTime();
        myId = server.addPlayer(me, "123456", "Danh Sách", 0, 100);
        Session.signIn(me, "123456");
        // The game id is read only after sign-in and is the game that every challenge in these
        // tests is sent for.
        game = DataManager.getIntanse().getIDGamePlay();
    }

    private void openTheList() throws Exception {
        AppHost.current().findViewById(R.id.activity_home_imvWatchChallenge).performClick();
        dialog = OnScreen.await(ChallengeListDialog.class);
    }

    /** Opens a tab and gives its list once loaded. */
    private ListView tab(int button, Class<? extends Fragment> page) throws Exception {
        dialog.getView().findViewById(button).performClick();
        ListView shown = OnScreen.list(OnScreen.await(page));
        // The fragment's list can exist before it is laid out, so this waits until it is actually
        // shown.
        AppHost.settle(shown::isShown);
        return shown;
    }

    @Test
    public void receivedChallengesAreAnsweredSentOnesCancelledAndAcceptedOnesListed() throws Exception {
        int an = player("Thách An"), binh = player("Thách Bình");
        signIn();
        server.sendChallenge(an, myId, game, 10);
        server.sendChallenge(binh, myId, game, 10);
        server.sendChallenge(myId, chi, game, 5);
        server.sendChallenge(myId, dung, game, 5);
        openTheList();

        ListView received = tab(R.id.fragment_challenge_list_btReceive, ChallengeListReceiveFragment.class);
        assertEquals(2, rows(received));
        // Rows are located by id through indexOf because the test does not fix their order; this
        // accepts An's challenge.
        row(received, indexOf(received, "inviteid", an)).findViewById(R.id.row_listview_invite_challenge_btAccept).performClick();
        AppHost.settle(() -> rows(received) == 1);
        assertEquals(binh, get(received, 0, "inviteid"));
        row(received, 0).findViewById(R.id.row_listview_invite_challenge_btRefuse).performClick();
        AppHost.settle(() -> rows(received) == 0);
        // 100 owls less 5 and 5 staked on the two sent challenges, less 10 for accepting An's,
        // leaves 80.
        assertEquals(80, server.owls(myId));
        // Binh's stake of 10 comes back when the challenge is refused, so Binh is again at 100.
        assertEquals(100, server.owls(binh));

        ListView sent = tab(R.id.fragment_challenge_list_btSend, ChallengeListSendFragment.class);
        assertEquals(2, rows(sent));
        row(sent, indexOf(sent, "memberid", chi)).findViewById(R.id.row_listview_invite_challenge_btRefuse).performClick();
        AppHost.settle(() -> rows(sent) == 1);
        assertEquals(dung, get(sent, 0, "memberid"));
        // Cancelling the challenge to Chi returns its stake of 5: 80 + 5 = 85.
        assertEquals(85, server.owls(myId));

        ListView accepted = tab(R.id.fragment_challenge_list_btAccept, ChallengeListAcceptFragment.class);
        // Only An's challenge was accepted, so the accepted tab holds exactly one row.
        assertEquals(1, rows(accepted));
        assertEquals(an, get(accepted, 0, "inviteid"));
    }

    @Test
    public void aFailedCancelShowsTheServerTextAndTheSentTabLoadsAgainWithoutDoubles() throws Exception {
        signIn();
        int toChi = server.sendChallenge(myId, chi, game, 5);
        server.sendChallenge(myId, dung, game, 5);
        openTheList();
        ListView sent = tab(R.id.fragment_challenge_list_btSend, ChallengeListSendFragment.class);
        assertEquals(2, rows(sent));

        // Chi answers on the server behind the app's back, so the cancel that follows must fail.
        server.answerChallenge(toChi, true);
        row(sent, indexOf(sent, "memberid", chi)).findViewById(R.id.row_listview_invite_challenge_btRefuse).performClick();
        AppHost.settle(() -> "Lời thách đấu không tồn tại hoặc đã được trả lời".equals(ShadowToast.getTextOfLatestToast()));
        // On the failed cancel the list keeps both rows rather than dropping Chi's.
        assertEquals(2, rows(sent));

        AppHost.leaveAndReturn();
        ListView again = tab(R.id.fragment_challenge_list_btSend, ChallengeListSendFragment.class);
        // After coming back, the reload shows only Dung's pending challenge, once, not appended to
        // the old two rows.
        assertEquals(1, rows(again));
        assertEquals(dung, get(again, 0, "memberid"));
    }
}
