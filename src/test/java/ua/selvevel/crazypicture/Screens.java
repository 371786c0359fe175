package ua.selvevel.crazypicture;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.activity.ActivitySplash;

/**
 * What the tests share: waiting as the app's background work finishes, and finding what a screen
 * shows.
 */
public class Screens {

    /**
     * Runs the main looper until condition holds, moving its clock on as the wall clock goes, as
     * on a device.
     */
    public static void waitFor(BooleanSupplier condition) {
        long last = System.currentTimeMillis(), end = last + 30000;
        while (!condition.getAsBoolean()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis();
            if (now > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** Taps the view and lets the main looper run what the tap posted. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as its launcher does, lets the splash run its course and opens ActivityMain. */
    public static ActivityMain launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), ActivitySplash.class));
    }

    public static ActivityMain launch(Intent intent) {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, intent).setup().get();
        waitFor(splash::isFinishing);
        return next(ActivityMain.class);
    }

    /** Starts the activity that the app asked for last, as Android would; fails if that is another. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            fail("expected " + type.getSimpleName() + " to start, not " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The shown TextView whose text is text, in the activity's window, or null. */
    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
