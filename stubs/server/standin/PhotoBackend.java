// Stand-in for the photo backend behind app.social.SocialApi / PhotoSocialService (feed, search,
// comments, likes, flags, follows, edits, unpublish, uploads, avatars, user info, likers, friend
// finder) and for the media host serving photo and avatar images. In-memory, on 127.0.0.1.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Every SocialApi call is a POST to "/" + method name with the token in X-Auth-Token; an unknown
 * token gets 401. Images are served by GET at /media/{contentId}[/preview] and
 * /avatar/{userHash}/picture.
 */
public final class PhotoBackend {
    /** Time format of PhotoSocialService.serializeQuery and of the answers' pubtime. */
    static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);
    private static final Gson GSON = new Gson();
    private static final int PREVIEW_COMMENTS = 3;

    public static final class User {
        public final String hash;
        public String displayName;
        public String pushToken;
        public byte[] avatar;
        public String avatarType;
        public final Set<String> followees = new LinkedHashSet<>();
        public final Set<String> followers = new LinkedHashSet<>();

        User(String hash) {
            this.hash = hash;
        }
    }

    public static final class Photo {
        public final String id;
        public final String owner;
        public String description;
        public byte[] image;
        public String contentType;
        public long pubMillis;
        public final Set<String> likers = new LinkedHashSet<>();
        public final Set<String> flaggers = new LinkedHashSet<>();
        /** In the order posted. */
        public final List<Comment> comments = new ArrayList<>();

        Photo(String id, String owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    public static final class Comment {
        public final String id;
        public final String sender;
        public final String type;
        public final String text;
        public final long millis;

        Comment(String id, String sender, String type, String text, long millis) {
            this.id = id;
            this.sender = sender;
            this.type = type;
            this.text = text;
            this.millis = millis;
        }
    }

    /** A refused request: its status and message. */
    private static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private long lastMillis;
    private final HttpServer server;

    PhotoBackend() throws IOException {
        server = StandIns.listen(this::handle);
    }

    /** The API base URL, ending in "/". */
    public String apiUrl() {
        return StandIns.base(server);
    }

    /** The avatar URL template, * standing for the user hash. */
    public String avatarUrlTemplate() {
        return apiUrl() + "avatar/*/picture";
    }

    public String mediaUrl(String contentId) {
        return apiUrl() + "media/" + contentId;
    }

    void stop() {
        server.stop(0);
    }

    public synchronized void reset() {
        users.clear();
        tokens.clear();
        photos.clear();
        requests.clear();
    }

    // ---- seeding and inspection ----

    /** Creates the user if new, sets the display name when not null, and returns a new token. */
    public synchronized String addUser(String userHash, String displayName) {
        String token = issueToken(userHash);
        if (displayName != null) {
            users.get(userHash).displayName = displayName;
        }
        return token;
    }

    /** A new token for this user (created if new); earlier tokens stay valid. */
    public synchronized String issueToken(String userHash) {
        users.computeIfAbsent(userHash, User::new);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userHash);
        return token;
    }

    /** The user hash a token belongs to, or null. */
    public synchronized String userForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized User user(String userHash) {
        return users.get(userHash);
    }

    public synchronized Photo photo(String contentId) {
        return photos.get(contentId);
    }

    /** The user's photos, newest first. */
    public synchronized List<Photo> photosOf(String userHash) {
        return select(p -> p.owner.equals(userHash));
    }

    /** Adds a photo of a known user; returns its content id. */
    public synchronized String addPhoto(String ownerHash, String description, byte[] image, String contentType,
                                        long pubMillis) {
        known(ownerHash);
        Photo p = new Photo(UUID.randomUUID().toString(), ownerHash);
        p.description = description == null ? "" : description;
        p.image = image;
        p.contentType = contentType;
        p.pubMillis = pubMillis;
        photos.put(p.id, p);
        return p.id;
    }

    /** Adds a photo published now (PNG or JPEG, told by its first bytes). */
    public synchronized String addPhoto(String ownerHash, String description, byte[] image) {
        boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        return addPhoto(ownerHash, description, image, png ? "image/png" : "image/jpeg", tick());
    }

    /** Adds a comment by a known user; returns its comment id. */
    public synchronized String addComment(String contentId, String senderHash, String text, long millis) {
        known(senderHash);
        Comment c = new Comment(UUID.randomUUID().toString(), senderHash, "TEXT", text, millis);
        found(contentId).comments.add(c);
        return c.id;
    }

    public synchronized void follow(String followerHash, String followeeHash) {
        known(followerHash).followees.add(followeeHash);
        known(followeeHash).followers.add(followerHash);
    }

    public synchronized void unfollow(String followerHash, String followeeHash) {
        known(followerHash).followees.remove(followeeHash);
        known(followeeHash).followers.remove(followerHash);
    }

    public synchronized void setLike(String userHash, String contentId, boolean liked) {
        mark(found(contentId).likers, known(userHash).hash, liked);
    }

    public synchronized void setFlag(String userHash, String contentId, boolean flagged) {
        mark(found(contentId).flaggers, known(userHash).hash, flagged);
    }

    public synchronized void setAvatar(String userHash, byte[] image, String contentType) {
        User u = known(userHash);
        u.avatar = image;
        u.avatarType = contentType;
    }

    /** The method names of the API requests received, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String[] path = ex.getRequestURI().getPath().substring(1).split("/");
            if ("GET".equals(ex.getRequestMethod())) {
                Object[] media = media(path);
                StandIns.send(ex, media == null ? 404 : 200,
                        media == null ? "text/plain" : (String) media[0], media == null ? new byte[0] : (byte[]) media[1]);
                return;
            }
            synchronized (this) {
                String method = path[path.length - 1];
                requests.add(method);
                String me = userForToken(ex.getRequestHeaders().getFirst("X-Auth-Token"));
                if (me == null) {
                    throw new Refused(401, "unknown token");
                }
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                boolean multipart = ct != null && ct.startsWith("multipart/");
                JsonObject in = multipart || body.length == 0 ? new JsonObject()
                        : GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                Map<String, Object[]> parts = multipart ? parts(body, ct) : new HashMap<>();
                out = GSON.toJson(call(method, me, in, parts)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refused r) {
            status = r.status;
            out = error(r.getMessage());
        } catch (Exception e) {
            status = 400;
            out = error(String.valueOf(e));
        }
        StandIns.send(ex, status, type, out);
    }

    private static byte[] error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** [content type, bytes] of /media/{id}[/preview] or /avatar/{hash}/picture, or null. */
    private synchronized Object[] media(String[] path) {
        if (path.length >= 2 && path[0].equals("media") && photos.containsKey(path[1])) {
            Photo p = photos.get(path[1]);
            return new Object[] {p.contentType, p.image};
        }
        if (path.length == 3 && path[0].equals("avatar") && users.containsKey(path[1])) {
            User u = users.get(path[1]);
            return u.avatar == null ? null : new Object[] {u.avatarType, u.avatar};
        }
        return null;
    }

    /** name -> [content type, bytes] of a multipart/form-data body. */
    private static Map<String, Object[]> parts(byte[] body, String contentType) throws Exception {
        Map<String, Object[]> parts = new HashMap<>();
        MimeMultipart mm = new MimeMultipart(new ByteArrayDataSource(body, contentType));
        for (int i = 0; i < mm.getCount(); i++) {
            BodyPart part = mm.getBodyPart(i);
            String name = new ContentDisposition(part.getHeader("Content-Disposition")[0]).getParameter("name");
            parts.put(name, new Object[] {part.getContentType(), part.getInputStream().readAllBytes()});
        }
        return parts;
    }

    private JsonElement call(String method, String me, JsonObject in, Map<String, Object[]> parts) {
        JsonObject out = new JsonObject();
        switch (method) {
            case "pubsubGetFeed": {
                long bound = OffsetDateTime.parse(str(in, "upperTimebound")).toInstant().toEpochMilli();
                Set<String> authors = new HashSet<>(known(me).followees);
                authors.add(me);
                List<Photo> feed = select(p -> authors.contains(p.owner) && p.pubMillis < bound);
                if (feed.isEmpty()) {
                    throw new Refused(404, "no photos before " + str(in, "upperTimebound"));
                }
                return hits(feed, 0, num(in, "size", 20), me);
            }
            case "searchMine":
                return hits(photosOf(me), 0, Integer.MAX_VALUE, me);
            case "search": {
                List<String> words = List.of(str(in, "searchTerm").toLowerCase(Locale.ROOT).trim().split("\\s+"));
                return hits(select(p -> matches(p.description, words)), num(in, "start", 0), num(in, "size", 20), me);
            }
            case "searchByPublisher":
                return hits(photosOf(str(in, "publisher")), num(in, "start", 0), num(in, "size", 20), me);
            case "searchByContentId":
                return hits(select(p -> p.id.equals(str(in, "contentId"))), 0, 1, me);
            case "getLikers": {
                JsonArray likers = new JsonArray();
                for (String hash : found(str(in, "contentId")).likers) {
                    likers.add(summary(hash));
                }
                out.add("likerInfo", likers);
                return out;
            }
            case "commentRead": {
                long bound = in.get("upperTimebound").getAsLong();
                out.add("comments", comments(found(str(in, "contentId")).comments.stream()
                        .filter(c -> c.millis < bound)
                        .sorted(Comparator.comparingLong((Comment c) -> c.millis).reversed())
                        .limit(num(in, "size", 20)).collect(Collectors.toList())));
                return out;
            }
            case "commentPost": {
                Photo p = found(str(in, "contentId"));
                String id = str(in, "commentId");
                if (p.comments.stream().noneMatch(c -> c.id.equals(id))) {
                    p.comments.add(new Comment(id, me, str(in, "commentType"), str(in, "commentText"), tick()));
                }
                return out;
            }
            case "getUserInfo": {
                User u = users.get(str(in, "userId"));
                if (u == null) {
                    throw new Refused(404, "no user " + str(in, "userId"));
                }
                out.addProperty("photoCount", photosOf(u.hash).size());
                out.addProperty("followeeCount", u.followees.size());
                out.addProperty("followerCount", u.followers.size());
                out.add("followeeInfo", summaries(u.followees));
                out.add("followerInfo", summaries(u.followers));
                return out;
            }
            case "findFriends": {
                JsonArray friends = new JsonArray();
                if (in.has("userHandle")) {
                    for (JsonElement e : in.getAsJsonArray("userHandle")) {
                        if (users.containsKey(e.getAsString()) && !e.getAsString().equals(me)) {
                            // A found friend is followed, so the refreshed feed shows their photos.
                            follow(me, e.getAsString());
                            friends.add(e.getAsString());
                        }
                    }
                }
                out.add("friends", friends);
                return out;
            }
            case "upload": {
                Object[] image = parts.get("fileName");
                if (image == null) {
                    throw new Refused(400, "no fileName part");
                }
                Object[] text = parts.get("description");
                String description = text == null ? "" : new String((byte[]) text[1], StandardCharsets.UTF_8);
                out.addProperty("contentId", addPhoto(me, description, (byte[]) image[1], (String) image[0], tick()));
                return out;
            }
            case "uploadFile": {
                Object[] image = parts.get("fileupload");
                if (image == null) {
                    throw new Refused(400, "no fileupload part");
                }
                setAvatar(me, (byte[]) image[1], (String) image[0]);
                return out;
            }
            case "editContent": {
                Photo p = owned(str(in, "contentId"), me);
                String description = str(in, "description");
                p.description = description == null ? "" : description;
                return out;
            }
            case "unpublish":
                photos.remove(owned(str(in, "contentId"), me).id);
                return out;
            case "likePhoto": {
                Photo p = found(str(in, "contentId"));
                mark(p.likers, me, in.get("liked").getAsBoolean());
                out.addProperty("likeCount", p.likers.size());
                out.addProperty("contentId", p.id);
                out.addProperty("liked", p.likers.contains(me));
                return out;
            }
            case "flagContent": {
                Photo p = found(str(in, "contentId"));
                mark(p.flaggers, me, in.get("flagged").getAsBoolean());
                out.addProperty("contentId", p.id);
                out.addProperty("flagged", p.flaggers.contains(me));
                return out;
            }
            case "pubsubFollow":
            case "pubsubUnfollow": {
                String target = str(in, "userId");
                if (!users.containsKey(target)) {
                    throw new Refused(404, "no user " + target);
                }
                if (target.equals(me)) {
                    throw new Refused(400, "cannot follow oneself");
                }
                if (method.equals("pubsubFollow")) {
                    follow(me, target);
                } else {
                    unfollow(me, target);
                }
                return out;
            }
            case "clientInfo": {
                User u = known(me);
                if (str(in, "pushToken") != null) {
                    u.pushToken = str(in, "pushToken");
                }
                if (str(in, "displayName") != null) {
                    u.displayName = str(in, "displayName");
                }
                return out;
            }
            default:
                throw new Refused(404, "no method " + method);
        }
    }

    // ---- answers ----

    /** A SearchResponse (ContentInfo shape): hits.found, hits.start and the page hits.hit. */
    private JsonObject hits(List<Photo> all, int start, int size, String me) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, start); i < all.size() && page.size() < size; i++) {
            JsonObject hit = new JsonObject();
            hit.addProperty("id", all.get(i).id);
            hit.add("fields", item(all.get(i), me));
            page.add(hit);
        }
        JsonObject hits = new JsonObject();
        hits.addProperty("found", all.size());
        hits.addProperty("start", start);
        hits.add("hit", page);
        JsonObject out = new JsonObject();
        out.add("hits", hits);
        return out;
    }

    /** A hit's fields (app.model.ContentItem); the preview holds the latest comments, oldest first. */
    private JsonObject item(Photo p, String me) {
        JsonObject o = new JsonObject();
        o.addProperty("contentId", p.id);
        o.addProperty("authorid", p.owner);
        o.addProperty("displayName", users.get(p.owner).displayName);
        o.addProperty("description", p.description);
        o.addProperty("mediatype", "image");
        o.addProperty("url", mediaUrl(p.id));
        o.addProperty("previewurl", mediaUrl(p.id) + "/preview");
        o.addProperty("pubtime", TIME.format(Instant.ofEpochMilli(p.pubMillis)));
        o.addProperty("likes", p.likers.size());
        o.addProperty("liked", p.likers.contains(me));
        o.addProperty("flagged", p.flaggers.contains(me));
        o.addProperty("commentCount", p.comments.size());
        List<Comment> byTime = p.comments.stream().sorted(Comparator.comparingLong(c -> c.millis))
                .collect(Collectors.toList());
        o.add("commentsPreview", comments(byTime.subList(Math.max(0, byTime.size() - PREVIEW_COMMENTS), byTime.size())));
        return o;
    }

    private JsonArray comments(List<Comment> list) {
        JsonArray a = new JsonArray();
        for (Comment c : list) {
            JsonObject o = new JsonObject();
            o.addProperty("commentId", c.id);
            o.addProperty("sender", c.sender);
            o.addProperty("senderDisplayName", users.containsKey(c.sender) ? users.get(c.sender).displayName : null);
            o.addProperty("commentType", c.type);
            o.addProperty("commentText", c.text);
            o.addProperty("commentMillis", c.millis);
            a.add(o);
        }
        return a;
    }

    private JsonObject summary(String hash) {
        JsonObject o = new JsonObject();
        o.addProperty("userHandle", hash);
        o.addProperty("displayName", users.containsKey(hash) ? users.get(hash).displayName : null);
        return o;
    }

    private JsonArray summaries(Set<String> hashes) {
        JsonArray a = new JsonArray();
        hashes.forEach(h -> a.add(summary(h)));
        return a;
    }

    // ---- helpers ----

    /** Every word must be in the description; "#tag" must be one of its hashtags. */
    private static boolean matches(String description, List<String> words) {
        String text = description.toLowerCase(Locale.ROOT);
        Set<String> tags = new HashSet<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("#(\\w+)").matcher(text);
        while (m.find()) {
            tags.add(m.group(1));
        }
        for (String w : words) {
            if (w.startsWith("#") ? !tags.contains(w.substring(1)) : !text.contains(w)) {
                return false;
            }
        }
        return true;
    }

    /** Matching photos, newest first. */
    private List<Photo> select(Predicate<Photo> test) {
        return photos.values().stream().filter(test)
                .sorted(Comparator.comparingLong((Photo p) -> p.pubMillis).reversed()).collect(Collectors.toList());
    }

    private User known(String hash) {
        User u = users.get(hash);
        if (u == null) {
            throw new Refused(404, "no user " + hash);
        }
        return u;
    }

    private Photo found(String contentId) {
        Photo p = contentId == null ? null : photos.get(contentId);
        if (p == null) {
            throw new Refused(404, "no photo " + contentId);
        }
        return p;
    }

    private Photo owned(String contentId, String me) {
        Photo p = found(contentId);
        if (!p.owner.equals(me)) {
            throw new Refused(403, "not the publisher of " + contentId);
        }
        return p;
    }

    private static void mark(Set<String> set, String hash, boolean on) {
        if (on) {
            set.add(hash);
        } else {
            set.remove(hash);
        }
    }

    /** Now, but later than every earlier tick, so time cursors never skip an item. */
    private long tick() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return lastMillis;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key, int fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : fallback;
    }

    /** Lowercase md5 hex, as the app's HashUtils.md5Hex computes user hashes. */
    public static String md5Hex(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
