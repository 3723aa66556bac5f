package vn.synovo.gamedt.standin;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device that hosts the app under Robolectric: it does what Android itself would do
 * and no more. It starts the stand-in game server, grants what the manifest asks for (as an install
 * does), launches the launcher activity, and, while the main looper runs, starts the activities and
 * services that the app asks for, and ends the ones that finish or are stopped. Intents that no part
 * of the app answers (the gallery, the share chooser) are kept in {@link #outside} for the caller.
 */
public class AppHost {

    private static GameServer server;
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    public static final List<Intent> outside = new ArrayList<>();

    public static synchronized GameServer server() {
        if (server == null) server = GameServer.start();
        return server;
    }

    /** Installs and launches the app as the launcher does, then lets it settle on its first screen. */
    public static Activity launch() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // a phone has a device id, and plays the app's sound files (each taken as a day long, as
        // a looping 1 s sound here keeps the looper busy without end)
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
        // screen frames come as the clock goes on, and do not move the clock themselves (an endless
        // animation would otherwise run the clock on without end)
        ShadowChoreographer.setPaused(true);
        // its home screen takes launcher badge counts (the broadcast ShortcutBadger's default badger sends)
        ComponentName badges = new ComponentName("com.android.launcher3", "com.android.launcher3.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(badges);
        shadowOf(app.getPackageManager()).clearIntentFilterForReceiver(badges);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(badges,
                new android.content.IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        newProcess();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ComponentName main = app.getPackageManager().queryIntentActivities(launcher, 0).get(0)
                .activityInfo.getComponentName();
        start(launcher.setComponent(main).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return settle(null);
    }

    /**
     * The app's process ends and a new one starts: no local broadcast receiver, no app state is left
     * from an earlier run in this JVM, and the host follows no screen or service of the old one. Saved
     * files stay.
     */
    public static void newProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(vn.synovo.gamedt.models.DataManager.class, "data", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(vn.synovo.gamedt.MyApp.class, "isShowViewLoading", false);
        activities.clear();
        services.clear();
        outside.clear();
    }

    public static Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The person leaves the app (Home key) and comes back: the shown activity stops and starts again. */
    public static void leaveAndReturn() {
        ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
        top.pause().stop();
        top.restart().resume();
    }

    /**
     * Runs the main looper, with the clock going on in small steps, and follows what the app starts and
     * finishes, until {@code done} answers true (or, with no condition, until nothing changes for a second).
     */
    public static Activity settle(Callable<Boolean> done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                start(intent);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) service.destroy();
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
            if (done != null ? done.call() : (changed ? (quiet = 0) : ++quiet) > 20) return current();
            Thread.sleep(10);
        }
        if (done != null) throw new AssertionError("the app did not get there in time, on " + current());
        return current();
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().getClass() == type) {
                    // the cleared ones end without coming to the front again on the way
                    for (int j = i; j < activities.size(); j++) activities.get(j).get().finish();
                    while (activities.size() > i) finish(activities.size() - 1);
                    break;
                }
            }
        }
        if (!activities.isEmpty()) activities.get(activities.size() - 1).pause().stop();
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    private static void finish(int index) {
        ActivityController<? extends Activity> controller = activities.remove(index);
        boolean top = index == activities.size();
        controller.pause().stop().destroy();
        if (top && !activities.isEmpty() && !activities.get(activities.size() - 1).get().isFinishing()) {
            activities.get(activities.size() - 1).restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, services.size());
    }

    public static Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> service = services.get(type.getName());
        return service == null ? null : service.get();
    }

    /** The windows on the screen, bottom first: the activity, then its dialogs and the app's overlays. */
    public static List<View> windows() {
        List<View> views = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown()) views.add(root);
        }
        return views;
    }

    /** The shown activity and the texts that can be seen on the screen. */
    public static String describe() {
        StringBuilder text = new StringBuilder("Activity: " + current().getClass().getName() + "\n");
        for (View window : windows()) texts(window, text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) text.append("  ").append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Draws the windows on the screen, each where it stands, into a PNG. */
    public static void screenshot(File file) throws Exception {
        View base = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View window : windows()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The device's gallery: it holds one picture and answers the app's pick with it. */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The person picks a picture of the given size in the gallery that the activity opened. */
    public static void pickPicture(Activity activity, int width, int height) throws Exception {
        Gallery.picture = File.createTempFile("gallery", ".png");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, 0xC81E1E);
        ImageIO.write(image, "png", Gallery.picture);
        Robolectric.buildContentProvider(Gallery.class).create("media");
        Intent pick = null;
        for (Intent intent : outside) if (Intent.ACTION_PICK.equals(intent.getAction())) pick = intent;
        outside.remove(pick);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }
}
