/*
 * Runs the main screen: it themes itself from Preference, builds the toolbar and drawer, switches
 * feeds in MAIN_FRAME and handles the remove-ads purchase. onCreate wires three listeners: the
 * navigation icon, which either goes back or opens the drawer; the back-stack listener, which
 * restores the burger and feedTitle once nothing is stacked; and the drawer, which hands each item
 * to open. open keeps feedTitle in step with the feed it shows, and buy and onPurchasesUpdated are
 * the two halves of the purchase.
 */
package ua.selvevel.crazypicture.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.material.navigation.NavigationView;

import ua.selvevel.crazypicture.App;
import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.fragment.FragmentMemes;
import ua.selvevel.crazypicture.fragment.FragmentSettings;
import ua.selvevel.crazypicture.fragment.FragmentTags;
import ua.selvevel.crazypicture.utils.Const;

/**
 * The main screen: the drawer opens the feeds into MAIN_FRAME, and Settings over them. Screens
 * opened over a feed are on the back stack "f_no_ads" and show the menu icon as an arrow.
 */
public class ActivityMain extends AppCompatActivity implements BillingClient.PurchasesUpdatedListener {

    private Typeface sfRegular;
    private MaterialMenuDrawable materialMenu;
    private BillingClient billingClient;
    /**
     * Title of the feed now in MAIN_FRAME, written only when a feed opens; screens stacked over
     * the feed may set their own title, so this is what comes back when they are gone.
     */
    private CharSequence feedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the stored theme applies before any view is made
        setTheme(((App) getApplication()).getPreferences().getSettingsTheme() == Const.SETTINGS_THEME_LIGHT ? R.style.AppTheme_Light : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Loaded once here; other code gets it through getSfRegular.
        sfRegular = Typeface.createFromAsset(getAssets(), "fonts/SF-UI-Display-Regular.otf");
        billingClient = new BillingClient(this);

        final DrawerLayout drawer = findViewById(R.id.MAIN_DRAWER);
        Toolbar toolbar = findViewById(R.id.MAIN_TOOLBAR);
        setSupportActionBar(toolbar);
        materialMenu = new MaterialMenuDrawable(this, Color.WHITE);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow means a screen is stacked over the feed, so the tap goes back instead
                // of opening the drawer.
                if (materialMenu.getIconState() == MaterialMenuDrawable.IconState.ARROW)
                    onBackPressed();
                else
                    drawer.openDrawer(GravityCompat.START);
            }
        });

        // back on the feed: the burger and the feed's title return
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only an empty stack means the feed is showing again; popping one of two stacked
                // screens leaves the arrow and the title as they are.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    materialMenu.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                    setTitle(feedTitle);
                }
            }
        });

        NavigationView navigation = findViewById(R.id.MAIN_NAVIGATION);
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawer.closeDrawers();
                open(item.getItemId(), item.getTitle());
                return true;
            }
        });

        // Only on a fresh start: after recreation the FragmentManager restores MAIN_FRAME and its
        // stack by itself.
        if (savedInstanceState == null) {
            open(R.id.MENU_NEW, getString(R.string.memes_new));
            // Settings opens over the New feed, so going back from it lands on that feed.
            if (getIntent().getBooleanExtra("start_f_settings", false))
                open(R.id.MENU_SETTINGS, null);
        }
    }

    /**
     * Opens the drawer's item: Settings over the feed, any other item as the feed itself.
     */
    private void open(int itemId, CharSequence title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops the "f_no_ads" entry with everything above it, so choosing any item first clears a
        // stacked Settings; with no such entry nothing is popped.
        fragmentManager.popBackStackImmediate("f_no_ads", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (itemId == R.id.MENU_SETTINGS) {
            // Settings replaces the feed inside a back-stack entry, so back reverses the replace
            // and brings the feed back; the title argument is not used on this path.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom)
                    .replace(R.id.MAIN_FRAME, FragmentSettings.newInstance(), "f_no_ads")
                    .addToBackStack("f_no_ads")
                    .commit();
            // Returning here leaves feedTitle on the feed below, which the back-stack listener
            // shows again.
            return;
        }

        Fragment fragment;
        switch (itemId) {
            case R.id.MENU_HOT:
                fragment = FragmentMemes.newInstance(FragmentMemes.TYPE_HOT);
                break;
            case R.id.MENU_TAGS:
                fragment = FragmentTags.newInstance();
                break;
            case R.id.MENU_FAVORITE:
                fragment = FragmentMemes.newInstance(FragmentMemes.TYPE_FAVORITES);
                break;
            // MENU_NEW and any unknown id both open the New feed.
            default:
                fragment = FragmentMemes.newInstance(FragmentMemes.TYPE_NEW);
                break;
        }
        feedTitle = title;
        setTitle(title);
        // No back-stack entry: one feed simply replaces the other, and the stack stays empty for
        // the listener above.
        fragmentManager.beginTransaction().replace(R.id.MAIN_FRAME, fragment).commit();
    }

    public Typeface getSfRegular() {
        return sfRegular;
    }

    public MaterialMenuDrawable getMaterialMenu() {
        return materialMenu;
    }

    /**
     * The remove-ads purchase; its answer comes to onPurchasesUpdated.
     */
    public void buy() {
        billingClient.launchBillingFlow(this, "remove_ads");
    }

    @Override
    public void onPurchasesUpdated(int responseCode) {
        // On success the choice is stored in Preference and announced with the "ads_act" broadcast
        // carrying ads_cmd "ads_url"; any other code only shows the unpaid message and stores
        // nothing.
        if (responseCode == BillingClient.OK) {
            ((App) getApplication()).getPreferences().setRemoveAds(true);
            sendBroadcast(new Intent("ads_act").putExtra("ads_cmd", "ads_url"));
        } else {
            Toast.makeText(this, R.string.remove_ads_unpaid, Toast.LENGTH_LONG).show();
        }
    }
}
