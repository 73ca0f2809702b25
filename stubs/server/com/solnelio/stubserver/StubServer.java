/*
 * Stand-in for the app's REST backend, which is not part of the app and cannot be had.
 * A small server on this machine (JDK HttpServer + Gson) that answers the 25 calls of
 * com.solnelio.api.SwypeApi and keeps its state in memory while it runs: users with profile,
 * preferences and photos, likes and matches, per-day quotas, purchases, reports and messages.
 * It also stands in for three outside hosts the app reaches through settings:
 *  - S3: PUT/GET/DELETE of objects at /<bucket>/<key>; the image_url it hands out points there;
 *  - Google reverse geocoding (utils/GeocodeTask): GET /maps/api/geocode/json?latlng=LAT,LNG;
 *  - Facebook's picture host (utils/FacebookLoginHelper): GET /<facebook id>/picture answers one
 *    plain placeholder image, facebook-picture.png beside this file, for every user.
 * Relationship intents, plans, daily quotas and the place table come from stub-data.json beside
 * this file (read from the class path, else from the path in -Dstub.data).
 * Forgot password sets a new password and prints it on standard output, in place of the mail.
 * Start: main [port] (default 8080); from tests: start(0) gives a free port, stop() ends it.
 */
package com.solnelio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {

    private static final Gson GSON = new Gson();
    private static final int LIKE = 0, SUPERLIKE = 1, MESSAGE = 2;
    private static final String[] KINDS = {"likes", "superlikes", "messages"};
    private static HttpServer current;

    private final JsonObject data;
    private final int pageSize;
    private final int[] daily = new int[3];
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** "from>to" -> like type (1 like, 2 super like) */
    private final Map<String, Integer> likes = new HashMap<>();
    /** "a>b" for both directions of an unmatched pair */
    private final Set<String> unmatched = new HashSet<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> contactMessages = new ArrayList<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private int nextId = 1;

    static class User {
        int id, signUpMethod;
        String email, password, name, dob, gender, location, interestedIn, college, work, aboutMe;
        String deviceToken, fbToken, qbId, token;
        Double lat, lng;
        Integer minAge, maxAge, maxDistance, intentId;
        boolean notShowAge, notShowDistance, privacy;
        List<JsonObject> images = new ArrayList<>();
        String day;
        int[] used = new int[3];
        /** bought on top of the daily allowance; -1 = unlimited */
        int[] bought = new int[3];
        List<JsonObject> history = new ArrayList<>();
        /** users left out of the home cards, fixed at their first page (skip 0) */
        Set<Integer> homeHidden = new HashSet<>();
    }

    /** An answer other than 2xx: its status and JSON body. */
    static class Fail extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Fail(int status, String message, boolean authorized) {
            super(message);
            this.status = status;
            body.addProperty("code", status);
            body.addProperty("message", message);
            body.addProperty("authorized", authorized);
        }
    }

    StubServer() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("stub-data.json");
        if (in == null) {
            in = new FileInputStream(System.getProperty("stub.data", "stubs/server/com/solnelio/stubserver/stub-data.json"));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
        pageSize = data.get("page_size").getAsInt();
        daily[LIKE] = data.get("daily_likes").getAsInt();
        daily[SUPERLIKE] = data.get("daily_superlikes").getAsInt();
        daily[MESSAGE] = data.get("daily_messages").getAsInt();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend on http://127.0.0.1:" + port + "/");
    }

    /** Starts a server with fresh state on the port (0 = a free one) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        StubServer state = new StubServer();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", state::handle);
        http.start();
        current = http;
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (current != null) {
            current.stop(0);
            current = null;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            // The key parameter is never read, where Google answers REQUEST_DENIED without a valid
            // key. A missing or malformed latlng throws and ends as a 500 with this server's JSON
            // fail body, where Google answers with status INVALID_REQUEST.
            if (path.equals("/maps/api/geocode/json")) {
                reply(ex, 200, geocode(params(ex, new byte[0]).get("latlng").getAsString()));
                return;
            }
            // Sends the PNG bytes directly with 200 and ignores query options such as type, width
            // or redirect. Facebook's picture endpoint answers by default with a redirect to the
            // image.
            if (path.endsWith("/picture")) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                send(ex, 200, read(StubServer.class.getResourceAsStream("facebook-picture.png")));
                return;
            }
            byte[] body = read(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            JsonObject out = api(path.substring(1), params(ex, body), ex.getRequestHeaders().getFirst("Authorization"),
                    "http://" + host + "/" + data.get("image_path").getAsString());
            if (out == null) {
                object(ex, path, body);
            } else {
                reply(ex, 200, out);
            }
        } catch (Fail f) {
            reply(ex, f.status, f.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, new Fail(500, String.valueOf(e), true).body);
        }
    }

    /** The query, and a form or JSON body, as one object. */
    private static JsonObject params(HttpExchange ex, byte[] body) throws IOException {
        JsonObject in = new JsonObject();
        form(in, ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("json") && !text.trim().isEmpty()) {
            for (Map.Entry<String, JsonElement> e : GSON.fromJson(text, JsonObject.class).entrySet()) {
                in.add(e.getKey(), e.getValue());
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            form(in, text);
        }
        return in;
    }

    private static void form(JsonObject in, String text) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            in.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, bytes);
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- S3 objects ----

    private void object(HttpExchange ex, String path, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        // Neither the request signature nor the bucket is checked, so any first path segment works
        // as a bucket. S3 refuses a missing or bad signature with 403 and an unknown bucket with
        // NoSuchBucket. The Content-Type sent with the upload is not stored either.
        if (method.equals("PUT")) {
            String sha = String.valueOf(ex.getRequestHeaders().getFirst("x-amz-content-sha256"));
            String enc = String.valueOf(ex.getRequestHeaders().getFirst("Content-Encoding"));
            byte[] bytes = sha.startsWith("STREAMING-") || enc.contains("aws-chunked") ? unchunk(body) : body;
            objects.put(path, bytes);
            ex.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
            send(ex, 200, new byte[0]);
        } else if (method.equals("DELETE")) {
            objects.remove(path);
            send(ex, 204, new byte[0]);
        } else if (objects.containsKey(path)) {
            byte[] bytes = objects.get(path);
            // The type is guessed from the key's file extension, where S3 returns the Content-Type
            // stored with the upload.
            String type = URLConnection.guessContentTypeFromName(path);
            ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            ex.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
            // A Range header is ignored and the whole object is always sent. S3 would return only
            // the requested bytes with 206.
            send(ex, 200, bytes);
        } else {
            // A missing key gives a 404 with this server's JSON body, where S3 answers with an XML
            // NoSuchKey error.
            throw new Fail(404, "Not found: " + path, true);
        }
    }

    /** Body of an S3 "aws-chunked" upload: hex-size;chunk-signature=..\r\n data \r\n ... 0;..\r\n */
    private static byte[] unchunk(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int p = 0;
        while (p < b.length) {
            int eol = p;
            while (eol + 1 < b.length && !(b[eol] == '\r' && b[eol + 1] == '\n')) eol++;
            // Only the hex size before the first ';' is read, so each chunk-signature is skipped
            // unchecked. S3 verifies every chunk signature against the seed signature of the
            // request.
            int size = Integer.parseInt(new String(b, p, eol - p, StandardCharsets.US_ASCII).split(";")[0].trim(), 16);
            // Anything after the zero-size chunk, such as trailing checksum headers, is dropped.
            // The decoded length is not compared with x-amz-decoded-content-length, as S3 does.
            if (size == 0) break;
            out.write(b, eol + 2, size);
            p = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Geocoding ----

    private JsonObject geocode(String latlng) {
        String[] ll = latlng.split(",");
        double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        // Picks the table entry nearest by great-circle miles, however far away it is. Every point
        // on earth therefore gets an address, and ZERO_RESULTS below comes only from an empty
        // place table. Google gives ZERO_RESULTS for points with no address, such as open sea.
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            double d = miles(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        if (nearest != null) {
            // The single result carries only formatted_address. Google returns several results,
            // each also with address_components, geometry, place_id and types.
            JsonObject result = new JsonObject();
            result.add("formatted_address", nearest.get("formatted_address"));
            results.add(result);
        }
        out.add("results", results);
        out.addProperty("status", nearest != null ? "OK" : "ZERO_RESULTS");
        return out;
    }

    // ---- API ----

    /** Answers one API call, or returns null when the path is not an API call. */
    private JsonObject api(String call, JsonObject in, String token, String imageUrl) {
        JsonObject out;
        User me;
        switch (call) {
            case "login": {
                User u = byEmail(str(in, "email"));
                if (u == null || u.password == null || !u.password.equals(str(in, "password"))) {
                    throw new Fail(400, "Invalid email or password.", true);
                }
                u.deviceToken = str(in, "device_token");
                out = ok("Login successful.");
                out.add("data", authData(u, imageUrl));
                return out;
            }
            case "facebook_login": {
                String fbToken = str(in, "fb_access_token");
                User u = null;
                for (User x : users.values()) if (fbToken != null && fbToken.equals(x.fbToken)) u = x;
                if (u == null) {
                    out = ok("Please complete your registration.");
                    out.addProperty("new_user", true);
                    out.add("data", new JsonObject());
                    return out;
                }
                u.deviceToken = str(in, "device_token");
                out = ok("Login successful.");
                out.add("data", authData(u, imageUrl));
                return out;
            }
            case "register": {
                User u = new User();
                u.signUpMethod = num(in, "sign_up_method") != null ? num(in, "sign_up_method") : 1;
                u.email = str(in, "email");
                u.name = str(in, "name");
                u.password = str(in, "password");
                if (isEmpty(u.email) || isEmpty(u.name) || (u.signUpMethod != 2 && isEmpty(u.password))) {
                    throw new Fail(400, "Name, email and password are required.", true);
                }
                if (byEmail(u.email) != null) throw new Fail(400, "This email is already registered.", true);
                u.id = nextId++;
                u.token = UUID.randomUUID().toString();
                u.fbToken = str(in, "fb_access_token");
                u.dob = str(in, "dob");
                u.gender = str(in, "gender");
                u.location = str(in, "location");
                u.lat = coord(in, "latitude");
                u.lng = coord(in, "longitude");
                u.minAge = num(in, "min_age");
                u.maxAge = num(in, "max_age");
                u.maxDistance = num(in, "max_distance");
                u.interestedIn = str(in, "interested_in");
                u.college = str(in, "college");
                u.work = str(in, "work");
                u.aboutMe = str(in, "about_me");
                u.deviceToken = str(in, "device_token");
                u.qbId = str(in, "quickblox_id");
                u.intentId = num(in, "fk_relationshipIntent_id");
                users.put(u.id, u);
                out = ok("Registration successful.");
                out.add("data", authData(u, imageUrl));
                return out;
            }
            case "forgot_password": {
                User u = byEmail(str(in, "email"));
                if (u == null) throw new Fail(404, "No account is registered with this email.", true);
                u.password = UUID.randomUUID().toString().substring(0, 8);
                System.out.println("[mail to " + u.email + "] Your new password is " + u.password);
                return ok("A new password has been sent to " + u.email + ".");
            }
            case "relationship_intents":
                out = ok("");
                out.add("data", data.get("relationship_intents"));
                return out;
            case "upload_images": {
                User u = users.get(num(in, "user_id"));
                if (u == null) throw new Fail(404, "User not found.", true);
                u.images = images(in);
                return ok("Images uploaded successfully.");
            }
            case "home_users": {
                me = auth(token);
                // Users liked while the pages are being swiped stay in the list, so skip still points past the cards handed out
                if (num(in, "skip") == null || num(in, "skip") == 0) {
                    me.homeHidden.clear();
                    for (User o : users.values()) if (likes.containsKey(me.id + ">" + o.id)) me.homeHidden.add(o.id);
                }
                List<JsonObject> list = new ArrayList<>();
                for (User o : others(me)) {
                    Integer age = age(o), dist = distance(me.lat, me.lng, o);
                    if (me.homeHidden.contains(o.id)) continue;
                    if (!isEmpty(me.interestedIn) && !"Others".equalsIgnoreCase(me.interestedIn)
                            && !me.interestedIn.equalsIgnoreCase(o.gender)) continue;
                    if (!inRange(age, me.minAge, me.maxAge) || !near(dist, me.maxDistance)) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("id", o.id);
                    item.addProperty("name", o.name);
                    item.addProperty("age", o.notShowAge ? null : age);
                    item.addProperty("distance", o.notShowDistance ? null : dist);
                    item.addProperty("location", o.location);
                    item.addProperty("image", firstImage(o));
                    Integer type = likes.get(o.id + ">" + me.id);
                    item.addProperty("like_type", type != null ? type : 0);
                    list.add(item);
                }
                return page(list, in, imageUrl, me);
            }
            case "like": {
                me = auth(token);
                User o = users.get(num(in, "fk_to_user_id"));
                if (o == null || o == me) throw new Fail(404, "User not found.", true);
                int type = Integer.valueOf(2).equals(num(in, "like_type")) ? 2 : 1;
                String key = me.id + ">" + o.id;
                if (!Integer.valueOf(type).equals(likes.get(key))) {
                    consume(me, type == 2 ? SUPERLIKE : LIKE);
                    likes.put(key, type);
                }
                out = ok(likes.containsKey(o.id + ">" + me.id) ? "It's a match!" : "Liked.");
                quotas(out, me);
                return out;
            }
            case "profile": {
                me = auth(token);
                User o = users.get(num(in, "profile_user_id"));
                if (o == null) throw new Fail(404, "User not found.", true);
                out = ok("");
                out.add("data", profile(me, o));
                out.addProperty("image_url", imageUrl);
                return out;
            }
            case "update_profile": {
                me = auth(token);
                if (in.has("gender")) me.gender = str(in, "gender");
                if (in.has("college")) me.college = str(in, "college");
                if (in.has("work")) me.work = str(in, "work");
                if (in.has("about_me")) me.aboutMe = str(in, "about_me");
                if (in.has("not_show_age")) me.notShowAge = bool(in, "not_show_age");
                if (in.has("not_show_distance")) me.notShowDistance = bool(in, "not_show_distance");
                if (in.has("profile_privacy")) me.privacy = bool(in, "profile_privacy");
                if (in.has("image_arr")) me.images = images(in);
                out = ok("Profile updated successfully.");
                out.add("data", profile(me, me));
                out.addProperty("image_url", imageUrl);
                return out;
            }
            case "report": {
                me = auth(token);
                if (users.get(num(in, "fk_to_user_id")) == null) throw new Fail(404, "User not found.", true);
                JsonObject report = new JsonObject();
                report.addProperty("from", me.id);
                report.addProperty("to", num(in, "fk_to_user_id"));
                report.addProperty("message", str(in, "report_message"));
                reports.add(report);
                return ok("Thank you, your report has been sent.");
            }
            case "unmatch": {
                me = auth(token);
                Integer other = num(in, "other_user_id");
                likes.remove(me.id + ">" + other);
                likes.remove(other + ">" + me.id);
                unmatched.add(me.id + ">" + other);
                unmatched.add(other + ">" + me.id);
                return ok("Unmatched.");
            }
            case "available_messages":
                me = auth(token);
                return quotas(ok(""), me);
            case "first_message":
                me = auth(token);
                consume(me, MESSAGE);
                return quotas(ok(""), me);
            case "qb_users": {
                me = auth(token);
                List<JsonObject> list = new ArrayList<>();
                for (User o : others(me)) {
                    if (!matched(me, o) || isEmpty(o.qbId)) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("id", o.id);
                    item.addProperty("qb_id", o.qbId);
                    item.addProperty("name", o.name);
                    item.addProperty("image", firstImage(o));
                    list.add(item);
                }
                if (list.isEmpty()) throw new Fail(404, "No connections yet.", true);
                out = ok("");
                out.add("data", GSON.toJsonTree(list));
                out.addProperty("image_url", imageUrl);
                return out;
            }
            case "search": {
                me = auth(token);
                String name = str(in, "name"), showMe = str(in, "show_me");
                Double lat = coord(in, "latitude"), lng = coord(in, "longitude");
                if (lat == null || lng == null) {
                    lat = me.lat;
                    lng = me.lng;
                }
                List<JsonObject> list = new ArrayList<>();
                for (User o : others(me)) {
                    Integer age = age(o), dist = distance(lat, lng, o);
                    if (!isEmpty(name) && !o.name.toLowerCase().contains(name.toLowerCase())) continue;
                    if (("Male".equalsIgnoreCase(showMe) || "Female".equalsIgnoreCase(showMe)) && !showMe.equalsIgnoreCase(o.gender)) continue;
                    if (!inRange(age, num(in, "min_age"), num(in, "max_age")) || !near(dist, num(in, "max_distance"))) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("id", String.valueOf(o.id));
                    item.addProperty("name", o.name);
                    item.addProperty("user_age", o.notShowAge ? null : age);
                    item.addProperty("location", o.location);
                    item.addProperty("profile_image", firstImage(o));
                    Integer type = likes.get(me.id + ">" + o.id);
                    item.addProperty("is_liked", Integer.valueOf(1).equals(type));
                    item.addProperty("is_super_liked", Integer.valueOf(2).equals(type));
                    list.add(item);
                }
                return page(list, in, imageUrl, null);
            }
            case "connections": {
                me = auth(token);
                List<JsonObject> list = new ArrayList<>();
                for (User o : others(me)) {
                    if (!likes.containsKey(o.id + ">" + me.id)) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("user_id", o.id);
                    item.addProperty("name", o.name);
                    item.addProperty("profile_image", firstImage(o));
                    item.addProperty("quickblox_id", o.qbId);
                    item.addProperty("match_side", likes.containsKey(me.id + ">" + o.id) ? 2 : 1);
                    list.add(item);
                }
                return page(list, in, imageUrl, null);
            }
            case "change_password":
                me = auth(token);
                if (me.password == null || !me.password.equals(str(in, "old_password"))) {
                    throw new Fail(400, "The old password is not correct.", true);
                }
                if (isEmpty(str(in, "new_password"))) throw new Fail(400, "Please enter a new password.", true);
                me.password = str(in, "new_password");
                return ok("Password changed successfully.");
            case "contact_us":
                me = auth(token);
                JsonObject message = new JsonObject();
                message.addProperty("user_id", me.id);
                for (String key : new String[]{"contact_email", "title", "message"}) message.add(key, in.get(key));
                contactMessages.add(message);
                return ok("Thank you for contacting us. We will get back to you soon.");
            case "subscription_plans":
                auth(token);
                out = ok("");
                for (String key : new String[]{"like_plans", "superlike_plans", "message_plans", "bundle_plans"}) out.add(key, data.get(key));
                return out;
            case "purchase_likes":
            case "purchase_superlikes":
            case "purchase_messages":
            case "purchase_bundle": {
                me = auth(token);
                roll(me);
                JsonObject record = new JsonObject();
                record.addProperty("price", str(in, "price"));
                record.addProperty("payment_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                String[] qtyKeys = {"like_qty", "superlike_qty", "message_qty"};
                for (int k = 0; k < 3; k++) {
                    Integer qty = num(in, qtyKeys[k]);
                    if (qty == null) continue;
                    me.bought[k] = qty < 0 || me.bought[k] < 0 ? -1 : me.bought[k] + qty;
                    record.addProperty(KINDS[k], qty);
                }
                me.history.add(0, record);
                return quotas(ok("Thank you, your purchase was successful."), me);
            }
            case "subscription_history":
                me = auth(token);
                return page(me.history, in, null, null);
            default:
                return null;
        }
    }

    // ---- helpers ----

    private JsonObject ok(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.addProperty("message", message);
        out.addProperty("authorized", true);
        return out;
    }

    /** One page from skip; "skip" in the answer is where the next page starts. */
    private JsonObject page(List<JsonObject> list, JsonObject in, String imageUrl, User quotaUser) {
        Integer skip = num(in, "skip");
        int from = Math.min(skip == null ? 0 : skip, list.size()), to = Math.min(from + pageSize, list.size());
        JsonObject out = ok("");
        out.add("data", GSON.toJsonTree(list.subList(from, to)));
        out.addProperty("skip", to);
        if (imageUrl != null) out.addProperty("image_url", imageUrl);
        return quotaUser == null ? out : quotas(out, quotaUser);
    }

    private User auth(String token) {
        for (User u : users.values()) if (u.token.equals(token)) return u;
        throw new Fail(401, "Your session has expired. Please log in again.", false);
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(String.valueOf(email).trim())) return u;
        return null;
    }

    /** Everyone else who shows up in lists: not hidden, not unmatched from me. */
    private List<User> others(User me) {
        List<User> list = new ArrayList<>();
        for (User o : users.values()) {
            if (o != me && !o.privacy && !unmatched.contains(me.id + ">" + o.id)) list.add(o);
        }
        return list;
    }

    private boolean matched(User a, User b) {
        return likes.containsKey(a.id + ">" + b.id) && likes.containsKey(b.id + ">" + a.id);
    }

    private JsonObject authData(User u, String imageUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("access_token", u.token);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("dob", u.dob);
        o.addProperty("gender", u.gender);
        o.addProperty("location", u.location);
        o.addProperty("quickblox_id", u.qbId);
        o.addProperty("sign_up_method", u.signUpMethod);
        o.addProperty("profile_image", firstImage(u));
        o.addProperty("image_url", imageUrl);
        return o;
    }

    private JsonObject profile(User me, User o) {
        boolean own = me == o;
        JsonObject p = new JsonObject();
        p.addProperty("id", String.valueOf(o.id));
        p.addProperty("name", o.name);
        p.addProperty("user_age", own || !o.notShowAge ? age(o) : null);
        p.addProperty("dob", own || !o.notShowAge ? o.dob : null);
        p.addProperty("distance", own || o.notShowDistance ? null : distance(me.lat, me.lng, o));
        p.addProperty("location", o.location);
        p.addProperty("about_me", o.aboutMe);
        p.addProperty("gender", o.gender);
        p.addProperty("interested_in", o.interestedIn);
        p.addProperty("college", o.college);
        p.addProperty("work", o.work);
        p.addProperty("quickblox_id", o.qbId);
        p.addProperty("is_like", likes.containsKey(me.id + ">" + o.id) ? 1 : 0);
        p.addProperty("is_matched", matched(me, o) ? 1 : 0);
        p.addProperty("not_show_age", o.notShowAge);
        p.addProperty("not_show_distance", o.notShowDistance);
        p.addProperty("profile_privacy", o.privacy);
        p.add("image_arr", GSON.toJsonTree(o.images));
        return p;
    }

    private List<JsonObject> images(JsonObject in) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : in.getAsJsonArray("image_arr")) {
            JsonObject image = new JsonObject();
            image.addProperty("order_number", num(e.getAsJsonObject(), "order_number"));
            image.addProperty("image_name", str(e.getAsJsonObject(), "image_name"));
            list.add(image);
        }
        list.sort((a, b) -> a.get("order_number").getAsInt() - b.get("order_number").getAsInt());
        return list;
    }

    private static String firstImage(User u) {
        return u.images.isEmpty() ? null : u.images.get(0).get("image_name").getAsString();
    }

    // ---- quotas ----

    private void roll(User u) {
        String today = LocalDate.now().toString();
        if (!today.equals(u.day)) {
            u.day = today;
            u.used = new int[3];
        }
    }

    private int available(User u, int kind) {
        roll(u);
        return u.bought[kind] < 0 ? Integer.MAX_VALUE : Math.max(0, daily[kind] - u.used[kind]) + u.bought[kind];
    }

    private void consume(User u, int kind) {
        roll(u);
        if (u.used[kind] < daily[kind]) {
            u.used[kind]++;
        } else if (u.bought[kind] > 0) {
            u.bought[kind]--;
        } else if (u.bought[kind] == 0) {
            Fail f = new Fail(429, "You have used all your " + KINDS[kind] + " for today.", true);
            f.body.addProperty("timestamp", LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
            f.body.addProperty("current_timestamp", System.currentTimeMillis());
            throw f;
        }
    }

    private JsonObject quotas(JsonObject out, User u) {
        out.addProperty("available_like", available(u, LIKE));
        out.addProperty("available_superlike", available(u, SUPERLIKE));
        out.addProperty("available_message", available(u, MESSAGE));
        return out;
    }

    // ---- values ----

    private static Integer age(User u) {
        try {
            String[] p = u.dob.split("-");
            LocalDate dob = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            return Period.between(dob, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whole miles from a point to a user, or null where either place is unknown. */
    private static Integer distance(Double lat, Double lng, User o) {
        if (lat == null || lng == null || o.lat == null || o.lng == null) return null;
        return (int) Math.round(miles(lat, lng, o.lat, o.lng));
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(a));
    }

    /** An unknown age passes; a limit of null or 0 is no limit. */
    private static boolean inRange(Integer age, Integer min, Integer max) {
        return age == null || ((min == null || age >= min) && (max == null || max == 0 || age <= max));
    }

    /** Within max miles; with a limit set, an unknown distance does not pass. */
    private static boolean near(Integer dist, Integer max) {
        return max == null || max <= 0 || (dist != null && dist <= max);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Integer num(JsonObject o, String key) {
        Double d = dbl(o, key);
        return d == null ? null : d.intValue();
    }

    /** A number or numeric text; null when absent, empty or not a number. */
    private static Double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A latitude or longitude; 0 is the app's "not set", so it gives null. */
    private static Double coord(JsonObject o, String key) {
        Double d = dbl(o, key);
        return d == null || d == 0 ? null : d;
    }

    private static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }
}
