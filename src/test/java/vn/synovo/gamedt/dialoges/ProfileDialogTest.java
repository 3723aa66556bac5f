/*
 * Robolectric tests of the profile dialog, reached by tapping a ranking row or shown directly with
 * arguments. The first test adds a player to AppHost's server and finds that player's row in the
 * ranking list by its "id". It then checks the profile's labels, and checks that the profile's
 * challenge and gift buttons, and the row's own buttons, open InviteChallengeDialog and
 * GiftOwlDialog carrying the same id. The second test shows the dialog through the private show
 * helper, once with no arguments and once with an "id" bundle, and reads the points, rank and wins
 * it displays.
 */
package vn.synovo.gamedt.dialoges;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.activity.HomeActivity;
import vn.synovo.gamedt.fragments.TableRatingsFragment;
import vn.synovo.gamedt.standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vn.synovo.gamedt.dialoges.OnScreen.await;
import static vn.synovo.gamedt.dialoges.OnScreen.find;
import static vn.synovo.gamedt.dialoges.OnScreen.text;

@RunWith(RobolectricTestRunner.class)
public class ProfileDialogTest {

    /**
     * Reads the "id" argument of the dialog that await returns for that type. The tests compare it
     * with the player's id as a String, so the assertions hold only if the dialog received the id
     * as a String argument.
     */
    private String idIn(Class<? extends android.support.v4.app.DialogFragment> type) throws Exception {
        return await(type).getArguments().getString("id");
    }

    @Test
    public void aRankingRowOpensTheProfileWhoseButtonsAndTheRowsOpenChallengeAndGift() throws Exception {
        // The nanoTime suffix keeps the account name distinct from players added by other runs on
        // the same server.
        String user = "hoso" + System.nanoTime();
        // addPlayer returns the new player's int id. It is kept here as a String to match the
        // dialogs' "id" argument and is parsed back to an int for the list lookups below.
        String id = String.valueOf(AppHost.server().addPlayer(user, "123456", "Hồ Sơ", 90000, 10));
        Session.newPlayer("Xem").findViewById(R.id.activity_home_imvTableRating).performClick();
        ListView list = OnScreen.list(await(TableRatingsFragment.class));
        // The ranking fills in after a server reply, so the test waits until the new player's row
        // is present. Only then is its index read, because an earlier read would give -1.
        AppHost.settle(() -> OnScreen.indexOf(list, "id", Integer.parseInt(id)) >= 0);
        int position = OnScreen.indexOf(list, "id", Integer.parseInt(id));

        OnScreen.tap(list, position);
        ProfileDialog profile = await(ProfileDialog.class);
        assertEquals("Tên tài khoản: " + user, text(profile, R.id.fragment_dialog_profile_tvUserName));
        assertEquals("Tên người chơi: Hồ Sơ", text(profile, R.id.fragment_dialog_profile_tvFullname));
        assertEquals("Điểm: 90000", text(profile, R.id.fragment_dialog_profile_tvPoint));
        // The displayed rank is the row index plus one: a row at position 4 should read "Xếp hạng:
        // 5".
        assertEquals("Xếp hạng: " + (position + 1), text(profile, R.id.fragment_dialog_profile_tvPosition));
        // A player just added has played no games, so the wins label is expected to be 0.
        assertEquals("Chiến thắng: 0", text(profile, R.id.fragment_dialog_profile_tvTotalWin));
        profile.getView().findViewById(R.id.fragment_dialog_profile_btChallenge).performClick();
        assertEquals(id, idIn(InviteChallengeDialog.class));
        // Cancelling the challenge dialog is expected to close the profile as well. The wait below
        // makes sure the next tap's await finds a fresh ProfileDialog and not this one.
        find(InviteChallengeDialog.class).getView().findViewById(R.id.fragment_invite_challenge_btCane).performClick();
        AppHost.settle(() -> find(ProfileDialog.class) == null);

        OnScreen.tap(list, position);
        await(ProfileDialog.class).getView().findViewById(R.id.fragment_dialog_profile_btGiftOwl).performClick();
        assertEquals(id, idIn(GiftOwlDialog.class));
        find(GiftOwlDialog.class).getView().findViewById(R.id.fragment_gift_owl_btCane).performClick();
        // Both the profile and the gift dialog must be gone before the row's own buttons are
        // tried.
        AppHost.settle(() -> find(ProfileDialog.class) == null && find(GiftOwlDialog.class) == null);

        // The row's buttons open the dialogs straight from the list, without a profile in between,
        // which the final assertNull confirms.
        View row = OnScreen.row(list, position);
        row.findViewById(R.id.row_listview_table_ratings_btChallenge).performClick();
        assertEquals(id, idIn(InviteChallengeDialog.class));
        // Dismissed directly so that the gift click below is the only dialog being awaited.
        find(InviteChallengeDialog.class).dismiss();
        row.findViewById(R.id.row_listview_table_ratings_btGiftOwl).performClick();
        assertEquals(id, idIn(GiftOwlDialog.class));
        assertNull(find(ProfileDialog.class));
    }

    /** Shows the profile with those arguments; gives it once the server's profile is on it. */
    private static ProfileDialog show(HomeActivity home, Bundle arguments, String user) throws Exception {
        ProfileDialog dialog = new ProfileDialog();
        dialog.setArguments(arguments);
        // An empty tag is used because every lookup goes through await or find by class.
        dialog.show(home.getSupportFragmentManager(), "");
        ProfileDialog profile = await(ProfileDialog.class);
        AppHost.settle(() -> text(profile, R.id.fragment_dialog_profile_tvUserName).equals("User name: " + user));
        return profile;
    }

    @Test
    public void aProfileLoadedFromTheServerShowsThePointsRankAndWins() throws Exception {
        String user = "cuatoi" + System.nanoTime(), other = "nguoikhac" + System.nanoTime();
        AppHost.server().addPlayer(user, "123456", "Của Tôi", 70000, 10);
        int id = AppHost.server().addPlayer(other, "123456", "Người Khác", 80000, 10);
        // Signing in as this player makes a dialog with no arguments show this player's own
        // profile.
        HomeActivity home = Session.signIn(user, "123456");

        // without arguments: the signed-in player's own profile
        ProfileDialog profile = show(home, null, user);
        assertEquals("Điểm: 70000", text(profile, R.id.fragment_dialog_profile_tvPoint));
        // Only the form of the rank is checked, a positive number without a leading zero, because
        // players added by other tests on the same server move the exact value.
        assertTrue(text(profile, R.id.fragment_dialog_profile_tvPosition).matches("Xếp hạng: [1-9][0-9]*"));
        assertEquals("Chiến thắng: 0", text(profile, R.id.fragment_dialog_profile_tvTotalWin));
        profile.dismiss();

        // a player's id alone, as a contest's list of players gives it
        Bundle arguments = new Bundle();
        arguments.putString("id", String.valueOf(id));
        // "gameplay" is set as a contest's player list passes it. The test then only checks that
        // the other player's points load.
        arguments.putString("gameplay", "1");
        // Waits for the first dialog to close so that await inside show returns the new dialog.
        AppHost.settle(() -> find(ProfileDialog.class) == null);
        assertEquals("Điểm: 80000", text(show(home, arguments, other), R.id.fragment_dialog_profile_tvPoint));
    }
}
