/*
 * Runs as a JUnit test with native graphics, so views draw real pixels into the saved images. The
 * server starts first and is reset in finally whatever happens. The splash is captured once its
 * loading background shows. The intent it starts then builds ActivityMain, which is captured after
 * the newest meme appears.
 */
package ua.selvevel.crazypicture;

import static org.robolectric.Shadows.shadowOf;
import static ua.selvevel.crazypicture.Screens.findText;
import static ua.selvevel.crazypicture.Screens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import memeserver.MemeServer;
import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.activity.ActivitySplash;

/**
 * The start (the README's start command; its name keeps it out of the test run): starts the
 * server stand-in, then does the host's part as Android would, starting ActivitySplash and the
 * activity it opens, and saves a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws IOException {
        MemeServer server = MemeServer.start();
        try {
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            waitFor(() -> splash.findViewById(R.id.SPLASH_LOADING_BACKGROUND).isShown());
            save(splash, "splash");
            waitFor(splash::isFinishing);

            // Building ActivityMain from the splash's own started intent passes on whatever extras
            // the splash added.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
            // The last meme in the server's list is taken as the newest; its top text appearing
            // marks the first page as shown.
            MemeServer.Meme newest = server.data.memes.get(server.data.memes.size() - 1);
            waitFor(() -> findText(main, newest.text_top) != null);
            // waitFor serves as a delay here: its condition turns true once more than 3000 ms of
            // wall-clock time have passed.
            long shown = System.currentTimeMillis();
            waitFor(() -> System.currentTimeMillis() - shown > 3000);
            save(main, "main");
        } finally {
            MemeServer.reset();
        }
    }

    private static void save(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so drawing into it captures the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Files go to a screens folder under the project.build.directory system property, created
        // if needed; if the property is unset, File treats the path as relative to the working
        // directory.
        File file = new File(System.getProperty("project.build.directory"), "screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
