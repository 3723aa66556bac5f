/*
 * Launches the app from its splash screen and checks that it ends on LoginActivity. The login form
 * must be visible, the login button shown, and the login label present somewhere on screen.
 */
package vn.synovo.gamedt.activity;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashLeadsToTheLoginForm() throws Exception {
        Activity shown = AppHost.launch();
        assertTrue(shown instanceof LoginActivity);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.fragment_login_form_login).getVisibility());
        assertTrue(shown.findViewById(R.id.fragment_login_btLogin).isShown());
        assertTrue(AppHost.describe().contains("Đăng nhập"));
    }
}
