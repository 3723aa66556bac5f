/*
 * Tests question upload from the player's own profile: a menu, OptionUploadQuestionDialog, offers
 * the upload form and a list of the player's own questions. choose creates the player and opens
 * the profile only on its first call in a test, then opens the menu and clicks the given choice.
 * send fills in the question and answers a to d, clears earlier toasts, presses send and returns
 * the toast text. The first test sends eleven questions and checks that the list pages them as ten
 * and then one, asks for no further page, reloads rather than appends when the app returns, and
 * shows a question's details. The second test checks empty and blank questions.
 */
package vn.synovo.gamedt.dialoges;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.synovo.gamedt.dialoges.MyProfileDialogTest.openProfile;
import static vn.synovo.gamedt.dialoges.OnScreen.await;
import static vn.synovo.gamedt.dialoges.OnScreen.find;
import static vn.synovo.gamedt.dialoges.OnScreen.rows;

@RunWith(RobolectricTestRunner.class)
public class UploadQuestionDialogTest {

    private MyProfileDialog profile;

    /** From my profile's "questions" menu, one of its two choices. */
    private void choose(int choice) throws Exception {
        // profile persists in the field, so a second choose in the same test reuses the same
        // player and profile.
        if (profile == null) {
            String user = "cauhoi" + System.nanoTime();
            AppHost.server().addPlayer(user, "123456", "Câu Hỏi", 0, 10);
            profile = openProfile(Session.signIn(user, "123456"), 10);
        }
        profile.getView().findViewById(R.id.fragment_my_profile_tvUploadQuestion1).performClick();
        OptionUploadQuestionDialog menu = await(OptionUploadQuestionDialog.class);
        menu.getView().findViewById(choice).performClick();
    }

    /** Writes the question with the answers a to d and presses send; returns the toast that answers. */
    private static String send(UploadQuestionDialog form, String question) throws Exception {
        int[] fields = {R.id.fragment_dialog_upload_question_edtQuestion, R.id.fragment_dialog_upload_question_edtAnswer1,
                R.id.fragment_dialog_upload_question_edtAnswer2, R.id.fragment_dialog_upload_question_edtAnswer3,
                R.id.fragment_dialog_upload_question_edtAnswer4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.getView().findViewById(fields[i])).setText(i == 0 ? question : "abcd".substring(i - 1, i));
        }
        // Reset so that the wait below only sees the toast that answers this send.
        ShadowToast.reset();
        form.getView().findViewById(R.id.fragment_dialog_upload_question_btUpload).performClick();
        AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sentQuestionsAreListedInPagesWithTheirDetails() throws Exception {
        choose(R.id.fragment_dialog_option_upload_question_btUploadQuestion);
        UploadQuestionDialog form = await(UploadQuestionDialog.class);
        for (int i = 1; i <= 11; i++) {
            // The success toast ends with a space, and the comparison includes it.
            assertEquals("Đăng câu hỏi thành công ", send(form, "Câu " + i + "?"));
        }
        form.dismiss();
        AppHost.settle(() -> find(UploadQuestionDialog.class) == null);

        choose(R.id.fragment_dialog_option_upload_question_btMyUploadedQuestion);
        MyUploadedQuestion sent = await(MyUploadedQuestion.class);
        ListView list = (ListView) sent.getView().findViewById(R.id.fragment_dialog_my_uploaded_lv_content);
        // The first page holds ten rows, newest first, so index 0 is the last question sent, "Câu
        // 11?".
        AppHost.settle(() -> rows(list) == 10);
        assertEquals("Câu 11? A. a B. b C. c D. d", ((JSONObject) list.getItemAtPosition(0)).getString("content"));
        // Selecting the last row asks for the next page, which holds only the eleventh row.
        list.setSelection(list.getCount() - 1);
        AppHost.settle(() -> rows(list) == 11);
        // that short page was the last: no further page is asked for (the server holds any request)
        synchronized (AppHost.server()) {
            AppHost.settle(null);
            // The load-more row's progress bar stays GONE, since no request is pending.
            assertEquals(View.GONE, list.findViewById(R.id.row_load_more_listview_prb_loadmore).getVisibility());
        }
        // coming back to the app loads the list again in place of adding to it
        AppHost.leaveAndReturn();
        AppHost.settle(list::isShown);
        list.setSelection(list.getCount() - 1);
        // Waits for at least 11 rows and then lets remaining work run. Exactly 11 means the list
        // was reloaded; a list added to would hold more rows.
        AppHost.settle(() -> rows(list) >= 11);
        AppHost.settle(null);
        assertEquals(11, rows(list));
        // Row 10 is the oldest question, and tapping it shows an alert with its content, its
        // status and a date line.
        OnScreen.tap(list, 10);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = ((TextView) details.findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.startsWith("Câu 1? A. a B. b C. c D. d\nTrạng thái: Chưa duyệt\nNgày đăng: "));
    }

    @Test
    public void anEmptyQuestionIsRefusedAndABlankOneFailsOnTheServer() throws Exception {
        choose(R.id.fragment_dialog_option_upload_question_btUploadQuestion);
        UploadQuestionDialog form = await(UploadQuestionDialog.class);
        // An empty question is refused with its own toast. A question of spaces still reaches the
        // server and fails there, and the form stays open.
        assertEquals("Chưa nhập câu hỏi ", send(form, ""));
        assertEquals("Có lỗi đăng câu hỏi ", send(form, "   "));
        assertTrue(form.getView().findViewById(R.id.fragment_dialog_upload_formUpload).isShown());
    }
}
