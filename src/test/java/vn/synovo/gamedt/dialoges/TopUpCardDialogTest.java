/*
 * Tests the top-up card dialog, opened by the owl icon in the player's own profile. openTopUp
 * creates a player with the given owls, signs in, opens the profile through openProfile and clicks
 * the icon. It stores the player's id in me and the profile in profile, and later assertions use
 * them for the server's owl count and the profile's balance text. enter types a code and presses
 * the button, and awaitMessage waits for the notification text. The tests cover a successful code,
 * empty input, wrong and reused codes, and a reply that cannot be read.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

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
import static vn.synovo.gamedt.dialoges.MyProfileDialogTest.openProfile;
import static vn.synovo.gamedt.dialoges.OnScreen.await;
import static vn.synovo.gamedt.dialoges.OnScreen.find;
import static vn.synovo.gamedt.dialoges.OnScreen.text;

@RunWith(RobolectricTestRunner.class)
public class TopUpCardDialogTest {

    /**
     * All tests read owl counts from this server, the same one AppHost gives to the app.
     */
    private final GameServer server = AppHost.server();
    private int me;
    private MyProfileDialog profile;

    private TopUpCardDialog openTopUp(int owls) throws Exception {
        String user = "napthe" + System.nanoTime();
        me = server.addPlayer(user, "123456", "Nạp Thẻ", 0, owls);
        profile = openProfile(Session.signIn(user, "123456"), owls);
        profile.getView().findViewById(R.id.fragment_my_profile_vIconOwl).performClick();
        return await(TopUpCardDialog.class);
    }

    /** Types the code key by key and presses the top-up button. */
    private static EditText enter(TopUpCardDialog topUp, String digits) {
        EditText code = (EditText) topUp.getView().findViewById(R.id.fragment_dialog_top_up_edtCode);
        // Cleared first so that a retry in the same dialog does not append to the previous code.
        code.setText("");
        // Each digit is appended separately so the field's formatting reacts to every key. Twelve
        // digits come out as "1111-2222-3333-", with a dash after each group of four.
        for (char digit : digits.toCharArray()) {
            code.append(String.valueOf(digit));
        }
        topUp.getView().findViewById(R.id.fragment_dialog_top_up_btTopUpCard).performClick();
        return code;
    }

    private static void awaitMessage(TopUpCardDialog topUp, String message) throws Exception {
        AppHost.settle(() -> text(topUp, R.id.fragment_dialog_top_up_tvNotification).equals(message));
    }

    @Test
    public void aValidUnusedCardCodeAddsItsOwls() throws Exception {
        TopUpCardDialog topUp = openTopUp(10);
        EditText code = enter(topUp, "111122223333");
        assertEquals("1111-2222-3333-", code.getText().toString());
        awaitMessage(topUp, "Nạp thành công 50 cú");
        // the player leaves the app before the message closes the dialog
        Activity home = profile.getActivity();
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // The activity is paused and stopped after the success message but before the dialog
        // closes. The dialog must still close, and the profile must show 60, which is 10 owls plus
        // the card's 50.
        device.callActivityOnPause(home);
        device.callActivityOnStop(home);
        AppHost.settle(() -> find(TopUpCardDialog.class) == null
                && text(profile, R.id.fragment_my_profile_tvMoneyCurrent).equals("60"));
        assertEquals(60, server.owls(me));
    }

    @Test
    public void aWrongOrUsedCodeShowsTheServersTextAndGivesTheInputBack() throws Exception {
        TopUpCardDialog topUp = openTopUp(10);
        // An empty code is rejected with a toast; no notification text is awaited.
        enter(topUp, "");
        assertEquals(topUp.getString(R.string.text_no_input_point), ShadowToast.getTextOfLatestToast());

        EditText code = enter(topUp, "123412341234");
        awaitMessage(topUp, "Mã thẻ không đúng");
        // After a wrong code the input is visible again so the player can retry.
        assertEquals(View.VISIBLE, code.getVisibility());

        enter(topUp, "444455556666");
        awaitMessage(topUp, "Nạp thành công 100 cú");
        // A successful top-up closes the dialog, so it is reopened from the profile icon to try
        // the same code again.
        AppHost.settle(() -> find(TopUpCardDialog.class) == null);
        profile.getView().findViewById(R.id.fragment_my_profile_vIconOwl).performClick();
        TopUpCardDialog again = await(TopUpCardDialog.class);
        code = enter(again, "444455556666");
        awaitMessage(again, "Mã thẻ đã được sử dụng");
        assertTrue(code.isShown());
        // 110 is 10 owls plus 100 from the first use, so the second use of the code added nothing.
        assertEquals(110, server.owls(me));
    }

    @Test
    public void aReplyThatCannotBeReadGivesTheInputBackWithAMessage() throws Exception {
        TopUpCardDialog topUp = openTopUp(10);
        EditText code = enter(topUp, "123412341234");
        // what the request layer hands on when the server cannot be reached
        topUp.onLoadDataComplete("TopUoCard", null, null, null);
        assertTrue(code.isShown());
        assertEquals(topUp.getString(R.string.text_no_have_connect_internet),
                text(topUp, R.id.fragment_dialog_top_up_tvNotification));
    }
}
