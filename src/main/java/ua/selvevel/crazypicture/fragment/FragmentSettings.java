/*
 * Shows a settings screen whose rows open bottom-sheet pickers, launch the system ringtone picker,
 * clear Glide's image caches, or swap other fragments into the main frame. onCreateView wires
 * every row, fills the theme value straight from Preference, then calls updateUI to fill the
 * language, stream, notification-time and sound values from Preference, and getSettings to fetch
 * settings from the server on a background task. The language, stream and notification pickers
 * send one chosen value through setSettings and repaint with updateUI when the server answers OK.
 * A theme change is stored locally and restarts the app through ActivitySplash. Server error codes
 * show a Snackbar and some are logged as Answers events, while auth errors in getSettings log the
 * user out.
 */
package ua.selvevel.crazypicture.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.bumptech.glide.Glide;
import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.snackbar.Snackbar;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.activity.ActivitySplash;
import ua.selvevel.crazypicture.struct.str_api_settings;
import ua.selvevel.crazypicture.utils.ApiServer;
import ua.selvevel.crazypicture.utils.Const;
import ua.selvevel.crazypicture.utils.Preference;

/**
 * Lives inside ActivityMain: the casts below need that host to reach its menu icon and typeface.
 * The host must also have a MAIN_FRAME container for the fragment swaps.
 */
public class FragmentSettings extends Fragment {

    /**
     * Anchor view for every Snackbar shown by the two server tasks.
     */
    private LinearLayout llContent;

    /**
     * Kept as fields, not locals, because updateUI and onActivityResult rewrite these values after
     * onCreateView has returned.
     */
    private TextView tvGeneralLanguageValue, tvGeneralMainStreamValue, tvNotificationTimeValue, tvNotificationSoundValue;

    /**
     * Request code passed to the ringtone picker so onActivityResult can tell that result apart
     * from others.
     */
    private static final int CHANGE_RINGTONE = 10333;

    /**
     * Empty arguments bundle: the fragment reads all of its state from Preference and the server,
     * not from arguments.
     */
    public static FragmentSettings newInstance() {
        Bundle args = new Bundle();
        FragmentSettings fragment = new FragmentSettings();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Any Custom Title
        getActivity().setTitle(R.string.menu_settings);

        // Fragment has options menu
        setHasOptionsMenu(true);
        // Animation material menu bar button to ARROW_STATE
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);

        // Content
        llContent = view.findViewById(R.id.SETTINGS_CONTENT);

        // Subtitle - General
        final TextView tvGeneralHeader = view.findViewById(R.id.SETTINGS_GENERAL);

        // Title Setting - Theme
        final TextView tvGeneralThemeText = view.findViewById(R.id.SETTINGS_THEME_TEXT);
        // Value Setting - Theme
        final TextView tvGeneralThemeValue = view.findViewById(R.id.SETTINGS_THEME_VALUE);

        // Title Setting - Language
        final TextView tvGeneralLanguageText = view.findViewById(R.id.SETTINGS_LANGUAGE_TEXT);
        // Value Setting - Language
        tvGeneralLanguageValue = view.findViewById(R.id.SETTINGS_LANGUAGE_VALUE);

        // Title Setting - MainStream
        final TextView tvGeneralMainStreamText = view.findViewById(R.id.SETTINGS_MAIN_STREAM_TEXT);
        // Value Setting - MainStream
        tvGeneralMainStreamValue = view.findViewById(R.id.SETTINGS_MAIN_STREAM_VALUE);

        // Title Setting - Remove Ads
        final TextView tvGeneralRemoveAdsText = view.findViewById(R.id.SETTINGS_REMOVE_ADS_TEXT);


        // Subtitle - Notification
        final TextView tvNotificationHeader = view.findViewById(R.id.SETTINGS_NOTIFICATION);

        // Title Setting - NotificationTime
        final TextView tvNotificationTimeText = view.findViewById(R.id.SETTINGS_NOTIFICATION_TIME_TEXT);
        // Value Setting - NotificationTime
        tvNotificationTimeValue = view.findViewById(R.id.SETTINGS_NOTIFICATION_TIME_VALUE);

        // Title Setting - NotificationSound
        final TextView tvNotificationSoundText = view.findViewById(R.id.SETTINGS_NOTIFICATION_SOUND_TEXT);
        // Value Setting - NotificationSound
        tvNotificationSoundValue = view.findViewById(R.id.SETTINGS_NOTIFICATION_SOUND_VALUE);


        // Subtitle - Other
        final TextView tvOtherHeader = view.findViewById(R.id.SETTINGS_OTHER);

        // Title - Clear Cache
        final TextView tvOtherClearCacheText = view.findViewById(R.id.SETTINGS_CLEAR_CACHE_TEXT);
        // Title - Acknowledgement
        final TextView tvOtherAcknowledgement = view.findViewById(R.id.SETTINGS_ACKNOWLEDGEMENT_TEXT);


        // Every header, title and value label gets the same regular typeface from the host
        // activity. The cast means the host must be an ActivityMain or a ClassCastException is
        // thrown.
        tvGeneralHeader.setTypeface(((ActivityMain) getActivity()).getSfRegular());

        tvGeneralThemeText.setTypeface(((ActivityMain) getActivity()).getSfRegular());
        tvGeneralThemeValue.setTypeface(((ActivityMain) getActivity()).getSfRegular());

        tvGeneralLanguageText.setTypeface(((ActivityMain) getActivity()).getSfRegular());
        tvGeneralLanguageValue.setTypeface(((ActivityMain) getActivity()).getSfRegular());

        tvGeneralMainStreamText.setTypeface(((ActivityMain) getActivity()).getSfRegular());
        tvGeneralMainStreamValue.setTypeface(((ActivityMain) getActivity()).getSfRegular());

        tvGeneralRemoveAdsText.setTypeface(((ActivityMain) getActivity()).getSfRegular());


        tvNotificationHeader.setTypeface(((ActivityMain) getActivity()).getSfRegular());

        tvNotificationTimeText.setTypeface(((ActivityMain) getActivity()).getSfRegular());
        tvNotificationTimeValue.setTypeface(((ActivityMain) getActivity()).getSfRegular());

        tvNotificationSoundText.setTypeface(((ActivityMain) getActivity()).getSfRegular());
        tvNotificationSoundValue.setTypeface(((ActivityMain) getActivity()).getSfRegular());


        tvOtherHeader.setTypeface(((ActivityMain) getActivity()).getSfRegular());

        tvOtherClearCacheText.setTypeface(((ActivityMain) getActivity()).getSfRegular());

        tvOtherAcknowledgement.setTypeface(((ActivityMain) getActivity()).getSfRegular());


        // Whole rows, not only their text, take the clicks, so a tap anywhere on a row opens its
        // picker.
        final LinearLayout llSettingsTheme = view.findViewById(R.id.SETTINGS_THEME);

        final LinearLayout llSettingsLanguage = view.findViewById(R.id.SETTINGS_LANGUAGE);

        final LinearLayout llSettingsMainStream = view.findViewById(R.id.SETTINGS_MAIN_STREAM);

        final LinearLayout llSettingsRemoveAds = view.findViewById(R.id.SETTINGS_REMOVE_ADS);

        final LinearLayout llSettingsNotificationTime = view.findViewById(R.id.SETTINGS_NOTIFICATION_TIME);

        final LinearLayout llSettingsNotificationSound = view.findViewById(R.id.SETTINGS_NOTIFICATION_SOUND);

        final LinearLayout llSettingsClearCache = view.findViewById(R.id.SETTINGS_CLEAR_CACHE);

        final LinearLayout llSettingsAcknowledgement = view.findViewById(R.id.SETTINGS_ACKNOWLEDGEMENT);


        // One Preference instance is shared by the theme, sound and remove-ads code in this method
        // and by the listeners below, which read it when clicked.
        final Preference preference = new Preference(getContext());

        // Check Remove Ads
        if (preference.isRemoveAds()) {
            // The divider is hidden together with the row so no stray line is left where the
            // remove-ads entry used to be.
            final View viewSettingsRemoveAdsDivider = view.findViewById(R.id.SETTINGS_REMOVE_ADS_DIVIDER);
            llSettingsRemoveAds.setVisibility(View.GONE);
            viewSettingsRemoveAdsDivider.setVisibility(View.GONE);
        }


        // Check and Set preference theme
        switch (preference.getSettingsTheme()) {
            // Only the two theme constants set a text; any other stored value leaves whatever text
            // the layout gives.
            case Const.SETTINGS_THEME_DARK:
                tvGeneralThemeValue.setText(R.string.settings_general_theme_dark);
                break;
            case Const.SETTINGS_THEME_LIGHT:
                tvGeneralThemeValue.setText(R.string.settings_general_theme_light);
                break;
        }


        /* BUTTON THEME */
        llSettingsTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet item ids are the theme constants themselves, so `which` in the
                // listener can be compared straight against them.
                new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
                        .title(R.string.settings_general_theme)
                        .sheet(Const.SETTINGS_THEME_DARK, R.string.settings_general_theme_dark)
                        .sheet(Const.SETTINGS_THEME_LIGHT, R.string.settings_general_theme_light)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Const.SETTINGS_THEME_DARK:
                                        Log.i("Setting", "lang => " + getString(R.string.settings_general_theme_dark));
                                        // Picking the theme already in use does nothing. Only a
                                        // real change is saved, and then the activity is finished
                                        // and ActivitySplash is started with the
                                        // "start_f_settings" flag, so the screens are built again
                                        // under the new theme.
                                        switch (preference.getSettingsTheme()) {
                                            case Const.SETTINGS_THEME_DARK:
                                                break;
                                            case Const.SETTINGS_THEME_LIGHT:
                                                preference.setSettingsTheme(Const.SETTINGS_THEME_DARK);
                                                getActivity().finish();
                                                startActivity(new Intent(getActivity(), ActivitySplash.class).putExtra("start_f_settings", true));
                                                break;
                                        }
                                        break;
                                    case Const.SETTINGS_THEME_LIGHT:
                                        Log.i("Setting", "lang => " + getString(R.string.settings_general_theme_light));
                                        // Mirror of the dark branch: only the dark-to-light change
                                        // saves and restarts.
                                        switch (preference.getSettingsTheme()) {
                                            case Const.SETTINGS_THEME_DARK:
                                                preference.setSettingsTheme(Const.SETTINGS_THEME_LIGHT);
                                                getActivity().finish();
                                                startActivity(new Intent(getActivity(), ActivitySplash.class).putExtra("start_f_settings", true));
                                                break;
                                            case Const.SETTINGS_THEME_LIGHT:
                                                break;
                                        }
                                        break;
                                }
                            }
                        }).show();
            }
        });


        /* BUTTON LANGUAGE */
        llSettingsLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item ids 0 and 1 are plain indexes here, not constants, and the listener maps
                // them to language codes.
                new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
                        .title(R.string.settings_general_language)
                        .sheet(0, R.string.settings_general_language_en)
                        .sheet(1, R.string.settings_general_language_ru)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Log.i("Setting", "lang => " + getString(R.string.settings_general_language_en));
                                        break;
                                    case 1:
                                        Log.i("Setting", "lang => " + getString(R.string.settings_general_language_ru));
                                        break;
                                }

                                // Any id other than 1 becomes English. Only the language argument
                                // carries a choice; the stream and notification slots get -1, the
                                // same filler the other pickers pass for slots they do not set.
                                setSettings(which == 1 ? Const.SETTINGS_LANG_RU : Const.SETTINGS_LANG_EN, -1, -1);
                            }
                        }).show();
            }
        });

        /* BUTTON MAIN STREAM */
        llSettingsMainStream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sheet reads entries 0 to 2, so this array must hold at least three values.
                // updateUI indexes the same array with the stored stream, so that stored number
                // must also fall inside it.
                final String[] arrayMainStream = getResources().getStringArray(R.array.settings_general_main_stream_values);

                new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
                        .title(R.string.settings_general_main_stream)
                        .sheet(0, arrayMainStream[0])
                        .sheet(1, arrayMainStream[1])
                        .sheet(2, arrayMainStream[2])
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("Setting", "main => " + which);
                                // The sheet id 0, 1 or 2 goes straight to the server as the stream
                                // index; lang is null and notifications is -1. For example,
                                // picking the third entry sends (null, 2, -1).
                                setSettings(null, which, -1);
                            }
                        }).show();
            }
        });


        /* REMOVE ADS */
        llSettingsRemoveAds.setOnClickListener(new View.OnClickListener() {
            // Replaces the content of MAIN_FRAME and adds the step to the back stack, so Back
            // returns to this settings screen.
            @Override
            public void onClick(View v) {
                // Transaction and show FragmentRemoveAds
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom)
                        .replace(R.id.MAIN_FRAME, FragmentRemoveAds.newInstance(), "f_no_ads")
                        .addToBackStack("f_no_ads")
                        .commit();
            }
        });


        /* NOTIFICATION TIME */
        llSettingsNotificationTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same three-entry rule as the stream picker: the chosen id 0 to 2 is later used
                // by updateUI as an index into this array.
                final String[] arrayNewsMain = getResources().getStringArray(R.array.settings_notifications_new_memes_values);

                new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
                        .title(R.string.settings_notifications_new_memes)
                        .sheet(0, arrayNewsMain[0])
                        .sheet(1, arrayNewsMain[1])
                        .sheet(2, arrayNewsMain[2])
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("Setting", "main => " + which);
                                // Only the notification slot carries the choice: (null, -1,
                                // which).
                                setSettings(null, -1, which);
                            }
                        }).show();
            }
        });


        /* NOTIFICATION SOUND */
        llSettingsNotificationSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system picker lists notification sounds only.
                Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                // The current sound is preselected only when one is stored. A null stored URI,
                // which is saved when silent is picked, adds no existing-URI extra.
                if (preference.getNotificationRingtoneUri() != null)
                    i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(preference.getNotificationRingtoneUri()));
                // Gives the picker the system default notification sound as its "default" entry.
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // Started from the fragment, not the activity, so the result comes back to this
                // fragment's onActivityResult with CHANGE_RINGTONE.
                startActivityForResult(i, CHANGE_RINGTONE);
            }
        });


        /* CLEAR CACHE */
        llSettingsClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Glide's memory cache is cleared on the main thread. Its disk cache must be
                // cleared off the main thread, hence the separate thread below.
                Glide.get(getActivity()).clearMemory();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the click has returned; getActivity() is read on this thread
                        // when it starts.
                        Glide.get(getActivity()).clearDiskCache();
                    }
                }).start();
            }
        });

        /* ACKNOWLEDGEMENT */
        llSettingsAcknowledgement.setOnClickListener(new View.OnClickListener() {
            // Same slide animations and back-stack step as the remove-ads row, but FragmentCredits
            // goes into MAIN_FRAME.
            @Override
            public void onClick(View v) {
                // Transaction and show FragmentCredits
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom)
                        .replace(R.id.MAIN_FRAME, FragmentCredits.newInstance(), "f_no_ads")
                        .addToBackStack("f_no_ads")
                        .commit();
            }
        });

        // updateUI runs first so locally stored values show at once; getSettings then fetches from
        // the server and repaints only if the reply is OK.
        updateUI();
        getSettings();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Outer switch on resultCode: a cancelled picker falls through both switches and the
        // stored sound stays as it was.
        switch (resultCode){
            case Activity.RESULT_OK:
                switch (requestCode){
                    case CHANGE_RINGTONE:
                        // A null picked URI means the user chose silent. In that case the stored
                        // name is the "no sound" string and the URI is stored as null. A URI that
                        // gives no ringtone is stored with the "no sound" name.
                        final Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        // Stays null when no URI was picked, which sends the name to the "no
                        // sound" string below.
                        Ringtone mRingtone = null;
                        if (ringtone != null){
                            mRingtone = RingtoneManager.getRingtone(getActivity(), ringtone);
                        }
                        String name = ringtone == null || mRingtone == null ? getString(R.string.settings_notifications_sound_null) : mRingtone.getTitle(getActivity());
                        // The URI is saved as text through string concatenation, so it can be
                        // parsed back with Uri.parse when the picker opens again.
                        new Preference(getContext()).setNotificationRingtone(name, ringtone == null ? null : ringtone + "");

                        // Repaints the sound row, and the other rows too, from the values just
                        // saved.
                        updateUI();
                        break;
                }
                break;
        }
    }

    /**
     * Reads a new Preference on each call, so it always shows what is stored at that moment. Any
     * stored language other than the Russian code is shown as English. The notification and stream
     * numbers are used as array indexes: a stored notification value of 2 shows arrayNewsMain[2],
     * and a value outside 0 to length-1 throws.
     */
    private void updateUI() {
        final String[] arrayNewsMain = getResources().getStringArray(R.array.settings_notifications_new_memes_values);
        final String[] arrayMainStream = getResources().getStringArray(R.array.settings_general_main_stream_values);

        final Preference preference = new Preference(getContext());

        tvGeneralLanguageValue.setText(preference.getSettingsLang().equals(Const.SETTINGS_LANG_RU) ? R.string.settings_general_language_ru : R.string.settings_general_language_en);
        tvNotificationTimeValue.setText(arrayNewsMain[preference.getSettingsNotification()]);
        tvGeneralMainStreamValue.setText(arrayMainStream[preference.getSettingsStream()]);

        tvNotificationSoundValue.setText(preference.getNotificationRingtoneName());
    }

    /**
     * Fetches the user's settings on an AsyncTask; the task ends by repainting from Preference on
     * success or by reacting to the error code.
     */
    private void getSettings() {
        new AsyncTask<Void, Void, str_api_settings>() {
            @Override
            protected str_api_settings doInBackground(Void... params) {
                // Uses the application context for the server client; getActivity() is still read
                // on the background thread here, so the fragment must be attached when the task
                // starts.
                ApiServer apiServer = new ApiServer(getActivity().getApplicationContext());
                return apiServer.getSettings(true);
            }

            @Override
            protected void onPostExecute(str_api_settings result) {
                super.onPostExecute(result);

                // The fragment may be detached or its activity closing by the time the request
                // ends. Without this check getString, Snackbar and startActivity would run against
                // a missing activity.
                if (getActivity() != null && !getActivity().isFinishing()) {

                    // result must not be null here, since getResponse() is called before any
                    // check.
                    switch (result.getResponse()) {
                        case Const.RESPONSE_OK:
                            updateUI(); // set ui
                            break;
                        // Logout
                        case Const.ERROR_AUTH:
                        case Const.ERROR_NOREG:
                            // Logs out, then starts the splash with NEW_TASK and CLEAR_TASK so
                            // every activity in the task is cleared and Back cannot return to the
                            // signed-in screens.
                            new Preference(getActivity()).logout();
                            startActivity(new Intent(getActivity(), ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            getActivity().finish();
                            break;

                        // Other
                        case Const.ERROR_INTERNET:
                            // Network and format errors only show a message; the stored values on
                            // screen stay as they were.
                            Snackbar.make(llContent, getString(R.string.error_internet), Snackbar.LENGTH_SHORT).show();
                            break;
                        case Const.ERROR_FORMAT:
                            Snackbar.make(llContent, getString(R.string.error_format), Snackbar.LENGTH_SHORT).show();

                            // Logs the class name, the request name with its code (for example the
                            // getSettings string followed by ": " and the code) and the code
                            // itself as a custom event.
                            Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                    .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentSettings.class.getName())
                                    .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_getSettings) + ": " + String.valueOf(result.getResponse()))
                                    .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, result.getResponse()));

                            break;
                        default:
                            // The raw code is formatted into the unknown-error message so it is
                            // visible to the user.
                            Snackbar.make(llContent, getString(R.string.error_unknown, result.getResponse()), Snackbar.LENGTH_SHORT).show();

                            Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                    .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentSettings.class.getName())
                                    .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_getSettings) + ": " + String.valueOf(result.getResponse()))
                                    .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, result.getResponse()));

                            break;
                    }

                }
            }
        }.execute();
    }

    /**
     * Sends settings to the server in the background. A caller puts its choice in one argument and
     * passes null or -1 in the others, as the three pickers do.
     */
    private void setSettings(final String lang, final int stream, final int notifications) {
        new AsyncTask<Void, Void, str_api_settings>() {
            @Override
            protected str_api_settings doInBackground(Void... params) {
                // Unlike getSettings this passes the activity itself, not the application context;
                // getActivity() must be non-null when the task starts.
                ApiServer apiServer = new ApiServer(getActivity());
                return apiServer.setSettings(lang, stream, notifications, true);
            }

            @Override
            protected void onPostExecute(str_api_settings result) {
                super.onPostExecute(result);

                // Same guard as in getSettings: nothing touches the UI once the activity is gone
                // or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {

                    // setSettings has no auth case: a logout code here ends in the default branch
                    // with an unknown-error message.
                    switch (result.getResponse()) {
                        case Const.RESPONSE_OK:
                            updateUI(); // set ui
                            break;
                        // The literal codes 4 and 11 are checked before the named constants. Java
                        // forbids duplicate case labels, so Const.ERROR_INTERNET and
                        // Const.ERROR_FORMAT must hold values other than 4 and 11. These two
                        // literal cases show the messages without logging an event.
                        case 4:
                            Snackbar.make(llContent, getString(R.string.error_internet), Snackbar.LENGTH_SHORT).show();
                            break;
                        case 11:
                            Snackbar.make(llContent, getString(R.string.error_format), Snackbar.LENGTH_SHORT).show();
                            break;

                            // Other
                        case Const.ERROR_INTERNET:
                            Snackbar.make(llContent, getString(R.string.error_internet), Snackbar.LENGTH_SHORT).show();
                            break;
                        case Const.ERROR_FORMAT:
                            Snackbar.make(llContent, getString(R.string.error_format), Snackbar.LENGTH_SHORT).show();

                            // Same event as in getSettings, but named after the setSettings
                            // request so the two calls can be told apart.
                            Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                    .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentSettings.class.getName())
                                    .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_setSettings) + ": " + String.valueOf(result.getResponse()))
                                    .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, result.getResponse()));

                            break;
                        default:
                            Snackbar.make(llContent, getString(R.string.error_unknown, result.getResponse()), Snackbar.LENGTH_SHORT).show();

                            Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                    .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentSettings.class.getName())
                                    .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_setSettings) + ": " + String.valueOf(result.getResponse()))
                                    .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, result.getResponse()));


                            break;
                    }

                }
            }
        }.execute();
    }

    /**
     * Only called because onCreateView set setHasOptionsMenu(true). Clearing the menu removes
     * items added by the activity or earlier fragments, so the settings screen shows no toolbar
     * actions.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }
}
