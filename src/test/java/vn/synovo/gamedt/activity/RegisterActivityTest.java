/*
 * Robolectric tests that drive the registration screen the way a user would, from the login
 * screen's register button through to Home or back to the form. Each test opens the screen with
 * openRegister, sets its five text fields with fill, and sends the form with submit, which always
 * has to pass the terms dialog. AppHost.settle is polled after each tap until the screen reaches
 * the awaited state. The backing GameServer is then read back over HTTP to check what registration
 * stored.
 */
package vn.synovo.gamedt.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

import vn.synovo.gamedt.MyApp;
import vn.synovo.gamedt.R;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Starts the app on the login screen, taps its register button, and returns the
     * RegisterActivity once AppHost reports it as the current activity.
     */
    private static RegisterActivity openRegister() throws Exception {
        Activity login = AppHost.launch();
        login.findViewById(R.id.fragment_login_btRegister).performClick();
        return (RegisterActivity) AppHost.settle(() -> AppHost.current() instanceof RegisterActivity);
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * Each call overwrites all five fields, so every submit in a test sends a complete form and
     * earlier values never carry over.
     */
    private static void fill(Activity register, String email, String pass, String repeat, String first, String last) {
        field(register, R.id.fragment_register_edt_email).setText(email);
        field(register, R.id.fragment_register_edt_password).setText(pass);
        field(register, R.id.fragment_register_edt_password_confirm).setText(repeat);
        field(register, R.id.fragment_register_edt_firstname).setText(first);
        field(register, R.id.fragment_register_edt_lastname).setText(last);
    }

    /** Taps "Đăng ký", then answers the terms: accepted or not. */
    private static void submit(RegisterActivity register, boolean accept) throws Exception {
        register.findViewById(R.id.fragment_register_btRegister).performClick();
        FragmentManager fragments = register.getSupportFragmentManager();
        // The terms dialog is a DialogFragment found by its "PurviewDialog" tag, so this waits
        // until the fragment exists before reading its dialog.
        AppHost.settle(() -> fragments.findFragmentByTag("PurviewDialog") != null);
        AlertDialog terms = (AlertDialog) ((DialogFragment) fragments.findFragmentByTag("PurviewDialog")).getDialog();
        assertTrue(terms.isShowing());
        terms.getButton(accept ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waiting for the fragment to be removed keeps the next step from seeing the dialog that
        // was just answered.
        AppHost.settle(() -> fragments.findFragmentByTag("PurviewDialog") == null);
    }

    /**
     * Returns null when the field shows no error, so a test can tell an empty error from any
     * message.
     */
    private static String error(Activity register, int id) {
        CharSequence error = field(register, id).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void registerWithAvatarLogsInAndUploadsIt() throws Exception {
        RegisterActivity register = openRegister();

        // the avatar: the gallery's picture, cropped
        register.findViewById(R.id.fragment_register_imvAvatar).performClick();
        // Tapping the avatar starts an outside activity, which AppHost records in outside; the
        // first recorded intent must be a gallery pick.
        AppHost.settle(() -> !AppHost.outside.isEmpty());
        assertEquals(Intent.ACTION_PICK, AppHost.outside.get(0).getAction());
        AppHost.pickPicture(register, 240, 160);
        FragmentManager fragments = register.getSupportFragmentManager();
        // Waits for the crop dialog to be shown and for its image view to be laid out with a
        // nonzero width before the crop button is tapped.
        AppHost.settle(() -> fragments.findFragmentByTag("CropImage") != null
                && ((DialogFragment) fragments.findFragmentByTag("CropImage")).getDialog().isShowing()
                && ((DialogFragment) fragments.findFragmentByTag("CropImage")).getDialog()
                .findViewById(R.id.fragment_crop_image_imvMain).getWidth() > 0);
        ((DialogFragment) fragments.findFragmentByTag("CropImage")).getDialog()
                .findViewById(R.id.fragment_crop_image_btCrop).performClick();
        AppHost.settle(() -> fragments.findFragmentByTag("CropImage") == null);
        Bitmap avatar = ((BitmapDrawable) ((ImageView) register.findViewById(R.id.fragment_register_imvAvatar))
                .getDrawable()).getBitmap();
        // The picked picture is 240 by 160, so a cropped avatar can be no larger than that and
        // must not be empty.
        assertTrue(avatar.getWidth() > 0 && avatar.getWidth() <= 240 && avatar.getHeight() <= 160);

        // the birthday picker
        EditText birthday = field(register, R.id.fragment_register_edt_date_of_birth);
        long now = SystemClock.uptimeMillis();
        birthday.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March; the field shows day-month-year with a
        // one-based month, giving "5-3-1990".
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(() -> !picker.isShowing());
        assertEquals("5-3-1990", birthday.getText().toString());

        // The nanoTime part keeps the email unique among accounts the server already has from
        // other tests.
        String user = "moi" + System.nanoTime() + "@mail.vn";
        fill(register, user, "matkhau", "matkhau", "Mai", "Hoàng");
        submit(register, true);
        HomeActivity home = (HomeActivity) AppHost.settle(() -> AppHost.current() instanceof HomeActivity
                && !MyApp.isShowViewLoading());
        // A successful registration also signs the user in, which stores the email in the
        // "DataUser" preferences.
        assertEquals(user, RuntimeEnvironment.getApplication().getSharedPreferences("DataUser", 0)
                .getString("Email", null));

        // the stand-in keeps the uploaded avatar and serves it at the profile's URL
        String token = DataManager.getIntanse().getToken();
        // The lambda cannot assign a local variable, so a one-element array carries the last
        // avatar URL read out of the polling loop.
        String[] url = new String[1];
        // Polls the profile until its avatar field is non-empty, because the avatar can reach the
        // server after Home is already showing.
        AppHost.settle(() -> !(url[0] = get(AppHost.server().baseUrl() + "/api/member/getProfile.aspx?token="
                + token).getJSONObject("data").getString("avatar")).isEmpty());
        Bitmap served;
        try (InputStream in = new URL(url[0]).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        // Only the sizes are compared, so the test checks that the served file decodes to a
        // picture with the cropped avatar's dimensions without comparing pixels.
        assertEquals(avatar.getWidth(), served.getWidth());
        assertEquals(avatar.getHeight(), served.getHeight());
    }

    @Test
    public void aPictureWithNoFilePathIsReadThroughItsUri() throws Exception {
        RegisterActivity register = openRegister();
        register.findViewById(R.id.fragment_register_imvAvatar).performClick();
        AppHost.settle(() -> !AppHost.outside.isEmpty());
        // a picture app that answers no cursor for the picked picture, only its bytes
        Uri picture = Uri.parse("content://photos.example/picture/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        // The content resolver serves only the PNG bytes for this Uri, so the screen has to read
        // the picture through the Uri.
        shadowOf(register.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picked Uri as the result of the pick intent recorded earlier, as the
        // gallery would.
        shadowOf(register).receiveResult(AppHost.outside.get(0), Activity.RESULT_OK, new Intent().setData(picture));
        FragmentManager fragments = register.getSupportFragmentManager();
        // The test passes once the crop dialog opens for the picture read from the Uri.
        AppHost.settle(() -> fragments.findFragmentByTag("CropImage") != null);
    }

    private static JSONObject get(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // With the delimiter "\\A", the input start, the whole response comes back as a single
            // token, which is parsed as one JSON object.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    @Test
    public void fieldChecksShowOneMessageAtATime() throws Exception {
        RegisterActivity register = openRegister();
        // Each step below breaks exactly one rule and checks the error on that one field only;
        // here "abc" fails the email length check.
        fill(register, "abc", "matkhau", "matkhau", "Mai", "Hoàng");
        submit(register, true);
        assertEquals(register.getString(R.string.text_error_length_email), error(register, R.id.fragment_register_edt_email));

        // "12345" has 5 characters and is refused while the 7-character "matkhau" is accepted, so
        // the password length limit lies between them.
        fill(register, "hoangmai", "12345", "matkhau", "Mai", "Hoàng");
        submit(register, true);
        assertEquals(register.getString(R.string.text_error_length_pass), error(register, R.id.fragment_register_edt_password));

        // The confirmation field gets the same length check as the password.
        fill(register, "hoangmai", "matkhau", "12345", "Mai", "Hoàng");
        submit(register, true);
        assertEquals(register.getString(R.string.text_error_length_pass),
                error(register, R.id.fragment_register_edt_password_confirm));

        fill(register, "hoangmai", "matkhau", "matkhau", "", "Hoàng");
        submit(register, true);
        assertEquals(register.getString(R.string.text_no_have_first_name), error(register, R.id.fragment_register_edt_firstname));

        fill(register, "hoangmai", "matkhau", "matkhau", "Mai", "");
        submit(register, true);
        assertEquals(register.getString(R.string.text_no_have_last_name), error(register, R.id.fragment_register_edt_lastname));

        // Both passwords pass the length check here, so only the mismatch error is left to appear
        // on the confirmation field.
        fill(register, "hoangmai", "matkhau", "matkhau1", "Mai", "Hoàng");
        submit(register, true);
        assertEquals(register.getString(R.string.text_password_input_different),
                error(register, R.id.fragment_register_edt_password_confirm));
        // No step got past validation, so the form is still showing.
        assertEquals(View.VISIBLE, register.findViewById(R.id.fragment_register_form_register).getVisibility());
    }

    @Test
    public void declinedTermsSendNothingAndATakenNameIsRefused() throws Exception {
        RegisterActivity register = openRegister();
        String taken = "taken" + System.nanoTime();
        // Registers the name on the server first, so the app's registration with the same name is
        // refused.
        AppHost.server().addPlayer(taken, "123456", "Người Có Tên", 0, 0);
        fill(register, taken, "matkhau", "matkhau", "Bình", "Trần");
        submit(register, false);
        assertEquals(View.VISIBLE, register.findViewById(R.id.fragment_register_form_register).getVisibility());
        // Declining the terms sends nothing, so no toast has appeared yet.
        assertNull(ShadowToast.getTextOfLatestToast());

        submit(register, true);
        // Waits for the server's refusal, shown as a toast with this exact text.
        AppHost.settle(() -> "Tên đăng nhập đã tồn tại".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, register.findViewById(R.id.fragment_register_form_register).getVisibility());
        // After the refusal the loading view is hidden again and the app stays on the registration
        // screen.
        assertEquals(View.GONE, register.findViewById(R.id.view_loading_data_form_loading).getVisibility());
        assertTrue(AppHost.current() == register);
    }
}
