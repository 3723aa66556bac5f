/*
 * Robolectric tests for the challenge flow: listing and searching players, opening a profile, and
 * sending a bet through InviteChallengeDialog. Every test signs in as a new player with a balance
 * of 100 owls, stored in myId, and later reads that balance from GameServer to see whether a bet
 * was charged. The OnScreen helpers open the dialogs, read list rows and their "no" and "id"
 * fields, and wait for fragments, while AppHost.settle waits for the UI to reach each asserted
 * state. Paging is checked by scrolling to the last row and counting rows, with 10 players to a
 * page.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.standin.AppHost;
import vn.synovo.gamedt.standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.synovo.gamedt.dialoges.OnScreen.await;
import static vn.synovo.gamedt.dialoges.OnScreen.find;
import static vn.synovo.gamedt.dialoges.OnScreen.get;
import static vn.synovo.gamedt.dialoges.OnScreen.list;
import static vn.synovo.gamedt.dialoges.OnScreen.rows;
import static vn.synovo.gamedt.dialoges.OnScreen.text;

@RunWith(RobolectricTestRunner.class)
public class ChallengeDialogTest {

    private final GameServer server = AppHost.server();
    /**
     * JUnit makes a new instance for each test, so each test gets its own suffix, which keeps its
     * player names apart from earlier tests' players.
     */
    private final String suffix = String.valueOf(System.nanoTime() % 1000000);
    private int myId;

    /**
     * Must run before any server.owls(myId) check, since it sets myId to the new player's id.
     */
    private Activity signIn() throws Exception {
        String me = "thach" + System.nanoTime();
        myId = server.addPlayer(me, "123456", "Thách", 0, 100);
        // a person's fingers keep the screen in touch mode, where a list does not follow its footer
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return Session.signIn(me, "123456");
    }

    /**
     * Types the amount, taps challenge, and waits until the notification shows the expected text,
     * so both a sent invite and a refusal can be awaited this way.
     */
    private void bet(InviteChallengeDialog invite, String amount, String shown) throws Exception {
        ((EditText) invite.getView().findViewById(R.id.fragment_invite_challenge_edtPoint)).setText(amount);
        invite.getView().findViewById(R.id.fragment_invite_challenge_btChallenge).performClick();
        AppHost.settle(() -> text(invite, R.id.fragment_invite_challenge_tvNotification).equals(shown));
    }

    @Test
    public void aPlayerFoundInTheListByNameIsChallengedFromHisProfile() throws Exception {
        for (int i = 0; i < 10; i++) server.addPlayer("khac" + i + System.nanoTime(), "123456", "Khác " + i, 0, 10);
        int target = server.addPlayer("vuong" + System.nanoTime(), "123456", "Trần Quốc Vượng " + suffix, 0, 10);
        Activity home = signIn();
        ChallengeDialog players = OnScreen.players(home);
        ListView all = OnScreen.list(players);
        // Selecting the last row scrolls to the end of the list, which makes it load the next
        // page.
        all.setSelection(all.getCount() - 1);
        AppHost.settle(null);
        // With 11 extra players on top of the signed-in one, more than 10 rows means a second page
        // was added, and "no" running 1, 2, 3 shows no row was repeated or skipped.
        assertTrue(rows(all) > 10);
        for (int i = 0; i < rows(all); i++) assertEquals(i + 1, get(all, i, "no"));
        players.dismiss();

        // The query has no accents and is in lower case, while the stored name is "Trần Quốc
        // Vượng", so the search has to ignore accents and case.
        ListView found = OnScreen.search(home, "tran quoc vuong " + suffix);
        assertEquals(target, get(found, 0, "id"));
        OnScreen.tap(found, 0);
        ProfileDialog profile = await(ProfileDialog.class);
        assertEquals("Tên người chơi: Trần Quốc Vượng " + suffix, text(profile, R.id.fragment_dialog_profile_tvFullname));
        profile.getView().findViewById(R.id.fragment_dialog_profile_btChallenge).performClick();
        bet(await(InviteChallengeDialog.class), "15", home.getString(R.string.text_label_send_invite_challenge));
        AppHost.settle(() -> find(InviteChallengeDialog.class) == null && find(ProfileDialog.class) == null);
        // The balance was 100 and the bet was 15, so 85 shows the bet was charged once.
        assertEquals(85, server.owls(myId));
    }

    @Test
    public void theSuggestionsMatchTheUserNameWithItsAccentsIgnored() throws Exception {
        int target = server.addPlayer("vuongtop" + System.nanoTime(), "123456", "Vượng Top", 999999, 10);
        ChallengeDialog players = OnScreen.players(signIn());
        AutoCompleteTextView field = (AutoCompleteTextView) players.getView()
                .findViewById(R.id.fragment_dialog_challenge_edtContentSearch);
        // The query is in upper case with accents while the user name is lowercase ASCII, so
        // exactly one suggestion means the match ignores both.
        field.setText("VƯỢNGTOP");
        AppHost.settle(() -> field.getAdapter().getCount() == 1);
        assertEquals(target, ((JSONObject) field.getAdapter().getItem(0)).getInt("id"));
    }

    /** A player is added, found by a search on Home, and his row's challenge button tapped. */
    private InviteChallengeDialog challengeFromTheSearch(Activity home) throws Exception {
        server.addPlayer("doithu" + System.nanoTime(), "123456", "Đối Thủ " + suffix, 0, 10);
        OnScreen.row(OnScreen.search(home, "doi thu " + suffix), 0)
                .findViewById(R.id.row_listview_list_of_player_btChallenge).performClick();
        return await(InviteChallengeDialog.class);
    }

    @Test
    public void anEmptyBadOrTooHighBetIsRefusedWithItsText() throws Exception {
        Activity home = signIn();
        InviteChallengeDialog invite = challengeFromTheSearch(home);
        // With the amount field left empty, the tap only shows a toast and nothing is sent.
        invite.getView().findViewById(R.id.fragment_invite_challenge_btChallenge).performClick();
        assertEquals(home.getString(R.string.text_no_input_point), ShadowToast.getTextOfLatestToast());
        bet(invite, "0", "Số cú cược không hợp lệ");
        // 500 is more than the 100-owl balance, so the server refuses it as too high.
        bet(invite, "500", "Bạn không đủ cú để thách đấu");
        assertTrue(invite.getView().findViewById(R.id.fragment_invite_challenge_edtPoint).isShown());
        // Neither refused bet changed the balance.
        assertEquals(100, server.owls(myId));
    }

    @Test
    public void aChallengeSentJustBeforeLeavingTheAppStillClosesItsDialog() throws Exception {
        Activity home = signIn();
        bet(challengeFromTheSearch(home), "15", home.getString(R.string.text_label_send_invite_challenge));
        // Saving instance state right after the invite is sent is what happens when the user
        // leaves the app, and the dialog still has to close.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, new Bundle());
        AppHost.settle(() -> find(InviteChallengeDialog.class) == null);
        assertEquals(85, server.owls(myId));
    }

    /** The rows are the players from the first on, each once and in order. */
    private static void inOrder(ListView list) throws Exception {
        assertTrue(rows(list) > 0);
        for (int i = 0; i < rows(list); i++) assertEquals(i + 1, get(list, i, "no"));
    }

    @Test
    public void leavingAndComingBackShowsTheFirstPageOnce() throws Exception {
        ChallengeDialog players = OnScreen.players(signIn());
        AppHost.leaveAndReturn();
        // The list is hidden while the app is away, so this waits for it to show again before the
        // rows are counted.
        AppHost.settle(() -> list(players).isShown());
        AppHost.settle(null);
        inOrder(list(players));
    }

    @Test
    public void openingOrAPullToRefreshLoadsTheFirstPageAlone() throws Exception {
        for (int i = 0; i < 30; i++) server.addPlayer("moi" + i + System.nanoTime(), "123456", "Mới " + i, 0, 10);
        ChallengeDialog players = OnScreen.players(signIn());
        // 31 players exist, yet opening the dialog loads only the first 10.
        assertEquals(10, rows(list(players)));
        players.onRefresh();
        AppHost.settle(null);
        // A refresh replaces the rows with the first page again, so the count stays 10 instead of
        // growing to 20.
        assertEquals(10, rows(list(players)));
        inOrder(list(players));
    }

    @Test
    public void theNextPageOfASearchComesAfterTheFirst() throws Exception {
        for (int i = 0; i < 12; i++) server.addPlayer("loc" + i + System.nanoTime(), "123456", "Lọc " + suffix, 0, 10);
        ListView found = list(OnScreen.players(signIn()));
        ((TextView) found.getRootView().findViewById(R.id.fragment_dialog_challenge_edtContentSearch)).setText("loc " + suffix);
        found.getRootView().findViewById(R.id.fragment_dialog_challenge_btSearch).performClick();
        // The unfiltered list starts at "no" 1, so a first row above 1 means the search results
        // have replaced it.
        AppHost.settle(() -> get(found, 0, "no") > 1);
        found.setSelection(found.getCount() - 1);
        AppHost.settle(() -> rows(found) != 10);
        // The 12 matching players fill one page of 10 plus a second page of 2.
        assertEquals(12, rows(found));
    }
}
