/*
 * Exercises the meme feeds of ActivityMain under Robolectric against the server from WithServer,
 * whose memes are read back through server.data.memes. Each test launches the activity, waits
 * until the shown fragment's list holds a page, then compares that list's image ids with the
 * server's memes sorted the way the feed should order them. The list is read by reflection from
 * the fragment in MAIN_FRAME. Rows are reached by scrolling the recycler and waiting for layout,
 * and gestures are replayed as raw touch events followed by idling the main looper. Row and list
 * checks come only after the first page has arrived, which is why each test opens with a waitFor
 * on the list size.
 */
package ua.selvevel.crazypicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.selvevel.crazypicture.MainTest.select;
import static ua.selvevel.crazypicture.MainTest.shown;
import static ua.selvevel.crazypicture.Screens.click;
import static ua.selvevel.crazypicture.Screens.findText;
import static ua.selvevel.crazypicture.Screens.launch;
import static ua.selvevel.crazypicture.Screens.next;
import static ua.selvevel.crazypicture.Screens.waitFor;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import memeserver.MemeServer;
import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.activity.ActivitySplash;
import ua.selvevel.crazypicture.activity.ActivityVideo;
import ua.selvevel.crazypicture.activity.ActivityYouTube;
import ua.selvevel.crazypicture.adapter.AdapterImages;
import ua.selvevel.crazypicture.fragment.FragmentMemes;
import ua.selvevel.crazypicture.struct.str_struct_images_list;
import ua.selvevel.crazypicture.utils.Preference;

public class FeedTest extends WithServer {

    /**
     * Built on the application context, so values written here, such as noreg or remove ads, are
     * the ones the app reads, and values the app stores, such as the meme type, can be checked
     * here.
     */
    private final Preference preference = new Preference(RuntimeEnvironment.getApplication());

    @Test
    public void theNewFeedPagesByTwentyFiveNewestFirstAndRefreshStartsAgain() {
        ActivityMain main = launch();
        RecyclerView recycler = main.findViewById(R.id.MEMES_RECYCLER);
        waitFor(() -> feed(main).size() == 25);
        // reversed turns the ascending create order into newest first, the order the new feed is
        // expected to show.
        List<MemeServer.Meme> newest = sorted(Comparator.comparingLong((MemeServer.Meme meme) -> meme.create).reversed());
        assertEquals(ids(newest.subList(0, 25)), idsOf(feed(main)));
        // Twenty-six positions for 25 memes: this adapter is the ad wrapper checked in
        // theFeedGoesThroughTheAdWrapperOnlyWhileAdsAreOn, and it adds one position to the list.
        assertEquals(26, recycler.getAdapter().getItemCount());

        // rows by type: a Coub row with its badge, a YouTube row, a quote and a picture
        MemeServer.Meme coub = newest.get(0);
        // Position 0 holds the newest meme; its tags are expected joined with a comma and a space
        // in one view, and its like count as a plain decimal string.
        View coubRow = row(recycler, 0);
        assertEquals(coub.text_top, text(coubRow, R.id.ITEM_TEXT_TOP));
        assertEquals(coub.text_bottom, text(coubRow, R.id.ITEM_TEXT_BOTTOM));
        assertTrue(coubRow.findViewById(R.id.ITEM_PLAY_BG).isShown());
        assertEquals(String.valueOf(coub.likes), text(coubRow, R.id.ITEM_LIKE_COUNT));
        assertEquals(String.join(", ", coub.tags), text(coubRow, R.id.ITEM_TAG));
        // On the YouTube row the play icon shows but ITEM_PLAY_BG is GONE, so the two video kinds
        // differ by which view is visible.
        assertTrue(row(recycler, 4).findViewById(R.id.ITEM_PLAY).isShown());
        assertEquals(View.GONE, row(recycler, 4).findViewById(R.id.ITEM_PLAY_BG).getVisibility());
        assertEquals(newest.get(8).text_center, text(row(recycler, 8), R.id.ITEM_TEXT_CENTER));
        assertEquals(newest.get(20).text_top, text(row(recycler, 20), R.id.ITEM_TEXT_TOP));

        // stopping within ten rows of the end asks for the next page; the short page ends the feed
        row(recycler, 10);
        drag(recycler, 200, 100);
        assertEquals(25, feed(main).size());
        // At row 16 the end of the 25 is within ten rows, so the same drag loads the second page;
        // 30 memes in all means that page held 5.
        row(recycler, 16);
        drag(recycler, 200, 100);
        waitFor(() -> feed(main).size() == 30);
        // All of the server's memes, newest first, are now in the feed, so there is no further
        // page to load.
        assertEquals(ids(newest), idsOf(feed(main)));
        // Awaited rather than asserted, so the check does not depend on the adapter being notified
        // in the same step that grew the list.
        waitFor(() -> recycler.getAdapter().getItemCount() == 30);

        SwipeRefreshLayout refresh = main.findViewById(R.id.MEMES_REFRESH);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // After a refresh the feed starts over from the first page: 25 memes, not the 30 it held
        // before.
        waitFor(() -> feed(main).size() == 25);
        assertEquals(ids(newest.subList(0, 25)), idsOf(feed(main)));
    }

    @Test
    public void theHotFeedIsMostLikedFirst() {
        ActivityMain main = launch();
        select(main, R.id.MENU_HOT);
        waitFor(() -> feed(main).size() == 25);
        // Most likes come first; because thenComparingLong comes before reversed, ties on likes
        // put the newer meme first. For example, two memes with 5 likes created at 100 and 200
        // come out as 200, then 100.
        List<MemeServer.Meme> hot = sorted(Comparator.comparingInt((MemeServer.Meme meme) -> meme.likes)
                .thenComparingLong(meme -> meme.create).reversed());
        assertEquals(ids(hot.subList(0, 25)), idsOf(feed(main)));
    }

    @Test
    public void likeUnlikeAndDislikeChangeTheRow() {
        ActivityMain main = launch();
        RecyclerView recycler = main.findViewById(R.id.MEMES_RECYCLER);
        waitFor(() -> feed(main).size() == 25);
        // The first item and its like count are kept before any click, so the later checks compare
        // against the starting state.
        str_struct_images_list first = feed(main).get(0);
        int likes = first.getItem().getLikes();

        click(row(recycler, 0).findViewById(R.id.ITEM_LIKE));
        // The like count is expected to read likes + 1, so 7 becomes 8, and the like button is at
        // full alpha.
        waitFor(() -> feed(main).get(0).getItem().is_like());
        waitFor(() -> String.valueOf(likes + 1).equals(text(row(recycler, 0), R.id.ITEM_LIKE_COUNT)));
        assertEquals(1.0f, row(recycler, 0).findViewById(R.id.ITEM_LIKE).getAlpha(), 0);

        // A second click on like undoes it: the count returns to its starting value and the button
        // drops to 0.6 alpha.
        click(row(recycler, 0).findViewById(R.id.ITEM_LIKE));
        waitFor(() -> String.valueOf(likes).equals(text(row(recycler, 0), R.id.ITEM_LIKE_COUNT)));
        assertEquals(0.6f, row(recycler, 0).findViewById(R.id.ITEM_LIKE).getAlpha(), 0.001);

        // A dislike removes the meme without a replacement: the first id changes and the page
        // shrinks from 25 to 24.
        click(row(recycler, 0).findViewById(R.id.ITEM_DISLIKE));
        waitFor(() -> feed(main).get(0).getItem().getImage_id() != first.getItem().getImage_id());
        assertEquals(24, feed(main).size());
    }

    @Test
    public void favoritesShowTheLikedMemes() {
        ActivityMain main = launch();
        RecyclerView recycler = main.findViewById(R.id.MEMES_RECYCLER);
        waitFor(() -> feed(main).size() == 25);
        // Only the meme at row 1 is liked, so the favorites feed is expected to hold exactly that
        // one meme, identified by its image id.
        int liked = feed(main).get(1).getItem().getImage_id();
        click(row(recycler, 1).findViewById(R.id.ITEM_LIKE));
        waitFor(() -> feed(main).get(1).getItem().is_like());

        select(main, R.id.MENU_FAVORITE);
        waitFor(() -> feed(main).size() == 1);
        assertEquals(liked, feed(main).get(0).getItem().getImage_id());
        assertEquals(main.getString(R.string.menu_favorite), main.getTitle().toString());
    }

    @Test
    public void theTypeFilterReloadsAndIsKeptForTheNextFeed() {
        ActivityMain main = launch();
        waitFor(() -> feed(main).size() == 25);
        // Picking pictures from the options menu reloads the feed with image_type 1 memes only;
        // ten of them are expected, which is fewer than a full page of 25.
        shadowOf(main).clickMenuItem(R.id.ACTION_PIC);
        waitFor(() -> feed(main).size() == 10 && feed(main).stream().allMatch(item -> item.getItem().getImage_type() == 1));
        // The choice is stored as meme type 1, and the toolbar's type icon switches to the picture
        // drawable, read through the shown fragment's private menu field.
        assertEquals(1, preference.getMemeType());
        Menu menu = ReflectionHelpers.getField(shown(main), "menu");
        assertEquals(R.drawable.ic_img_type_pic_24dp, shadowOf(menu.findItem(R.id.ACTION_TYPE).getIcon()).getCreatedFromResId());
        // The expected header is memes_q formatted with the image_type_pic string, then
        // upper-cased before it is searched for on screen.
        String pictures = main.getString(R.string.memes_q, main.getString(R.string.image_type_pic)).toUpperCase();
        assertNotNull(findText(main, pictures));

        // Switching to the hot feed keeps the stored filter, so that feed also loads only the 10
        // pictures and shows the same header.
        select(main, R.id.MENU_HOT);
        waitFor(() -> feed(main).size() == 10 && feed(main).stream().allMatch(item -> item.getItem().getImage_type() == 1));
        assertNotNull(findText(main, pictures));

        // a filter picked while the last one's page is still on its way: that page is dropped
        shadowOf(main).clickMenuItem(R.id.ACTION_QUOTE);
        shadowOf(main).clickMenuItem(R.id.ACTION_ALL);
        // Waiting for at least 25 rather than exactly 25 means a late quote page that got appended
        // shows up as a count above 25 in the next assertion.
        waitFor(() -> feed(main).size() >= 25);
        assertEquals(25, feed(main).size());
        // Type 0 is what ACTION_ALL stores, the last filter picked.
        assertEquals(0, preference.getMemeType());
    }

    @Test
    public void feedErrorsOfferRefreshForTheSamePage() throws IOException {
        ActivityMain main = launch();
        waitFor(() -> feed(main).size() == 25);

        // a server that answers a code the feed does not know
        HttpServer odd = answering(200, "{\"response\":7}");
        refresh(main);
        String unknown = main.getString(R.string.error_unknown, "7");
        waitFor(() -> findText(main, unknown) != null);

        // stop(0) closes that server with no delay, so the refresh button's next request finds
        // nothing listening and the connection error appears.
        odd.stop(0);
        click(findText(main, main.getString(R.string.splash_refresh)));
        String noConnection = main.getString(R.string.error_internet);
        waitFor(() -> findText(main, noConnection) != null);

        // Once MemeServer is started again, the same refresh button loads the first 25 memes, so
        // the error screen does not block later loads.
        MemeServer.start();
        click(findText(main, main.getString(R.string.splash_refresh)));
        waitFor(() -> feed(main).size() == 25);
    }

    @Test
    public void anUnknownIdentityLogsOutToTheSplash() {
        ActivityMain main = launch();
        waitFor(() -> feed(main).size() == 25);
        // A noreg the server does not know is written straight into preferences; after the refresh
        // the activity finishes, the stored noreg is cleared and the splash is expected next.
        preference.setNoreg("forgotten-by-the-server");
        refresh(main);
        waitFor(main::isFinishing);
        assertNull(preference.getNoreg());
        next(ActivitySplash.class);
    }

    @Test
    public void tagsShowInColumnsAndATagOpensItsMemesOverTheList() {
        ActivityMain main = launch();
        select(main, R.id.MENU_TAGS);
        RecyclerView tags = main.findViewById(R.id.TAGS_RECYCLER);
        // Seven tags are expected from the server data, and the grid's span count must equal the
        // tag_column integer resource.
        waitFor(() -> tags.getAdapter().getItemCount() == 7);
        assertEquals(main.getResources().getInteger(R.integer.tag_column), ((GridLayoutManager) tags.getLayoutManager()).getSpanCount());
        // The expected count comes from the server's memes whose tags include cats, and the row
        // description must begin with that number followed by " memes".
        long cats = server.data.memes.stream().filter(meme -> List.of(meme.tags).contains("cats")).count();
        waitFor(() -> findText(main, "cats") != null);
        // findText returns the label's view; its parent is taken as the whole tag row, the one
        // that holds ITEM_DESCRIPTION.
        View catsRow = (View) findText(main, "cats").getParent();
        assertTrue(text(catsRow, R.id.ITEM_DESCRIPTION).startsWith(cats + " memes"));

        // Opening a tag puts its feed over the tag list: one back stack entry, the tag as title
        // and the arrow icon, with every item carrying that tag.
        click(catsRow);
        waitFor(() -> shown(main) instanceof FragmentMemes && feed(main).size() == cats);
        assertTrue(feed(main).stream().allMatch(item -> List.of(item.getItem().getTags()).contains("cats")));
        assertEquals("cats", main.getTitle().toString());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(MaterialMenuDrawable.IconState.ARROW, main.getMaterialMenu().getIconState());
    }

    @Test
    public void theTopTilesOpenTheirPages() {
        ActivityMain main = launch();
        int[][] tiles = {{R.id.MEMES_TOP_FACEBOOK, R.string.url_facebook}, {R.id.MEMES_TOP_TWITTER, R.string.url_twitter}, {R.id.MEMES_TOP_VK, R.string.url_vk}};
        // getNextStartedActivity hands back each started intent once, so each pass reads the
        // intent started by its own click, and its data must be that tile's URL string.
        for (int[] tile : tiles) {
            click(main.findViewById(tile[0]));
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(main.getString(tile[1]), page.getDataString());
        }
    }

    @Test
    public void scrollingBackUpShowsTheButtonThatJumpsToTheTop() {
        ActivityMain main = launch();
        RecyclerView recycler = main.findViewById(R.id.MEMES_RECYCLER);
        FloatingActionButton fab = main.findViewById(R.id.MEMES_FAB);
        waitFor(() -> feed(main).size() == 25);
        // The jump button starts hidden; a drag down (200 to 50) followed by a drag back up (50 to
        // 150) is what shows it.
        assertTrue(fab.getVisibility() != View.VISIBLE);

        drag(recycler, 200, 50);
        drag(recycler, 50, 150);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        // Clicking it hides it again and brings the recycler back to position 0, which is awaited
        // as a laid-out view holder.
        click(fab);
        waitFor(() -> fab.getVisibility() != View.VISIBLE);
        waitFor(() -> recycler.findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void theFeedGoesThroughTheAdWrapperOnlyWhileAdsAreOn() {
        ActivityMain main = launch();
        RecyclerView recycler = main.findViewById(R.id.MEMES_RECYCLER);
        waitFor(() -> feed(main).size() == 25);
        assertTrue(recycler.getAdapter() instanceof MoPubRecyclerAdapter);
        assertEquals(26, recycler.getAdapter().getItemCount());

        // The flag is set and then another feed is selected, and the check reads the recycler of
        // that new feed, which must hold AdapterImages directly.
        preference.setRemoveAds(true);
        select(main, R.id.MENU_HOT);
        RecyclerView noAds = main.findViewById(R.id.MEMES_RECYCLER);
        assertTrue(noAds.getAdapter() instanceof AdapterImages);
    }

    @Test
    public void videoRowsOpenTheirPlayerOrTheBrowser() {
        ActivityMain main = launch();
        RecyclerView recycler = main.findViewById(R.id.MEMES_RECYCLER);
        waitFor(() -> feed(main).size() == 25);
        // Positions 0 and 4 are the Coub and YouTube rows, as the first test checks.
        str_struct_images_list coub = feed(main).get(0), youtube = feed(main).get(4);

        // A tap on the Coub image starts ActivityVideo and a tap on the YouTube image starts
        // ActivityYouTube; each gets an item whose video id must match.
        click(row(recycler, 0).findViewById(R.id.ITEM_IMAGE));
        assertEquals(coub.getItem().getVideo_id(), startedItem(ActivityVideo.class).getItem().getVideo_id());
        click(row(recycler, 4).findViewById(R.id.ITEM_IMAGE));
        assertEquals(youtube.getItem().getVideo_id(), startedItem(ActivityYouTube.class).getItem().getVideo_id());

        // The download button on a YouTube row opens the browser at url_youtube_in_browser
        // followed by the video id.
        click(row(recycler, 4).findViewById(R.id.ITEM_DOWNLOAD));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(main.getString(R.string.url_youtube_in_browser) + youtube.getItem().getVideo_id(), browser.getDataString());
    }

    // ---- helpers ----

    /** The memes that the shown feed holds. */
    @SuppressWarnings("unchecked")
    static List<str_struct_images_list> feed(ActivityMain main) {
        // Reads the private list field of the fragment in MAIN_FRAME with an unchecked cast, so it
        // only fits while a fragment holding that list, such as FragmentMemes, is shown.
        return (List<str_struct_images_list>) ReflectionHelpers.getField(shown(main), "list");
    }

    /** The laid out row at position, scrolled to. */
    static View row(RecyclerView recycler, int position) {
        // Scrolling only requests the move; the holder exists once a later layout pass runs, hence
        // the wait before reading itemView.
        recycler.scrollToPosition(position);
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        // The view at id must be a TextView or the cast throws; an id missing from the row gives
        // null and a NullPointerException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Pulls the feed down as a user does to refresh it. */
    static void refresh(ActivityMain main) {
        // Calls the same private mListener as the first test does, so no swipe gesture has to be
        // replayed.
        SwipeRefreshLayout refresh = main.findViewById(R.id.MEMES_REFRESH);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    }

    private List<MemeServer.Meme> sorted(Comparator<MemeServer.Meme> order) {
        // Sorts into a new list, leaving server.data.memes in its own order.
        return server.data.memes.stream().sorted(order).collect(Collectors.toList());
    }

    private static List<Integer> ids(List<MemeServer.Meme> memes) {
        // Both id helpers keep list order, so comparing their results checks order as well as
        // membership.
        return memes.stream().map(meme -> meme.image_id).collect(Collectors.toList());
    }

    private static List<Integer> idsOf(List<str_struct_images_list> items) {
        return items.stream().map(item -> item.getItem().getImage_id()).collect(Collectors.toList());
    }

    /** The feed item handed to the activity that the app started last, which must be of type. */
    private static str_struct_images_list startedItem(Class<?> type) {
        // Consumes the next started intent, so each call sees a later start; the class name must
        // match type, and the item comes from the p_item serializable extra.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (str_struct_images_list) intent.getSerializableExtra("p_item");
    }

    /** A finger moving from y to toY over the view. */
    private static void drag(View view, float y, float toY) {
        // Worked case for drag(recycler, 200, 100): down at y 200, then moves at 190, 180 and on
        // to 100, 10 ms apart, then up at 100 at 120 ms, with x fixed at 100.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int step = 1; step <= 10; step++)
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 100, y + (toY - y) * step / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        // Idling the main looper runs what the gesture posted before the caller checks anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
