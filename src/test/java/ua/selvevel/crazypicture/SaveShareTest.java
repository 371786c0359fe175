/*
 * Drives saving and sharing from the main feed's rows against the test server, with native
 * graphics so saved bitmaps and GIF frames can be decoded and measured. Each test launches the
 * app, waits for the 25-item feed, then taps a row's download or share button. A save is checked
 * through the download_complete text and the file under directory(); a share is checked through
 * the bottom sheet that choose() taps and the intents the shadow application records. share() and
 * saveAgain() reset ShadowDialog first, so the latest dialog is the one their tap opened. The last
 * two tests start the video and YouTube screens directly, with a feed item as their extra.
 */
package ua.selvevel.crazypicture;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.selvevel.crazypicture.FeedTest.feed;
import static ua.selvevel.crazypicture.FeedTest.row;
import static ua.selvevel.crazypicture.Screens.click;
import static ua.selvevel.crazypicture.Screens.findText;
import static ua.selvevel.crazypicture.Screens.launch;
import static ua.selvevel.crazypicture.Screens.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.activity.ActivityVideo;
import ua.selvevel.crazypicture.activity.ActivityYouTube;
import ua.selvevel.crazypicture.adapter.AdapterImages;
import ua.selvevel.crazypicture.struct.str_struct_images_list;
import ua.selvevel.crazypicture.utils.GifDecoder;
import ua.selvevel.crazypicture.utils.SharedUtils;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest extends WithServer {

    /**
     * Positions in the 25-item feed, passed both to feed(main).get and to row(recycler, …) so the
     * data and the row view match.
     */
    private static final int PICTURE = 20, ANIMATION = 14, QUOTE = 8, YOUTUBE = 4;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savingAPictureStacksItsCaptionsAroundItOnce() {
        // Without this grant the download would only ask for permission, as the permission test
        // below shows.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ActivityMain main = launch();
        RecyclerView recycler = main.findViewById(R.id.MEMES_RECYCLER);
        waitFor(() -> feed(main).size() == 25);
        str_struct_images_list picture = feed(main).get(PICTURE);
        View row = row(recycler, PICTURE);
        // The caption view's width is read before the tap because the saved picture's width
        // follows it, capped at 500.
        int captionWidth = row.findViewById(R.id.ITEM_TEXT_TOP).getWidth();

        click(row.findViewById(R.id.ITEM_DOWNLOAD));
        File file = savedFile(main, picture.getItem().getImage_id() + ".jpg");
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog));
        assertNotNull(findText(main, main.getString(R.string.share_title)));
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        // E.g. a caption 720 px wide gives a saved width of 500, and one 400 px wide gives 400.
        int width = Math.min(captionWidth, 500);
        assertEquals(width, saved.getWidth());
        // The saved height must exceed the picture scaled to that width, since the captions
        // stacked around it add rows; e.g. width 500 and a 1000×800 picture give 400, so the file
        // must be taller than 400.
        assertTrue(saved.getHeight() > width * picture.getItem().getImage_height() / picture.getItem().getImage_width());

        // a second save finds the file and leaves it as it is
        long modified = file.lastModified();
        // Moving the timestamp back a minute makes any rewrite visible, because a rewrite would
        // set a fresh time.
        assertTrue(file.setLastModified(modified - 60000));
        click(row(recycler, PICTURE).findViewById(R.id.ITEM_DOWNLOAD));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // An unchanged timestamp shows the second save found the existing file and wrote nothing.
        assertEquals(modified - 60000, file.lastModified());

        // with the file gone, the picture that Glide holds is saved again
        assertTrue(file.delete());
        saveAgain(row(recycler, PICTURE));
        assertTrue(file.exists());
    }

    @Test
    public void savingAnAnimationCaptionsEveryFrame() throws IOException {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ActivityMain main = launch();
        RecyclerView recycler = main.findViewById(R.id.MEMES_RECYCLER);
        waitFor(() -> feed(main).size() == 25);
        str_struct_images_list animation = feed(main).get(ANIMATION);

        click(row(recycler, ANIMATION).findViewById(R.id.ITEM_DOWNLOAD));
        File file = savedFile(main, animation.getItem().getImage_id() + ".gif");
        // The progress dialog's maximum equals the frame count asserted below, so progress is
        // counted per frame.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && ((ProgressDialog) dialog).getMax() == 4));
        GifDecoder gif = new GifDecoder();
        // GifDecoder reads the saved file back, so the frame count and size come from what was
        // actually written.
        try (FileInputStream in = new FileInputStream(file)) {
            gif.read(in);
        }
        assertEquals(4, gif.getFrameCount());
        assertEquals(animation.getItem().getImage_width(), gif.getBitmap().getWidth());
        // Height above the item's own height means the captions were added to the frame, while the
        // width stays the item's.
        assertTrue(gif.getBitmap().getHeight() > animation.getItem().getImage_height());
    }

    @Test
    public void savingAQuoteDrawsItsCaptionOverThePicture() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ActivityMain main = launch();
        RecyclerView recycler = main.findViewById(R.id.MEMES_RECYCLER);
        waitFor(() -> feed(main).size() == 25);
        str_struct_images_list quote = feed(main).get(QUOTE);
        View row = row(recycler, QUOTE);
        // For a quote the caption over the picture sets the width, capped at 500 as for pictures.
        int width = Math.min(row.findViewById(R.id.ITEM_TEXT_CENTER).getWidth(), 500);

        click(row.findViewById(R.id.ITEM_DOWNLOAD));
        File file = savedFile(main, quote.getItem().getImage_id() + ".jpg");
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(width, saved.getWidth());
        // The height keeps the picture's aspect ratio at the new width; the delta of 1 allows for
        // integer rounding, e.g. 500 × 333 / 500 = 333 either way.
        assertEquals(width * quote.getItem().getImage_height() / quote.getItem().getImage_width(), saved.getHeight(), 1);

        // with the file gone, the picture that Glide holds is saved again
        assertTrue(file.delete());
        saveAgain(row(recycler, QUOTE));
        assertTrue(file.exists());
    }

    @Test
    public void withoutPermissionSaveAndShareAskForItAndWriteNothing() {
        ActivityMain main = launch();
        RecyclerView recycler = main.findViewById(R.id.MEMES_RECYCLER);
        waitFor(() -> feed(main).size() == 25);

        click(row(recycler, PICTURE).findViewById(R.id.ITEM_DOWNLOAD));
        // Keeps the first request so the check below can show that the share tap made a separate
        // one.
        Object download = shadowOf(main).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        click(row(recycler, QUOTE).findViewById(R.id.ITEM_SHARE));
        assertNotSame(download, shadowOf(main).getLastRequestedPermission());
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The save directory is either absent or empty, so neither tap wrote a file before
        // permission was given.
        assertFalse(directory(main).exists() && directory(main).list().length > 0);
        // No progress dialog or share sheet was opened.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sharingAPictureBuildsItsFileAndOffersEveryTarget() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ActivityMain main = launch();
        RecyclerView recycler = main.findViewById(R.id.MEMES_RECYCLER);
        waitFor(() -> feed(main).size() == 25);
        str_struct_images_list picture = feed(main).get(PICTURE);
        // Built the same way the shared text is expected to start: the share_link prefix, then
        // url_share, then the image id.
        String link = main.getString(R.string.share_link) + main.getString(R.string.url_share) + picture.getItem().getImage_id();
        String message = main.getString(R.string.share_tag);

        share(recycler, PICTURE);
        // Sharing a picture writes it under the same name a save would use.
        assertTrue(new File(directory(main), picture.getItem().getImage_id() + ".jpg").exists());
        choose(main.getString(R.string.share_copy_link));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the link, a newline, then the share tag.
        assertEquals(link + "\n" + message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        share(recycler, PICTURE);
        choose(main.getString(R.string.share_more));
        // The share_more entry starts a chooser, whose wrapped ACTION_SEND intent carries the
        // stream and text.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under this provider authority rather than a file path.
        assertEquals("ua.selvevel.crazypicture.provider", stream.getAuthority());
        assertEquals(link + "\n" + message, send.getStringExtra(Intent.EXTRA_TEXT));

        // without the apps: a message and their store pages
        share(recycler, PICTURE);
        choose(main.getString(R.string.share_facebook));
        assertEquals(main.getString(R.string.error_fb_install), ShadowToast.getTextOfLatestToast());
        // Each missing app gives its own toast and an activity whose data names that app's
        // package.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("com.facebook.katana"));
        share(recycler, PICTURE);
        choose(main.getString(R.string.share_twitter));
        assertEquals(main.getString(R.string.error_tw_install), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("com.twitter.android"));

        // with the apps installed, the post goes to them
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.composer.ShareActivity");
        // Facebook's filter takes any image type and Twitter's only image/jpeg; both match the
        // .jpg the picture share writes.
        install(facebook, "image/*");
        share(recycler, PICTURE);
        choose(main.getString(R.string.share_facebook));
        assertEquals(facebook, shadowOf(app).getNextStartedActivity().getComponent());
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        install(twitter, "image/jpeg");
        share(recycler, PICTURE);
        choose(main.getString(R.string.share_twitter));
        Intent tweet = shadowOf(app).getNextStartedActivity();
        assertEquals(twitter, tweet.getComponent());
        assertEquals("ua.selvevel.crazypicture.provider", ((Uri) tweet.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertEquals(link + "\n" + message, tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharingAVideoOrAnimationSendsCaptionsAndLinkAndVkAsksToSignIn() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ActivityMain main = launch();
        RecyclerView recycler = main.findViewById(R.id.MEMES_RECYCLER);
        waitFor(() -> feed(main).size() == 25);
        str_struct_images_list youtube = feed(main).get(YOUTUBE);
        String message = youtube.getItem().getText_top() + " " + youtube.getItem().getText_bottom() + "\n" + main.getString(R.string.share_tag);

        share(recycler, YOUTUBE);
        choose(main.getString(R.string.share_more));
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A YouTube item is shared as text alone, with no file attached.
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text ends with the image id, a newline, the captions joined by a space, a newline
        // and the share tag.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(youtube.getItem().getImage_id() + "\n" + message));

        share(recycler, ANIMATION);
        // Opening the sheet for an animation wrote no file.
        assertFalse(directory(main).exists() && directory(main).list().length > 0);

        // the sign-in stand-in holds no token: the post waits for the sign-in
        choose(main.getString(R.string.share_vk));
        // Reads the adapter from the shown fragment and its SharedUtils by reflection, to see the
        // message held for the VK post.
        AdapterImages adapter = ReflectionHelpers.getField(MainTest.shown(main), "adapterImages");
        SharedUtils sharedUtils = ReflectionHelpers.getField(adapter, "sharedUtils");
        str_struct_images_list animation = feed(main).get(ANIMATION);
        assertEquals(animation.getItem().getText_top() + " " + animation.getItem().getText_bottom() + "\n" + main.getString(R.string.share_tag),
                ReflectionHelpers.getField(sharedUtils, "vk_message"));
        // No VK share dialog is shown, because the post is held until sign-in.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG"));
    }

    @Test
    public void theYouTubeScreenCuesTheVideoAndClosesWithoutOne() {
        ActivityMain main = launch();
        waitFor(() -> feed(main).size() == 25);
        str_struct_images_list youtube = feed(main).get(YOUTUBE);
        ActivityYouTube player = Robolectric.buildActivity(ActivityYouTube.class,
                new Intent(app, ActivityYouTube.class).putExtra(ActivityYouTube.PARAM_ITEM, youtube)).setup().get();
        // The player screen shows the item's video id as text, which is how the test sees that the
        // video was cued.
        assertNotNull(findText(player, youtube.getItem().getVideo_id()));

        // Started with no item extra, the screen finishes at once.
        assertTrue(Robolectric.buildActivity(ActivityYouTube.class).setup().get().isFinishing());
    }

    @Test
    public void theVideoScreenEmbedsTheVideoAndClearsItOnBack() {
        ActivityMain main = launch();
        waitFor(() -> feed(main).size() == 25);
        str_struct_images_list coub = feed(main).get(0), youtube = feed(main).get(YOUTUBE);

        ActivityVideo video = Robolectric.buildActivity(ActivityVideo.class,
                new Intent(app, ActivityVideo.class).putExtra(ActivityVideo.PARAM_ITEM, coub)).setup().get();
        android.webkit.WebView web = ReflectionHelpers.getField(video, "webView");
        // A Coub item is loaded with loadData, as the ifream_coub template filled with the video
        // id.
        assertEquals(video.getString(R.string.ifream_coub, coub.getItem().getVideo_id()), shadowOf(web).getLastLoadData().data);
        video.onBackPressed();
        // Going back clears the webView field as well as finishing.
        assertNull(ReflectionHelpers.getField(video, "webView"));
        assertTrue(video.isFinishing());

        ActivityVideo other = Robolectric.buildActivity(ActivityVideo.class,
                new Intent(app, ActivityVideo.class).putExtra(ActivityVideo.PARAM_ITEM, youtube)).setup().get();
        web = ReflectionHelpers.getField(other, "webView");
        // A YouTube item is loaded with loadDataWithBaseURL, using url_youtube as the base and the
        // ifream_youtube template filled with the id.
        assertEquals(other.getString(R.string.url_youtube), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(other.getString(R.string.ifream_youtube, youtube.getItem().getVideo_id()), shadowOf(web).getLastLoadDataWithBaseURL().data);

        assertTrue(Robolectric.buildActivity(ActivityVideo.class).setup().get().isFinishing());
    }

    // ---- helpers ----

    private static File directory(Context context) {
        // The two paths are joined as strings with no separator added, so directory_root supplies
        // any separator.
        return new File(Environment.getExternalStorageDirectory().getPath() + context.getString(R.string.directory_root));
    }

    /** Waits for the download_complete message of the file, and gives the file. */
    private static File savedFile(ActivityMain main, String name) {
        File file = new File(directory(main), name);
        // The message embeds the file's absolute path, so the wait matches this file and no other.
        String complete = main.getString(R.string.download_complete, file.getAbsolutePath());
        waitFor(() -> findText(main, complete) != null);
        assertTrue(file.exists());
        return file;
    }

    /** Taps the row's download and waits until its progress dialog closes. */
    private static void saveAgain(View row) {
        // Clearing the shadow's dialogs makes the wait below see only the dialog this tap opens,
        // not one left from an earlier save.
        ShadowDialog.reset();
        click(row.findViewById(R.id.ITEM_DOWNLOAD));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Installs an app whose activity takes ACTION_SEND of type. */
    private void install(ComponentName activity, String type) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit activity starts add CATEGORY_DEFAULT, so a filter without it would not match
        // the share intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The checked exception is turned into a test failure; a malformed type here would be
            // a test bug.
            throw new AssertionError(e);
        }
        // The activity is registered before its filter is added.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private static void share(RecyclerView recycler, int position) {
        // Resets first so the wait does not pass on a sheet left from an earlier share.
        ShadowDialog.reset();
        click(row(recycler, position).findViewById(R.id.ITEM_SHARE));
        // Waits for a cocosw BottomSheet that is showing, since the sheet is opened after the tap.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.cocosw.bottomsheet.BottomSheet && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the item of the shown bottom sheet whose title is title. */
    static void choose(String title) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's entries sit in a GridView, found as the first one under the dialog's decor
        // view.
        GridView grid = find(sheet.getWindow().getDecorView(), GridView.class);
        // The grid fills its children after layout, so an empty grid here means the sheet is not
        // ready yet.
        waitFor(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (findText(grid.getChildAt(i), title) != null) {
                // Child index counts from the first visible item; e.g. with item 3 first visible,
                // child 2 is adapter position 5.
                int position = grid.getFirstVisiblePosition() + i;
                grid.performItemClick(grid.getChildAt(i), position, grid.getItemIdAtPosition(position));
                // Runs the work the item click posted, so callers see its effects at once.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        // Reached only when no visible cell shows the title.
        throw new AssertionError("no " + title + " in the sheet");
    }

    /**
     * Depth-first, parent before children; it returns the first match or null when the tree has
     * none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
