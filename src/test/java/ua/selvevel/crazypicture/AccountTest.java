/*
 * Runs the account, profile, follow, recommended-apps, splash and feed-image paths against the
 * server that WithServer provides, through ApiServer, the Async* classes, AdapterApps and Glide.
 * Each test checks the answer and also what Preference holds afterwards, because ApiServer keeps
 * the session and the user's profile there. Answers from background tasks land in AtomicReferences
 * that waitFor polls, and server.data supplies the expected users, apps and memes.
 */
package ua.selvevel.crazypicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.selvevel.crazypicture.FeedTest.row;
import static ua.selvevel.crazypicture.FeedTest.text;
import static ua.selvevel.crazypicture.Screens.waitFor;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import memeserver.MemeServer;
import ua.selvevel.crazypicture.adapter.AdapterApps;
import ua.selvevel.crazypicture.asynctask.AsyncFollow;
import ua.selvevel.crazypicture.asynctask.AsyncFollowers;
import ua.selvevel.crazypicture.asynctask.AsyncFollowing;
import ua.selvevel.crazypicture.asynctask.AsyncGetApps;
import ua.selvevel.crazypicture.asynctask.AsyncImageSplash;
import ua.selvevel.crazypicture.asynctask.AsyncProfileEdit;
import ua.selvevel.crazypicture.struct.str_api_apps;
import ua.selvevel.crazypicture.struct.str_api_follow;
import ua.selvevel.crazypicture.struct.str_api_following_followers;
import ua.selvevel.crazypicture.struct.str_api_images;
import ua.selvevel.crazypicture.struct.str_api_login;
import ua.selvevel.crazypicture.struct.str_http_response;
import ua.selvevel.crazypicture.struct.str_struct_app;
import ua.selvevel.crazypicture.struct.str_struct_images_list;
import ua.selvevel.crazypicture.utils.ApiServer;
import ua.selvevel.crazypicture.utils.Const;
import ua.selvevel.crazypicture.utils.HttpRequest;
import ua.selvevel.crazypicture.utils.Preference;

public class AccountTest extends WithServer {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Preference preference = new Preference(app);
    /**
     * api, preference and the app share one Application, so what ApiServer stores is what
     * preference reads.
     */
    private final ApiServer api = new ApiServer(app);

    @Test
    public void registerLogInAndLogOut() {
        // Stored before registering, so the check against the new server user below shows register
        // sends it.
        preference.setPushId("push-of-this-device");
        // With no token or noreg yet, startApp must leave a noreg id stored.
        api.startApp(null, null, null, true);
        assertNotNull(preference.getNoreg());
        assertEquals(Const.ERROR_EMAIL, api.register("editor@memes.test", "secret", "secret", true).getResponse());
        assertEquals(Const.ERROR_PASSWORD, api.register("new@memes.test", "secret", "other", true).getResponse());
        assertNull(preference.getToken());
        assertNull(preference.getUserEmail());

        // A successful register swaps noreg for the token and stores the user's email, id and
        // settings language.
        str_api_login registered = api.register("new@memes.test", "secret", "secret", true);
        assertEquals(Const.RESPONSE_OK, registered.getResponse());
        assertEquals(registered.getToken(), preference.getToken());
        assertNull(preference.getNoreg());
        assertEquals("new@memes.test", preference.getUserEmail());
        assertEquals(registered.getUser().getUser_id(), preference.getUserUserId());
        assertEquals(registered.getSettings().getLang(), preference.getSettingsLang());
        // The last server user is the new one, and user is the server's own object, read again
        // after login below.
        MemeServer.User user = server.data.users.get(server.data.users.size() - 1);
        assertEquals("push-of-this-device", user.push_id);

        // Logout clears token and noreg alike.
        api.logout();
        assertNull(preference.getToken());
        assertNull(preference.getNoreg());
        // Wrong password and unknown email give distinct errors, and neither logs in.
        assertEquals(Const.ERROR_PASSWORD, api.login("new@memes.test", "wrong", true).getResponse());
        assertEquals(Const.ERROR_EMAIL, api.login("nobody@memes.test", "secret", true).getResponse());
        assertNull(preference.getToken());
        preference.setPushId("new-push-of-this-device");
        str_api_login loggedIn = api.login("new@memes.test", "secret", true);
        // Login sends the new push id, which the server writes onto the same user.
        assertEquals("new-push-of-this-device", user.push_id);
        assertEquals(Const.RESPONSE_OK, loggedIn.getResponse());
        assertEquals(loggedIn.getToken(), preference.getToken());
        assertEquals(registered.getUser().getUser_id(), preference.getUserUserId());
    }

    /**
     * NATIVE graphics mode lets Robolectric decode real image bytes, which the width checks below
     * rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theProfileIsCachedOnlyWhenOwnAndEditedWithItsImages() throws Exception {
        api.login("editor@memes.test", "editor-pass", true);
        // Another user's profile comes back but is not cached: the stored nikname stays "editor".
        assertEquals("catlover", api.getUserInfo("2", true).getUser().getNikname());
        assertEquals("editor", preference.getUserNikname());
        // With the cached nikname cleared, a null id asks for the caller's own profile, which is
        // cached again.
        preference.setUserNikname(null);
        api.getUserInfo(null, true);
        assertEquals("editor", preference.getUserNikname());

        // AsyncProfileEdit takes file paths, so the bundled avatar.jpg is copied into the cache
        // dir first.
        File image = new File(app.getCacheDir(), "avatar.jpg");
        try (InputStream in = MemeServer.class.getResourceAsStream("avatar.jpg")) {
            Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        List<Integer> progress = new ArrayList<>();
        AtomicReference<str_api_login> answer = new AtomicReference<>();
        // The same file goes up twice, as avatar and as cover; the two stored URLs are checked
        // below.
        new AsyncProfileEdit(app, "Eddie", null, null, "Loves memes", null, image.getPath(), image.getPath(), new AsyncProfileEdit.AsyncInterface() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgress(int sent, int total) {
                // Progress must reach the caller on the main thread.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                // -1 marks the callback where sent equals total, so the check below proves the
                // upload reached its end.
                progress.add(sent == total ? -1 : sent);
            }

            @Override
            public void onPostExecute(str_api_login item) {
                answer.set(item);
            }
        });
        waitFor(() -> answer.get() != null);
        assertEquals(Const.RESPONSE_OK, answer.get().getResponse());
        assertTrue(progress.contains(-1));
        assertEquals("Eddie", preference.getUserFirstname());
        assertEquals("Loves memes", preference.getUserShortAbout());
        // Both URLs stored after the edit must be served with status 200.
        for (String url : new String[]{preference.getUserImageUrl(), preference.getUserCoverUrl()}) {
            str_http_response served = new HttpRequest().GET(url, null);
            assertEquals(200, served.getCode());
        }
        Bitmap sent = BitmapFactory.decodeFile(image.getPath());
        FutureTarget<Bitmap> avatar = Glide.with(app).asBitmap().load(preference.getUserImageUrl()).submit();
        waitFor(avatar::isDone);
        // Matching widths show the stored avatar URL serves the uploaded image at its size.
        assertEquals(sent.getWidth(), avatar.get().getWidth());
    }

    @Test
    public void followingChangesTheCountsAndTheLists() throws IOException {
        api.login("editor@memes.test", "editor-pass", true);
        AtomicReference<str_api_follow> follow = new AtomicReference<>();
        new AsyncFollow(app, "2", true, followed(follow));
        waitFor(() -> follow.get() != null);
        // After following user 2, both the answer and Preference count one followed user.
        assertEquals(1, follow.get().getFollowing());
        assertEquals(1, preference.getUserFollowing());

        // The editor follows only 2, and 2's only follower is user 1, the editor.
        assertEquals(List.of("2"), users(false, null));
        assertEquals(List.of("1"), users(true, "2"));

        // a server that fails with an error status and a JSON body: an error, and the counts stay
        HttpServer failing = answering(500, "{\"error\":\"internal\"}");
        try {
            assertEquals(Const.ERROR_FORMAT, api.follow(false, "2", true).getResponse());
        } finally {
            failing.stop(0);
        }
        assertEquals(1, preference.getUserFollowing());
        MemeServer.start();

        // Cleared so waitFor waits for the unfollow's answer, not the earlier follow's.
        follow.set(null);
        new AsyncFollow(app, "2", false, followed(follow));
        waitFor(() -> follow.get() != null);
        // Unfollowing brings the stored count to 0 and takes the editor out of 2's followers.
        assertEquals(0, preference.getUserFollowing());
        assertEquals(List.of(), users(true, "2"));
    }

    @Test
    public void recommendedAppsShowWithTheirRatingAfterTheLoadingRow() {
        // A real activity hosts the RecyclerView so rows are laid out and can be read.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recycler);
        List<str_struct_app> apps = new ArrayList<>();
        AdapterApps adapter = new AdapterApps(activity, apps) {
            @Override
            public void onAppClick(str_struct_app item) {
            }
        };
        recycler.setAdapter(adapter);
        // With no apps the adapter still has one row, the loading row.
        assertEquals(1, adapter.getItemCount());

        new AsyncGetApps(activity, new AsyncGetApps.AsyncInterface() {
            @Override
            public void onPreExecute() {
                adapter.setLoading(true);
            }

            @Override
            public void onPostExecute(str_api_apps item) {
                apps.addAll(item.getApps());
                adapter.updateList(apps);
                adapter.setLoading(false);
            }
        });
        // Waits until every server app is listed and the loading row is gone.
        waitFor(() -> adapter.getItemCount() == server.data.apps.size());
        MemeServer.App first = server.data.apps.get(0);
        View row = row(recycler, 0);
        assertEquals(first.name, text(row, R.id.ITEM_TITLE));
        assertEquals(first.description, text(row, R.id.ITEM_DESCRIPTION));
        // Ratings run 0 to 100 and show as 0 to 5 stars: 80 gives 4.0, within 0.01.
        assertEquals(first.rating / 20f, ((RatingBar) row.findViewById(R.id.ITEM_RATING)).getRating(), 0.01);
    }

    @Test
    public void splashAndUserImagesComeFromTheServer() {
        AtomicReference<str_api_images> splash = new AtomicReference<>();
        new AsyncImageSplash(app, new AsyncImageSplash.AsyncInterface() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(str_api_images item) {
                splash.set(item);
            }
        });
        waitFor(() -> splash.get() != null);
        assertEquals(5, splash.get().getItems().size());

        api.login("editor@memes.test", "editor-pass", true);
        // A null user id lists the caller's own images: as many as the server's memes owned by
        // user 1, all owned by 1.
        List<str_struct_images_list> own = api.getUserImages(null, 0, 25, 0, true).getItems();
        assertEquals(server.data.memes.stream().filter(meme -> meme.owner.equals("1")).count(), own.size());
        assertTrue(own.stream().allMatch(item -> item.getOwner().getUser_id().equals("1")));
        // After liking image 5, the editor's likes list holds exactly that image.
        api.setImageLike(true, 5, true);
        assertEquals(List.of(5), api.getUserLikes(null, 0, 25, 0, true).getItems().stream()
                .map(item -> item.getItem().getImage_id()).collect(Collectors.toList()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void glideLoadsAFeedItemByItsImageUrl() throws Exception {
        str_struct_images_list picture = api.getTop(Const.IMAGE_TYPE_PICTURE, 1, 0, true).getItems().get(0);
        // Glide takes the str_struct_images_list itself as the model, through the loader
        // registered for that class, and loads the item's image.
        FutureTarget<Bitmap> loaded = Glide.with(app).asBitmap().load(picture).submit();
        waitFor(loaded::isDone);
        // The bitmap's width equals the width the feed states for the image.
        assertEquals(picture.getItem().getImage_width(), loaded.get().getWidth());
    }

    @Test
    public void theVkPostNumberIsReadBack() {
        // setVkSharePostNom returns the Preference, and the int stored comes back as the string
        // "3".
        assertEquals("3", preference.setVkSharePostNom(3).getVkSharePostNom());
    }

    /**
     * Builds a listener that only records the answer for waitFor.
     */
    private static AsyncFollow.AsyncInterface followed(AtomicReference<str_api_follow> answer) {
        return new AsyncFollow.AsyncInterface() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(str_api_follow item) {
                answer.set(item);
            }
        };
    }

    /** The ids of a user's followers or, of the caller when userId is null, those followed. */
    private List<String> users(boolean followers, String userId) {
        AtomicReference<str_api_following_followers> answer = new AtomicReference<>();
        if (followers)
            new AsyncFollowers(app, userId, 25, 0, new AsyncFollowers.AsyncInterface() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(str_api_following_followers item) {
                    answer.set(item);
                }
            });
        else
            new AsyncFollowing(app, userId, 25, 0, new AsyncFollowing.AsyncInterface() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(str_api_following_followers item) {
                    answer.set(item);
                }
            });
        waitFor(() -> answer.get() != null);
        // Once an answer arrives, its users are reduced to their ids in the order given.
        return answer.get().getItems().stream().map(user -> user.getUser_id()).collect(Collectors.toList());
    }
}
