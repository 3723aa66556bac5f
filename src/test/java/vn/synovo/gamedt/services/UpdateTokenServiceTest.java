package vn.synovo.gamedt.services;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import vn.synovo.gamedt.MyApp;
import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.activity.HomeActivity;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTokenServiceTest {

    @After
    public void longTokensAgain() {
        // The server is shared across tests, so the one-hour lifetime is set back after each test.
        AppHost.server().setExpire(3600);
    }

    private static String token() {
        return DataManager.getIntanse().getToken();
    }

    /** Waits for the next token and returns when it came (uptime, ms). */
    private static long renewed(String old) throws Exception {
        AppHost.settle(() -> !old.equals(token()));
        // A renewed token must also be saved to "ProfileUser", where a new process would read it.
        assertEquals(token(), RuntimeEnvironment.getApplication().getSharedPreferences("ProfileUser", 0)
                .getString("TokenUser", null));
        return SystemClock.uptimeMillis();
    }

    @Test
    public void passwordSignInLogsInAgainBeforeTheTokenExpires() throws Exception {
        AppHost.server().setExpire(30);
        Session.signIn("an", "123456");
        long signedIn = SystemClock.uptimeMillis();
        String first = token();
        // first renewal (30 - 20) s after the sign-in, then every (30 - 10) s; the clock also goes on
        // while a request is on its way, hence the margins
        long second = renewed(first);
        // With a 30 s lifetime the first renewal is due 10 s after sign-in, so it must come within
        // 15 s.
        assertTrue(second - signedIn < 15000);
        long third = renewed(token());
        // The next one is due 20 s later, so the gap must fall between 15 s and 25 s.
        assertTrue(third - second > 15000 && third - second < 25000);
    }

    @Test
    public void facebookSignInLogsInAgainWithItsToken() throws Exception {
        AppHost.server().setExpire(30);
        Activity login = AppHost.launch();
        // Signs in through the Facebook button instead of a password; the renewal that follows
        // must still bring a new token.
        login.findViewById(R.id.fragment_login_btLoginWithFb).performClick();
        AppHost.settle(() -> AppHost.current() instanceof HomeActivity && !MyApp.isShowViewLoading());
        renewed(token());
    }

    @Test
    public void aRestartWithNoIntentStillLogsInAgain() throws Exception {
        Session.signIn("an", "123456");
        String first = token();
        // a sticky service started again after its process was killed gets a null intent
        Robolectric.buildService(UpdateTokenService.class).create().get().onStartCommand(null, 0, 1);
        // Moves the clock on 480 s, so any renewal that this restart scheduled is due before
        // renewed starts to wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(480));
        renewed(first);
    }
}
