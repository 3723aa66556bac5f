/*
 * Robolectric tests of gifting owls to another player, reached either from that player's profile
 * or from the gift button on their search row in Home's player list. Each test creates a friend
 * with 10 owls and a signed-in player with 100. The test types an amount, taps gift, then checks
 * the dialog's notification text and the balances the server reports.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.standin.AppHost;
import vn.synovo.gamedt.standin.GameServer;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.synovo.gamedt.dialoges.OnScreen.await;
import static vn.synovo.gamedt.dialoges.OnScreen.find;
import static vn.synovo.gamedt.dialoges.OnScreen.text;

@RunWith(RobolectricTestRunner.class)
public class GiftOwlDialogTest {

    private final GameServer server = AppHost.server();
    /**
     * The random suffix makes the name match one player only, which OnScreen.search needs because
     * it waits for exactly one row.
     */
    private final String friend = "Bạn Cú " + System.nanoTime() % 1000000;
    private int myId, friendId;

    private Activity signInWithAFriend() throws Exception {
        friendId = server.addPlayer("bancu" + System.nanoTime(), "123456", friend, 0, 10);
        String me = "tang" + System.nanoTime();
        myId = server.addPlayer(me, "123456", "Tặng", 0, 100);
        return Session.signIn(me, "123456");
    }

    private void gift(GiftOwlDialog dialog, String amount) {
        ((EditText) dialog.getView().findViewById(R.id.fragment_gift_owl_edtPoint)).setText(amount);
        dialog.getView().findViewById(R.id.fragment_gift_owl_btGift).performClick();
    }

    @Test
    public void owlsGiftedFromAProfileMoveToThatPlayer() throws Exception {
        OnScreen.tap(OnScreen.search(signInWithAFriend(), friend), 0);
        await(ProfileDialog.class).getView().findViewById(R.id.fragment_dialog_profile_btGiftOwl).performClick();
        GiftOwlDialog dialog = await(GiftOwlDialog.class);
        gift(dialog, "30");
        AppHost.settle(() -> text(dialog, R.id.fragment_gift_owl_tvNotification).equals("Tặng 30 cú cho " + friend + " thành công"));
        AppHost.settle(() -> find(GiftOwlDialog.class) == null && find(ProfileDialog.class) == null);
        // 100 - 30 = 70 for the giver and 10 + 30 = 40 for the friend.
        assertEquals(70, server.owls(myId));
        assertEquals(40, server.owls(friendId));
    }

    @Test
    public void anEmptyAmountOrTooFewOwlsGiveNothing() throws Exception {
        Activity home = signInWithAFriend();
        OnScreen.row(OnScreen.search(home, friend), 0).findViewById(R.id.row_listview_list_of_player_btGiftOwl).performClick();
        GiftOwlDialog dialog = await(GiftOwlDialog.class);
        gift(dialog, "");
        // An empty amount is caught before any request and only raises a toast.
        assertEquals(home.getString(R.string.text_no_input_point), ShadowToast.getTextOfLatestToast());
        gift(dialog, "500");
        // 500 is more than the 100 owls held, so the server refuses with this text.
        AppHost.settle(() -> text(dialog, R.id.fragment_gift_owl_tvNotification).equals("Số cú không đủ"));
        // After the refusal the input stays on screen so another amount can be typed.
        assertTrue(dialog.getView().findViewById(R.id.fragment_gift_owl_edtPoint).isShown());
        assertEquals(100, server.owls(myId));
        assertEquals(10, server.owls(friendId));
    }

    @Test
    public void aGiftSentFromAProfileJustBeforeLeavingTheAppStillClosesBothDialogs() throws Exception {
        Activity home = signInWithAFriend();
        OnScreen.tap(OnScreen.search(home, friend), 0);
        await(ProfileDialog.class).getView().findViewById(R.id.fragment_dialog_profile_btGiftOwl).performClick();
        GiftOwlDialog dialog = await(GiftOwlDialog.class);
        gift(dialog, "30");
        AppHost.settle(() -> text(dialog, R.id.fragment_gift_owl_tvNotification).startsWith("Tặng 30 cú"));
        // Saving the activity's state right after the gift succeeds means later fragment
        // transactions happen after onSaveInstanceState; the dialogs must still close.
        getInstrumentation().callActivityOnSaveInstanceState(home, new Bundle());
        AppHost.settle(() -> find(GiftOwlDialog.class) == null && find(ProfileDialog.class) == null);
        assertEquals(40, server.owls(friendId));
    }
}
