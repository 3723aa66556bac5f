/*
 * Tests the form that updates the player's own info, opened from the profile's update button.
 * openUpdateInfo adds a player with the given full name, signs in, keeps the activity in home, and
 * opens the profile and then the form. field fetches an EditText by id, and alert reads the latest
 * AlertDialog's message, or "" when none is showing, which the tests use to wait for an alert to
 * close. The tests cover saving fields with a picked and cropped avatar, an email that is already
 * taken, fields locked after saving, a gallery result that arrives after leaving the app, and an
 * update that finishes while the activity saves its state.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;



import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.activity.HomeActivity;
import vn.synovo.gamedt.standin.AppHost;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vn.synovo.gamedt.dialoges.MyProfileDialogTest.openProfile;
import static vn.synovo.gamedt.dialoges.MyProfileDialogTest.pickDay;
import static vn.synovo.gamedt.dialoges.OnScreen.await;
import static vn.synovo.gamedt.dialoges.OnScreen.find;
import static vn.synovo.gamedt.dialoges.OnScreen.text;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateInfoDialogTest {

    private HomeActivity home;

    private UpdateInfoDialog openUpdateInfo(String fullname) throws Exception {
        String user = "capnhat" + System.nanoTime();
        AppHost.server().addPlayer(user, "123456", fullname, 0, 10);
        home = Session.signIn(user, "123456");
        MyProfileDialog profile = openProfile(home, 10);
        profile.getView().findViewById(R.id.fragment_my_profile_btUpdateInfo).performClick();
        return await(UpdateInfoDialog.class);
    }

    private static EditText field(UpdateInfoDialog form, int id) {
        return (EditText) form.getView().findViewById(id);
    }

    /**
     * Returns "" both when the latest dialog is not an AlertDialog and when it has been dismissed,
     * so a wait on isEmpty covers both cases.
     */
    private static String alert() {
        Dialog alert = ShadowDialog.getLatestDialog();
        return alert instanceof AlertDialog && alert.isShowing()
                ? ((TextView) alert.findViewById(android.R.id.message)).getText().toString() : "";
    }

    @Test
    public void myInfoNameAndANewCroppedAvatarAreSavedAndShownInMyProfile() throws Exception {
        UpdateInfoDialog form = openUpdateInfo("Cũ");
        assertEquals(home.getString(R.string.text_hint_last_name), field(form, R.id.fragment_update_info_edt_lastName).getHint());
        String email = "moi" + System.nanoTime() + "@example.com";
        // Fields and values are paired by index, so the email goes to the email field and "Trần"
        // to the last name.
        int[] fields = {R.id.fragment_update_info_edt_email, R.id.fragment_update_info_edt_phone_number,
                R.id.fragment_update_info_edt_cmt, R.id.fragment_update_info_edt_firstName, R.id.fragment_update_info_edt_lastName};
        String[] values = {email, "0912345678", "012345678901", "Mới", "Trần"};
        for (int i = 0; i < fields.length; i++) {
            field(form, fields[i]).setText(values[i]);
        }
        EditText birthday = field(form, R.id.fragment_update_info_edt_date_of_birth);
        // The birthday is set through the shared date-picker helper, and its resulting text is
        // compared later with the saved "bornyear".
        pickDay(birthday, 0);

        // AppHost.outside collects the intents the app sends out. It is cleared so that index 0 is
        // the avatar's picker intent.
        AppHost.outside.clear();
        form.getView().findViewById(R.id.fragment_update_info_btUpdateAvatar).performClick();
        AppHost.settle(() -> !AppHost.outside.isEmpty());
        assertEquals(Intent.ACTION_PICK, AppHost.outside.get(0).getAction());
        // Returns a 300 by 200 picture as the gallery result, which should bring up the crop
        // dialog.
        AppHost.pickPicture(home, 300, 200);
        CropImageDialog crop = await(CropImageDialog.class);
        crop.getView().findViewById(R.id.fragment_crop_image_btCrop).performClick();
        AppHost.settle(() -> find(CropImageDialog.class) == null);

        form.getView().findViewById(R.id.fragment_update_info_btUpdate).performClick();
        // First waits for the success alert, then for the form to close and the alert to be
        // dismissed.
        AppHost.settle(() -> alert().equals(home.getString(R.string.text_label_update_complate)));
        AppHost.settle(() -> find(UpdateInfoDialog.class) == null && alert().isEmpty());

        MyProfileDialog profile = openProfile(home, 10);
        // The name is shown as last name then first name: first "Mới" and last "Trần" give "Trần
        // Mới".
        assertEquals("Trần Mới", text(profile, R.id.fragment_my_profile_tvUserName));
        assertEquals(email, text(profile, R.id.fragment_my_profile_tvEmail));
        // The avatar view's tag holds the saved profile JSON. Its "mobile" and "bornyear" must
        // match what was entered, and its "avatar" must be non-empty after the crop.
        JSONObject saved = (JSONObject) profile.getView().findViewById(R.id.fragment_my_profile_imvAvata).getTag();
        assertEquals("0912345678", saved.getString("mobile"));
        assertEquals(birthday.getText().toString(), saved.getString("bornyear"));
        assertFalse(saved.getString("avatar").isEmpty());
    }

    @Test
    public void anEmailTakenByAnotherPlayerGivesTheErrorAlertAndTheFormBack() throws Exception {
        UpdateInfoDialog form = openUpdateInfo("Trùng");
        // This email is already held by another player on the server, so the update is refused
        // with the server's message.
        field(form, R.id.fragment_update_info_edt_email).setText("binh@example.com");
        form.getView().findViewById(R.id.fragment_update_info_btUpdate).performClick();
        AppHost.settle(() -> alert().equals("Email đã tồn tại"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(() -> alert().isEmpty());
        assertTrue(form.getView().findViewById(R.id.fragment_update_info_form_update).isShown());
    }

    @Test
    public void savedInfoIsLockedAndThenOnlyTheNameIsUpdated() throws Exception {
        UpdateInfoDialog form = openUpdateInfo("Khóa");
        // Saving a phone number once locks that field; the second form below shows it disabled.
        field(form, R.id.fragment_update_info_edt_phone_number).setText("0900000001");
        form.getView().findViewById(R.id.fragment_update_info_btUpdate).performClick();
        AppHost.settle(() -> find(UpdateInfoDialog.class) == null && alert().isEmpty());

        MyProfileDialog profile = openProfile(home, 10);
        profile.getView().findViewById(R.id.fragment_my_profile_btUpdateInfo).performClick();
        UpdateInfoDialog again = await(UpdateInfoDialog.class);
        assertFalse(field(again, R.id.fragment_update_info_edt_phone_number).isEnabled());
        field(again, R.id.fragment_update_info_edt_firstName).setText("Mở");
        field(again, R.id.fragment_update_info_edt_lastName).setText("Lê");
        again.getView().findViewById(R.id.fragment_update_info_btUpdate).performClick();
        AppHost.settle(() -> alert().equals("Cap nhat thanh cong !"));
        AppHost.settle(() -> find(UpdateInfoDialog.class) == null && alert().isEmpty());
        // Only the name was changed on the second save, and the profile shows it as last name then
        // first name.
        assertEquals("Lê Mở", text(openProfile(home, 10), R.id.fragment_my_profile_tvUserName));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typedTextStaysThroughAGalleryThatGivesNoPicture() throws Exception {
        home = Session.signIn("chi", "123456");
        home.findViewById(R.id.activity_home_imvProfile).performClick();
        MyProfileDialog profile = await(MyProfileDialog.class);
        // Waits for the profile's data to be shown before opening the form, so that the form is
        // built from a loaded profile.
        AppHost.settle(() -> profile.getView().findViewById(R.id.fragment_my_profile_fromData).isShown());
        profile.getView().findViewById(R.id.fragment_my_profile_btUpdateInfo).performClick();
        UpdateInfoDialog form = await(UpdateInfoDialog.class);
        field(form, R.id.fragment_update_info_edt_firstName).setText("Mai");
        AppHost.outside.clear();
        // Tapping the avatar image also opens the picker, which is captured in AppHost.outside.
        form.getView().findViewById(R.id.fragment_update_info_imvAvatar).performClick();
        AppHost.settle(() -> !AppHost.outside.isEmpty());
        // The app is left and resumed before the picker's result arrives. The result is then
        // delivered to the captured intent with a content Uri.
        AppHost.leaveAndReturn();
        shadowOf(home).receiveResult(AppHost.outside.get(0), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        AppHost.settle(null);
        // The typed first name must survive the round trip, and no crop dialog may appear for this
        // picture.
        assertEquals("Mai", field(form, R.id.fragment_update_info_edt_firstName).getText().toString());
        assertNull(find(CropImageDialog.class));
    }

    @Test
    public void anUpdateDoneJustBeforeLeavingTheAppStillClosesTheForm() throws Exception {
        UpdateInfoDialog form = openUpdateInfo("Rời");
        field(form, R.id.fragment_update_info_edt_phone_number).setText("0900000003");
        form.getView().findViewById(R.id.fragment_update_info_btUpdate).performClick();
        AppHost.settle(() -> alert().equals(home.getString(R.string.text_label_update_complate)));
        // The instance state is saved after the success alert appears. The form is still expected
        // to close once that alert finishes.
        getInstrumentation().callActivityOnSaveInstanceState(home, new Bundle());
        AppHost.settle(() -> find(UpdateInfoDialog.class) == null);
    }
}
