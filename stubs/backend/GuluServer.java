/*
 * Stands in for the app's backend REST server, which can't be had, and for the Google Place
 * Details and Instagram OAuth pages the app calls by address. Everything lives in memory, starts
 * from seed.json, and every answer is computed from that state and the request.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves the app's JSON API, an imitation of Google Place Details and Place Photo, an OAuth
 * authorize redirect and a few HTML pages, all from a JDK HttpServer bound to 127.0.0.1. Each
 * request is parsed into a Req. Then signedIn and route run under one lock on the server object,
 * so the in-memory maps and id counters change one request at a time. route tests method and path
 * segments in order. Open paths and sign-in come first, and every later path gives 401 unless
 * X-Identity and X-Authorization match a session that login made. A plain result is wrapped as
 * {"status":"OK","data":…}, an ApiError becomes its status and field error, and a Raw result is
 * sent as it is.
 */
public class GuluServer {

    static final int PAGE_SIZE = 10;
    static final int MAX_RECORD_PHOTOS = 10;
    static final int MAX_NOTE = 200;
    static final String[] BINDABLE = {"facebook", "instagram", "line"};
    static final String[] LOGINS = {"facebook", "line", "accountkit"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;

    // Settings and meta
    private final JsonObject misc;
    private final JsonArray cities, radius, categories, priceRanges;

    // State
    private final Map<Integer, Acct> users = new LinkedHashMap<Integer, Acct>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();  // secret -> account key
    private final Map<String, Integer> logins = new HashMap<String, Integer>();    // provider:token -> account key
    private final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, Set<Integer>> requests = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, Shop> shops = new LinkedHashMap<Integer, Shop>();
    private final Map<Integer, Shop> pendingShops = new LinkedHashMap<Integer, Shop>();
    private final Map<Integer, Rec> records = new LinkedHashMap<Integer, Rec>();
    private final Map<Integer, Pic> pics = new HashMap<Integer, Pic>();
    private final Map<Integer, Coll> colls = new LinkedHashMap<Integer, Coll>();
    private final List<Notif> notifs = new ArrayList<Notif>();
    private final Map<Integer, Sugg> suggs = new HashMap<Integer, Sugg>();
    private final Map<Integer, JsonObject> reports = new LinkedHashMap<Integer, JsonObject>();
    private int nextUser, nextShop = 1, nextPending = 1, nextRecord = 1, nextPic = 1, nextColl = 1,
            nextNotif = 1, nextSugg = 1, nextReport = 1;

    //region Model

    static class Acct {
        int key;
        String id, name, intro, arn, locate;
        Integer gender, platform;
        Long birthday;
        List<Integer> cats = new ArrayList<Integer>();
        boolean isPublic = true, notify = true, blogger;
        Pic photo;
        Map<String, String> accounts = new LinkedHashMap<String, String>();
    }

    static class Shop {
        int id, cityId, districtId, categoryId;
        boolean pending, closed;
        String name, branch, address, phone, gid, website, intro, minCost, eventHours;
        Integer avgCost;
        double lat, lng;
        List<Integer> hotspots = new ArrayList<Integer>();
        JsonObject openingHours, limitTimes;
    }

    static class Rec {
        int id, owner;
        Shop shop;
        Integer stars;
        String note, link;
        JsonArray meals;
        long visitedAt, createdAt;
        List<Pic> photos = new ArrayList<Pic>();
        Set<Integer> likes = new LinkedHashSet<Integer>();
    }

    static class Pic {
        int id, width, height;
        String url, type;
        byte[] data;
    }

    static class Coll {
        int id, owner;
        Shop shop;
        String note;
        List<String> links = new ArrayList<String>(), tags = new ArrayList<String>();
        long updatedAt;
    }

    static class Notif {
        int id, to;
        boolean read;
        String message, photoUrl, targetType, targetId, targetUrl;
        long at;
    }

    static class Sugg {
        int id, owner;
        List<Integer> shopIds = new ArrayList<Integer>();
        Map<Integer, Integer> picks = new TreeMap<Integer, Integer>();  // order -> shop id
    }

    static class Part {
        String name, filename, type;
        byte[] data;
    }

    /** A reply that is not the JSON envelope: an HTML page, an image, a redirect or Google JSON. */
    static class Raw {
        int code;
        String type, location;
        byte[] body;

        Raw(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** An error reply: {"status": status, "errors": [{"field", "status"}]}. */
    static class ApiError extends RuntimeException {
        final int code;
        final String status, field, fieldStatus;

        ApiError(int code, String status) {
            this(code, status, null, null);
        }

        ApiError(int code, String status, String field, String fieldStatus) {
            super(status);
            this.code = code;
            this.status = status;
            this.field = field;
            this.fieldStatus = fieldStatus;
        }
    }

    static ApiError unprocessable(String field, String status) {
        return new ApiError(422, "UNPROCESSABLE_ENTITY", field, status);
    }

    static ApiError notFound() {
        return new ApiError(404, "UNKNOWN_REQUEST");
    }

    static ApiError forbidden() {
        return new ApiError(403, "FORBIDDEN");
    }

    //endregion

    //region Request

    class Req {
        String method, base, query;
        String[] segs;
        Map<String, String> params;
        HttpExchange ex;
        byte[] body;
        String ctype;
        Acct me;
        private Map<String, String> form;
        private Map<String, Part> parts;
        private JsonElement json;

        boolean is(String m, String... pattern) {
            if (!method.equals(m) || segs.length != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(segs[i])) {
                    return false;
                }
            }
            return true;
        }

        String seg(int i) {
            return segs[i];
        }

        String param(String name) {
            return params.get(name);
        }

        int page() {
            Integer p = toInt(params.get("page"));
            return p == null || p < 1 ? 1 : p;
        }

        JsonObject json() {
            if (json == null) {
                String text = new String(body, UTF8).trim();
                if (text.startsWith("{") || text.startsWith("[")) {
                    try {
                        json = new JsonParser().parse(text);
                    } catch (RuntimeException e) {
                        throw unprocessable("body", "INVALID");
                    }
                } else {
                    json = new JsonObject();
                }
            }
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        boolean isForm() {
            return ctype != null && ctype.contains("x-www-form-urlencoded");
        }

        Map<String, String> form() {
            if (form == null) {
                form = parseQuery(new String(body, UTF8));
            }
            return form;
        }

        Part part(String name) {
            if (parts == null) {
                parts = parseMultipart(body, ctype);
            }
            return parts.get(name);
        }
    }

    //endregion

    //region Lifecycle

    private GuluServer() {
        JsonObject seed = readSeed();
        misc = seed.getAsJsonObject("misc");
        cities = seed.getAsJsonArray("cities");
        radius = seed.getAsJsonArray("radius");
        categories = seed.getAsJsonArray("categories");
        priceRanges = seed.getAsJsonArray("price_ranges");
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            Shop s = shopFrom(e.getAsJsonObject(), false);
            s.id = e.getAsJsonObject().get("id").getAsInt();
            shops.put(s.id, s);
            nextShop = Math.max(nextShop, s.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            Acct u = new Acct();
            u.key = o.get("key").getAsInt();
            u.id = str(o, "id");
            applyProfile(u, o);
            u.isPublic = !o.has("is_public") || o.get("is_public").getAsBoolean();
            u.blogger = o.has("is_blogger") && o.get("is_blogger").getAsBoolean();
            if (o.has("accounts")) {
                for (Map.Entry<String, JsonElement> a : o.getAsJsonObject("accounts").entrySet()) {
                    u.accounts.put(a.getKey(), a.getValue().getAsString());
                    logins.put(a.getKey() + ":" + a.getValue().getAsString(), u.key);
                }
            }
            users.put(u.key, u);
            nextUser = Math.max(nextUser, u.key + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            set(follows, e.getAsJsonArray().get(0).getAsInt()).add(e.getAsJsonArray().get(1).getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("requests")) {
            set(requests, e.getAsJsonArray().get(0).getAsInt()).add(e.getAsJsonArray().get(1).getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("records")) {
            JsonObject o = e.getAsJsonObject();
            Rec r = new Rec();
            r.id = o.get("id").getAsInt();
            r.owner = o.get("owner").getAsInt();
            r.shop = shops.get(o.get("shop_id").getAsInt());
            applyRecord(r, o);
            r.visitedAt = o.get("visited_at").getAsLong();
            r.createdAt = r.visitedAt;
            if (o.has("likes")) {
                for (JsonElement l : o.getAsJsonArray("likes")) {
                    r.likes.add(l.getAsInt());
                }
            }
            records.put(r.id, r);
            nextRecord = Math.max(nextRecord, r.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("collections")) {
            JsonObject o = e.getAsJsonObject();
            Coll c = new Coll();
            c.id = o.get("id").getAsInt();
            c.owner = o.get("owner").getAsInt();
            c.shop = shops.get(o.get("shop_id").getAsInt());
            applyCollection(c, o);
            c.updatedAt = o.get("updated_at").getAsLong();
            colls.put(c.id, c);
            nextColl = Math.max(nextColl, c.id + 1);
        }
    }

    public static GuluServer start(int port) {
        GuluServer s = new GuluServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind port " + port, e);
        }
        s.http.createContext("/", s.new Handler());
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Changes one of the /misc settings: app_version, min_app_version, meta_version, announcement. */
    /** The reports received so far; no endpoint lists them. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<JsonObject>(reports.values());
    }

    public synchronized void setMisc(String key, Object value) {
        if (value == null) {
            misc.remove(key);
            return;
        }
        JsonElement v = gson.toJsonTree(value);
        if (key.equals("announcement") && v.isJsonObject() && !v.getAsJsonObject().has("updated_at")) {
            v.getAsJsonObject().addProperty("updated_at", now());
        }
        misc.add(key, v);
    }

    /**
     * A notification the operators send to one user (e.g. about a shop, or a web page), beside
     * the ones users' actions make: target type (Target.Type name), target id and, for EXTERNAL,
     * its URL.
     */
    public synchronized void sendNotification(String userId, String message, String type, String id, String url) {
        Acct to = user(userId);
        Notif n = new Notif();
        n.id = nextNotif++;
        n.to = to.key;
        n.message = message;
        n.targetType = type;
        n.targetId = id;
        n.targetUrl = url;
        n.at = now();
        notifs.add(n);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        GuluServer s = start(port);
        System.out.println(s.url());
    }

    private static JsonObject readSeed() {
        InputStream in = GuluServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json not found next to backend.GuluServer");
        }
        try {
            return new JsonParser().parse(new InputStreamReader(in, UTF8)).getAsJsonObject();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    //endregion

    //region HTTP

    static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

    class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            int code = 200;
            String type = "application/json; charset=utf-8";
            String location = null;
            byte[] out;
            try {
                Req r = read(ex);
                Object result;
                synchronized (GuluServer.this) {
                    r.me = signedIn(r);
                    result = route(r);
                }
                if (result instanceof Raw) {
                    Raw raw = (Raw) result;
                    code = raw.code;
                    type = raw.type;
                    location = raw.location;
                    out = raw.body;
                } else {
                    JsonObject env = new JsonObject();
                    env.addProperty("status", "OK");
                    if (result != null) {
                        env.add("data", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
                    }
                    out = gson.toJson(env).getBytes(UTF8);
                }
            } catch (ApiError e) {
                code = e.code;
                JsonObject env = new JsonObject();
                env.addProperty("status", e.status);
                JsonArray errors = new JsonArray();
                if (e.field != null) {
                    JsonObject err = new JsonObject();
                    err.addProperty("field", e.field);
                    err.addProperty("status", e.fieldStatus);
                    errors.add(err);
                }
                env.add("errors", errors);
                out = gson.toJson(env).getBytes(UTF8);
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 400;
                out = "{\"status\":\"BAD_REQUEST\",\"errors\":[]}".getBytes(UTF8);
            }
            if (location != null) {
                ex.getResponseHeaders().set("Location", location);
            }
            if (out != null && out.length > 0) {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(code, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            } else {
                ex.sendResponseHeaders(code, -1);
            }
            ex.close();
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod().toUpperCase();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        List<String> segs = new ArrayList<String>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) {
                segs.add(decode(s.replace("+", "%2B")));
            }
        }
        r.segs = segs.toArray(new String[0]);
        r.query = ex.getRequestURI().getRawQuery();
        r.params = parseQuery(r.query);
        r.ctype = ex.getRequestHeaders().getFirst("Content-Type");
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        r.body = buf.toByteArray();
        return r;
    }

    private Acct signedIn(Req r) {
        String identity = r.ex.getRequestHeaders().getFirst("X-Identity");
        String secret = r.ex.getRequestHeaders().getFirst("X-Authorization");
        if (identity == null || secret == null) {
            return null;
        }
        Integer key = sessions.get(secret);
        return key != null && String.valueOf(key).equals(identity) ? users.get(key) : null;
    }

    //endregion

    //region Routes

    private Object route(Req r) {
        // Reached without credentials: start-up settings, files, pages and the outside stand-ins.
        if (r.is("GET", "misc")) {
            return misc;
        }
        if (r.is("GET", "meta")) {
            return meta();
        }
        if (r.is("GET", "photos", "*")) {
            return photoFile(r.seg(1));
        }
        if (r.is("GET", "maps", "api", "place", "details", "json")) {
            return placeDetails(r);
        }
        if (r.is("GET", "maps", "api", "place", "photo")) {
            // Only photoreference is read here. Google's Place Photo also needs a key and a
            // maxwidth or maxheight, and it scales the image to them. This one ignores both and
            // sends the stored bytes at their original size.
            return placePhoto(r.param("photoreference"));
        }
        if (r.is("GET", "oauth", "authorize")) {
            return oauth(r);
        }
        if (r.method.equals("GET") && isPage(r)) {
            return page(r);
        }
        if (r.is("POST", "auth", "*") && r.me == null) {
            return login(r, r.seg(1));
        }
        if (r.me == null) {
            throw new ApiError(401, "UNAUTHORIZED");
        }
        Acct me = r.me;

        // Auth bindings
        if (r.is("POST", "auth", "*")) {
            return bind(r, me, r.seg(1));
        }
        if (r.is("DELETE", "auth", "*")) {
            return unbind(me, r.seg(1));
        }
        if (r.is("PATCH", "auth")) {
            return refresh(r, me);
        }

        // Me
        if (r.is("GET", "me")) {
            return meJson(me);
        }
        if (r.is("PATCH", "me")) {
            return patchMe(r, me);
        }
        if (r.is("POST", "me", "photo")) {
            Pic p = storePic(r, "file");
            if (p == null) {
                throw unprocessable("photo", "FIELD_MISSED");
            }
            me.photo = p;
            return null;
        }
        if (r.is("GET", "me", "following")) {
            return usersJson(page(followingOf(me), r), me);
        }
        if (r.is("GET", "me", "followers")) {
            return usersJson(page(followersOf(me), r), me);
        }
        if (r.is("GET", "me", "following_requests")) {
            return usersJson(page(requestersOf(me), r), me);
        }
        if (r.is("GET", "me", "following_suggests")) {
            return usersJson(page(suggestsFor(me), r), me);
        }
        if (r.is("PUT", "locate")) {
            me.locate = new String(r.body, UTF8);
            return null;
        }
        if (r.is("POST", "me", "devices")) {
            JsonObject o = r.json();
            if (!o.has("arn") || o.get("arn").isJsonNull()) {
                throw unprocessable("arn", "FIELD_MISSED");
            }
            me.arn = o.get("arn").getAsString();
            me.platform = o.has("platform") ? o.get("platform").getAsInt() : 0;
            return null;
        }

        // Users
        if (r.is("GET", "users", "*")) {
            // A private user's header (name, counts, follow button) is shown; can_see is false.
            return userJson(user(r.seg(1)), me);
        }
        if (r.is("GET", "users", "*", "following")) {
            return usersJson(page(followingOf(visibleUser(me, r.seg(1))), r), me);
        }
        if (r.is("GET", "users", "*", "followers")) {
            return usersJson(page(followersOf(visibleUser(me, r.seg(1))), r), me);
        }
        if (r.is("GET", "users", "*", "records")) {
            Acct u = visibleUser(me, r.seg(1));
            return "photos".equals(r.param("view")) ? recordPhotos(recordsOf(u), r) : recordsJson(page(recordsOf(u), r), me);
        }
        if (r.is("GET", "users", "*", "collections")) {
            return collsJson(page(collsOf(visibleUser(me, r.seg(1))), r), me);
        }
        if (r.is("PATCH", "users", "*") || r.is("DELETE", "users", "*")) {
            return relate(r, me, user(r.seg(1)));
        }

        // Records
        if (r.is("GET", "records")) {
            return "photos".equals(r.param("view")) ? recordPhotos(recordsOf(me), r) : recordsJson(page(recordsOf(me), r), me);
        }
        if (r.is("POST", "records")) {
            return postRecord(r, me);
        }
        if (r.is("GET", "records", "*")) {
            return recordJson(visibleRecord(me, r.seg(1)), me);
        }
        if (r.is("PUT", "records", "*")) {
            Rec rec = ownRecord(me, r.seg(1));
            JsonObject o = r.json();
            checkRecord(o);
            if (o.has("shop_id") || o.has("shop")) {
                rec.shop = shopForRecord(o, me);
            }
            applyRecord(rec, o);
            return idData(rec.id);
        }
        if (r.is("DELETE", "records", "*")) {
            Rec rec = ownRecord(me, r.seg(1));
            records.remove(rec.id);
            for (Pic p : rec.photos) {
                pics.remove(p.id);
            }
            return null;
        }
        if (r.is("GET", "records", "*", "likes")) {
            Rec rec = visibleRecord(me, r.seg(1));
            List<Acct> likers = new ArrayList<Acct>();
            for (Integer k : rec.likes) {
                likers.add(users.get(k));
            }
            return usersJson(page(likers, r), me);
        }
        if (r.is("PATCH", "records", "*", "likes")) {
            Rec rec = visibleRecord(me, r.seg(1));
            if (rec.likes.add(me.key) && rec.owner != me.key) {
                notify(rec.owner, me, displayName(me) + " liked your record at " + rec.shop.name + ".",
                        "RECORD", String.valueOf(rec.id));
            }
            return null;
        }
        if (r.is("DELETE", "records", "*", "likes")) {
            visibleRecord(me, r.seg(1)).likes.remove(me.key);
            return null;
        }
        if (r.is("GET", "records", "*", "photos")) {
            return picsJson(page(visibleRecord(me, r.seg(1)).photos, r));
        }
        if (r.is("POST", "records", "*", "photos")) {
            Rec rec = ownRecord(me, r.seg(1));
            if (rec.photos.size() >= MAX_RECORD_PHOTOS) {
                throw unprocessable("photos", "TOO_MANY_PHOTOS");
            }
            Pic p = storePic(r, "file");
            if (p == null) {
                throw unprocessable("file", "FIELD_MISSED");
            }
            rec.photos.add(p);
            return picJson(p);
        }
        if (r.is("DELETE", "records", "*", "photos", "*")) {
            Rec rec = ownRecord(me, r.seg(1));
            Integer pid = toInt(r.seg(3));
            for (Iterator<Pic> it = rec.photos.iterator(); it.hasNext(); ) {
                Pic p = it.next();
                if (pid != null && p.id == pid) {
                    it.remove();
                    pics.remove(p.id);
                    return null;
                }
            }
            throw notFound();
        }

        // Shops and pending shops
        if (r.segs.length >= 2 && (r.seg(0).equals("shops") || r.seg(0).equals("pending_shops"))) {
            Shop s = shop(r.seg(0).equals("pending_shops"), r.seg(1));
            String sub = r.segs.length == 3 ? r.seg(2) : "";
            if (r.method.equals("GET") && r.segs.length == 2) {
                return shopJson(s, me, location(r), true);
            }
            if (r.method.equals("GET") && sub.equals("records")) {
                return recordsJson(page(recordsAt(s, me), r), me);
            }
            if (r.method.equals("GET") && sub.equals("users")) {
                return usersJson(page(usersAt(s, me), r), me);
            }
            if (r.method.equals("GET") && sub.equals("photos")) {
                return picsJson(page(photosAt(s, me), r));
            }
            if (r.is("PATCH", "shops", "*")) {
                if (collOf(me, s) == null) {
                    newCollection(me, s);
                }
                return null;
            }
            if (r.is("DELETE", "shops", "*")) {
                Coll c = collOf(me, s);
                if (c != null) {
                    colls.remove(c.id);
                }
                return null;
            }
        }

        // Collections
        if (r.is("GET", "collections")) {
            return collsJson(page(collsOf(me), r), me);
        }
        if (r.is("POST", "collections")) {
            return postCollection(r, me);
        }
        if (r.is("GET", "collections", "*")) {
            Coll c = coll(r.seg(1));
            if (!canSee(me, users.get(c.owner))) {
                throw forbidden();
            }
            List<Coll> one = new ArrayList<Coll>();
            one.add(c);
            return collsJson(one, me);
        }
        if (r.is("PUT", "collections", "*")) {
            return putCollection(r, me);
        }
        if (r.is("DELETE", "collections", "*")) {
            Coll c = coll(r.seg(1));
            if (c.owner != me.key) {
                throw forbidden();
            }
            colls.remove(c.id);
            return null;
        }

        // Search, nearby, suggestions
        if (r.is("GET", "search")) {
            return search(r, me);
        }
        if (r.is("GET", "nearby")) {
            return nearby(r, me);
        }
        if (r.is("GET", "suggestions")) {
            return suggest(r, me);
        }
        if (r.is("POST", "suggestions", "preview")) {
            return preview(r, me);
        }
        if (r.is("POST", "suggestions", "*") || r.is("DELETE", "suggestions", "*")) {
            return pick(r, me);
        }

        // Notifications, settings, activities, reports
        if (r.is("GET", "notifications")) {
            List<Notif> mine = new ArrayList<Notif>();
            for (int i = notifs.size() - 1; i >= 0; i--) {
                if (notifs.get(i).to == me.key) {
                    mine.add(notifs.get(i));
                }
            }
            JsonObject o = new JsonObject();
            o.add("notifications", notifsJson(page(mine, r)));
            o.addProperty("requests_count", requestersOf(me).size());
            return o;
        }
        if (r.is("DELETE", "notifications")) {
            for (Notif n : notifs) {
                if (n.to == me.key) {
                    n.read = true;
                }
            }
            return null;
        }
        if (r.is("DELETE", "notifications", "*")) {
            Integer id = toInt(r.seg(1));
            for (Notif n : notifs) {
                if (id != null && n.id == id && n.to == me.key) {
                    n.read = true;
                    return null;
                }
            }
            throw notFound();
        }
        if (r.is("GET", "settings")) {
            return settingsJson(me);
        }
        if (r.is("PUT", "settings")) {
            return putSettings(r, me);
        }
        if (r.is("GET", "activities")) {
            List<Rec> list = new ArrayList<Rec>();
            for (Rec rec : records.values()) {
                if (isFollowing(me.key, rec.owner)) {
                    list.add(rec);
                }
            }
            return recordsJson(page(newestFirst(list), r), me);
        }
        if (r.is("POST", "reports")) {
            JsonObject rep = new JsonObject();
            rep.addProperty("id", nextReport);
            rep.addProperty("reporter", me.id);
            rep.addProperty("reported_at", now());
            rep.add("content", bodyAsJson(r));
            reports.put(nextReport, rep);
            return idData(nextReport++);
        }
        if (r.is("POST", "reports", "*", "photos")) {
            Integer id = toInt(r.seg(1));
            JsonObject rep = id == null ? null : reports.get(id);
            if (rep == null) {
                throw notFound();
            }
            Pic p = storePic(r, "file");
            if (p == null) {
                throw unprocessable("file", "FIELD_MISSED");
            }
            if (!rep.has("photos")) {
                rep.add("photos", new JsonArray());
            }
            rep.getAsJsonArray("photos").add(p.url);
            return null;
        }
        throw notFound();
    }

    //endregion

    //region Auth

    private Object login(Req r, String provider) {
        if (!contains(LOGINS, provider)) {
            throw new ApiError(401, "UNAUTHORIZED");
        }
        String token = token(r);
        if (token == null || token.startsWith("invalid")) {
            throw new ApiError(401, "UNAUTHORIZED");
        }
        Integer key = logins.get(provider + ":" + token);
        Acct u;
        if (key == null) {
            u = new Acct();
            u.key = nextUser++;
            u.id = "user" + u.key;
            while (byId(u.id) != null) {
                u.id = u.id + "_";
            }
            u.accounts.put(provider, token);
            users.put(u.key, u);
            logins.put(provider + ":" + token, u.key);
        } else {
            u = users.get(key);
        }
        String secret = secret();
        sessions.put(secret, u.key);
        JsonObject o = new JsonObject();
        o.addProperty("identity", String.valueOf(u.key));
        o.addProperty("authorization", secret);
        return o;
    }

    private Object bind(Req r, Acct me, String provider) {
        if (!contains(BINDABLE, provider)) {
            throw notFound();
        }
        String token = token(r);
        if (token == null) {
            throw unprocessable("token", "FIELD_MISSED");
        }
        if (token.startsWith("invalid")) {
            throw unprocessable("token", "INVALID");
        }
        Integer owner = logins.get(provider + ":" + token);
        if (owner != null && owner != me.key) {
            throw unprocessable(provider, "ALREADY_EXIST");
        }
        String old = me.accounts.put(provider, token);
        if (old != null) {
            logins.remove(provider + ":" + old);
        }
        logins.put(provider + ":" + token, me.key);
        return null;
    }

    private Object unbind(Acct me, String provider) {
        if (!contains(BINDABLE, provider)) {
            throw notFound();
        }
        if (!me.accounts.containsKey(provider)) {
            throw unprocessable(provider, "INVALID");
        }
        int loginsLeft = 0;
        for (String p : me.accounts.keySet()) {
            if (!p.equals(provider) && contains(LOGINS, p)) {
                loginsLeft++;
            }
        }
        if (contains(LOGINS, provider) && loginsLeft == 0) {
            throw unprocessable(provider, "INVALID");
        }
        logins.remove(provider + ":" + me.accounts.remove(provider));
        return null;
    }

    private Object refresh(Req r, Acct me) {
        JsonObject o = r.json();
        if (o.entrySet().isEmpty()) {
            throw unprocessable("facebook", "FIELD_MISSED");
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            String provider = e.getKey();
            if (!me.accounts.containsKey(provider) || !e.getValue().isJsonObject()) {
                throw unprocessable(provider, "INVALID");
            }
            String token = str(e.getValue().getAsJsonObject(), "token");
            if (token == null || token.startsWith("invalid")) {
                throw unprocessable(provider, "INVALID");
            }
            logins.remove(provider + ":" + me.accounts.get(provider));
            me.accounts.put(provider, token);
            logins.put(provider + ":" + token, me.key);
        }
        return null;
    }

    private String token(Req r) {
        JsonObject o = r.json();
        String t = str(o, "token");
        if (t == null && r.isForm()) {
            t = r.form().get("token");
        }
        return t == null || t.isEmpty() ? null : t;
    }

    private String secret() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    //endregion

    //region Me and users

    private JsonObject meJson(Acct me) {
        JsonObject o = userJson(me, me);
        JsonObject binding = new JsonObject();
        for (String p : BINDABLE) {
            binding.addProperty(p, me.accounts.containsKey(p) ? "BINDED" : "NONE");
        }
        o.add("binding_status", binding);
        return o;
    }

    private Object patchMe(Req r, Acct me) {
        JsonObject o = r.json();
        String id = str(o, "id");
        if (o.has("id")) {
            checkLength("user_id", id, 1, 32);
            Acct other = byId(id);
            if (other != null && other != me) {
                throw unprocessable("user_id", "ALREADY_EXIST");
            }
        }
        if (o.has("name")) {
            checkLength("name", str(o, "name"), 1, 32);
        } else if (me.name == null) {
            throw unprocessable("name", "FIELD_MISSED");
        }
        if (o.has("intro") && str(o, "intro") != null && str(o, "intro").length() > 140) {
            throw unprocessable("intro", "TOO_LONG");
        }
        if (o.has("gender") && !o.get("gender").isJsonNull()) {
            int g = o.get("gender").getAsInt();
            if (g != 0 && g != 1) {
                throw unprocessable("gender", "INVALID");
            }
        }
        JsonArray cats = o.has("fave_categories") ? arr(o, "fave_categories") : arr(o, "categories");
        if (cats != null) {
            for (JsonElement c : cats) {
                if (categoryName(catId(c)) == null) {
                    throw unprocessable("fave_categories", "INVALID");
                }
            }
        }
        if (id != null) {
            me.id = id;
        }
        applyProfile(me, o);
        return null;
    }

    private void applyProfile(Acct u, JsonObject o) {
        if (o.has("name")) {
            u.name = str(o, "name");
        }
        if (o.has("intro")) {
            u.intro = str(o, "intro");
            if (u.intro != null && u.intro.isEmpty()) {
                u.intro = null;
            }
        }
        if (o.has("gender")) {
            u.gender = o.get("gender").isJsonNull() ? null : o.get("gender").getAsInt();
        }
        if (o.has("birthday")) {
            u.birthday = o.get("birthday").isJsonNull() ? null : o.get("birthday").getAsLong();
        }
        JsonArray cats = o.has("fave_categories") ? arr(o, "fave_categories") : arr(o, "categories");
        if (cats != null) {
            u.cats.clear();
            for (JsonElement c : cats) {
                u.cats.add(catId(c));
            }
        }
    }

    private static int catId(JsonElement c) {
        return c.isJsonObject() ? c.getAsJsonObject().get("id").getAsInt() : c.getAsInt();
    }

    private static void checkLength(String field, String value, int min, int max) {
        if (value == null) {
            throw unprocessable(field, "FIELD_MISSED");
        }
        if (value.trim().length() < min) {
            throw unprocessable(field, "TOO_SHORT");
        }
        if (value.length() > max) {
            throw unprocessable(field, "TOO_LONG");
        }
    }

    private Object relate(Req r, Acct me, Acct u) {
        String action = r.form().get("action");
        if (action == null) {
            action = str(r.json(), "action");
        }
        if (action == null) {
            throw unprocessable("action", "FIELD_MISSED");
        }
        boolean patch = r.method.equals("PATCH");
        if (patch && action.equals("FOLLOW")) {
            if (u == me) {
                throw unprocessable("action", "INVALID");
            }
            if (!isFollowing(me.key, u.key)) {
                if (u.isPublic) {
                    set(follows, me.key).add(u.key);
                    notify(u.key, me, displayName(me) + " started following you.", "USER", me.id);
                } else if (set(requests, me.key).add(u.key)) {
                    notify(u.key, me, displayName(me) + " asked to follow you.", "FOLLOWING_REQUESTS", me.id);
                }
            }
        } else if (patch && action.equals("ACCEPT")) {
            if (!set(requests, u.key).remove(me.key)) {
                throw unprocessable("action", "INVALID");
            }
            set(follows, u.key).add(me.key);
            notify(u.key, me, displayName(me) + " accepted your follow request.", "USER", me.id);
        } else if (!patch && action.equals("UNFOLLOW")) {
            set(follows, me.key).remove(u.key);
            set(requests, me.key).remove(u.key);
        } else if (!patch && action.equals("DECLINE")) {
            if (!set(requests, u.key).remove(me.key)) {
                throw unprocessable("action", "INVALID");
            }
        } else {
            throw unprocessable("action", "INVALID");
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", relation(me, u));
        return o;
    }

    private JsonObject userJson(Acct u, Acct viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        if (u.name != null) {
            o.addProperty("name", u.name);
        }
        if (u.photo != null) {
            o.add("photo", picJson(u.photo));
        }
        if (u.intro != null) {
            o.addProperty("intro", u.intro);
        }
        o.addProperty("can_see", canSee(viewer, u));
        o.addProperty("is_blogger", u.blogger);
        o.addProperty("profile_complete", u.name != null);
        o.addProperty("collections_count", collsOf(u).size());
        o.addProperty("records_count", recordsOf(u).size());
        o.addProperty("followers_count", followersOf(u).size());
        o.addProperty("following_count", followingOf(u).size());
        if (u.gender != null) {
            o.addProperty("gender", u.gender);
        }
        if (u.birthday != null) {
            o.addProperty("birthday", u.birthday);
        }
        if (!u.cats.isEmpty()) {
            JsonArray cats = new JsonArray();
            for (Integer c : u.cats) {
                cats.add(idName(c, categoryName(c)));
            }
            o.add("fave_categories", cats);
        }
        o.addProperty("status", relation(viewer, u));
        return o;
    }

    private JsonArray usersJson(List<Acct> list, Acct viewer) {
        JsonArray a = new JsonArray();
        for (Acct u : list) {
            a.add(userJson(u, viewer));
        }
        return a;
    }

    private String relation(Acct viewer, Acct u) {
        if (isFollowing(viewer.key, u.key)) {
            return "FOLLOWING";
        }
        return set(requests, viewer.key).contains(u.key) ? "REQUESTED" : "NONE";
    }

    private boolean isFollowing(int a, int b) {
        return set(follows, a).contains(b);
    }

    private boolean canSee(Acct viewer, Acct u) {
        return u.isPublic || viewer == u || isFollowing(viewer.key, u.key);
    }

    private Acct byId(String id) {
        for (Acct u : users.values()) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private Acct user(String id) {
        Acct u = byId(id);
        if (u == null) {
            throw notFound();
        }
        return u;
    }

    private Acct visibleUser(Acct me, String id) {
        Acct u = user(id);
        if (!canSee(me, u)) {
            throw forbidden();
        }
        return u;
    }

    private List<Acct> followingOf(Acct u) {
        List<Acct> list = new ArrayList<Acct>();
        for (Integer k : set(follows, u.key)) {
            list.add(users.get(k));
        }
        return list;
    }

    private List<Acct> followersOf(Acct u) {
        List<Acct> list = new ArrayList<Acct>();
        for (Acct a : users.values()) {
            if (isFollowing(a.key, u.key)) {
                list.add(a);
            }
        }
        return list;
    }

    private List<Acct> requestersOf(Acct u) {
        List<Acct> list = new ArrayList<Acct>();
        for (Acct a : users.values()) {
            if (set(requests, a.key).contains(u.key)) {
                list.add(a);
            }
        }
        return list;
    }

    /** People one does not follow yet, most followed first. */
    private List<Acct> suggestsFor(final Acct me) {
        List<Acct> list = new ArrayList<Acct>();
        for (Acct a : users.values()) {
            if (a != me && a.name != null && !isFollowing(me.key, a.key) && !set(requests, me.key).contains(a.key)) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<Acct>() {
            @Override
            public int compare(Acct x, Acct y) {
                return followersOf(y).size() - followersOf(x).size();
            }
        });
        return list;
    }

    private String displayName(Acct u) {
        return u.name != null ? u.name : u.id;
    }

    private void notify(int to, Acct from, String message, String type, String id) {
        Notif n = new Notif();
        n.id = nextNotif++;
        n.to = to;
        n.message = message;
        n.photoUrl = from.photo != null ? from.photo.url : null;
        n.targetType = type;
        n.targetId = id;
        n.at = now();
        notifs.add(n);
    }

    private JsonArray notifsJson(List<Notif> list) {
        JsonArray a = new JsonArray();
        for (Notif n : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("read", n.read);
            o.addProperty("message", n.message);
            if (n.photoUrl != null) {
                o.addProperty("photo_url", n.photoUrl);
            }
            o.addProperty("notified_at", n.at);
            JsonObject t = new JsonObject();
            t.addProperty("type", n.targetType);
            t.addProperty("id", n.targetId);
            if (n.targetUrl != null) {
                t.addProperty("url", n.targetUrl);
            }
            o.add("target", t);
            a.add(o);
        }
        return a;
    }

    private JsonObject settingsJson(Acct me) {
        JsonObject o = new JsonObject();
        o.addProperty("is_public", me.isPublic);
        o.addProperty("receive_notifications", me.notify);
        return o;
    }

    private Object putSettings(Req r, Acct me) {
        JsonObject o = r.json();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().equals("is_public") && !e.getKey().equals("receive_notifications")) {
                throw unprocessable(e.getKey(), "INVALID");
            }
            if (!e.getValue().isJsonPrimitive() || !e.getValue().getAsJsonPrimitive().isBoolean()) {
                throw unprocessable(e.getKey(), "INVALID");
            }
        }
        if (o.has("receive_notifications")) {
            me.notify = o.get("receive_notifications").getAsBoolean();
        }
        if (o.has("is_public")) {
            me.isPublic = o.get("is_public").getAsBoolean();
            if (me.isPublic) {
                // Going public lets every waiting request through.
                for (Acct a : requestersOf(me)) {
                    set(requests, a.key).remove(me.key);
                    set(follows, a.key).add(me.key);
                }
            }
        }
        return null;
    }

    //endregion

    //region Records

    private Object postRecord(Req r, Acct me) {
        Rec rec = new Rec();
        if (r.isForm()) {
            Integer shopId = toInt(r.form().get("shop_id"));
            if (shopId == null) {
                throw unprocessable("shop_id", "FIELD_MISSED");
            }
            rec.shop = shops.get(shopId);
            if (rec.shop == null) {
                throw unprocessable("shop_id", "INVALID");
            }
        } else {
            JsonObject o = r.json();
            checkRecord(o);
            rec.shop = shopForRecord(o, me);
            applyRecord(rec, o);
        }
        rec.id = nextRecord++;
        rec.owner = me.key;
        rec.visitedAt = now();
        rec.createdAt = rec.visitedAt;
        records.put(rec.id, rec);
        return idData(rec.id);
    }

    private void checkRecord(JsonObject o) {
        if (o.has("stars") && !o.get("stars").isJsonNull()) {
            int s = o.get("stars").getAsInt();
            if (s < 1 || s > 5) {
                throw unprocessable("stars", "INVALID");
            }
        }
        String note = str(o, "note");
        if (note != null && note.length() > MAX_NOTE) {
            throw unprocessable("note", "TOO_LONG");
        }
        JsonArray meals = arr(o, "meals");
        if (meals != null) {
            for (JsonElement m : meals) {
                if (!m.isJsonObject() || str(m.getAsJsonObject(), "name") == null) {
                    throw unprocessable("meals.name", "FIELD_MISSED");
                }
            }
        }
    }

    private Shop shopForRecord(JsonObject o, Acct me) {
        if (o.has("shop_id") && !o.get("shop_id").isJsonNull()) {
            Shop s = shops.get(o.get("shop_id").getAsInt());
            if (s == null) {
                throw unprocessable("shop", "INVALID");
            }
            return s;
        }
        if (o.has("shop") && o.get("shop").isJsonObject()) {
            return newPendingShop(o.getAsJsonObject("shop"));
        }
        throw unprocessable("shop", "FIELD_MISSED");
    }

    private void applyRecord(Rec r, JsonObject o) {
        if (o.has("stars")) {
            r.stars = o.get("stars").isJsonNull() ? null : o.get("stars").getAsInt();
        }
        if (o.has("note")) {
            r.note = str(o, "note");
        }
        if (o.has("link")) {
            r.link = str(o, "link");
            if (r.link != null && r.link.isEmpty()) {
                r.link = null;
            }
        }
        if (o.has("meals")) {
            r.meals = arr(o, "meals");
        }
    }

    private Rec record(String id) {
        Integer k = toInt(id);
        Rec r = k == null ? null : records.get(k);
        if (r == null) {
            throw notFound();
        }
        return r;
    }

    private Rec visibleRecord(Acct me, String id) {
        Rec r = record(id);
        if (!canSee(me, users.get(r.owner))) {
            throw forbidden();
        }
        return r;
    }

    private Rec ownRecord(Acct me, String id) {
        Rec r = record(id);
        if (r.owner != me.key) {
            throw forbidden();
        }
        return r;
    }

    private List<Rec> recordsOf(Acct u) {
        List<Rec> list = new ArrayList<Rec>();
        for (Rec r : records.values()) {
            if (r.owner == u.key) {
                list.add(r);
            }
        }
        return newestFirst(list);
    }

    private List<Rec> recordsAt(Shop s, Acct viewer) {
        List<Rec> list = new ArrayList<Rec>();
        for (Rec r : records.values()) {
            if (r.shop == s && (viewer == null || canSee(viewer, users.get(r.owner)))) {
                list.add(r);
            }
        }
        return newestFirst(list);
    }

    private static List<Rec> newestFirst(List<Rec> list) {
        Collections.sort(list, new Comparator<Rec>() {
            @Override
            public int compare(Rec a, Rec b) {
                if (a.createdAt != b.createdAt) {
                    return a.createdAt < b.createdAt ? 1 : -1;
                }
                return b.id - a.id;
            }
        });
        return list;
    }

    private JsonObject recordJson(Rec r, Acct viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.add("owner", userJson(users.get(r.owner), viewer));
        o.add("shop", shopJson(r.shop, viewer, null, false));
        o.addProperty("photos_count", r.photos.size());
        if (!r.photos.isEmpty()) {
            o.add("photos", picsJson(r.photos));
        }
        if (r.stars != null) {
            o.addProperty("stars", r.stars);
        }
        o.addProperty("liked", r.likes.contains(viewer.key));
        o.addProperty("likes", r.likes.size());
        if (r.link != null) {
            o.addProperty("link", r.link);
        }
        o.addProperty("visited_at", r.visitedAt);
        if (r.note != null) {
            o.addProperty("note", r.note);
        }
        if (r.meals != null) {
            o.add("meals", r.meals);
        }
        return o;
    }

    private JsonArray recordsJson(List<Rec> list, Acct viewer) {
        JsonArray a = new JsonArray();
        for (Rec r : list) {
            a.add(recordJson(r, viewer));
        }
        return a;
    }

    private JsonArray recordPhotos(List<Rec> list, Req req) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (Rec r : list) {
            for (Pic p : r.photos) {
                JsonObject o = new JsonObject();
                o.addProperty("record_id", r.id);
                o.add("photo", picJson(p));
                all.add(o);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : page(all, req)) {
            a.add(o);
        }
        return a;
    }

    //endregion

    //region Photos

    private Pic storePic(Req r, String partName) {
        byte[] data;
        String type;
        if (r.ctype != null && r.ctype.startsWith("multipart/")) {
            Part p = r.part(partName);
            if (p == null || p.data.length == 0) {
                return null;
            }
            data = p.data;
            type = p.type;
        } else {
            if (r.body.length == 0) {
                return null;
            }
            data = r.body;
            type = r.ctype;
        }
        Pic pic = new Pic();
        pic.id = nextPic++;
        pic.data = data;
        pic.type = type != null ? type : "image/jpeg";
        pic.url = r.base + "/photos/" + pic.id + ".jpg";
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) {
                pic.width = img.getWidth();
                pic.height = img.getHeight();
            }
        } catch (IOException | RuntimeException ignored) {
            // Not a picture ImageIO knows; kept as it came, without a size.
        }
        pics.put(pic.id, pic);
        return pic;
    }

    private Object photoFile(String name) {
        int dot = name.indexOf('.');
        Integer id = toInt(dot > 0 ? name.substring(0, dot) : name);
        Pic p = id == null ? null : pics.get(id);
        if (p == null) {
            throw notFound();
        }
        return new Raw(200, p.type, p.data);
    }

    /** A Place Photo: the photo_reference "ref-<gid>-<n>" of Place Details names the shop's n-th photo. */
    private Object placePhoto(String reference) {
        int dash = reference == null ? -1 : reference.lastIndexOf('-');
        if (dash > 4 && reference.startsWith("ref-")) {
            String gid = reference.substring(4, dash);
            Integer n = toInt(reference.substring(dash + 1));
            for (Shop s : shops.values()) {
                List<Pic> list = gid.equals(s.gid) ? photosAt(s, null) : null;
                if (list != null && n != null && n >= 1 && n <= list.size()) {
                    Pic p = list.get(n - 1);
                    return new Raw(200, p.type, p.data);
                }
            }
        }
        throw notFound();
    }

    private JsonObject picJson(Pic p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("url", p.url);
        o.addProperty("width", p.width);
        o.addProperty("height", p.height);
        return o;
    }

    private JsonArray picsJson(List<Pic> list) {
        JsonArray a = new JsonArray();
        for (Pic p : list) {
            a.add(picJson(p));
        }
        return a;
    }

    //endregion

    //region Shops

    private Shop shopFrom(JsonObject o, boolean pending) {
        Shop s = new Shop();
        s.pending = pending;
        s.name = str(o, "name");
        s.branch = str(o, "branch");
        s.address = str(o, "address");
        s.phone = str(o, "phone");
        s.gid = str(o, "gid");
        s.website = str(o, "website");
        s.intro = str(o, "intro");
        s.minCost = str(o, "min_cost");
        s.eventHours = str(o, "event_hours");
        s.closed = o.has("closed") && o.get("closed").getAsBoolean();
        s.avgCost = o.has("avg_cost") && !o.get("avg_cost").isJsonNull() ? o.get("avg_cost").getAsInt() : null;
        s.lat = o.has("lat") ? o.get("lat").getAsDouble() : 0;
        s.lng = o.has("lng") ? o.get("lng").getAsDouble() : 0;
        s.cityId = o.has("city_id") ? o.get("city_id").getAsInt() : 0;
        s.districtId = o.has("district_id") ? o.get("district_id").getAsInt() : 0;
        s.categoryId = o.has("category_id") ? o.get("category_id").getAsInt() : 0;
        if (o.has("hotspot_ids")) {
            for (JsonElement h : o.getAsJsonArray("hotspot_ids")) {
                s.hotspots.add(h.getAsInt());
            }
        }
        s.openingHours = o.has("opening_hours") && o.get("opening_hours").isJsonObject() ? o.getAsJsonObject("opening_hours") : null;
        s.limitTimes = o.has("limit_times") && o.get("limit_times").isJsonObject() ? o.getAsJsonObject("limit_times") : null;
        return s;
    }

    /** A shop someone typed in while recording; it waits as a pending shop. */
    private Shop newPendingShop(JsonObject o) {
        Shop s = shopFrom(o, true);
        if (s.name == null || s.name.trim().isEmpty()) {
            throw unprocessable("name", "FIELD_MISSED");
        }
        if (s.address == null || s.address.trim().isEmpty()) {
            throw unprocessable("address", "FIELD_MISSED");
        }
        if (s.districtId == 0 && (s.lat != 0 || s.lng != 0)) {
            // Placed in the district whose centre is nearest.
            double best = Double.MAX_VALUE;
            for (JsonElement c : cities) {
                for (JsonElement d : arr(c.getAsJsonObject(), "districts")) {
                    JsonObject dist = d.getAsJsonObject();
                    double m = distance(s.lat, s.lng, dist.get("lat").getAsDouble(), dist.get("lng").getAsDouble());
                    if (m < best) {
                        best = m;
                        s.districtId = dist.get("id").getAsInt();
                        s.cityId = c.getAsJsonObject().get("id").getAsInt();
                    }
                }
            }
        }
        s.id = nextPending++;
        pendingShops.put(s.id, s);
        return s;
    }

    private Shop shop(boolean pending, String id) {
        Integer k = toInt(id);
        Shop s = k == null ? null : (pending ? pendingShops : shops).get(k);
        if (s == null) {
            throw notFound();
        }
        return s;
    }

    private List<Acct> usersAt(Shop s, Acct viewer) {
        Set<Acct> set = new LinkedHashSet<Acct>();
        for (Rec r : recordsAt(s, viewer)) {
            set.add(users.get(r.owner));
        }
        return new ArrayList<Acct>(set);
    }

    private List<Pic> photosAt(Shop s, Acct viewer) {
        List<Pic> list = new ArrayList<Pic>();
        for (Rec r : recordsAt(s, viewer)) {
            list.addAll(r.photos);
        }
        return list;
    }

    private JsonObject shopJson(Shop s, Acct viewer, double[] from, boolean deep) {
        JsonObject o = new JsonObject();
        List<Rec> recs = recordsAt(s, viewer);
        List<Acct> visitors = usersAt(s, viewer);
        List<Pic> photos = photosAt(s, viewer);
        Coll c = viewer == null ? null : collOf(viewer, s);
        o.addProperty("id", s.id);
        o.addProperty("name", s.name);
        if (s.branch != null) {
            o.addProperty("branch", s.branch);
        }
        o.addProperty("closed", s.closed);
        o.addProperty("collected", c != null);
        o.addProperty("users_count", visitors.size());
        o.addProperty("photos_count", photos.size());
        if (deep) {
            o.add("users", usersJson(visitors.subList(0, Math.min(5, visitors.size())), viewer));
            o.add("photos", picsJson(photos.subList(0, Math.min(PAGE_SIZE, photos.size()))));
        }
        if (s.gid != null) {
            o.addProperty("gid", s.gid);
        }
        o.addProperty("menus_count", 0);
        String city = placeName("city", s.cityId), district = placeName("district", s.districtId);
        if (city != null) {
            o.addProperty("city", city);
        }
        if (district != null) {
            o.addProperty("district", district);
        }
        if (categoryName(s.categoryId) != null && s.categoryId != 0) {
            o.addProperty("category", categoryName(s.categoryId));
        }
        o.addProperty("address", s.address);
        o.addProperty("lat", s.lat);
        o.addProperty("lng", s.lng);
        if (from != null) {
            o.addProperty("distance", Math.round(distance(from[0], from[1], s.lat, s.lng)));
        }
        if (s.phone != null) {
            o.addProperty("phone", s.phone);
        }
        if (s.avgCost != null) {
            o.addProperty("avg_cost", s.avgCost);
        }
        if (s.minCost != null) {
            o.addProperty("min_cost", s.minCost);
        }
        if (s.openingHours != null) {
            o.add("opening_hours", s.openingHours);
        }
        if (s.limitTimes != null) {
            o.add("limit_times", s.limitTimes);
        }
        if (s.eventHours != null) {
            o.addProperty("event_hours", s.eventHours);
        }
        if (s.intro != null) {
            o.addProperty("intro", s.intro);
        }
        o.addProperty("records_count", recs.size());
        if (s.website != null) {
            o.addProperty("website", s.website);
        }
        o.addProperty("is_pending", s.pending);
        if (!photos.isEmpty()) {
            o.add("photo", picJson(photos.get(0)));
            o.add("cover_photo", picJson(photos.get(photos.size() - 1)));
        }
        // Lists and records carry it too: the record page uncollects through its id.
        if (c != null) {
            o.add("collection", collJson(c, viewer, false));
        }
        return o;
    }

    private JsonArray shopsJson(List<Shop> list, Acct viewer, double[] from) {
        JsonArray a = new JsonArray();
        for (Shop s : list) {
            a.add(shopJson(s, viewer, from, false));
        }
        return a;
    }

    //endregion

    //region Collections

    private Object postCollection(Req r, Acct me) {
        JsonObject o = r.json();
        Shop s;
        if (o.has("shop") && o.get("shop").isJsonObject()) {
            s = newPendingShop(o.getAsJsonObject("shop"));
        } else {
            Integer id = o.has("shop_id") ? o.get("shop_id").getAsInt() : null;
            boolean pending = o.has("is_pending") && o.get("is_pending").getAsBoolean();
            s = id == null ? null : (pending ? pendingShops : shops).get(id);
            if (id == null) {
                throw unprocessable("shop_id", "FIELD_MISSED");
            }
            if (s == null) {
                throw unprocessable("shop_id", "INVALID");
            }
        }
        Coll c = collOf(me, s);
        if (c == null) {
            c = newCollection(me, s);
        }
        applyCollection(c, o);
        return idData(c.id);
    }

    private Object putCollection(Req r, Acct me) {
        JsonObject o = r.json();
        Integer id = toInt(r.seg(1));
        Coll c = id == null ? null : colls.get(id);
        if (c == null && o.has("shop_id")) {
            // The app's PUT leaves "{collections-id}" unfilled; the body's shop tells which one.
            boolean pending = o.has("is_pending") && o.get("is_pending").getAsBoolean();
            Shop s = (pending ? pendingShops : shops).get(o.get("shop_id").getAsInt());
            c = s == null ? null : collOf(me, s);
        }
        if (c == null) {
            throw notFound();
        }
        if (c.owner != me.key) {
            throw forbidden();
        }
        applyCollection(c, o);
        return null;
    }

    private Coll newCollection(Acct me, Shop s) {
        Coll c = new Coll();
        c.id = nextColl++;
        c.owner = me.key;
        c.shop = s;
        c.updatedAt = now();
        colls.put(c.id, c);
        return c;
    }

    private void applyCollection(Coll c, JsonObject o) {
        if (o.has("note")) {
            c.note = str(o, "note");
        }
        if (arr(o, "links") != null) {
            c.links.clear();
            for (JsonElement l : arr(o, "links")) {
                c.links.add(l.getAsString());
            }
        }
        if (arr(o, "tags") != null) {
            c.tags.clear();
            for (JsonElement t : arr(o, "tags")) {
                c.tags.add(t.getAsString());
            }
        }
        c.updatedAt = now();
    }

    private Coll coll(String id) {
        Integer k = toInt(id);
        Coll c = k == null ? null : colls.get(k);
        if (c == null) {
            throw notFound();
        }
        return c;
    }

    private Coll collOf(Acct u, Shop s) {
        for (Coll c : colls.values()) {
            if (c.owner == u.key && c.shop == s) {
                return c;
            }
        }
        return null;
    }

    private List<Coll> collsOf(Acct u) {
        List<Coll> list = new ArrayList<Coll>();
        for (Coll c : colls.values()) {
            if (c.owner == u.key) {
                list.add(c);
            }
        }
        Collections.sort(list, new Comparator<Coll>() {
            @Override
            public int compare(Coll a, Coll b) {
                return a.updatedAt == b.updatedAt ? b.id - a.id : (a.updatedAt < b.updatedAt ? 1 : -1);
            }
        });
        return list;
    }

    private JsonObject collJson(Coll c, Acct viewer, boolean withShop) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        if (withShop) {
            o.add("shop", shopJson(c.shop, viewer, null, false));
        }
        if (c.note != null) {
            o.addProperty("note", c.note);
        }
        o.add("links", gson.toJsonTree(c.links));
        if (!c.links.isEmpty()) {
            o.addProperty("link", c.links.get(0));
        }
        o.add("tags", gson.toJsonTree(c.tags));
        o.addProperty("updated_at", c.updatedAt);
        return o;
    }

    private JsonArray collsJson(List<Coll> list, Acct viewer) {
        JsonArray a = new JsonArray();
        for (Coll c : list) {
            a.add(collJson(c, viewer, true));
        }
        return a;
    }

    //endregion

    //region Search, nearby, suggestions

    private Object search(Req r, Acct me) {
        String q = r.param("q") == null ? "" : r.param("q").trim().toLowerCase();
        Integer type = toInt(r.param("type"));
        int t = type == null ? 0 : type;
        JsonObject o = new JsonObject();
        List<Acct> found = new ArrayList<Acct>();
        if (t == 0 || t == 1) {
            for (Acct u : users.values()) {
                if (u.name != null && (u.name.toLowerCase().contains(q) || u.id.toLowerCase().contains(q))) {
                    found.add(u);
                }
            }
        }
        o.add("users", usersJson(page(found, r), me));
        List<Shop> shopsFound = new ArrayList<Shop>();
        double[] from = location(r);
        if (t == 0 || t == 2 || t == 3) {
            // Shops made from custom-shop records (pending) are found too.
            for (Shop s : placeShops(r, true)) {
                String name = (s.name + " " + (s.branch == null ? "" : s.branch)).toLowerCase();
                if (name.contains(q)) {
                    shopsFound.add(s);
                }
            }
        }
        o.add("shops", shopsJson(page(shopsFound, r), me, from));
        return o;
    }

    private Object nearby(Req r, Acct me) {
        return shopsJson(page(placeShops(r, false), r), me, location(r));
    }

    /** Shops in the asked city, district or hotspot; else every shop, nearest first when lat,lng came. */
    private List<Shop> placeShops(Req r, boolean withPending) {
        Integer city = toInt(r.param("city")), district = toInt(r.param("district")), hotspot = toInt(r.param("hotspot"));
        List<Shop> list = new ArrayList<Shop>();
        List<Shop> all = new ArrayList<Shop>(shops.values());
        if (withPending) {
            all.addAll(pendingShops.values());
        }
        for (Shop s : all) {
            if ((city == null || s.cityId == city) && (district == null || s.districtId == district)
                    && (hotspot == null || s.hotspots.contains(hotspot))) {
                list.add(s);
            }
        }
        sortByDistance(list, location(r));
        return list;
    }

    private static void sortByDistance(List<Shop> list, final double[] from) {
        if (from == null) {
            return;
        }
        Collections.sort(list, new Comparator<Shop>() {
            @Override
            public int compare(Shop a, Shop b) {
                return Double.compare(distance(from[0], from[1], a.lat, a.lng), distance(from[0], from[1], b.lat, b.lng));
            }
        });
    }

    private static double[] location(Req r) {
        Double lat = toDouble(first(r.params, "lat", "user_location[lat]", "self_defined_location[lat]"));
        Double lng = toDouble(first(r.params, "lng", "user_location[lng]", "self_defined_location[lng]"));
        return lat == null || lng == null ? null : new double[]{lat, lng};
    }

    private Object suggest(Req r, Acct me) {
        double[] from = location(r);
        String placeType = r.param("place_type");
        Integer placeId = toInt(r.param("place_id"));
        String kind = placeKind(placeType);
        Double radiusValue = null;
        Integer radiusId = toInt(r.param("radius_id"));
        for (JsonElement e : radius) {
            if (radiusId != null && e.getAsJsonObject().get("id").getAsInt() == radiusId) {
                radiusValue = e.getAsJsonObject().get("value").getAsDouble();
            }
        }
        Integer categoryId = toInt(r.param("category_id"));
        JsonObject price = null;
        Integer priceId = toInt(r.param("price_range_id"));
        for (int i = 1; i < priceRanges.size(); i++) {  // the first range means "any price"
            if (priceId != null && priceRanges.get(i).getAsJsonObject().get("id").getAsInt() == priceId) {
                price = priceRanges.get(i).getAsJsonObject();
            }
        }
        boolean byPlace = kind != null && placeId != null && placeId > 0;
        if (!byPlace && from == null) {
            throw unprocessable("lat", "FIELD_MISSED");
        }
        List<Shop> list = new ArrayList<Shop>();
        for (Shop s : shops.values()) {
            if (byPlace && !inPlace(s, kind, placeId)) {
                continue;
            }
            if (!byPlace && radiusValue != null && distance(from[0], from[1], s.lat, s.lng) > radiusValue) {
                continue;
            }
            if (categoryId != null && categoryId != 0 && categoryName(categoryId) != null && s.categoryId != categoryId) {
                continue;
            }
            if (price != null) {
                int cost = s.avgCost == null ? 0 : s.avgCost;
                if ((price.has("min") && cost < price.get("min").getAsInt()) || (price.has("max") && cost > price.get("max").getAsInt())) {
                    continue;
                }
            }
            list.add(s);
        }
        sortByDistance(list, from);
        Sugg g = new Sugg();
        g.id = nextSugg++;
        g.owner = me.key;
        for (Shop s : list) {
            g.shopIds.add(s.id);
        }
        suggs.put(g.id, g);
        JsonObject o = new JsonObject();
        o.addProperty("suggestion_id", g.id);
        o.add("shop_ids", gson.toJsonTree(g.shopIds));
        return o;
    }

    private static String placeKind(String type) {
        if (type == null) {
            return null;
        }
        Double n = toDouble(type);
        if (n != null) {
            // The app's Place.ContentType raw values: 0 nearby, 1 selfDefined, 2 city, 3 district, 4 hotspot.
            String[] byRaw = {null, null, "city", "district", "hotspot"};
            return n.intValue() >= 0 && n.intValue() < byRaw.length ? byRaw[n.intValue()] : null;
        }
        return type.equals("city") || type.equals("district") || type.equals("hotspot") ? type : null;
    }

    private static boolean inPlace(Shop s, String kind, int id) {
        if (kind.equals("city")) {
            return s.cityId == id;
        }
        return kind.equals("district") ? s.districtId == id : s.hotspots.contains(id);
    }

    private Object preview(Req r, Acct me) {
        JsonObject o = r.json();
        List<Integer> ids = new ArrayList<Integer>();
        if (arr(o, "shop_ids") != null) {
            for (JsonElement e : arr(o, "shop_ids")) {
                ids.add(e.getAsInt());
            }
        } else if (o.has("suggestion_id") && suggs.containsKey(o.get("suggestion_id").getAsInt())) {
            ids.addAll(suggs.get(o.get("suggestion_id").getAsInt()).shopIds);
        }
        int start = o.has("start") ? Math.max(0, o.get("start").getAsInt()) : 0;
        List<Shop> list = new ArrayList<Shop>();
        for (int i = start; i < ids.size() && list.size() < PAGE_SIZE; i++) {
            Shop s = shops.get(ids.get(i));
            if (s != null) {
                list.add(s);
            }
        }
        return shopsJson(list, me, null);
    }

    private Object pick(Req r, Acct me) {
        Integer id = toInt(r.seg(1));
        Sugg g = id == null ? null : suggs.get(id);
        if (g == null) {
            throw notFound();
        }
        if (g.owner != me.key) {
            throw forbidden();
        }
        Integer shopId = toInt(r.form().get("shop_id"));
        Integer order = toInt(r.form().get("order"));
        if (shopId == null) {
            throw unprocessable("shop_id", "FIELD_MISSED");
        }
        if (order == null) {
            throw unprocessable("order", "FIELD_MISSED");
        }
        if (r.method.equals("POST")) {
            if (!g.shopIds.contains(shopId)) {
                throw unprocessable("shop_id", "INVALID");
            }
            g.picks.put(order, shopId);
        } else if (shopId.equals(g.picks.get(order))) {
            g.picks.remove(order);
        } else {
            throw unprocessable("order", "INVALID");
        }
        return null;
    }

    //endregion

    //region Meta and stand-ins

    private JsonObject meta() {
        JsonObject o = new JsonObject();
        JsonArray cs = new JsonArray();
        for (JsonElement e : cities) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            for (String kind : new String[]{"districts", "hotspots"}) {
                for (JsonElement p : arr(c, kind)) {
                    p.getAsJsonObject().addProperty("city_id", c.get("id").getAsInt());
                    p.getAsJsonObject().addProperty("cityId", c.get("id").getAsInt());
                }
            }
            cs.add(c);
        }
        o.add("cities", cs);
        o.add("radius", radius);
        o.add("categories", categories);
        o.add("price_ranges", priceRanges);
        return o;
    }

    /**
     * Only shops out of the main map are searched, by exact gid, so a pending shop is never found.
     * When two shops share a gid, the last one in map order wins.
     */
    private Object placeDetails(Req r) {
        JsonObject o = new JsonObject();
        String placeId = r.param("placeid");
        // Any non-empty key is accepted. Google checks the key against a project and answers
        // REQUEST_DENIED for one it does not know.
        if (r.param("key") == null || r.param("key").isEmpty()) {
            o.addProperty("status", "REQUEST_DENIED");
            o.addProperty("error_message", "The provided API key is invalid.");
        } else if (placeId == null || placeId.isEmpty()) {
            o.addProperty("status", "INVALID_REQUEST");
        } else {
            Shop found = null;
            for (Shop s : shops.values()) {
                if (placeId.equals(s.gid)) {
                    found = s;
                }
            }
            if (found == null) {
                o.addProperty("status", "NOT_FOUND");
            } else {
                JsonObject res = new JsonObject();
                res.addProperty("place_id", found.gid);
                res.addProperty("name", found.name + (found.branch != null ? " " + found.branch : ""));
                res.addProperty("formatted_address", found.address);
                if (found.phone != null) {
                    res.addProperty("formatted_phone_number", found.phone);
                }
                JsonObject loc = new JsonObject();
                loc.addProperty("lat", found.lat);
                loc.addProperty("lng", found.lng);
                JsonObject geometry = new JsonObject();
                geometry.add("location", loc);
                res.add("geometry", geometry);
                if (found.website != null) {
                    res.addProperty("website", found.website);
                }
                res.addProperty("url", "https://maps.google.com/?cid=" + found.gid);
                JsonArray photos = new JsonArray();
                List<Pic> pics = photosAt(found, null);
                // Even when no visible record of the shop has a photo, one entry sized 800 by 600
                // is still listed. Its reference "ref-<gid>-1" then gets a 404 from placePhoto.
                // Google lists only photos that exist.
                for (int i = 0; i < Math.max(1, pics.size()); i++) {
                    JsonObject p = new JsonObject();
                    p.addProperty("photo_reference", "ref-" + found.gid + "-" + (i + 1));
                    p.addProperty("width", i < pics.size() ? pics.get(i).width : 800);
                    p.addProperty("height", i < pics.size() ? pics.get(i).height : 600);
                    photos.add(p);
                }
                res.add("photos", photos);
                JsonArray reviews = new JsonArray();
                // Every public owner's record at the shop becomes a review, newest first and with
                // no cap. Google returns at most five reviews.
                for (Rec rec : recordsAt(found, null)) {
                    Acct u = users.get(rec.owner);
                    if (!u.isPublic) {
                        continue;
                    }
                    JsonObject rv = new JsonObject();
                    rv.addProperty("author_name", displayName(u));
                    rv.addProperty("author_url", r.base + "/users/" + u.id);
                    if (u.photo != null) {
                        rv.addProperty("profile_photo_url", u.photo.url);
                    }
                    // A record without stars is given a rating of 0, while Google's review ratings
                    // run from 1 to 5.
                    rv.addProperty("rating", rec.stars == null ? 0 : rec.stars);
                    rv.addProperty("text", rec.note == null ? "" : rec.note);
                    rv.addProperty("time", rec.visitedAt);
                    reviews.add(rv);
                }
                res.add("reviews", reviews);
                o.add("result", res);
                o.add("html_attributions", new JsonArray());
                o.addProperty("status", "OK");
            }
        }
        return new Raw(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(UTF8));
    }

    /**
     * Instagram's authorize page makes the user sign in and approve the app. It also checks
     * client_id and redirect_uri against the registered client. Here no page is shown and any
     * client_id and redirect_uri are taken, so the redirect comes at once.
     */
    private Object oauth(Req r) {
        String redirect = r.param("redirect_uri");
        // Only the implicit flow is served: response_type=code gets this 400 page. Instagram also
        // answered that flow, by redirecting back with a code.
        if (redirect == null || r.param("client_id") == null || !"token".equals(r.param("response_type"))) {
            return html(400, "Invalid request", "<p>client_id, response_type=token and redirect_uri are required.</p>");
        }
        Raw raw = new Raw(302, "text/html; charset=utf-8", new byte[0]);
        // The fragment carries only a new "ig-" token made from secret(), and a state parameter is
        // not passed back. OAuth 2.0 requires state to be returned when it was sent.
        raw.location = redirect + "#access_token=ig-" + secret();
        return raw;
    }

    private boolean isPage(Req r) {
        return r.segs.length == 0 || r.is("GET", "tutorials", "*") || r.is("GET", "facebook") || r.is("GET", "instagram")
                || r.is("GET", "r", "*") || r.is("GET", "og", "*");
    }

    private Object page(Req r) {
        if (r.segs.length == 0) {
            return html(200, "Home", "<p>" + shops.size() + " shops, " + records.size() + " records.</p>");
        }
        if (r.seg(0).equals("tutorials")) {
            String what = r.seg(1);
            if (what.equals("app")) {
                return html(200, "How to use the app", "<ol><li>Sign in.</li><li>Find a shop.</li>"
                        + "<li>Keep a record with photos.</li><li>Follow friends.</li></ol>");
            }
            if (contains(BINDABLE, what)) {
                return html(200, "Bind your " + what + " account", "<ol><li>Open Profile &gt; Settings.</li>"
                        + "<li>Tap " + what + ".</li><li>Sign in to " + what + " and allow access.</li></ol>");
            }
            throw notFound();
        }
        if (r.seg(0).equals("facebook") || r.seg(0).equals("instagram")) {
            return html(200, "Our " + r.seg(0) + " page", "<p>News and picks from the team.</p>");
        }
        if (r.seg(0).equals("r")) {
            Rec rec = record(r.seg(1));
            Acct owner = users.get(rec.owner);
            if (!owner.isPublic) {
                throw forbidden();
            }
            StringBuilder b = new StringBuilder();
            b.append("<p>").append(esc(displayName(owner))).append(" at ").append(esc(rec.shop.name)).append("</p>");
            if (rec.stars != null) {
                b.append("<p>").append(rec.stars).append(" / 5</p>");
            }
            if (rec.note != null) {
                b.append("<p>").append(esc(rec.note)).append("</p>");
            }
            for (Pic p : rec.photos) {
                b.append("<img src=\"").append(esc(p.url)).append("\" width=\"200\">");
            }
            return html(200, rec.shop.name, b.toString());
        }
        String name = r.seg(1);
        if (name.endsWith(".png")) {
            return ogImage(name.substring(0, name.length() - 4));
        }
        String url = r.base + "/og/" + encode(name);
        String head = "<meta property=\"og:title\" content=\"" + esc(name) + "\">"
                + "<meta property=\"og:description\" content=\"" + esc("A page about " + name) + "\">"
                + "<meta property=\"og:image\" content=\"" + esc(url + ".png") + "\">"
                + "<meta property=\"og:url\" content=\"" + esc(url) + "\">";
        return new Raw(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(name) + "</title>" + head + "</head><body><h1>" + esc(name) + "</h1></body></html>").getBytes(UTF8));
    }

    private Raw ogImage(String name) {
        BufferedImage img = new BufferedImage(120, 63, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 120, 63);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Raw(200, "image/png", out.toByteArray());
    }

    private static Raw html(int code, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Raw(code, "text/html; charset=utf-8", page.getBytes(UTF8));
    }

    private String placeName(String kind, int id) {
        for (JsonElement c : cities) {
            JsonObject city = c.getAsJsonObject();
            if (kind.equals("city") && city.get("id").getAsInt() == id) {
                return str(city, "name");
            }
            for (JsonElement d : arr(city, kind.equals("city") ? "none" : kind + "s")) {
                if (d.getAsJsonObject().get("id").getAsInt() == id) {
                    return str(d.getAsJsonObject(), "name");
                }
            }
        }
        return null;
    }

    private String categoryName(int id) {
        for (JsonElement c : categories) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) {
                return str(c.getAsJsonObject(), "name");
            }
        }
        return null;
    }

    //endregion

    //region Helpers

    private static <T> List<T> page(List<T> all, Req r) {
        int from = (r.page() - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static JsonObject idData(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static JsonObject idName(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private JsonElement bodyAsJson(Req r) {
        String text = new String(r.body, UTF8).trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            return r.json();
        }
        if (r.isForm()) {
            return gson.toJsonTree(r.form());
        }
        return new JsonPrimitive(text);
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> map, int key) {
        Set<Integer> s = map.get(key);
        if (s == null) {
            s = new LinkedHashSet<Integer>();
            map.put(key, s);
        }
        return s;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : (key.equals("none") ? new JsonArray() : null);
    }

    private static boolean contains(String[] list, String s) {
        for (String x : list) {
            if (x.equals(s)) {
                return true;
            }
        }
        return false;
    }

    private static String first(Map<String, String> params, String... keys) {
        for (String k : keys) {
            if (params.get(k) != null) {
                return params.get(k);
            }
        }
        return null;
    }

    private static Integer toInt(String s) {
        Double d = toDouble(s);
        return d == null || d != Math.floor(d) ? null : d.intValue();
    }

    private static Double toDouble(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Metres between two points. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (q == null || q.isEmpty()) {
            return m;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            m.put(k, v);
        }
        return m;
    }

    static Map<String, Part> parseMultipart(byte[] body, String ctype) {
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        int bi = ctype == null ? -1 : ctype.indexOf("boundary=");
        if (bi < 0) {
            return parts;
        }
        String b = ctype.substring(bi + 9);
        if (b.indexOf(';') >= 0) {
            b = b.substring(0, b.indexOf(';'));
        }
        b = b.trim();
        if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
            b = b.substring(1, b.length() - 1);
        }
        java.nio.charset.Charset latin = java.nio.charset.Charset.forName("ISO-8859-1");
        byte[] delim = ("--" + b).getBytes(latin);
        byte[] blank = "\r\n\r\n".getBytes(latin);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            Part p = new Part();
            for (String line : new String(body, start, headEnd - start, UTF8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-type:")) {
                    p.type = line.substring(13).trim();
                } else if (lower.startsWith("content-disposition:")) {
                    p.name = attribute(line, "name");
                    p.filename = attribute(line, "filename");
                }
            }
            int dataStart = headEnd + 4;
            p.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, next - 2));
            if (p.name != null) {
                parts.put(p.name, p);
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.startsWith(name + "=")) {
                String v = t.substring(name.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    //endregion
}
