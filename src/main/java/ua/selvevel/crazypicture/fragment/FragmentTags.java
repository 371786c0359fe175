/*
 * Shows tags in a grid and loads them page by page through AsyncTags, appending each page to one
 * list that the adapter displays. onCreateView builds the grid, resets the offset and requests the
 * first page; a scroll listener requests the next page once scrolling stops near the end. The
 * isUpdate flag keeps requests from overlapping: it is set before each request and cleared only by
 * an error or by a full page. Failed loads show an indefinite snackbar whose action retries, and
 * auth errors log out and restart at the splash screen. Tapping a tag replaces the main frame with
 * FragmentMemes for that tag.
 */
package ua.selvevel.crazypicture.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.activity.ActivitySplash;
import ua.selvevel.crazypicture.adapter.AdapterTags;
import ua.selvevel.crazypicture.asynctask.AsyncTags;
import ua.selvevel.crazypicture.struct.str_api_tags;
import ua.selvevel.crazypicture.struct.str_struct_tag;
import ua.selvevel.crazypicture.utils.Const;
import ua.selvevel.crazypicture.utils.Preference;

public class FragmentTags extends Fragment {
    private AdapterTags adapterTags;
    /**
     * The single list handed to the adapter; each successful page is appended here and passed back
     * through updateList.
     */
    private List<str_struct_tag> list;
    /**
     * True while a page is loading, and left true after a short page so that no further loads
     * start; the scroll listener loads only when it is false.
     */
    private boolean isUpdate;
    /**
     * Page size sent with each request; a reply with exactly this many tags means more may follow.
     */
    private int count = 30;
    /**
     * How many items before the end the visible rows must reach to trigger the next load.
     */
    private int threshold = 15;
    /**
     * Number of tags already loaded, sent as the paging offset and advanced by the size of each
     * page.
     */
    private int offset = 0;
    private LinearLayout llContent;
    /**
     * The error snackbar last created, kept so its retry action and onDestroyView can dismiss it.
     */
    private Snackbar snackbar;

    public static FragmentTags newInstance() {
        Bundle args = new Bundle();
        FragmentTags fragment = new FragmentTags();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tags, container, false);
        // Needed so that onCreateOptionsMenu is called and can clear the menu for this screen.
        setHasOptionsMenu(true);
        llContent = v.findViewById(R.id.TAGS_CONTENT);
        RecyclerView rvTags = v.findViewById(R.id.TAGS_RECYCLER);
        // The column count comes from a resource integer, so it can differ per screen
        // configuration.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.tag_column));
        rvTags.setLayoutManager(gridLayoutManager);
        // A new list is created whenever the view is rebuilt, which is why the offset is reset
        // below and loading restarts from the first page.
        list = new ArrayList<>();

        // The click handler casts the host to ActivityMain, so this fragment must be hosted there;
        // the replacement goes on the back stack so Back returns to the tags.
        adapterTags = new AdapterTags((AppCompatActivity) getActivity(), list) {
            @Override
            public void onTagClick(str_struct_tag item) {
                ((ActivityMain)getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom)
                        .replace(R.id.MAIN_FRAME, FragmentMemes.newInstance(item.getTag_name()), "f_no_ads")
                        .addToBackStack("f_no_ads")
                        .commit();
            }
        };
        rvTags.setAdapter(adapterTags);
        rvTags.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                int firstVisibleCount = gridLayoutManager.findFirstVisibleItemPosition();
                int visibleCount = recyclerView.getChildCount();
                int totalCount = adapterTags.getItemCount();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: with 30 tags loaded, the first visible at 10 and 8 child views, 10
                    // + 8 = 18 >= 30 - 15 = 15, so the next page loads.
                    if (firstVisibleCount + visibleCount >= totalCount - threshold) {
                        if (!isUpdate) {
                            // Set here at once, before onPreExecute runs, so that a second idle
                            // event cannot start a duplicate request.
                            isUpdate = true;
                            getTags();
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The first request must start at offset 0 because the list was just emptied.
        offset = 0;
        getTags();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reference is cleared only when the snackbar was still showing and has been
        // dismissed.
        if (snackbar != null) {
            if (snackbar.isShown()) {
                snackbar.dismiss();
                snackbar = null;
            }
        }
    }

    /**
     * Starts one request for count tags at the current offset; the results are handled by response
     * code in onPostExecute.
     */
    private void getTags() {
        new AsyncTags(getActivity(), count, offset, new AsyncTags.AsyncInterface() {
            @Override
            public void onPreExecute() {
                isUpdate = true;
                adapterTags.setLoading(true);
            }

            @Override
            public void onPostExecute(str_api_tags result) {
                // Results that arrive after the activity has gone or is finishing are dropped,
                // since every branch needs the activity, its strings or the llContent anchor.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (llContent != null) {
                        switch (result.getResponse()) {
                            // A format error offers a retry, clears the loading state so scrolling
                            // can load again, and logs the response code to Answers.
                            case Const.ERROR_FORMAT:
                                snackbar = Snackbar.make(llContent, getString(R.string.error_format), Snackbar.LENGTH_INDEFINITE);
                                snackbar.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retrying reuses the unchanged offset, so the same page
                                        // is requested again.
                                        getTags();
                                        snackbar.dismiss();
                                    }
                                });
                                snackbar.show();
                                adapterTags.setLoading(false);
                                isUpdate = false;
                                Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                        .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentTags.class.getName())
                                        .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_following) + ": " + String.valueOf(result.getResponse()))
                                        .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, result.getResponse()));
                                break;
                            // Handled like the format error but without logging an event.
                            case Const.ERROR_INTERNET:
                                snackbar = Snackbar.make(llContent, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE);
                                snackbar.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getTags();
                                        snackbar.dismiss();
                                    }
                                });
                                snackbar.show();
                                adapterTags.setLoading(false);
                                isUpdate = false;
                                break;
                            // Example: a first page of 30 tags sets offset to 30 and clears
                            // isUpdate; a later page of 12 sets offset to 42, hides the loader and
                            // leaves isUpdate true, so loading stops for good.
                            case Const.RESPONSE_OK:
                                list.addAll(result.getTags());
                                adapterTags.updateList(list);
                                offset += result.getTags().size();
                                if (result.getTags().size() == count) {
                                    isUpdate = false;
                                } else {
                                    adapterTags.setLoading(false);
                                }
                                break;
                            // Both codes drop the session and restart at the splash screen in a
                            // cleared task, finishing this activity.
                            case Const.ERROR_AUTH:
                            case Const.ERROR_NOREG:
                                new Preference(getActivity()).logout();
                                startActivity(new Intent(getActivity(), ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                getActivity().finish();
                                break;
                            // Any other code shows its number in the message, offers a retry and
                            // is logged like a format error.
                            default:
                                snackbar = Snackbar.make(llContent, getString(R.string.error_unknown, String.valueOf(result.getResponse())), Snackbar.LENGTH_INDEFINITE);
                                snackbar.setAction(getString(R.string.splash_refresh), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getTags();
                                        snackbar.dismiss();
                                    }
                                });
                                snackbar.show();
                                adapterTags.setLoading(false);
                                isUpdate = false;
                                Answers.getInstance().logCustom(new CustomEvent(Const.FABRIC_API_ERROR_EVENT)
                                        .putCustomAttribute(Const.FABRIC_API_ERROR_ACTIVITY, FragmentTags.class.getName())
                                        .putCustomAttribute(Const.FABRIC_API_ERROR_FUNCTION, getString(R.string.url_following) + ": " + String.valueOf(result.getResponse()))
                                        .putCustomAttribute(Const.FARRIC_API_ERROR_CODE, result.getResponse()));
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves this screen with no option items.
        menu.clear();
    }
}
