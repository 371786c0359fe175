/*
 * Shows a splash screen that sets up MoPub ads, fetches start settings from the server through
 * AsyncStartInfo, may show a start interstitial, and then opens ActivityMain. Two async paths race
 * to the exit. One is the interstitial, loaded one second after onCreate. The other is the server
 * reply, which shows an update or promo dialog, shows an error snackbar with retry, or schedules
 * startApp for no earlier than startAppTime. The ads and init fields coordinate the two paths. The
 * delayed tasks, the loaded and dismissed ad callbacks and the server reply all return early once
 * the activity is finishing.
 */
package ua.selvevel.crazypicture.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.snackbar.Snackbar;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.selvevel.crazypicture.App;
import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.asynctask.AsyncStartInfo;
import ua.selvevel.crazypicture.struct.str_api_startAppInfo;
import ua.selvevel.crazypicture.utils.Const;
import ua.selvevel.crazypicture.utils.Preference;

public class ActivitySplash extends AppCompatActivity {

    /**
     * Anchor view for the three error snackbars.
     */
    private RelativeLayout llContent;
    /**
     * Loading overlay: shown when a request starts, hidden by the dialog and error replies but
     * left visible on the plain-start path.
     */
    private FrameLayout fLoadin;
    /**
     * Earliest wall-clock time, in milliseconds, at which the plain-start path may open
     * ActivityMain; set to five seconds after onCreate.
     */
    private long startAppTime;
    /**
     * Posts both the one-second interstitial load and the delayed start on the thread that runs
     * onCreate.
     */
    private Handler handler;
    /**
     * Start interstitial, created only when ads are not removed; destroyed in onDestroy if it
     * exists.
     */
    private MoPubInterstitial interstitial;
    /**
     * True from the interstitial's load until its dismissal; while true, the dialog buttons and
     * the delayed start skip startApp and leave it to the dismissal callback.
     */
    private boolean ads;
    /**
     * Set only when the server reply leads to a plain start, so the interstitial's dismissal knows
     * it may call startApp.
     */
    private boolean init;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // ads settings
        Bundle extras = new Bundle();
        // Request non-personalized ads when the stored consent status says so; the same extras go
        // to all four SDK configurations.
        if (ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            extras.putString("npa", "1");
        }

        List<String> networksToInit = new ArrayList<>();

        SdkConfiguration sdkConfigurationStart = new SdkConfiguration.Builder(getString(R.string.ads_mopub_start_app))
                .withMediationSettings(new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(extras))
                .build();

        SdkConfiguration sdkConfigurationClose = new SdkConfiguration.Builder(getString(R.string.ads_mopub_close_app))
                .withMediationSettings(new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(extras))
                .build();

        SdkConfiguration sdkConfigurationBanner = new SdkConfiguration.Builder(getString(R.string.ads_mopub_banner))
                .withMediationSettings(new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(extras))
                .build();

        SdkConfiguration sdkConfigurationNative = new SdkConfiguration.Builder(getString(R.string.ads_mopub_native))
                .withMediationSettings(new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(extras))
                .build();

        // The SDK is initialized once per ad unit id (start, close, banner, native) with no
        // completion listener, so nothing here waits for it to finish.
        MoPub.initializeSdk(this, sdkConfigurationStart, null);
        MoPub.initializeSdk(this, sdkConfigurationClose, null);
        MoPub.initializeSdk(this, sdkConfigurationBanner, null);
        MoPub.initializeSdk(this, sdkConfigurationNative, null);

        // id objects
        llContent = findViewById(R.id.SPLASH_CONTENT);
        fLoadin = findViewById(R.id.SPLASH_LOADING_BACKGROUND);
        ImageView imgLoading = findViewById(R.id.SPLASH_LOADING);
        TextView tvFooter = findViewById(R.id.SPLASH_FOOTER);

        // date year
        int year_start = 2016;
        int year_current = Calendar.getInstance().get(Calendar.YEAR);
        // When the current year equals the start year a single year goes into the footer;
        // otherwise the text "start - current" is formatted in.
        if (year_start == year_current) {
            tvFooter.setText(getString(R.string.splash_company, String.valueOf(year_current)));
        } else {
            tvFooter.setText(getString(R.string.splash_company, String.valueOf(year_start) + " - " + String.valueOf(year_current)));
        }

        // load loading gif
        Glide.with(this).load(R.mipmap.ic_loading).into(imgLoading);

        // handler start
        handler = new Handler();

        // set minimum time start
        startAppTime = System.currentTimeMillis() + 5000;

        // first start without account
        Preference preference = new Preference(getApplicationContext());
        // Neither a token nor a no-registration marker is stored, so this is a first start: the
        // system default notification sound is saved as the ringtone, with its URI kept as a
        // string.
        if (preference.getToken() == null && preference.getNoreg() == null) {
            // set default ringtone
            Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), alertSound);
            // a device without a default sound gives no ringtone; the name is then left unset
            String title = ringtone == null ? null : ringtone.getTitle(getApplicationContext());
            preference.setNotificationRingtone(title, "" + alertSound);
        }

        // Both flags are reset before any async path can read them.
        ads = false;
        init = false;
        // show ads
        if (!((App) getApplication()).getPreferences().isRemoveAds()) {
            // Schedule the interstitial load one second after onCreate, and only when the app
            // preferences do not mark ads as removed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }

                    Map<String, Object> localExtras = new HashMap<>();
                    // The same non-personalized flag as the SDK extras, read again when the task
                    // runs and passed as this interstitial's local extras.
                    if (ConsentInformation.getInstance(ActivitySplash.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                        localExtras.put("npa", "1");
                    }


                    // Uses the start ad unit id, the one the first initializeSdk call configured.
                    interstitial = new MoPubInterstitial(ActivitySplash.this, getString(R.string.ads_mopub_start_app));
                    interstitial.setLocalExtras(localExtras);
                    interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                            if (isFinishing()) {
                                return;
                            }

                            // Mark an ad as active before showing it, so the server reply's paths
                            // hold off on startApp.
                            ads = true;
                            if (interstitial.isReady()) {
                                interstitial.show();
                            }
                        }

                        // A failed load leaves ads false, so the normal start path goes ahead
                        // unaffected.
                        @Override
                        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

                        }

                        @Override
                        public void onInterstitialShown(MoPubInterstitial interstitial) {

                        }

                        @Override
                        public void onInterstitialClicked(MoPubInterstitial interstitial) {

                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                            if (isFinishing()) {
                                return;
                            }

                            // Clear the flag, then start only if the plain start is already
                            // allowed. Otherwise a later plain-start reply opens the app through
                            // its own delayed task, which sees ads false.
                            ads = false;
                            // start main
                            if (init) {
                                startApp();
                            }
                        }
                    });
                    interstitial.load();
                }
            }, 1000);
        }

        // The start request runs alongside the one-second ad timer; either may finish first.
        getStartInfo();
    }

    @Override
    protected void onDestroy() {
        // interstitial is null when ads are removed or when the activity closed before the
        // one-second task ran.
        if (interstitial != null) {
            interstitial.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // get start app settings
    private void getStartInfo() {
        // Each call builds a new AsyncStartInfo. Its onPreExecute shows the loading overlay, and
        // its onPostExecute picks one outcome by response code. The snackbar refresh actions call
        // this again to retry.
        new AsyncStartInfo(this) {

            @Override
            public void onPreExecute() {
                fLoadin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(final str_api_startAppInfo result) {
                // A reply arriving after the activity closed is dropped.
                if (isFinishing()) {
                    return;
                }

                switch (result.getResponse()) {
                    case Const.RESPONSE_OK:
                        // A server Android version above 8 shows a non-cancelable update dialog.
                        // Both buttons finish the splash, and the positive one first opens the
                        // update URL in a viewer. Neither button opens ActivityMain.
                        if (result.getApp_version_android() > 8) {
                            // show dialog update
                            new AlertDialog.Builder(ActivitySplash.this, R.style.AlertDialogTheme)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.dialog_update_title))
                                    .setMessage(getString(R.string.dialog_update_text))
                                    .setPositiveButton(getString(R.string.dialog_update), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getApp_url_android()));
                                            startActivity(browser);
                                            finish();
                                        }
                                    })
                                    .setNeutralButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();

                            fLoadin.setVisibility(View.INVISIBLE);
                        } else if (result.getAds().isAds_enable()) {
                            // show dialog ok and cancel
                            new AlertDialog.Builder(ActivitySplash.this, R.style.AlertDialogTheme)
                                    .setCancelable(false)
                                    .setTitle(result.getAds().getAds_title())
                                    .setMessage(result.getAds().getAds_message())
                                    .setPositiveButton(result.getAds().getAds_ok(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Either button of the promo dialog starts
                                            // ActivityMain unless an interstitial is active. The
                                            // positive button also opens the promo URL taken from
                                            // the reply.
                                            if (!ads) {
                                                startApp();
                                            }

                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getAds().getAds_ok_url()));
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (!ads) {
                                                startApp();
                                            }
                                        }
                                    }).show();

                            fLoadin.setVisibility(View.INVISIBLE);
                        } else {
                            // Plain start: record it for the interstitial's dismissal, then wait
                            // out the rest of the minimum splash time. Example: a reply 2000 ms
                            // after onCreate gives delay 5000 - 2000 = 3000 ms. A reply later than
                            // five seconds gives a negative delay, which is clamped to 0.
                            init = true;
                            // delay start
                            long current = System.currentTimeMillis();
                            long delay = startAppTime - current;
                            if (delay < 0) {
                                delay = 0;
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }

                                    // An interstitial that is loaded or showing takes over here;
                                    // its dismissal calls startApp because init is now true.
                                    if (!ads) {
                                        startApp();
                                    }
                                }
                            }, delay);
                        }
                        break;
                    // A malformed reply shows an indefinite snackbar whose refresh action repeats
                    // the request. It also logs a custom Answers event carrying the activity name,
                    // the start URL and the response code.
                    case Const.ERROR_FORMAT:
                        // show error on snackBar
                        final Snackbar snackbarFormat = Snackbar.make(llContent, getString(R.string.error_format), Snackbar.LENGTH_INDEFINITE);

                        snackbarFormat.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // request to server again
                                getStartInfo();

                                snackbarFormat.dismiss();
                            }
                        });

                        snackbarFormat.show();

                        fLoadin.setVisibility(View.INVISIBLE);

                        Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, ActivitySplash.class.getName())
                                .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_start) + ": " + String.valueOf(result.getResponse()))
                                .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, "code: " + String.valueOf(result.getResponse())));
                        break;
                    // No connection: the same retry snackbar, but no analytics event is logged.
                    case Const.ERROR_INTERNET:
                        // show error on snackBar
                        final Snackbar snackbarInternet = Snackbar.make(llContent, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE);

                        snackbarInternet.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // request to server again
                                getStartInfo();

                                snackbarInternet.dismiss();
                            }
                        });

                        snackbarInternet.show();

                        fLoadin.setVisibility(View.INVISIBLE);
                        break;
                    // Any other code is shown in the snackbar message and logged the same way as a
                    // format error.
                    default:
                        // show error on snackBar
                        final Snackbar snackbarResponse = Snackbar.make(llContent, getString(R.string.error_unknown, String.valueOf(result.getResponse())), Snackbar.LENGTH_INDEFINITE);

                        snackbarResponse.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // request to server again
                                getStartInfo();

                                snackbarResponse.dismiss();
                            }
                        });

                        snackbarResponse.show();

                        fLoadin.setVisibility(View.INVISIBLE);

                        Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, ActivitySplash.class.getName())
                                .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_start) + ": " + String.valueOf(result.getResponse()))
                                .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, "code: " + String.valueOf(result.getResponse())));
                        break;
                }
            }
        };
    }

    // start activity main
    private void startApp() {
        // Opens ActivityMain and finishes the splash, so back does not return here. A true
        // start_f_settings extra received by the splash is passed on unchanged.
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);

        boolean start_f_settings = getIntent().getBooleanExtra("start_f_settings", false);
        if (start_f_settings) {
            intent.putExtra("start_f_settings", true);
        }

        startActivity(intent);
        finish();
    }
}
