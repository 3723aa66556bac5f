/*
 * Robolectric tests of signing in against the AppHost server: password login, form validation, the
 * Remember checkbox, relogin, the Fb button and back. They read the same preferences files the app
 * writes (ProfileUser, DataUser) and the DataManager singleton after each step. The home() helper
 * waits until Home is current and the loading view has gone. A test that changes a server setting
 * restores it in finally.
 */
package vn.synovo.gamedt.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import vn.synovo.gamedt.MyApp;
import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.services.UpdateTokenService;
import vn.synovo.gamedt.standin.AppHost;
import vn.synovo.gamedt.standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * Opens the application's preferences file by name in private mode (0), the same file the app
     * writes, so the test sees its saved values.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Waits until Home is current and loading is over, so its views and intent are filled.
     */
    private static HomeActivity home() throws Exception {
        return (HomeActivity) AppHost.settle(() -> AppHost.current() instanceof HomeActivity
                && !MyApp.isShowViewLoading());
    }

    @Test
    public void passwordLoginByEmailAndKeyboardActionOpensHomeWithTheOpenContest() throws Exception {
        GameServer server = AppHost.server();
        Activity login = AppHost.launch();
        field(login, R.id.fragment_login_edtUserName).setText("an@example.com");
        EditText pass = field(login, R.id.fragment_login_edtPass);
        pass.setText("123456");
        // The keyboard's Done action on the password field starts the login just as the button
        // does.
        pass.onEditorAction(EditorInfo.IME_ACTION_DONE);
        HomeActivity home = home();

        // Home's intent carries the open contest: id, title and Type, plus status and both dates.
        Intent shown = home.getIntent();
        assertEquals("1", shown.getStringExtra("id"));
        assertEquals("Vòng 1 - Tuần này", shown.getStringExtra("title"));
        assertEquals("1", shown.getStringExtra("Type"));
        assertNotNull(shown.getStringExtra("status"));
        assertNotNull(shown.getStringExtra("datestart"));
        assertNotNull(shown.getStringExtra("dateend"));
        // The login token is held both in DataManager and in the ProfileUser preferences, together
        // with the player's server id.
        String token = DataManager.getIntanse().getToken();
        assertTrue(token.length() > 0);
        assertEquals(token, prefs("ProfileUser").getString("TokenUser", null));
        assertEquals(server.idOf("an"), prefs("ProfileUser").getInt("id", -1));
        assertNotNull(AppHost.service(UpdateTokenService.class));
        int id = server.idOf("an");
        // The token service registers the device with the server. Settle waits until the server
        // holds a non-empty reg for this player, with notifications on ("1").
        AppHost.settle(() -> server.device(id).containsKey("reg"));
        Map<String, String> device = server.device(id);
        assertTrue(device.get("reg").length() > 0);
        assertEquals("1", device.get("notifi"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordKeepTheForm() throws Exception {
        Activity login = AppHost.launch();
        EditText user = field(login, R.id.fragment_login_edtUserName);
        EditText pass = field(login, R.id.fragment_login_edtPass);
        View button = login.findViewById(R.id.fragment_login_btLogin);
        // With both fields empty only the password error shows. The email error comes on the next
        // try, once a password is filled.
        button.performClick();
        assertEquals(login.getString(R.string.text_no_have_password), String.valueOf(pass.getError()));
        assertNull(user.getError());
        pass.setText("123456");
        button.performClick();
        assertEquals(login.getString(R.string.text_no_have_email), String.valueOf(user.getError()));

        user.setText("binh");
        pass.setText("654321");
        button.performClick();
        // A wrong password brings the text_error_user_pass toast. Then the loading view hides, and
        // the same activity shows the form again.
        AppHost.settle(() -> login.getString(R.string.text_error_user_pass).equals(ShadowToast.getTextOfLatestToast()));
        AppHost.settle(() -> !MyApp.isShowViewLoading());
        assertSame(login, AppHost.current());
        assertEquals(View.VISIBLE, login.findViewById(R.id.fragment_login_form_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.view_loading_data_form_loading).getVisibility());
    }

    @Test
    public void rememberedLoginStartsByItselfAndReloginForgetsIt() throws Exception {
        Activity login = AppHost.launch();
        EditText user = field(login, R.id.fragment_login_edtUserName);
        EditText pass = field(login, R.id.fragment_login_edtPass);
        CheckBox remember = (CheckBox) login.findViewById(R.id.fragment_login_cbRemember);
        user.setText("chi");
        pass.setText("123456");
        // Ticking Remember saves the password in DataUser at once, before any login.
        remember.setChecked(true);
        assertEquals("123456", prefs("DataUser").getString("Password", null));
        // the saved password fills in again when the password field takes the focus
        pass.setText("");
        // Focus on the emptied field fills the saved password back in, so the click below logs in
        // with it.
        pass.requestFocus();
        assertEquals("123456", pass.getText().toString());
        login.findViewById(R.id.fragment_login_btLogin).performClick();
        home();

        // With the credentials remembered, the next launch reaches Home with no input.
        AppHost.launch();
        home();

        Application app = RuntimeEnvironment.getApplication();
        // intent_relogin shows the form and removes the saved password. FLAG_ACTIVITY_NEW_TASK is
        // needed to start an activity from the Application context.
        app.startActivity(new Intent(app, LoginActivity.class).putExtra("intent_type", "intent_relogin")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity relogin = AppHost.settle(() -> AppHost.current() instanceof LoginActivity);
        assertEquals(View.VISIBLE, relogin.findViewById(R.id.fragment_login_form_login).getVisibility());
        assertNull(prefs("DataUser").getString("Password", null));
    }

    @Test
    public void untickingRememberForgetsTheCredentials() throws Exception {
        Activity login = AppHost.launch();
        field(login, R.id.fragment_login_edtUserName).setText("chi");
        field(login, R.id.fragment_login_edtPass).setText("123456");
        CheckBox remember = (CheckBox) login.findViewById(R.id.fragment_login_cbRemember);
        remember.setChecked(true);
        // Unticking removes the saved Email, so the next launch stops at the form.
        remember.setChecked(false);
        assertNull(prefs("DataUser").getString("Email", null));
        Activity again = AppHost.launch();
        assertTrue(again instanceof LoginActivity);
        assertEquals(View.VISIBLE, again.findViewById(R.id.fragment_login_form_login).getVisibility());
    }

    @Test
    public void aLoginWithRememberLeftUntickedIsNotSignedInAgainAtTheNextStart() throws Exception {
        // Remember is never ticked here, so the next launch stops at the form with an empty
        // password field.
        Session.signIn("chi", "123456");
        AppHost.launch();
        Activity again = AppHost.settle(null);
        assertTrue(again instanceof LoginActivity);
        assertEquals(View.VISIBLE, again.findViewById(R.id.fragment_login_form_login).getVisibility());
        assertEquals("", field(again, R.id.fragment_login_edtPass).getText().toString());
    }

    @Test
    public void aRefusedHomeDataStillOpensHome() throws Exception {
        // tokens that end at once: the home data asked for after the sign-in is refused
        AppHost.server().setExpire(0);
        try {
            // Passes when signIn still reaches Home with loading over, even though the home data
            // request is refused. Finally puts the expiry back to 3600 for later tests.
            Session.signIn("an", "123456");
        } finally {
            AppHost.server().setExpire(3600);
        }
    }

    @Test
    public void facebookSignInRegistersLogsInAndComesBackByItself() throws Exception {
        Activity login = AppHost.launch();
        // The Fb button needs no typed input. It ends on Home with a session token set in
        // DataManager.
        login.findViewById(R.id.fragment_login_btLoginWithFb).performClick();
        home();
        // registered with the Facebook profile's names, signed in with its token
        String url = AppHost.server().baseUrl() + "/api/member/getProfile.aspx?token=" + DataManager.getIntanse().getToken();
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the Scanner read the whole response as one token.
            JSONObject profile = new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data");
            assertEquals("Local", profile.getString("firstname"));
            assertEquals("Player", profile.getString("Lastname"));
        }
        // No password is saved for this sign-in, yet the following launch still reaches Home by
        // itself.
        assertNull(prefs("DataUser").getString("Password", null));

        AppHost.launch();
        home();
    }

    @Test
    public void backClosesLogin() throws Exception {
        Activity login = AppHost.launch();
        // Back on Login finishes it and leaves no current activity.
        login.onBackPressed();
        AppHost.settle(() -> AppHost.current() == null);
        assertTrue(login.isFinishing());
    }
}
