package vn.synovo.gamedt.standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric, its host: `mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`.
 * It launches the app as the launcher does against the stand-in game server, lets it settle, prints the
 * activity shown with its visible texts and writes a picture of the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.launch();
        System.out.println(AppHost.describe());
        File picture = new File(System.getProperty("start.png", "target/start.png"));
        AppHost.screenshot(picture);
        System.out.println("Screen: " + picture.getAbsolutePath());
    }
}
