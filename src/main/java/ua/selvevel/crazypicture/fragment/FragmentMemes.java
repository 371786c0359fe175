/*
 * A scrolling, paged feed of memes for one of four sources: new, hot, a single tag, or the user's
 * liked images. refresh() clears the list and raises a generation counter, and getMemes() then
 * sends the request that fits the fragment's type. Each request writes its items into the shared
 * list and offset, and keeps or clears the isUpdate flag that the scroll listener reads before it
 * asks for the next page. Menu choices persist the image filter and restart the feed, and the like
 * and dislike callbacks replace or remove rows by image id. Native ads, when enabled, wrap the
 * image adapter and follow the fragment's resume and destroy-view calls.
 */
package ua.selvevel.crazypicture.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.activity.ActivitySplash;
import ua.selvevel.crazypicture.adapter.AdapterImages;
import ua.selvevel.crazypicture.asynctask.AsyncImageHots;
import ua.selvevel.crazypicture.asynctask.AsyncImageLikes;
import ua.selvevel.crazypicture.asynctask.AsyncImageTags;
import ua.selvevel.crazypicture.asynctask.AsyncImageTop;
import ua.selvevel.crazypicture.asynctask.AsyncSetDislike;
import ua.selvevel.crazypicture.asynctask.AsyncSetLike;
import ua.selvevel.crazypicture.struct.str_api_images;
import ua.selvevel.crazypicture.struct.str_api_setLike;
import ua.selvevel.crazypicture.struct.str_struct_images_list;
import ua.selvevel.crazypicture.ui.LinearLayoutSq;
import ua.selvevel.crazypicture.ui.ScrollingFABBehavior;
import ua.selvevel.crazypicture.utils.Const;
import ua.selvevel.crazypicture.utils.Preference;
import ua.selvevel.crazypicture.utils.Utils;

/**
 * The host activity must be an ActivityMain, because onCreateView casts it to that class to get
 * the typeface; any other host throws ClassCastException before the first request is sent.
 */
public class FragmentMemes extends Fragment {

    /**
     * Values for the "TYPE" argument; getMemes() switches on them to pick the request, and
     * onCreateView shows the toolbar offset and sets the activity title only for the theme and
     * favorites values.
     */
    public static final int TYPE_NEW = 0;
    public static final int TYPE_HOT = 1;
    public static final int TYPE_THEME = 2;
    public static final int TYPE_FAVORITES = 3;

    /**
     * Read once from the arguments in onCreateView and fixed from then on, so the source of the
     * feed never changes while the fragment lives.
     */
    private int type;
    /**
     * Tag sent with theme requests and shown as the activity title; it is null when the fragment
     * was built with the int-only factory.
     */
    private String mTag;
    /**
     * Page size sent with every request. A response holding exactly this many items means more may
     * follow, and a shorter one marks the end of the feed.
     */
    private int count = 25;
    /**
     * Number of items already received since the last refresh, sent as the start of the next page.
     * Example: after pages of 25 and 25 it is 50, and the third request asks for items 50 to 74.
     */
    private int offset = 0;
    private AdapterImages adapterImages;
    /**
     * Owned by the fragment and passed to AdapterImages. Every change is followed by
     * adapterImages.updateList(list) so that the rows match it.
     */
    private List<str_struct_images_list> list;
    private SwipeRefreshLayout sRefresh;
    /**
     * Latest indefinite error bar from the new and hot loaders. A new one replaces it only after
     * the shown one is dismissed, so that only one is visible, and onDestroyView dismisses it.
     */
    private Snackbar snackbar;
    /**
     * Unix time in seconds, taken at each refresh and passed only to hot requests. Every page of
     * one refresh sends the same value.
     */
    private int time;
    private CoordinatorLayout llContent;
    /**
     * Number of rows that may still lie below the visible window when the next page is asked for.
     */
    private int threshold = 10;
    /**
     * Guard for the scroll listener: while true, scrolling starts no request. It is set on each
     * request start and cleared after an error or a full page, so it stays true after a short last
     * page.
     */
    private boolean isUpdate = false;
    /**
     * Counts the refreshes; a page requested before the latest refresh is dropped when it arrives.
     */
    private int refreshes = 0;
    /**
     * Filter sent with each request. It is loaded from Preference in onCreateView and changed by
     * the options menu, which also saves it.
     */
    private int image_type = Const.IMAGE_TYPE_ALL;
    /**
     * Kept from onCreateOptionsMenu so that onOptionsItemSelected can change the filter icon; it
     * is null until the menu has been created.
     */
    private Menu menu;
    private TextView tvTitle;
    private TextView tvTitleType;
    /**
     * Stays null when the remove-ads preference is set, which is why onResume and onDestroyView
     * check it first.
     */
    private MoPubRecyclerAdapter mAdAdapter;

    /**
     * Builds a fragment for one of the TYPE_ values. No tag is stored, so a theme fragment made
     * here would send a null tag.
     */
    public static FragmentMemes newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("TYPE", type);
        FragmentMemes fragment = new FragmentMemes();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always makes a theme fragment and stores the tag that getImagesTag() sends and the activity
     * title shows.
     */
    public static FragmentMemes newInstance(String tag) {
        Bundle args = new Bundle();
        args.putInt("TYPE", TYPE_THEME);
        args.putString("TAG", tag);
        FragmentMemes fragment = new FragmentMemes();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the whole screen, wires the click, refresh, scroll and adapter callbacks, picks the
     * plain or ad-wrapped adapter, and ends with refresh(), so the first page request goes out
     * before the view is returned.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmnet_memes, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment, and the image filter menu does not appear.
        setHasOptionsMenu(true);
        Preference pref = new Preference(getActivity());
        // TYPE falls back to TYPE_NEW when it is absent, and getString returns null for TAG when
        // it was never put. Both calls need arguments to have been set, as the factories do.
        type = getArguments().getInt("TYPE", TYPE_NEW);
        mTag = getArguments().getString("TAG");
        image_type = pref.getMemeType();
        time = 0;

        View toolbarOffset = view.findViewById(R.id.MEMES_TOOLBAR_OFFSET);
        llContent = view.findViewById(R.id.MEMES_CONTENT);
        RecyclerView recyclerView = view.findViewById(R.id.MEMES_RECYCLER);
        tvTitle = view.findViewById(R.id.MEMES_TITLE);
        tvTitleType = view.findViewById(R.id.MEMES_TITLE_TYPE);
        LinearLayoutSq llFacebook = view.findViewById(R.id.MEMES_TOP_FACEBOOK);
        LinearLayoutSq llTwitter = view.findViewById(R.id.MEMES_TOP_TWITTER);
        LinearLayoutSq llVk = view.findViewById(R.id.MEMES_TOP_VK);
        TextView tvFacebook = view.findViewById(R.id.MEMES_TOP_FACEBOOK_TEXT);
        TextView tvTwitter = view.findViewById(R.id.MEMES_TOP_TWITTER_TEXT);
        TextView tvVK = view.findViewById(R.id.MEMES_TOP_VK_TEXT);
        FloatingActionButton fab = view.findViewById(R.id.MEMES_FAB);

        // Each of the three blocks opens a fixed page URL from string resources in whatever app
        // handles ACTION_VIEW for it.
        llFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_facebook)));
                startActivity(intent);
            }
        });
        llTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_twitter)));
                startActivity(intent);
            }
        });
        llVk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_vk)));
                startActivity(intent);
            }
        });
        // Uses the same ActivityMain cast as the title views further down.
        tvFacebook.setTypeface(((ActivityMain) getActivity()).getSfRegular());
        tvTwitter.setTypeface(((ActivityMain) getActivity()).getSfRegular());
        tvVK.setTypeface(((ActivityMain) getActivity()).getSfRegular());

        sRefresh = view.findViewById(R.id.MEMES_REFRESH);
        // The swipe spinner is turned off at once. Progress is then shown through the adapter's
        // loading state, which the request's onPreExecute turns on.
        sRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sRefresh.setRefreshing(false);
                refresh();
            }
        });

        // New and hot feeds keep the default title and toolbar offset visibility. Only theme and
        // favorites show the offset and set a title.
        if (type == TYPE_THEME) {
            toolbarOffset.setVisibility(View.VISIBLE);
            getActivity().setTitle(mTag);
        } else if (type == TYPE_FAVORITES) {
            toolbarOffset.setVisibility(View.VISIBLE);
            getActivity().setTitle(R.string.menu_favorite);
        }

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        tvTitle.setTypeface(((ActivityMain) getActivity()).getSfRegular());
        tvTitleType.setTypeface(((ActivityMain) getActivity()).getSfRegular());

        // The type label set here is replaced by getMemes(), which sets both labels on every
        // request.
        tvTitle.setText(getString(R.string.memes_title).toUpperCase(Locale.getDefault()));
        tvTitleType.setText(getString(R.string.memes_q, getString(R.string.memes_new).toUpperCase(Locale.getDefault())));

        // Created empty before the adapter and never replaced, so the adapter and every callback
        // below keep working on this one instance.
        list = new ArrayList<>();

        // Row actions from the adapter come back here. Each server reply is matched to rows by
        // image id, not by position, because rows may have moved or been added while the request
        // ran.
        adapterImages = new AdapterImages((AppCompatActivity) getActivity(), list, llContent, new AdapterImages.AdapterInterface() {
            @Override
            public void onLike(final str_struct_images_list images) {
                // The true argument asks to set the like. The reply carries the updated item,
                // which replaces every row with the same id.
                new AsyncSetLike(getActivity(), true, images.getItem().getImage_id(), new AsyncSetLike.AsyncInterface() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(str_api_setLike str_api_setLike) {
                        // Everything in this reply handler, including the rating event, sits
                        // inside a catch that swallows any exception, so a failure here changes
                        // nothing visible.
                        try {
                            for (int i = 0; i < list.size(); i++) {
                                // All matching rows are replaced, not just the first, so
                                // duplicates of one image stay in step.
                                if (list.get(i).getItem().getImage_id() == str_api_setLike.getItem().getItem().getImage_id()) {
                                    list.set(i, str_api_setLike.getItem());
                                }
                            }
                            adapterImages.updateList(list);
                            // A like is logged as a rating of 5 and a dislike further down as 0,
                            // each tagged with the image id, owner id and meme type name.
                            Answers.getInstance().logRating(new RatingEvent().putRating(5)
                                    .putContentName(Const.FABRIC_CONTENT_NAME_MEME + " " + String.valueOf(str_api_setLike.getItem().getItem().getImage_id()))
                                    .putContentType(Const.FABRIC_CONTENT_TYPE_MEME)
                                    .putContentId(String.valueOf(str_api_setLike.getItem().getItem().getImage_id()))
                                    .putCustomAttribute(Const.FABRIC_CONTENT_USER_ID, String.valueOf(images.getOwner().getUser_id()))
                                    .putCustomAttribute(Const.FABRIC_CONTENT_MEME_TYPE, String.valueOf(new Utils(getContext()).getMemeNameByType(str_api_setLike.getItem().getItem().getImage_type())))
                            );
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            @Override
            public void onUnlike(str_struct_images_list images) {
                // The false argument clears the like. Rows are updated the same way as for a like,
                // but no rating event is sent and there is no catch.
                new AsyncSetLike(getActivity(), false, images.getItem().getImage_id(), new AsyncSetLike.AsyncInterface() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(str_api_setLike str_api_setLike) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getItem().getImage_id() == str_api_setLike.getItem().getItem().getImage_id()) {
                                list.set(i, str_api_setLike.getItem());
                            }
                        }
                        adapterImages.updateList(list);
                    }
                });
            }

            @Override
            public void onDislike(final str_struct_images_list images) {
                new AsyncSetDislike(getActivity(), true, images.getItem().getImage_id(), new AsyncSetDislike.AsyncInterface() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(str_api_setLike str_api_setLike) {
                        // A disliked image is dropped from the feed instead of being updated.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getItem().getImage_id() == str_api_setLike.getItem().getItem().getImage_id()) {
                                // The i-- makes the loop look at the element that moved into slot
                                // i. Example: for ids [7,9,9,4] and id 9, removing at 1 steps i
                                // back to 0, the loop moves on to 1, finds the second 9 and
                                // removes it too, which leaves [7,4].
                                list.remove(i--);
                            }
                        }
                        adapterImages.updateList(list);
                        // Uses images only for the owner id; the other values come from the reply.
                        Answers.getInstance().logRating(new RatingEvent().putRating(0)
                                .putContentName(Const.FABRIC_CONTENT_NAME_MEME + " " + String.valueOf(str_api_setLike.getItem().getItem().getImage_id()))
                                .putContentType(Const.FABRIC_CONTENT_TYPE_MEME)
                                .putContentId(String.valueOf(str_api_setLike.getItem().getItem().getImage_id()))
                                .putCustomAttribute(Const.FABRIC_CONTENT_USER_ID, String.valueOf(images.getOwner().getUser_id()))
                                .putCustomAttribute(Const.FABRIC_CONTENT_MEME_TYPE, String.valueOf(new Utils(getContext()).getMemeNameByType(str_api_setLike.getItem().getItem().getImage_type())))
                        );
                    }
                });
            }

            @Override
            public void onTagOpen(String tag) {
                Toast.makeText(getContext(), "TODO: tag open", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProfile(str_struct_images_list images) {

            }
        });

        // With ads removed, the image adapter is attached directly. Otherwise it is wrapped, and
        // the recycler only ever sees the wrapper.
        if (new Preference(getContext()).isRemoveAds()) {
            recyclerView.setAdapter(adapterImages);
        } else {
            // Maps the shared mopub_native layout's views onto the parts of a static native ad.
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.mopub_native)
                    .mainImageId(R.id.AD_IMAGE)
                    .iconImageId(R.id.AD_ICON)
                    .titleId(R.id.AD_TITLE)
                    .textId(R.id.AD_SUB)
                    .privacyInformationIconImageId(R.id.AD_SPONSORED_ICON)
                    .build();
            // Maps the same layout for Facebook native ads, adding a media view, a call-to-action
            // button, an ad-choices container and the sponsored label.
            final FacebookAdRenderer.FacebookViewBinder facebookViewBinder = new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.mopub_native)
                    .titleId(R.id.AD_TITLE)
                    .textId(R.id.AD_SUB)
                    .mediaViewId(R.id.AD_IMAGE)
                    .adIconViewId(R.id.AD_ICON)
                    .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
                    .advertiserNameId(R.id.AD_TITLE)
                    .callToActionId(R.id.AD_BUTTON)
                    .addExtra("sponsoredtext", R.id.AD_SUBTITLE)
                    .build();


            // Server positioning lets the ad service decide at which rows ads are placed among the
            // images.
            MoPubNativeAdPositioning.MoPubServerPositioning moPubServerPositioning = MoPubNativeAdPositioning.serverPositioning();
            final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            // Both renderers are registered on the wrapper, so either ad format can fill a slot.
            // Ads load only later, in onResume.
            mAdAdapter = new MoPubRecyclerAdapter(getActivity(), adapterImages, moPubServerPositioning);
            mAdAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
            mAdAdapter.registerAdRenderer(new FacebookAdRenderer(facebookViewBinder));
            recyclerView.setAdapter(mAdAdapter);
        }

        // Paging is triggered only when a scroll settles. onScrolled does nothing beyond the
        // default.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The first visible position comes from the layout manager, and the total comes
                // from adapterImages.getItemCount().
                int pastVisibleItems = llm.findFirstVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = adapterImages.getItemCount();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example with threshold 10: first visible 12, four children on screen and 25
                    // items gives 16 >= 15, so the next page is asked for. isUpdate is set before
                    // the call so that a second idle event cannot send a duplicate request.
                    if (pastVisibleItems + visibleItemCount >= totalItemCount - threshold && !isUpdate) {
                        isUpdate = true;
                        getMemes();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // The button starts hidden. It is hidden again after it scrolls back to the top; the code
        // that shows it is not in this fragment.
        fab.hide(ScrollingFABBehavior.INVISIBLE_WHEN_HIDDEN);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llm.scrollToPosition(0);
                fab.hide(ScrollingFABBehavior.INVISIBLE_WHEN_HIDDEN);
            }
        });
        // Runs after the adapter, list and title views exist, because refresh() and getMemes() use
        // all of them.
        refresh();
        return view;
    }

    /**
     * Ads are requested each time the fragment resumes, with the native ad unit id from resources,
     * and only when the wrapper exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdAdapter != null)
            mAdAdapter.loadAds(getString(R.string.ads_mopub_native));
    }

    /**
     * Releases the ad wrapper, and prints any exception it throws without passing it on, then
     * dismisses a visible error bar from the field so that it does not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (mAdAdapter != null)
                mAdAdapter.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Results go to the VK SDK first. It returns false for results that are not its own, and only
     * those are passed to the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // On a successful VK login the adapter is told, so that it can carry on with what
                // needed the login. A VK error is ignored.
                adapterImages.vkAuthCompleate();
            }

            @Override
            public void onError(VKError error) {

            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the feed over: it empties the list and the screen, resets paging and moves the
     * generation and time values forward before the first request. Any request still running is
     * then thrown away when it arrives.
     */
    private void refresh() {
        list.clear();
        adapterImages.updateList(list);
        offset = 0;
        // Each loader copies this value when it starts and compares it when its result arrives.
        // Example: a page asked for at 3 that returns after a refresh has made it 4 is dropped.
        refreshes++;
        // Seconds, so the cast to int holds until the 32-bit range of Unix time runs out.
        time = (int) (System.currentTimeMillis() / 1000L);
        getMemes();
    }

    /**
     * Sends the request for the current type, with the current offset and filter, and updates both
     * header labels. An unknown type or filter value leaves the request or label unchanged, since
     * neither switch has a default.
     */
    private void getMemes() {
        switch (type) {
            case TYPE_NEW:
                getTop();
                tvTitle.setText(getString(R.string.memes_new).toUpperCase(Locale.getDefault()));
                break;
            case TYPE_HOT:
                getHots();
                tvTitle.setText(getString(R.string.memes_hot).toUpperCase(Locale.getDefault()));
                break;
            case TYPE_THEME:
                getImagesTag();
                tvTitle.setText(getString(R.string.memes_tags).toUpperCase(Locale.getDefault()));
                break;
            case TYPE_FAVORITES:
                getImagesLikes();
                tvTitle.setText(getString(R.string.menu_favorite).toUpperCase(Locale.getDefault()));
                break;
        }
        // The header shows the active filter inside the memes_q format. The YouTube label can only
        // come from a stored preference, since the menu here has no item that sets it.
        switch (image_type) {
            case Const.IMAGE_TYPE_ALL:
                tvTitleType.setText(getString(R.string.memes_q, getString(R.string.image_type_all)).toUpperCase(Locale.getDefault()));
                break;
            case Const.IMAGE_TYPE_PICTURE:
                tvTitleType.setText(getString(R.string.memes_q, getString(R.string.image_type_pic)).toUpperCase(Locale.getDefault()));
                break;
            case Const.IMAGE_TYPE_ANIMATION:
                tvTitleType.setText(getString(R.string.memes_q, getString(R.string.image_type_anim)).toUpperCase(Locale.getDefault()));
                break;
            case Const.IMAGE_TYPE_TEXT:
                tvTitleType.setText(getString(R.string.memes_q, getString(R.string.image_type_quote)).toUpperCase(Locale.getDefault()));
                break;
            case Const.IMAGE_TYPE_YOUTUBE:
                tvTitleType.setText(getString(R.string.memes_q, getString(R.string.image_type_youtube)).toUpperCase(Locale.getDefault()));
                break;
            case Const.IMAGE_TYPE_COUB:
                tvTitleType.setText(getString(R.string.memes_q, getString(R.string.image_type_coub)).toUpperCase(Locale.getDefault()));
                break;
        }
    }

    /**
     * Loader used for TYPE_NEW. Its reply handling is repeated almost line for line by getHots,
     * getImagesTag and getImagesLikes.
     */
    private void getTop() {
        // Generation captured before the request starts; see the check in onPostExecute.
        final int refresh = refreshes;
        new AsyncImageTop(getActivity(), image_type, count, offset, new AsyncImageTop.AsyncInterface() {

            @Override
            public void onPreExecute() {
                adapterImages.setLoading(true);
                isUpdate = true;
            }

            @Override
            public void onPostExecute(str_api_images str_api_images) {
                // The result can arrive after the host activity is gone or finishing, or after a
                // refresh has started the feed over. Returning here keeps the code from touching
                // views, resources or Preference without a live activity, and a stale page out of
                // the list.
                if (getActivity() == null || getActivity().isFinishing() || refresh != refreshes)
                    return;

                // Switches on the reply's response code. Format, network and unknown errors all
                // stop loading, clear isUpdate and show a retry bar, but only format and unknown
                // errors are also logged as events.
                switch (str_api_images.getResponse()) {
                    case Const.ERROR_FORMAT:
                        // Dismisses and clears the bar that is showing before a new one is made,
                        // so that bars do not stack.
                        if (snackbar != null && snackbar.isShown()) {
                            snackbar.dismiss();
                            snackbar = null;
                        }
                        snackbar = Snackbar.make(llContent, getString(R.string.error_format), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry goes through getMemes() with the offset unchanged, so the
                                // same page is asked for again under the current generation, and
                                // its result is accepted.
                                getMemes();
                                snackbar.dismiss();
                            }
                        });
                        snackbar.show();
                        adapterImages.setLoading(false);
                        isUpdate = false;
                        Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentMemes.class.getName())
                                .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_getTop) + ": " + String.valueOf(str_api_images.getResponse()))
                                .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, str_api_images.getResponse()));
                        break;
                    case Const.ERROR_INTERNET:
                        if (snackbar != null && snackbar.isShown()) {
                            snackbar.dismiss();
                            snackbar = null;
                        }
                        snackbar = Snackbar.make(llContent, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMemes();
                                snackbar.dismiss();
                            }
                        });
                        snackbar.show();
                        adapterImages.setLoading(false);
                        isUpdate = false;
                        break;
                    // The items are added to the end of the list, and offset moves forward by the
                    // number of items received, not by count.
                    case Const.RESPONSE_OK:
                        offset += str_api_images.getItems().size();
                        list.addAll(str_api_images.getItems());
                        adapterImages.updateList(list);
                        // A full page means more may follow: the first item's id is stored in
                        // preferences, and isUpdate is cleared so scrolling can load again. A
                        // short page instead turns the loading row off and leaves isUpdate true,
                        // which ends paging until the next refresh.
                        if (str_api_images.getItems().size() == count) {
                            new Preference(getContext()).setTopMemeId(list.get(0).getItem().getImage_id());
                            isUpdate = false;
                        } else
                            adapterImages.setLoading(false);
                        break;
                    // An unregistered or unauthorised user is logged out and sent to the splash
                    // screen.
                    case Const.ERROR_NOREG:
                    case Const.ERROR_AUTH:
                        new Preference(getActivity()).logout();
                        // NEW_TASK plus CLEAR_TASK starts the splash screen in a fresh task and
                        // removes the existing activities, so Back cannot return to the feed. The
                        // host is also finished explicitly.
                        startActivity(new Intent(getContext(), ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        getActivity().finish();
                        break;
                    // Any other code is shown in the message and logged in the same way as a
                    // format error.
                    default:
                        if (snackbar != null && snackbar.isShown()) {
                            snackbar.dismiss();
                            snackbar = null;
                        }
                        snackbar = Snackbar.make(llContent, getString(R.string.error_unknown, String.valueOf(str_api_images.getResponse())), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMemes();
                                snackbar.dismiss();
                            }
                        });
                        snackbar.show();
                        adapterImages.setLoading(false);
                        isUpdate = false;
                        Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentMemes.class.getName())
                                .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_getTop) + ": " + String.valueOf(str_api_images.getResponse()))
                                .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, str_api_images.getResponse()));
                        break;
                }
            }
        });
    }

    /**
     * Loader used for TYPE_HOT. It works like getTop(), except that it also sends the time taken
     * at the last refresh, and a full page stores no top id.
     */
    private void getHots() {
        final int refresh = refreshes;
        new AsyncImageHots(getActivity(), time, image_type, count, offset, new AsyncImageHots.AsyncInterface() {

            @Override
            public void onPreExecute() {
                adapterImages.setLoading(true);
                isUpdate = true;
            }

            @Override
            public void onPostExecute(str_api_images str_api_images) {
                // The same guard as in getTop(): the activity must still exist and not be
                // finishing, and the generation must still match.
                if (getActivity() == null || getActivity().isFinishing() || refresh != refreshes)
                    return;

                switch (str_api_images.getResponse()) {
                    case Const.ERROR_FORMAT:
                        if (snackbar != null && snackbar.isShown()) {
                            snackbar.dismiss();
                            snackbar = null;
                        }
                        snackbar = Snackbar.make(llContent, getString(R.string.error_format), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMemes();
                                snackbar.dismiss();
                            }
                        });
                        snackbar.show();
                        adapterImages.setLoading(false);
                        isUpdate = false;
                        Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentMemes.class.getName())
                                .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_getHots) + ": " + String.valueOf(str_api_images.getResponse()))
                                .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, str_api_images.getResponse()));
                        break;
                    case Const.ERROR_INTERNET:
                        if (snackbar != null && snackbar.isShown()) {
                            snackbar.dismiss();
                            snackbar = null;
                        }
                        snackbar = Snackbar.make(llContent, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMemes();
                                snackbar.dismiss();
                            }
                        });
                        snackbar.show();
                        adapterImages.setLoading(false);
                        isUpdate = false;
                        break;
                    case Const.RESPONSE_OK:
                        offset += str_api_images.getItems().size();
                        list.addAll(str_api_images.getItems());
                        adapterImages.updateList(list);
                        // A full page re-enables scrolled loading. A short page ends paging by
                        // turning the loading row off and leaving isUpdate true.
                        if (str_api_images.getItems().size() == count)
                            isUpdate = false;
                        else
                            adapterImages.setLoading(false);
                        break;
                    case Const.ERROR_NOREG:
                    case Const.ERROR_AUTH:
                        new Preference(getActivity()).logout();
                        startActivity(new Intent(getContext(), ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        getActivity().finish();
                        break;
                    default:
                        if (snackbar != null && snackbar.isShown()) {
                            snackbar.dismiss();
                            snackbar = null;
                        }
                        snackbar = Snackbar.make(llContent, getString(R.string.error_unknown, String.valueOf(str_api_images.getResponse())), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMemes();
                                snackbar.dismiss();
                            }
                        });
                        snackbar.show();
                        adapterImages.setLoading(false);
                        isUpdate = false;
                        Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentMemes.class.getName())
                                .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_getHots) + ": " + String.valueOf(str_api_images.getResponse()))
                                .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, str_api_images.getResponse()));
                        break;
                }
            }
        });
    }

    /**
     * Loader used for TYPE_THEME, sending mTag with the filter and the page window.
     */
    private void getImagesTag() {
        final int refresh = refreshes;
        new AsyncImageTags(getActivity(), mTag, image_type, count, offset, new AsyncImageTags.AsyncInterface() {

            @Override
            public void onPreExecute() {
                isUpdate = true;
                adapterImages.setLoading(true);
            }

            @Override
            public void onPostExecute(str_api_images str_api_images) {
                if (getActivity() == null || getActivity().isFinishing() || refresh != refreshes)
                    return;

                switch (str_api_images.getResponse()) {
                    case Const.ERROR_FORMAT:
                        // These error bars are local variables, not the snackbar field, so the
                        // dismiss-before-replace step and the dismissal in onDestroyView do not
                        // touch them.
                        final Snackbar snackbar = Snackbar.make(llContent, getString(R.string.error_format), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry here calls getImagesTag() directly rather than getMemes(),
                                // so the header labels are not set again.
                                getImagesTag();
                                snackbar.dismiss();
                            }
                        });
                        snackbar.show();
                        adapterImages.setLoading(false);
                        isUpdate = false;

                        Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentMemes.class.getName())
                                .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_getImageTag) + ": " + String.valueOf(str_api_images.getResponse()))
                                .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, str_api_images.getResponse()));
                        break;
                    case Const.ERROR_INTERNET:
                        final Snackbar snackbarInternet = Snackbar.make(llContent, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE);
                        snackbarInternet.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getImagesTag();
                                snackbarInternet.dismiss();
                            }
                        });
                        snackbarInternet.show();
                        adapterImages.setLoading(false);
                        isUpdate = false;
                        break;
                    // Here the list is updated before offset moves forward; the result is the same
                    // as in getTop() because nothing reads offset in between.
                    case Const.RESPONSE_OK:
                        list.addAll(str_api_images.getItems());
                        adapterImages.updateList(list);
                        offset += str_api_images.getItems().size();
                        if (str_api_images.getItems().size() == count)
                            isUpdate = false;
                        else
                            adapterImages.setLoading(false);
                        break;
                    case Const.ERROR_NOREG:
                    case Const.ERROR_AUTH:
                        new Preference(getContext()).logout();
                        startActivity(new Intent(getActivity(), ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        getActivity().finish();
                        break;
                    default:
                        final Snackbar snackbarUnknown = Snackbar.make(llContent, getString(R.string.error_unknown, String.valueOf(str_api_images.getResponse())), Snackbar.LENGTH_INDEFINITE);
                        snackbarUnknown.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getImagesTag();
                                snackbarUnknown.dismiss();
                            }
                        });
                        snackbarUnknown.show();
                        adapterImages.setLoading(false);
                        isUpdate = false;
                        Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentMemes.class.getName())
                                .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_getImageTag) + ": " + String.valueOf(str_api_images.getResponse()))
                                .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, str_api_images.getResponse()));
                        break;
                }
            }
        });
    }

    /**
     * Loader used for TYPE_FAVORITES. Its reply handling is the same as getImagesTag(), except
     * that retries call this method and errors are logged against the user-likes URL name.
     */
    private void getImagesLikes() {
        final int refresh = refreshes;
        new AsyncImageLikes(getActivity(), image_type, count, offset, new AsyncImageLikes.AsyncInterface() {

            @Override
            public void onPreExecute() {
                adapterImages.setLoading(true);
                isUpdate = true;
            }

            @Override
            public void onPostExecute(str_api_images str_api_images) {
                if (getActivity() == null || getActivity().isFinishing() || refresh != refreshes)
                    return;

                switch (str_api_images.getResponse()) {
                    case Const.ERROR_FORMAT:
                        final Snackbar snackbar = Snackbar.make(llContent, getString(R.string.error_format), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getImagesLikes();
                                snackbar.dismiss();
                            }
                        });
                        snackbar.show();
                        adapterImages.setLoading(false);
                        isUpdate = false;

                        Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentMemes.class.getName())
                                .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_getUserLikes) + ": " + String.valueOf(str_api_images.getResponse()))
                                .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, str_api_images.getResponse()));
                        break;
                    case Const.ERROR_INTERNET:
                        final Snackbar snackbarInternet = Snackbar.make(llContent, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE);
                        snackbarInternet.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getImagesLikes();
                                snackbarInternet.dismiss();
                            }
                        });
                        snackbarInternet.show();
                        adapterImages.setLoading(false);
                        isUpdate = false;
                        break;
                    case Const.RESPONSE_OK:
                        list.addAll(str_api_images.getItems());
                        adapterImages.updateList(list);
                        offset += str_api_images.getItems().size();
                        if (str_api_images.getItems().size() == count)
                            isUpdate = false;
                        else
                            adapterImages.setLoading(false);
                        break;
                    case Const.ERROR_NOREG:
                    case Const.ERROR_AUTH:
                        new Preference(getContext()).logout();
                        startActivity(new Intent(getActivity(), ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        getActivity().finish();
                        break;
                    default:
                        final Snackbar snackbarUnknown = Snackbar.make(llContent, getString(R.string.error_unknown, String.valueOf(str_api_images.getResponse())), Snackbar.LENGTH_INDEFINITE);
                        snackbarUnknown.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getImagesLikes();
                                snackbarUnknown.dismiss();
                            }
                        });
                        snackbarUnknown.show();
                        adapterImages.setLoading(false);
                        isUpdate = false;
                        Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentMemes.class.getName())
                                .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_getUserLikes) + ": " + String.valueOf(str_api_images.getResponse()))
                                .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, str_api_images.getResponse()));
                        break;
                }
            }
        });
    }

    /**
     * Clears the menu before inflating the filter menu, so that no other items appear alongside
     * it, and keeps it for later icon changes. The icon shown comes from the saved filter, not
     * from the image_type field.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        this.menu = menu;
        inflater.inflate(R.menu.menu_filter_image, menu);
        MenuItem menuItem = menu.findItem(R.id.ACTION_TYPE);
        // The YouTube case is kept here, so a saved YouTube filter still gets its icon, even
        // though this menu has no item to choose it.
        int imageType = new Preference(getActivity()).getMemeType();
        switch (imageType) {
            case Const.IMAGE_TYPE_ALL:
                menuItem.setIcon(R.drawable.ic_img_type_filter_24dp);
                break;
            case Const.IMAGE_TYPE_PICTURE:
                menuItem.setIcon(R.drawable.ic_img_type_pic_24dp);
                break;
            case Const.IMAGE_TYPE_ANIMATION:
                menuItem.setIcon(R.drawable.ic_img_type_anim_24dp);
                break;
            case Const.IMAGE_TYPE_TEXT:
                menuItem.setIcon(R.drawable.ic_img_type_quote_24dp);
                break;
            case Const.IMAGE_TYPE_YOUTUBE:
                menuItem.setIcon(R.drawable.ic_img_type_youtube_24dp);
                break;
            case Const.IMAGE_TYPE_COUB:
                menuItem.setIcon(R.drawable.ic_img_type_coub_24dp);
                break;
        }
    }

    /**
     * Each filter item changes the field, the icon and the saved preference, and then restarts the
     * feed. Other items, including the ACTION_TYPE parent, change nothing here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ACTION_ALL:
                // Uses the menu kept by onCreateOptionsMenu, which must have run first, as it does
                // for a menu item to be selectable at all.
                MenuItem menuItem = menu.findItem(R.id.ACTION_TYPE);
                Preference preference = new Preference(getActivity());
                image_type = Const.IMAGE_TYPE_ALL;
                menuItem.setIcon(R.drawable.ic_img_type_filter_24dp);
                preference.setMemeType(image_type);
                refresh();
                break;
            case R.id.ACTION_PIC:
                MenuItem menuItemPic = menu.findItem(R.id.ACTION_TYPE);
                Preference preferencePic = new Preference(getActivity());
                image_type = Const.IMAGE_TYPE_PICTURE;
                menuItemPic.setIcon(R.drawable.ic_img_type_pic_24dp);
                preferencePic.setMemeType(image_type);
                refresh();
                break;
            case R.id.ACTION_QUOTE:
                MenuItem menuItemQuote = menu.findItem(R.id.ACTION_TYPE);
                Preference preferenceQuote = new Preference(getActivity());
                image_type = Const.IMAGE_TYPE_TEXT;
                menuItemQuote.setIcon(R.drawable.ic_img_type_quote_24dp);
                preferenceQuote.setMemeType(image_type);
                refresh();
                break;
            case R.id.ACTION_ANIM:
                MenuItem menuItemAnim = menu.findItem(R.id.ACTION_TYPE);
                Preference preferenceAnim = new Preference(getActivity());
                image_type = Const.IMAGE_TYPE_ANIMATION;
                menuItemAnim.setIcon(R.drawable.ic_img_type_anim_24dp);
                preferenceAnim.setMemeType(image_type);
                refresh();
                break;
            case R.id.ACTION_COUB:
                MenuItem menuItemCoub = menu.findItem(R.id.ACTION_TYPE);
                Preference preferenceCoub = new Preference(getActivity());
                image_type = Const.IMAGE_TYPE_COUB;
                menuItemCoub.setIcon(R.drawable.ic_img_type_coub_24dp);
                preferenceCoub.setMemeType(image_type);
                refresh();
                break;
        }
        // The default result is returned even when a filter item was handled here.
        return super.onOptionsItemSelected(item);
    }
}
