package memeserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's picture server, which can't be had here: a small HTTP server on this
 * machine's loopback that answers the form POSTs of utils/ApiServer at the paths of the url_*
 * strings, the GET of url_test, and the images it serves itself. Its state lives in memory, seeded
 * from data.json beside it; every answer is worked out from that state.
 */
public class MemeServer {

    public static final int PORT = 8765;
    static final String BASE = "http://127.0.0.1:" + PORT + "/";

    /** The start-up values, users, memes and apps of data.json; a test may change them. */
    public final Data data;

    private HttpServer http;
    private final Map<String, Identity> tokens = new HashMap<>();
    private final Map<String, Identity> noregs = new HashMap<>();
    private final Map<String, Identity> userIdentities = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    private static MemeServer running;

    /** Starts listening: the first time with the state of data.json, after stop() with the state it had. */
    public static synchronized MemeServer start() throws IOException {
        if (running == null)
            running = new MemeServer();
        if (running.http == null) {
            running.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            running.http.createContext("/", running::handle);
            running.http.start();
        }
        return running;
    }

    /** Stops listening; the state is kept for the next start(). */
    public static synchronized void stop() {
        if (running != null && running.http != null)
            running.http.stop(0);
        if (running != null)
            running.http = null;
    }

    /** Stops listening and forgets the state, so the next start() begins from data.json again. */
    public static synchronized void reset() {
        stop();
        running = null;
    }

    private MemeServer() {
        data = new Gson().fromJson(new InputStreamReader(MemeServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8), Data.class);
    }

    // ---- the data file ----

    public static class Data {
        public Start start;
        public Settings settings;
        public List<User> users;
        public List<Meme> memes;
        public List<App> apps;
    }

    public static class Start {
        public int app_version_android;
        public String app_url_android;
        public String message;
        public Ads ads;
    }

    public static class Ads {
        public boolean ads_enable;
        public String ads_title, ads_message, ads_ok, ads_ok_url;
    }

    public static class Settings {
        public int notification, stream;
        public String lang;

        Settings copy() {
            Settings copy = new Settings();
            copy.notification = notification;
            copy.stream = stream;
            copy.lang = lang;
            return copy;
        }
    }

    public static class User {
        public String user_id, nikname, email, password, firstname, lastname, short_about, website, image, cover, push_id;
    }

    public static class Meme {
        public int image_id, image_type, image_width, image_height, likes;
        public String image, text_top, text_bottom, text_center, video_id, owner;
        public long create;
        public String[] tags;
    }

    public static class App {
        public String image, name, description;
        public int rating;
    }

    /** A token's user or an anonymous noreg: each has its own settings, likes and dislikes. */
    static class Identity {
        final User user;
        final Settings settings;
        final Set<Integer> likes = new LinkedHashSet<>();
        final Set<Integer> dislikes = new LinkedHashSet<>();
        final Set<String> follows = new LinkedHashSet<>();

        Identity(User user, Settings settings) {
            this.user = user;
            this.settings = settings;
        }
    }

    /** An answer that ends the call early with a response code. */
    static class Refusal extends Exception {
        final int response;

        Refusal(int response) {
            this.response = response;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/test")) {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                byte[] image = uploads.containsKey(name) ? uploads.get(name) : resource(name);
                if (image == null)
                    send(exchange, 404, "text/plain", new byte[0]);
                else
                    send(exchange, 200, name.endsWith(".gif") ? "image/gif" : "image/jpeg", image);
            } else if (path.startsWith("/api/") && exchange.getRequestMethod().equals("POST")) {
                Map<String, Object> form = parseForm(exchange);
                Object answer;
                try {
                    answer = answer(path.substring("/api/".length()), form);
                } catch (Refusal refusal) {
                    answer = map("response", refusal.response);
                }
                if (answer == null)
                    send(exchange, 404, "text/plain", new byte[0]);
                else
                    send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private static byte[] resource(String name) throws IOException {
        if (name.contains("/") || name.endsWith(".json") || name.endsWith(".java"))
            return null;
        InputStream in = MemeServer.class.getResourceAsStream(name);
        return in == null ? null : in.readAllBytes();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The fields of a multipart form: a String for a plain field, a byte[] for a file. */
    static Map<String, Object> parseForm(HttpExchange exchange) throws IOException {
        Map<String, Object> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary="))
            return form;
        byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0)
                break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String head = new String(body, partStart, headEnd - partStart, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            form.put(name, head.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
            start = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++)
                if (data[i + j] != part[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    // ---- the calls ----

    private synchronized Object answer(String call, Map<String, Object> form) throws Refusal {
        switch (call) {
            case "start":
                return start(form);
            case "register":
                return register(form);
            case "login":
                return login(form);
            case "getTop":
                return images(form, meme -> true, Comparator.comparingLong((Meme meme) -> meme.create).reversed());
            case "getHots": {
                long time = number(form, "unixtime", Long.MAX_VALUE);
                return images(form, meme -> meme.create <= time,
                        Comparator.comparingInt((Meme meme) -> likes(meme)).thenComparingLong(meme -> meme.create).reversed());
            }
            case "getLikes": {
                Identity caller = caller(form, false);
                Set<Integer> liked = caller == null ? Set.of() : caller.likes;
                return images(form, meme -> liked.contains(meme.image_id), newest());
            }
            case "getUserImages": {
                String userId = text(form, "user_id");
                return images(form, meme -> meme.owner.equals(userId), newest());
            }
            case "getUserLikes": {
                Identity owner = userIdentities.get(text(form, "user_id"));
                Set<Integer> liked = owner == null ? Set.of() : owner.likes;
                return images(form, meme -> liked.contains(meme.image_id), newest());
            }
            case "getImageTag": {
                String tag = text(form, "tag");
                return images(form, meme -> meme.tags != null && List.of(meme.tags).contains(tag), newest());
            }
            case "splash":
                return map("response", 0, "items", data.memes.stream().sorted(newest()).limit(5).map(meme -> item(meme, null)).collect(Collectors.toList()));
            case "setLike":
            case "setDislike":
                return setLike(form, call.equals("setLike"));
            case "getTags":
                return tags(form);
            case "getSettings":
                return map("response", 0, "settings", caller(form, true).settings);
            case "setSettings":
                return setSettings(form);
            case "getInfo":
                return info(form);
            case "setInfo":
                return setInfo(form);
            case "follow":
                return follow(form);
            case "following":
            case "followers":
                return followList(form, call.equals("following"));
            case "getRecommendedApps":
                return map("response", 0, "apps", data.apps);
            default:
                return null;
        }
    }

    private Object start(Map<String, Object> form) throws Refusal {
        Identity caller = caller(form, false);
        Map<String, Object> answer = map("response", 0, "app_version_android", data.start.app_version_android,
                "app_url_android", data.start.app_url_android, "message", data.start.message, "ads", data.start.ads);
        if (caller == null) {
            String noreg = UUID.randomUUID().toString();
            noregs.put(noreg, new Identity(null, data.settings.copy()));
            answer.put("noreg", noreg);
        } else if (caller.user != null) {
            answer.put("followers", followers(caller.user.user_id).size());
            answer.put("following", caller.follows.size());
        }
        return answer;
    }

    private Object register(Map<String, Object> form) {
        String email = text(form, "email");
        if (email == null || email.isEmpty() || findUser(email) != null)
            return map("response", 212);
        if (!String.valueOf(text(form, "password")).equals(text(form, "repassword")))
            return map("response", 213);
        User user = new User();
        user.user_id = String.valueOf(data.users.size() + 1);
        user.email = email;
        user.nikname = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
        user.password = text(form, "password");
        data.users.add(user);
        return loggedIn(user, form);
    }

    private Object login(Map<String, Object> form) {
        User user = findUser(text(form, "email"));
        if (user == null)
            return map("response", 212);
        if (!user.password.equals(text(form, "password")))
            return map("response", 213);
        return loggedIn(user, form);
    }

    /** Signs the user in on this device; the push id that the device sends is where pushes would go. */
    private Object loggedIn(User user, Map<String, Object> form) {
        if (text(form, "push_id") != null)
            user.push_id = text(form, "push_id");
        String token = UUID.randomUUID().toString();
        tokens.put(token, identity(user));
        return map("response", 0, "token", token, "settings", identity(user).settings, "user", profile(user, null));
    }

    private Object images(Map<String, Object> form, Predicate<Meme> filter, Comparator<Meme> order) throws Refusal {
        Identity caller = caller(form, false);
        int type = (int) number(form, "image_type", 0);
        List<Map<String, Object>> items = data.memes.stream()
                .filter(meme -> type == 0 || meme.image_type == type)
                .filter(filter)
                .sorted(order)
                .skip(number(form, "offset", 0))
                .limit(number(form, "count", 25))
                .map(meme -> item(meme, caller))
                .collect(Collectors.toList());
        return map("response", 0, "items", items);
    }

    private Object setLike(Map<String, Object> form, boolean like) throws Refusal {
        Identity caller = caller(form, true);
        Meme meme = findMeme((int) number(form, "image_id", -1));
        if (meme == null)
            return map("response", 10);
        boolean on = "true".equals(text(form, like ? "like" : "dislike"));
        Set<Integer> changed = like ? caller.likes : caller.dislikes;
        if (on) {
            changed.add(meme.image_id);
            (like ? caller.dislikes : caller.likes).remove(meme.image_id);
        } else {
            changed.remove(meme.image_id);
        }
        return map("response", 0, "item", item(meme, caller));
    }

    private Object tags(Map<String, Object> form) throws Refusal {
        caller(form, false);
        Map<String, List<Meme>> byTag = new LinkedHashMap<>();
        for (Meme meme : data.memes)
            if (meme.tags != null)
                for (String tag : meme.tags)
                    byTag.computeIfAbsent(tag, key -> new ArrayList<>()).add(meme);
        List<Map<String, Object>> tags = byTag.entrySet().stream()
                .sorted(Comparator.comparingInt((Map.Entry<String, List<Meme>> entry) -> entry.getValue().size()).reversed()
                        .thenComparing(Map.Entry::getKey))
                .skip(number(form, "offset", 0))
                .limit(number(form, "count", 30))
                .map(entry -> {
                    Meme newest = entry.getValue().stream().max(Comparator.comparingLong(meme -> meme.create)).get();
                    return map("tag_name", entry.getKey(), "count", entry.getValue().size(), "time", newest.create, "image_url", BASE + "images/" + newest.image);
                })
                .collect(Collectors.toList());
        return map("response", 0, "tags", tags);
    }

    private Object setSettings(Map<String, Object> form) throws Refusal {
        Settings settings = caller(form, true).settings;
        if (text(form, "lang") != null)
            settings.lang = text(form, "lang");
        settings.stream = (int) number(form, "stream", settings.stream);
        settings.notification = (int) number(form, "notification", settings.notification);
        return map("response", 0, "settings", settings);
    }

    private Object info(Map<String, Object> form) throws Refusal {
        Identity caller = caller(form, true);
        User user = findUserById(text(form, "user_id"));
        if (user == null)
            return map("response", 10);
        return map("response", 0, "settings", caller.settings, "user", profile(user, caller));
    }

    private Object setInfo(Map<String, Object> form) throws Refusal {
        Identity caller = caller(form, true);
        if (caller.user == null)
            throw new Refusal(100);
        User user = caller.user;
        if (text(form, "firstname") != null) user.firstname = text(form, "firstname");
        if (text(form, "lastname") != null) user.lastname = text(form, "lastname");
        if (text(form, "nikname") != null) user.nikname = text(form, "nikname");
        if (text(form, "short_about") != null) user.short_about = text(form, "short_about");
        if (text(form, "website") != null) user.website = text(form, "website");
        if (form.get("image_ava") instanceof byte[]) {
            user.image = "ava_" + user.user_id + "_" + uploads.size() + ".jpg";
            uploads.put(user.image, (byte[]) form.get("image_ava"));
        }
        if (form.get("image_cover") instanceof byte[]) {
            user.cover = "cover_" + user.user_id + "_" + uploads.size() + ".jpg";
            uploads.put(user.cover, (byte[]) form.get("image_cover"));
        }
        return map("response", 0, "settings", caller.settings, "user", profile(user, caller));
    }

    private Object follow(Map<String, Object> form) throws Refusal {
        Identity caller = caller(form, true);
        if (caller.user == null)
            throw new Refusal(100);
        User followed = findUserById(text(form, "follow_user"));
        if (followed == null)
            return map("response", 10);
        boolean follow = "true".equals(text(form, "follow"));
        if (follow)
            caller.follows.add(followed.user_id);
        else
            caller.follows.remove(followed.user_id);
        return map("response", 0, "follow", follow, "followers", followers(caller.user.user_id).size(), "following", caller.follows.size());
    }

    private Object followList(Map<String, Object> form, boolean following) throws Refusal {
        Identity caller = caller(form, false);
        String userId = text(form, "user_id") != null ? text(form, "user_id") : caller == null || caller.user == null ? null : caller.user.user_id;
        if (userId == null)
            throw new Refusal(100);
        List<String> ids = following ? new ArrayList<>(identity(findUserById(userId)).follows) : followers(userId);
        List<Map<String, Object>> users = ids.stream()
                .skip(number(form, "offset", 0))
                .limit(number(form, "count", 25))
                .map(id -> profile(findUserById(id), caller))
                .collect(Collectors.toList());
        return map("response", 0, "users", users);
    }

    // ---- state ----

    /**
     * The caller by token, else by noreg: an unknown token is refused with 100, an unknown noreg
     * with 219. Without either, required refuses with 219 and otherwise the caller is nobody.
     */
    private Identity caller(Map<String, Object> form, boolean required) throws Refusal {
        if (text(form, "token") != null) {
            Identity identity = tokens.get(text(form, "token"));
            if (identity == null)
                throw new Refusal(100);
            return identity;
        }
        if (text(form, "noreg") != null || required) {
            Identity identity = noregs.get(text(form, "noreg"));
            if (identity == null)
                throw new Refusal(219);
            return identity;
        }
        return null;
    }

    private Identity identity(User user) {
        return userIdentities.computeIfAbsent(user.user_id, id -> new Identity(user, data.settings.copy()));
    }

    private List<String> followers(String userId) {
        return userIdentities.values().stream().filter(identity -> identity.follows.contains(userId))
                .map(identity -> identity.user.user_id).collect(Collectors.toList());
    }

    private User findUser(String email) {
        return data.users.stream().filter(user -> user.email.equalsIgnoreCase(String.valueOf(email))).findFirst().orElse(null);
    }

    private User findUserById(String userId) {
        return data.users.stream().filter(user -> user.user_id.equals(userId)).findFirst().orElse(null);
    }

    private Meme findMeme(int imageId) {
        return data.memes.stream().filter(meme -> meme.image_id == imageId).findFirst().orElse(null);
    }

    /** The seed likes of the data file and the likes of every identity. */
    private int likes(Meme meme) {
        int likes = meme.likes;
        for (Identity identity : noregs.values())
            likes += identity.likes.contains(meme.image_id) ? 1 : 0;
        for (Identity identity : userIdentities.values())
            likes += identity.likes.contains(meme.image_id) ? 1 : 0;
        return likes;
    }

    private static Comparator<Meme> newest() {
        return Comparator.comparingLong((Meme meme) -> meme.create).reversed();
    }

    /** A meme as str_struct_images_list reads it: {item, owner}. */
    private Map<String, Object> item(Meme meme, Identity caller) {
        Map<String, Object> item = map("image_id", meme.image_id, "image_type", meme.image_type, "image_url", BASE + "images/" + meme.image,
                "text_top", meme.text_top, "text_bottom", meme.text_bottom, "text_center", meme.text_center, "video_id", meme.video_id,
                "image_width", meme.image_width, "image_height", meme.image_height, "likes", likes(meme), "create", meme.create, "tags", meme.tags,
                "is_like", caller != null && caller.likes.contains(meme.image_id),
                "is_dislike", caller != null && caller.dislikes.contains(meme.image_id));
        return map("item", item, "owner", profile(findUserById(meme.owner), caller));
    }

    /** A user as str_struct_user reads it, with follow as seen by the caller. */
    private Map<String, Object> profile(User user, Identity caller) {
        return map("user_id", user.user_id, "nikname", user.nikname, "email", user.email, "firstname", user.firstname,
                "lastname", user.lastname, "short_about", user.short_about, "website", user.website,
                "image_url", user.image == null ? null : BASE + "images/" + user.image,
                "cover_url", user.cover == null ? null : BASE + "images/" + user.cover,
                "followers", followers(user.user_id).size(), "following", identity(user).follows.size(),
                "follow", caller != null && caller.follows.contains(user.user_id));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String text(Map<String, Object> form, String name) {
        Object value = form.get(name);
        return value instanceof String ? (String) value : null;
    }

    private static long number(Map<String, Object> form, String name, long fallback) {
        try {
            return Long.parseLong(text(form, name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
