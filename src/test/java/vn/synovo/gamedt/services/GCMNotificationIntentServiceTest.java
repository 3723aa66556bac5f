package vn.synovo.gamedt.services;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import vn.synovo.gamedt.MyApp;
import vn.synovo.gamedt.R;
import vn.synovo.gamedt.Session;
import vn.synovo.gamedt.activity.HomeActivity;
import vn.synovo.gamedt.activity.SplashActivity;
import vn.synovo.gamedt.standin.AppHost;
import vn.synovo.gamedt.standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMNotificationIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final GameServer server = AppHost.server();
    private HomeActivity home;
    private int me;

    /**
     * Sets both fields that the other helpers read; me is -1 if the sign-in stored no "id" under
     * "ProfileUser".
     */
    private void signIn() throws Exception {
        home = Session.newPlayer("Dung");
        me = app.getSharedPreferences("ProfileUser", 0).getInt("id", -1);
    }

    /** The push message as the app receives it: the RECEIVE broadcast with {title, type, desc, id}. */
    public static void push(int type, String title, String desc, int id) throws Exception {
        // type goes into the JSON as a number and id as its decimal string, so id 42 is sent as
        // "42"; desc is sent even when empty.
        Application app = RuntimeEnvironment.getApplication();
        String message = new JSONObject().put("title", title).put("type", type).put("desc", desc)
                .put("id", String.valueOf(id)).toString();
        // setPackage and the package category restrict delivery to this app's receivers, and no
        // receiver permission is required.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("message", message), null);
    }

    /**
     * Holds every notification still posted in this test, so earlier pushes stay in the list.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The status-bar notification showing that text, or null. */
    private Notification notification(String text) {
        // Compares through String.valueOf, so a notification with no text is matched only by the
        // text "null"; the first match wins.
        for (Notification shown : notifications()) {
            if (text.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)))) return shown;
        }
        return null;
    }

    /**
     * Answers 0 when the counter was never written.
     */
    private int count(String name) {
        return app.getSharedPreferences("sate_current", 0).getInt(name, 0);
    }

    /** The count last sent to the launcher's badge, or -1. */
    private int launcherBadge() {
        // Walks all broadcasts in sent order and keeps the last badge update, so after updates of
        // 1 and then 2 it answers 2.
        int badge = -1;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                badge = intent.getIntExtra("badge_count", -1);
            }
        }
        return badge;
    }

    private String toastText() {
        // A toast with a custom view is read from its message TextView, and a plain text toast is
        // read through the shadow.
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(R.id.view_notification_short_tvMsg)).getText().toString();
    }

    /**
     * Needs home, so it can be called only after one of the sign-in helpers.
     */
    private boolean visible(int badge) {
        return home.findViewById(badge).getVisibility() == View.VISIBLE;
    }

    /**
     * Looks on whichever activity is on top now, and answers null while no fragment has that tag;
     * the cast assumes a FragmentActivity is on top.
     */
    private static Fragment dialog(String tag) {
        return ((FragmentActivity) AppHost.current()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void aChallengeReachesHomeTheStatusBarAndTheLauncherBadge() throws Exception {
        signIn();
        int an = server.idOf("an");
        // The server holds a challenge from an to me, and the id it returns is the one that goes
        // into the type 2 push.
        int challenge = server.sendChallenge(an, me, "1", 5);
        push(2, "An thách đấu bạn", "", challenge);
        // Waits for the status-bar entry; the counters, badge and toast are checked only after it
        // appears.
        AppHost.settle(() -> notification("An thách đấu bạn") != null);

        assertEquals(1, count("notification_challenge"));
        // count_notification is the total over all kinds, so a single challenge makes it 1, which
        // matches the launcher badge.
        assertEquals(1, count("count_notification"));
        assertEquals(1, launcherBadge());
        assertTrue(visible(R.id.activity_home_imvNotificationChallenge));
        assertEquals("An thách đấu bạn", toastText());
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        // The tap goes through SplashActivity and carries the challenger's player id (an) as
        // inviteid, not the challenge id.
        Intent tap = shadowOf(notification("An thách đấu bạn").contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("intent_notification_challenge", tap.getStringExtra("intent_notification"));
        assertEquals(an, tap.getIntExtra("inviteid", -1));
    }

    /**
     * Two challenge notifications are shown at once; the second one's tap must carry binh's id,
     * not the extras of the first.
     */
    @Test
    public void aSecondChallengeNotificationOpensItsOwnInvite() throws Exception {
        signIn();
        int binh = server.idOf("binh");
        push(2, "An thách đấu bạn", "", server.sendChallenge(server.idOf("an"), me, "1", 5));
        AppHost.settle(() -> notification("An thách đấu bạn") != null);
        push(2, "Bình thách đấu bạn", "", server.sendChallenge(binh, me, "1", 5));
        AppHost.settle(() -> notification("Bình thách đấu bạn") != null);
        assertEquals(binh, shadowOf(notification("Bình thách đấu bạn").contentIntent).getSavedIntent()
                .getIntExtra("inviteid", -1));
    }

    @Test
    public void eachOtherMessageTypeHasItsEffect() throws Exception {
        signIn();
        push(1, "Chào mừng", "", 0);
        // A type 1 message with an empty desc and the screen on becomes a bottom toast.
        AppHost.settle(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Chào mừng", toastText());
        assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());
        // With the screen off, a type 1 message with an image address in desc is posted to the
        // status bar, and it has no tap action.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        push(1, "Chào buổi tối", server.baseUrl() + "/img/red.png", 3);
        AppHost.settle(() -> notification("Chào buổi tối") != null);
        assertNull(notification("Chào buổi tối").contentIntent);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);

        push(3, "Tin ba", "", 0);
        // shownToastCount counts every toast since the test began, so types 3 and 4 are awaited at
        // 2 and then 3.
        AppHost.settle(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Tin ba", toastText());
        push(4, "Tin bốn", "", 0);
        AppHost.settle(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Tin bốn", toastText());

        // the reward is kept under the time it came, on the 24-hour clock: set the day to 15:xx here
        TimeZone zone = TimeZone.getDefault();
        // The offset puts local time at hour 15: at 20:00 UTC it is (15 - 20 + 24) % 24 = 19,
        // which is over 12, so GMT-5; at 10:00 UTC it is 5, so GMT+5.
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 12 ? "-" + (24 - offset) : "+" + offset)));
        try {
            push(5, "Thưởng 10 cú", "", 0);
            // A type 5 reward shows Home's reward badge and is kept in the "notification"
            // preferences, keyed by the time it came.
            AppHost.settle(() -> visible(R.id.activity_home_imvNotificationChipment));
            Map<String, ?> rewards = app.getSharedPreferences("notification", 0).getAll();
            assertEquals(1, rewards.size());
            assertEquals("Thưởng 10 cú", rewards.values().iterator().next());
            // The key begins with the hour, and from its seventh character it holds today's date.
            String time = rewards.keySet().iterator().next();
            assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), time.substring(6));
            // 16 is also accepted, since the hour can roll over while the message is handled.
            assertTrue(time, time.startsWith("15:") || time.startsWith("16:"));
        } finally {
            // The default zone is restored even when an assertion fails, so later tests keep the
            // real clock.
            TimeZone.setDefault(zone);
        }

        // A type 6 server notice shows the server badge and adds 1 to its own counter and to the
        // total; its notification is titled with the app name.
        push(6, "Bảo trì lúc 22h", "", 7);
        AppHost.settle(() -> visible(R.id.activity_home_imvNotificationServer));
        assertEquals(1, count("notification_server"));
        assertEquals(1, count("count_notification"));
        assertEquals(1, launcherBadge());
        Notification notice = notification("Bảo trì lúc 22h");
        assertEquals(app.getString(R.string.app_name), notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("intent_notification_server",
                shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("intent_notification"));
    }

    @Test
    public void homeBadgesShowOnMessagesAndOpeningTheListsClearsThem() throws Exception {
        signIn();
        push(2, "An thách đấu bạn", "", server.sendChallenge(server.idOf("an"), me, "1", 5));
        AppHost.settle(() -> visible(R.id.activity_home_imvNotificationChallenge));
        push(6, "Bảo trì lúc 22h", "", 7);
        // The launcher badge is awaited as well, because its broadcast for the second message can
        // come after the badge view is shown.
        AppHost.settle(() -> visible(R.id.activity_home_imvNotificationServer) && launcherBadge() == 2);

        home.findViewById(R.id.activity_home_imvWatchChallenge).performClick();
        // Opening the challenge list clears only the challenge counter, so the total and the
        // launcher badge fall from 2 to 1.
        AppHost.settle(() -> dialog("ListChallenge") != null && dialog("ListChallenge").isVisible()
                && count("notification_challenge") == 0);
        assertFalse(visible(R.id.activity_home_imvNotificationChallenge));
        assertEquals(1, count("count_notification"));
        assertEquals(1, launcherBadge());
        ((DialogFragment) dialog("ListChallenge")).dismiss();

        home.findViewById(R.id.activity_home_imvWatchNotificationServer).performClick();
        // Opening the server notices clears the rest, and the launcher then gets a count of 0.
        AppHost.settle(() -> count("count_notification") == 0 && launcherBadge() == 0);
        assertFalse(visible(R.id.activity_home_imvNotificationServer));
    }

    @Test
    public void aBadgeStaysHiddenWhileItsListIsOpenAndTheListTakesTheMessage() throws Exception {
        signIn();
        home.findViewById(R.id.activity_home_imvWatchChallenge).performClick();
        // With the challenge list open, a challenge push adds a row to the list and Home's badge
        // stays hidden.
        AppHost.settle(() -> dialog("ListChallenge") != null && dialog("ListChallenge").isVisible());
        ListView received = (ListView) dialog("ListChallenge").getView()
                .findViewById(R.id.fragment_challenge_list_receive_lvContent);
        // Waits until nothing changes, so the list's first load is done before its rows are
        // counted; a late load would otherwise look like the pushed row.
        AppHost.settle(null);
        int rows = received.getAdapter().getCount();
        push(2, "Binh thách đấu bạn", "", server.sendChallenge(server.idOf("binh"), me, "1", 5));
        AppHost.settle(() -> received.getAdapter().getCount() == rows + 1);
        assertFalse(visible(R.id.activity_home_imvNotificationChallenge));
        ((DialogFragment) dialog("ListChallenge")).dismiss();

        home.findViewById(R.id.activity_home_imvReward).performClick();
        AppHost.settle(() -> dialog("REWARD_DIALOG") != null && dialog("REWARD_DIALOG").isVisible());
        ListView rewards = (ListView) dialog("REWARD_DIALOG").getView().findViewById(R.id.fragment_reward_lvContent);
        // As above, the reward list must finish loading before before is taken.
        AppHost.settle(null);
        int before = rewards.getAdapter().getCount();
        push(5, "Thưởng 10 cú", "", 0);
        AppHost.settle(() -> rewards.getAdapter().getCount() == before + 1);
        assertFalse(visible(R.id.activity_home_imvNotificationChipment));
    }

    /** Signs in through the Login form with "remember" ticked, as a person would, up to Home. */
    private void signInRemembered() throws Exception {
        // nanoTime keeps the name unique on the shared server across tests.
        String user = "dung" + System.nanoTime();
        me = server.addPlayer(user, "123456", "Dung", 0, 100);
        Activity login = AppHost.launch();
        ((EditText) login.findViewById(R.id.fragment_login_edtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.fragment_login_edtPass)).setText("123456");
        ((CheckBox) login.findViewById(R.id.fragment_login_cbRemember)).setChecked(true);
        login.findViewById(R.id.fragment_login_btLogin).performClick();
        // Home counts only once the loading overlay is gone, so later clicks are not swallowed by
        // it.
        home = (HomeActivity) AppHost.settle(() -> AppHost.current() instanceof HomeActivity && !MyApp.isShowViewLoading());
    }

    @Test
    public void aChallengePushedToANewProcessSignsInAgainAndShows() throws Exception {
        signInRemembered();
        // newProcess drops the app's in-memory state and screens, so handling the push needs the
        // remembered sign-in that was saved to files.
        AppHost.newProcess();
        push(2, "An thách đấu bạn", "", server.sendChallenge(server.idOf("an"), me, "1", 5));
        AppHost.settle(() -> notification("An thách đấu bạn") != null);
        assertEquals(1, count("notification_challenge"));
        assertEquals(1, launcherBadge());
    }

    /** Taps the notification showing that text; answers the screens the app opens until Home is back. */
    private List<String> tap(String text) throws Exception {
        // Records the simple name of each activity created from when the callback is added until
        // it is removed.
        List<String> opened = new ArrayList<>();
        ActivityLifecycleCallback created = (activity, stage) -> {
            if (stage == Stage.CREATED) opened.add(activity.getClass().getSimpleName());
        };
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(created);
        // The saved intent of the notification's PendingIntent is started as a tap would, and
        // settle then picks it up as a started activity.
        app.startActivity(shadowOf(notification(text).contentIntent).getSavedIntent());
        HomeActivity before = home;
        // The Home awaited must be a new instance, so the Home that was already shown does not end
        // the wait.
        home = (HomeActivity) AppHost.settle(() -> AppHost.current() instanceof HomeActivity
                && AppHost.current() != before && !MyApp.isShowViewLoading());
        // Removed so that later activity creations in the test are not recorded.
        ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(created);
        return opened;
    }

    @Test
    public void tappingANotificationOpensItsListThroughSplashAndTheRememberedLogin() throws Exception {
        signInRemembered();
        // Each tap is expected to pass through Splash and the remembered Login before Home opens
        // the list that matches the message.
        List<String> path = Arrays.asList("SplashActivity", "LoginActivity", "HomeActivity");
        push(2, "An thách đấu bạn", "", server.sendChallenge(server.idOf("an"), me, "1", 5));
        AppHost.settle(() -> notification("An thách đấu bạn") != null);
        assertEquals(path, tap("An thách đấu bạn"));
        AppHost.settle(() -> dialog("ListChallenge") != null && dialog("ListChallenge").isVisible());

        // The server is given a notice, so the notices dialog that the tap opens has one to show.
        server.addNotice("Bảo trì lúc 22h", "Máy chủ bảo trì 30 phút");
        push(6, "Bảo trì lúc 22h", "", 7);
        AppHost.settle(() -> notification("Bảo trì lúc 22h") != null);
        assertEquals(path, tap("Bảo trì lúc 22h"));
        AppHost.settle(() -> dialog("NOTIFICATION_SERVER_DIALOG") != null
                && dialog("NOTIFICATION_SERVER_DIALOG").isVisible());
    }
}
