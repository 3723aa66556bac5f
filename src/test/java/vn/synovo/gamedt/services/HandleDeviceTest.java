package vn.synovo.gamedt.services;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import vn.synovo.gamedt.MyApp;
import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.activity.PlayGameActivity;
import vn.synovo.gamedt.standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HandleDeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private int signedIn() throws Exception {
        Session.newPlayer("Dung");
        int me = app.getSharedPreferences("ProfileUser", 0).getInt("id", -1);
        // The record reaches the server some time after sign-in, so settle waits until the server
        // holds one.
        AppHost.settle(() -> !AppHost.server().device(me).isEmpty());
        return me;
    }

    @Test
    public void loginRegistersThePushIdAndTheDeviceWithTheServer() throws Exception {
        int me = signedIn();
        Map<String, String> device = AppHost.server().device(me);
        // The stored "reg" must be non-empty and equal to the one the server received.
        String reg = app.getSharedPreferences("DataUser", 0).getString("reg", "");
        assertFalse(reg.isEmpty());
        assertEquals(reg, device.get("reg"));
        assertEquals("1", device.get("notifi"));
        assertEquals("Android: " + android.os.Build.VERSION.SDK_INT, device.get("useragent"));
        // The device id that AppHost.launch gives the telephony shadow.
        assertEquals("358240051111110", device.get("id"));
    }

    @Test
    public void thePlayScreenSettingsSwitchNotificationsOffAndOnAtTheServer() throws Exception {
        int me = signedIn();
        AppHost.current().findViewById(R.id.activity_home_imvPlay).performClick();
        // The settings button lives on PlayGameActivity, so the play screen must open and finish
        // loading first.
        AppHost.settle(() -> AppHost.current() instanceof PlayGameActivity && !MyApp.isShowViewLoading());
        AppHost.current().findViewById(R.id.fragment_play_game_bt_setting).performClick();
        AppHost.settle(() -> settingButton() != null);

        // The first click turns notifications off: the server record goes to "0". The default of
        // true in getBoolean makes the check fail if the preference was never written.
        settingButton().performClick();
        AppHost.settle(() -> "0".equals(AppHost.server().device(me).get("notifi")));
        assertFalse(app.getSharedPreferences("setting_game", 0).getBoolean("Notification", true));

        settingButton().performClick();
        AppHost.settle(() -> "1".equals(AppHost.server().device(me).get("notifi")));
        // The second click turns them back on; here the default is false, for the same reason.
        assertTrue(app.getSharedPreferences("setting_game", 0).getBoolean("Notification", false));
    }

    /**
     * The settings panel is searched for in every shown window, not only the activity's; the first
     * button found is returned, or null while none is shown.
     */
    private static View settingButton() {
        for (View window : AppHost.windows()) {
            View button = window.findViewById(R.id.fragment_setting_btNotifilecation);
            if (button != null) return button;
        }
        return null;
    }
}
