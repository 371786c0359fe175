/*
 * Shows a screen offering to remove ads. onCreateView inflates the layout, sets the title, clears
 * the options menu, switches the activity's menu icon to an arrow, and gives both meme text lines
 * the same paint. It also sizes and loads one of two randomly chosen pictures and wires the button
 * to the activity's buy method. The button is hidden once the stored preference says ads are
 * removed. That is checked when the view is created and again whenever an "ads_act" broadcast
 * carries the "ads_url" command. The receiver is registered in onCreateView and unregistered in
 * onDestroyView, so each view owns exactly one registration.
 */
package ua.selvevel.crazypicture.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.bumptech.glide.Glide;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.ui.MemeTextView;
import ua.selvevel.crazypicture.utils.Preference;
import ua.selvevel.crazypicture.utils.Utils;

public class FragmentRemoveAds extends Fragment {
    private AppCompatButton btnRemoveAds;
    private BroadcastReceiver commandReceiver;

    /**
     * The arguments bundle is empty; it is attached only so the fragment has a non-null arguments
     * object.
     */
    public static FragmentRemoveAds newInstance() {
        Bundle args = new Bundle();

        FragmentRemoveAds fragment = new FragmentRemoveAds();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ads, container, false);
        getActivity().setTitle(R.string.menu_remove_ads);
        setHasOptionsMenu(true);
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/impact.otf");
        Typeface font_regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SF-UI-Display-Regular.otf");
        btnRemoveAds = view.findViewById(R.id.ADS_REMOVE);
        MemeTextView textViewTop = view.findViewById(R.id.ADS_TOP);
        MemeTextView textViewBottom = view.findViewById(R.id.ADS_BOTTOM);

        btnRemoveAds.setTypeface(font_regular);
        btnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityMain) getActivity()).buy();
            }
        });

        //set pictures
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Math.random() is in [0, 1), so doubling and truncating gives 0 or 1 with about equal
        // odds; 1 keeps the 430x305 ratio and the remove-ads image, 0 switches to 500x380 and the
        // cat image.
        int i = (int) (Math.random() * 2);
        int h = 305;
        int w = 430;
        ImageView img = view.findViewById(R.id.ADS_IMAGE);
        if (i != 1){
            w = 500;
            h = 380;
        }
        // h is cast to float first so h/w is not integer division, which would be 0; e.g. a 984 px
        // available width with 305/430 gives a height of 697 px, keeping the picture's aspect
        // ratio.
        img.getLayoutParams().height = (int) (((float) h/w)*(displayMetrics.widthPixels - Utils.dipToPixels(getContext(), 32)));
        img.getLayoutParams().width = (int) (displayMetrics.widthPixels - Utils.dipToPixels(getContext(), 32));
        Glide.with(this).load(i == 1 ? R.mipmap.ic_remove_ads_image : R.mipmap.ic_clear_ads_cat)
                .into(img);
        Paint textPaint = new Paint();
        textPaint.setDither(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimension(R.dimen.meme_text_size));
        textPaint.setTypeface(font);
        textPaint.setFlags(textPaint.getFlags() | Paint.ANTI_ALIAS_FLAG);
        // set copies every attribute of textPaint into each view's own paint, so both lines get the
        // same font, size and colour.
        textViewBottom.getPaint().set(textPaint);
        textViewTop.getPaint().set(textPaint);

        //check remove ads
        Preference preference = new Preference(getContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        if (preference.isRemoveAds()) btnRemoveAds.setVisibility(View.INVISIBLE);

        commandReceiver = new CommandReceiver();
        // The receiver is registered on the activity, not the fragment, so it outlives the view
        // unless onDestroyView removes it.
        getActivity().registerReceiver(commandReceiver, new IntentFilter("ads_act"));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item the activity added, so this screen shows an empty options menu.
        menu.clear();
    }

    /**
     * Non-static inner class, so it can reach btnRemoveAds and getContext of the fragment that
     * registered it.
     */
    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception is swallowed, so a broadcast arriving in an unexpected state never
            // crashes the app.
            try {
                String action = intent.getStringExtra("ads_cmd");
                if (action == null) return;
                if (action.equals("ads_url")){
                    Preference preference = new Preference(getContext());
                    if (preference.isRemoveAds()) btnRemoveAds.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ignored){}
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Wrapped in try because unregistering a receiver that is not currently registered
            // throws IllegalArgumentException.
            getActivity().unregisterReceiver(commandReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }
}
