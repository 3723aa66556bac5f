package vn.synovo.gamedt.dialoges;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.fragments.TableRatingsFragment;
import vn.synovo.gamedt.standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static vn.synovo.gamedt.dialoges.OnScreen.await;
import static vn.synovo.gamedt.dialoges.OnScreen.find;
import static vn.synovo.gamedt.dialoges.OnScreen.text;

@RunWith(RobolectricTestRunner.class)
public class ProfileDialogTest {

    private String idIn(Class<? extends android.support.v4.app.DialogFragment> type) throws Exception {
        return await(type).getArguments().getString("id");
    }

    @Test
    public void aRankingRowOpensTheProfileWhoseButtonsAndTheRowsOpenChallengeAndGift() throws Exception {
        String user = "hoso" + System.nanoTime();
        String id = String.valueOf(AppHost.server().addPlayer(user, "123456", "Hồ Sơ", 90000, 10));
        Session.newPlayer("Xem").findViewById(R.id.activity_home_imvTableRating).performClick();
        ListView list = OnScreen.list(await(TableRatingsFragment.class));
        AppHost.settle(() -> OnScreen.indexOf(list, "id", Integer.parseInt(id)) >= 0);
        int position = OnScreen.indexOf(list, "id", Integer.parseInt(id));

        OnScreen.tap(list, position);
        ProfileDialog profile = await(ProfileDialog.class);
        assertEquals("Tên tài khoản: " + user, text(profile, R.id.fragment_dialog_profile_tvUserName));
        assertEquals("Tên người chơi: Hồ Sơ", text(profile, R.id.fragment_dialog_profile_tvFullname));
        assertEquals("Điểm: 90000", text(profile, R.id.fragment_dialog_profile_tvPoint));
        assertEquals("Xếp hạng: " + (position + 1), text(profile, R.id.fragment_dialog_profile_tvPosition));
        assertEquals("Chiến thắng: 0", text(profile, R.id.fragment_dialog_profile_tvTotalWin));
        profile.getView().findViewById(R.id.fragment_dialog_profile_btChallenge).performClick();
        assertEquals(id, idIn(InviteChallengeDialog.class));
        find(InviteChallengeDialog.class).getView().findViewById(R.id.fragment_invite_challenge_btCane).performClick();
        AppHost.settle(() -> find(ProfileDialog.class) == null);

        OnScreen.tap(list, position);
        await(ProfileDialog.class).getView().findViewById(R.id.fragment_dialog_profile_btGiftOwl).performClick();
        assertEquals(id, idIn(GiftOwlDialog.class));
        find(GiftOwlDialog.class).getView().findViewById(R.id.fragment_gift_owl_btCane).performClick();
        AppHost.settle(() -> find(ProfileDialog.class) == null && find(GiftOwlDialog.class) == null);

        View row = OnScreen.row(list, position);
        row.findViewById(R.id.row_listview_table_ratings_btChallenge).performClick();
        assertEquals(id, idIn(InviteChallengeDialog.class));
        find(InviteChallengeDialog.class).dismiss();
        row.findViewById(R.id.row_listview_table_ratings_btGiftOwl).performClick();
        assertEquals(id, idIn(GiftOwlDialog.class));
        assertNull(find(ProfileDialog.class));
    }
}
