/*
 * Checks ActivityMain's navigation: which fragment sits in MAIN_FRAME, the activity title, and
 * whether the material menu shows the burger or the arrow. Drawer items are picked by calling the
 * NavigationView menu action and idling the main looper. select and shown are static so that
 * FeedTest reuses them. Screens opened over a feed, such as settings and remove ads, are left one
 * at a time with back or the arrow, each step returning to the screen below.
 */
package ua.selvevel.crazypicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.selvevel.crazypicture.Screens.click;
import static ua.selvevel.crazypicture.Screens.launch;
import static ua.selvevel.crazypicture.Screens.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.activity.ActivitySplash;
import ua.selvevel.crazypicture.fragment.FragmentMemes;
import ua.selvevel.crazypicture.fragment.FragmentRemoveAds;
import ua.selvevel.crazypicture.fragment.FragmentSettings;
import ua.selvevel.crazypicture.fragment.FragmentTags;
import ua.selvevel.crazypicture.utils.Preference;

public class MainTest extends WithServer {

    @Test
    public void theDrawerOpensTheFeedsAndSettingsOverThem() {
        ActivityMain main = launch();
        assertFeed(main, FragmentMemes.TYPE_NEW, R.string.memes_new);

        click(navigationButton(main));
        DrawerLayout drawer = main.findViewById(R.id.MAIN_DRAWER);
        // the drawer slides in as frames are drawn
        waitFor(() -> {
            // computeScroll is called on every poll to advance the slide, so the open state can be
            // reached without real frames.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        select(main, R.id.MENU_HOT);
        assertFeed(main, FragmentMemes.TYPE_HOT, R.string.memes_hot);
        select(main, R.id.MENU_TAGS);
        assertTrue(shown(main) instanceof FragmentTags);
        select(main, R.id.MENU_FAVORITE);
        assertFeed(main, FragmentMemes.TYPE_FAVORITES, R.string.menu_favorite);

        // Settings opens over the current feed and shows the arrow; after back, once the looper
        // runs the pop, the same favorites feed returns with the burger.
        select(main, R.id.MENU_SETTINGS);
        assertTrue(shown(main) instanceof FragmentSettings);
        assertEquals(MaterialMenuDrawable.IconState.ARROW, main.getMaterialMenu().getIconState());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFeed(main, FragmentMemes.TYPE_FAVORITES, R.string.menu_favorite);
        assertEquals(MaterialMenuDrawable.IconState.BURGER, main.getMaterialMenu().getIconState());

        select(main, R.id.MENU_NEW);
        assertFeed(main, FragmentMemes.TYPE_NEW, R.string.memes_new);
    }

    @Test
    public void theArrowGoesBackOneScreenAndTheBurgerReturnsOnTheFeed() {
        ActivityMain main = launch();
        select(main, R.id.MENU_SETTINGS);
        // Two levels deep, each arrow tap pops one screen: remove ads back to settings with the
        // arrow kept, then settings back to the new feed with the burger.
        click(main.findViewById(R.id.SETTINGS_REMOVE_ADS));
        assertTrue(shown(main) instanceof FragmentRemoveAds);

        click(navigationButton(main));
        assertTrue(shown(main) instanceof FragmentSettings);
        assertEquals(MaterialMenuDrawable.IconState.ARROW, main.getMaterialMenu().getIconState());
        click(navigationButton(main));
        assertFeed(main, FragmentMemes.TYPE_NEW, R.string.memes_new);
        assertEquals(MaterialMenuDrawable.IconState.BURGER, main.getMaterialMenu().getIconState());
    }

    @Test
    public void aStartForSettingsOpensThemInTheStoredTheme() {
        // Theme 1 is stored before launch, and the start goes through ActivitySplash with
        // start_f_settings set; colorPrimary in the resulting theme must resolve to colorControl.
        new Preference(RuntimeEnvironment.getApplication()).setSettingsTheme(1);
        ActivityMain main = launch(new Intent(RuntimeEnvironment.getApplication(), ActivitySplash.class).putExtra("start_f_settings", true));
        assertTrue(shown(main) instanceof FragmentSettings);

        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(ContextCompat.getColor(main, R.color.colorControl), primary.data);
    }

    /**
     * performIdentifierAction fires the item's selection as a tap would, with no need to open the
     * drawer; idling the looper lets the fragment change finish before the caller checks.
     */
    static void select(ActivityMain main, int item) {
        ((NavigationView) main.findViewById(R.id.MAIN_NAVIGATION)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(ActivityMain main) {
        // Null when no fragment sits in MAIN_FRAME, and then the instanceof checks fail.
        return main.getSupportFragmentManager().findFragmentById(R.id.MAIN_FRAME);
    }

    static View navigationButton(ActivityMain main) {
        // The toolbar's navigation button is taken to be its first ImageButton child; if there is
        // none, the search throws AssertionError.
        Toolbar toolbar = main.findViewById(R.id.MAIN_TOOLBAR);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                return toolbar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }

    private static void assertFeed(ActivityMain main, int type, int title) {
        // A feed screen is a FragmentMemes whose TYPE argument and activity title must match the
        // given values.
        Fragment fragment = shown(main);
        assertTrue(fragment instanceof FragmentMemes);
        assertEquals(type, fragment.getArguments().getInt("TYPE"));
        assertEquals(main.getString(title), main.getTitle().toString());
    }
}
