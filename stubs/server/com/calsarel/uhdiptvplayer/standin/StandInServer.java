// A stand-in for the servers the app talks to: its own backend (api/v1/), an stb portal (portal.php) and an
// M3U / Xtream server (get.php, player_api.php) with their stream, logo and image files. None of them can be
// reached here, so this one small JDK-only program plays all of them on 127.0.0.1, answering from its own
// small data and from each request (accounts and MACs, tokens issued and checked, pages cut, links built).
// Start: java stubs/server/com/calsarel/uhdiptvplayer/standin/StandInServer.java [device MAC ...]
package com.calsarel.uhdiptvplayer.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Every request goes through exchange, which parses it into a Req outside any lock and then calls
 * route while holding this object's monitor. The public synchronized methods hold that same
 * monitor, so tests that read or change accounts, tokens and status never race with a request. All
 * data lives in memory and is lost when the process ends.
 */
public final class StandInServer {
    public static final String DEMO_EMAIL = "demo@example.com", DEMO_PASSWORD = "demo1234";
    public static final List<String> PORTAL_MACS = List.of("00:1A:79:00:00:01", "00:1A:79:00:00:02", "00:1A:79:00:00:03");
    public static final String PORTAL_MAC = PORTAL_MACS.get(0), M3U_USER = "u", M3U_PASSWORD = "p";
    /**
     * PAGE is the number of items the portal returns per page. LOCAL, PLAIN and TOKEN are the
     * values of Item.kind, and they decide which link create_link builds and whether a stream
     * needs a play_token.
     */
    static final int PAGE = 14, LOCAL = 0, PLAIN = 1, TOKEN = 2;
    static final String[] PROGRAMS = {"Sabah Kuşağı", "Gün Ortası Haberleri", "Belgesel Saati", "Maç Önü",
            "Akşam Haberleri", "Dizi Saati", "Gece Sineması", "Müzik Listesi"};

    record Genre(String id, String title) {}
    /**
     * kind is one of LOCAL, PLAIN or TOKEN. broken makes stream answer 500, but only after the
     * request has passed its credential or token check.
     */
    record Item(String id, String name, String genreId, int kind, boolean broken) {}
    record Reply(int code, String type, byte[] body, String location) {}
    /**
     * q holds the query parameters and the urlencoded or multipart text fields together. Body
     * fields are added after the query, so a body field overwrites a query parameter of the same
     * name. files maps each multipart field name to the raw bytes of its uploaded file.
     */
    static final class Req { String method, path; Map<String, String> q = new HashMap<>(); Map<String, byte[]> files = new HashMap<>(); com.sun.net.httpserver.Headers h; }
    static final class Account {
        final int id; final String email, password, name, mobile; String image; final long created = System.currentTimeMillis();
        /**
         * macs keeps the bound devices in the order they were added, without duplicates. pool[k]
         * counts the newurl calls for pool k+1, and link uses it to rotate between that pool's
         * links.
         */
        final Set<String> macs = new LinkedHashSet<>(); final int[] pool = new int[4];
        Account(int id, String email, String password, String name, String mobile, String image) {
            this.id = id; this.email = email; this.password = password; this.name = name; this.mobile = mobile; this.image = image;
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final int port;
    private final String base;
    private final SecureRandom rnd = new SecureRandom();
    private final List<Genre> genres = new ArrayList<>(), vodCats = new ArrayList<>();
    private final Map<String, Item> channels = new LinkedHashMap<>(), vods = new LinkedHashMap<>();
    /**
     * These two M3U users are the only accounts that get.php, player_api.php and the four-part
     * stream paths accept.
     */
    private final Map<String, String> m3uUsers = new LinkedHashMap<>(Map.of(M3U_USER, M3U_PASSWORD, "u2", "p2"));
    private final List<Account> accounts = new ArrayList<>();
    /**
     * Maps each portal MAC to every token a handshake has issued for it. Old tokens stay valid
     * until revokePortalTokens, so repeated handshakes never cancel one another.
     */
    private final Map<String, Set<String>> portalTokens = new HashMap<>();
    /**
     * Maps a play token to the channel or VOD id it was issued for. stream and resolve accept the
     * token only for that id, and it can be used again until revokePortalTokens.
     */
    private final Map<String, String> playTokens = new HashMap<>();
    private final Map<Integer, byte[]> avatars = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private String serverStatus = "online";
    private int apkVersion = 16;
    private boolean verbose;

    /**
     * Builds the fixed catalogue. There are 41 channels with ids genre*100+n (101..106, 201..205,
     * 301..320 and so on) and 38 VODs with ids 5000+category*100+n (5101..5118 up to 5501..5505).
     * A "*" entry comes first in both lists.
     */
    private StandInServer(HttpServer server, ExecutorService pool) {
        this.server = server; this.pool = pool;
        this.port = server.getAddress().getPort();
        this.base = "http://127.0.0.1:" + port + "/";
        String[] g = {"Ulusal", "Haber", "Spor", "Belgesel", "Çocuk", "Adult +18"};
        int[] count = {6, 5, 20, 4, 3, 3};
        genres.add(new Genre("*", "All"));
        for (int i = 0; i < g.length; i++) {
            String gid = String.valueOf(i + 1);
            genres.add(new Genre(gid, g[i]));
            for (int n = 1; n <= count[i]; n++) {
                // For example, the third channel of the first genre gets id 103 and kind (3-1)%3 =
                // 2, which is TOKEN. Kinds then repeat LOCAL, PLAIN, TOKEN for n = 1, 2, 3, 4...
                String id = String.valueOf((i + 1) * 100 + n);
                // kinds cycle localhost / plain / play_token within each genre; one stream (Ulusal 3) always fails
                channels.put(id, new Item(id, g[i] + " " + n, gid, (n - 1) % 3, id.equals("103")));
            }
        }
        String[] v = {"Aksiyon", "Komedi", "Bilim Kurgu", "Yerli Dizi", "Yabancı Dizi"};
        int[] vc = {18, 6, 4, 5, 5};
        vodCats.add(new Genre("*", "All"));
        for (int i = 0; i < v.length; i++) {
            String cid = String.valueOf(10 + i);
            vodCats.add(new Genre(cid, v[i]));
            for (int n = 1; n <= vc[i]; n++) {
                // VOD category ids start at 10, so the first item of category 10 ("Aksiyon") is
                // 5000+100+1 = 5101. Every VOD is TOKEN kind and none is broken.
                String id = String.valueOf(5000 + (i + 1) * 100 + n);
                vods.put(id, new Item(id, v[i] + " " + n, cid, TOKEN, false));
            }
        }
        Account demo = new Account(7, DEMO_EMAIL, DEMO_PASSWORD, "Demo Kullanıcı", "5550000000", "default");
        accounts.add(demo);
    }

    /** Binds 127.0.0.1 on a free port from 1000 to 9999 (the app needs a four-digit stream port) and starts serving. */
    public static StandInServer start() {
        // The search starts at a random port and walks upward, wrapping around once. For example,
        // first = 9998 tries 9998, 9999, 1000, 1001 and so on, so all 9000 ports are tried before
        // it gives up.
        int first = 1000 + new Random().nextInt(9000);
        for (int i = 0; i < 9000; i++) {
            int p = 1000 + (first - 1000 + i) % 9000;
            try {
                HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
                // The threads are daemons, so an open server never keeps the JVM alive. Only
                // BindException moves on to the next port; any other IOException stops the search.
                ExecutorService ex = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
                StandInServer s = new StandInServer(hs, ex);
                hs.createContext("/", s::exchange);
                hs.setExecutor(ex);
                hs.start();
                return s;
            } catch (BindException busy) {
                // taken or not allowed: try the next port
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no free port in 1000..9999");
    }

    public int port() { return port; }
    public String baseUrl() { return base; }
    /**
     * Stops at once, without waiting for exchanges in progress, and interrupts the pool threads.
     */
    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** Binds a device MAC to the demo account, as authenticate does, so permission and data accept it. */
    public synchronized void registerDevice(String mac) { accounts.get(0).macs.add(mac); }
    /**
     * True if any account, not only the demo one, has this MAC bound.
     */
    public synchronized boolean isDeviceBound(String mac) { return byMac(mac) != null; }
    public int demoUserId() { return accounts.get(0).id; }
    /** The link the account data currently gives for pool 1..4 of the demo account. */
    public synchronized String accountLink(int pool) { return link(accounts.get(0), pool); }
    public synchronized void setServerStatus(String status, int apk) { serverStatus = status; apkVersion = apk; }
    public synchronized List<String> reports() { return new ArrayList<>(reports); }
    /** Forgets every portal token, so the next portal call is refused until a new handshake. */
    public synchronized void revokePortalTokens() { portalTokens.clear(); playTokens.clear(); }

    /**
     * Every command-line argument is bound to the demo account as a device MAC before the links
     * are printed. verbose makes exchange log one line per request.
     */
    public static void main(String[] args) {
        StandInServer s = start();
        s.verbose = true;
        for (String mac : args) s.registerDevice(mac);
        System.out.println("Stand-in servers at " + s.baseUrl() + "  (run the app with -Duhdiptv.api.base=" + s.baseUrl() + ")");
        System.out.println("Demo account: " + DEMO_EMAIL + " / " + DEMO_PASSWORD + "  (authenticate binds the device MAC it is sent)");
        System.out.println("Devices bound now: " + s.accounts.get(0).macs + "  portal MACs: " + PORTAL_MACS + "  M3U users: " + s.m3uUsers);
        for (int p = 1; p <= 4; p++) System.out.println("p" + p + " = " + s.accountLink(p));
    }

    // ---- HTTP plumbing ----
    private void exchange(HttpExchange ex) {
        // try-with-resources closes the exchange after the reply, and also when parsing fails.
        try (ex) {
            Req r = parse(ex);
            Reply y;
            synchronized (this) {
                // A RuntimeException from any handler becomes a plain-text 500, so one bad request
                // never ends the thread or leaves the client without an answer.
                try { y = route(r); } catch (RuntimeException e) { y = text(500, "stand-in error: " + e); }
            }
            if (verbose) System.out.println(r.method + " " + ex.getRequestURI() + " -> " + y.code);
            if (y.location != null) ex.getResponseHeaders().set("Location", y.location);
            ex.getResponseHeaders().set("Content-Type", y.type);
            // A length of -1 sends headers only. An empty body, such as the 302 from resolve, and
            // every HEAD request go this way.
            if (y.body.length == 0 || r.method.equals("HEAD")) ex.sendResponseHeaders(y.code, -1);
            else { ex.sendResponseHeaders(y.code, y.body.length); ex.getResponseBody().write(y.body); }
        } catch (IOException e) {
            if (verbose) System.out.println("stand-in: " + e);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().trim();
        r.h = ex.getRequestHeaders();
        form(ex.getRequestURI().getRawQuery(), r.q);
        byte[] body = ex.getRequestBody().readAllBytes();
        // String.valueOf turns a missing Content-Type into "null", which matches neither branch,
        // so the body is then read but ignored.
        String ct = String.valueOf(r.h.getFirst("Content-Type"));
        if (ct.contains("urlencoded")) form(new String(body, StandardCharsets.UTF_8), r.q);
        else if (ct.contains("multipart/form-data")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        return r;
    }

    /**
     * The input is split on "&" and each key and value is URL-decoded, so "+" becomes a space. A
     * part without "=" is kept with an empty value, and a later duplicate key replaces the earlier
     * one.
     */
    private static void form(String s, Map<String, String> into) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        // ISO-8859-1 maps each byte to one char and back unchanged, so file bytes survive the
        // string split. Text fields are decoded as UTF-8 afterwards.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            // Removes the CRLF that comes before the next boundary. The closing "--" part and the
            // preamble have no blank line, so the check above skips them.
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.files.put(name.group(1), bytes);
            else r.q.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private Reply route(Req r) {
        // Matching on the last path segment first means permission.php, portal.php, get.php and
        // player_api.php are found under any prefix. For example, /stalker_portal/server/load.php
        // is not among them, but /c/portal.php goes to portal.
        String p = r.path, last = p.substring(p.lastIndexOf('/') + 1);
        switch (last) {
            case "permission.php": return json(200, obj("status", byMac(r.q.get("mac")) != null ? "success" : "fail"));
            case "portal.php": return portal(r);
            case "get.php": return playlist(r);
            case "player_api.php": return playerApi(r);
        }
        if (p.contains("/api/v1")) return backend(r);
        // For example, "/live/u/p/101.ts" splits into ["live","u","p","101.ts"]. "/" gives [""],
        // which falls through to the 404.
        String[] s = p.substring(1).split("/");
        switch (s[0]) {
            case "live": case "movie": case "series": return stream(s, r);
            case "play": return resolve(s);
            case "logo": case "img": return new Reply(200, "image/png", png(p), null);
            case "avatar":
                // The id comes from the digits of the last segment, so "avatar/7.png" looks up
                // account 7. A name without digits gives num("") = 0, which has no avatar.
                byte[] a = avatars.get(num(s[s.length - 1].replaceAll("\\D", "")));
                return a == null ? text(404, "no avatar") : new Reply(200, "image/png", a, null);
        }
        return text(404, "not found: " + p);
    }

    // ---- the app's backend, api/v1/ ----
    private Reply backend(Req r) {
        Map<String, String> q = r.q;
        // check=server reports the status and APK number last set through setServerStatus (by
        // default "online" and 16). Any other check value gets a 400.
        if (q.containsKey("check"))
            return "server".equals(q.get("check")) ? json(200, obj("status", serverStatus, "APK", apkVersion))
                    : json(400, obj("status", "error", "response", "unknown check: " + q.get("check")));
        String req = q.getOrDefault("request", ""), mac = q.get("mac");
        Account a;
        switch (req) {
            // Only this request and register bind a MAC to an account. permission.php, data,
            // newurl and purchase then find the account by that MAC.
            case "authenticate":
                a = byEmail(q.get("email"));
                if (a == null || !a.password.equals(q.get("password"))) return fail(401, "E-posta veya şifre hatalı");
                if (blank(mac)) return fail(400, "Cihaz adresi yok");
                a.macs.add(mac);
                return json(200, obj("status", "success", "response", "Cihaz bağlandı: " + mac, "response_code", 200));
            case "login":
                a = byEmail(q.get("email"));
                if (a == null || !a.password.equals(q.get("password"))) return fail(401, "E-posta veya şifre hatalı");
                // Gives the days left in a 30-day trial from when the account object was created,
                // never below 0. For example, 45 hours after creation, 45h/24h = 1 under integer
                // division, so left is "29".
                long left = Math.max(0, 30 - (System.currentTimeMillis() - a.created) / 86_400_000L);
                return json(200, obj("status", "success", "fullname", a.name, "email", a.email, "image", a.image, "left", String.valueOf(left)));
            case "data":
                a = byMac(mac);
                // An unknown MAC still gets HTTP 200, with status "error" and lock true in the
                // body.
                if (a == null) return json(200, obj("status", "error", "response_code", 401, "lock", true));
                return json(200, obj("status", "success", "response_code", 200, "id", a.id, "lock", false, "payment", false,
                        "isDemo", true, "p1", link(a, 1), "p2", link(a, 2), "p3", link(a, 3), "p4", link(a, 4)));
            case "images":
                List<Object> img = new ArrayList<>();
                for (int i = 1; i <= 3; i++) img.add(base + "img/slide" + i + ".png");
                return json(200, obj("Img", img));
            case "report":
                if (blank(q.get("report_title"))) return fail(400, "Rapor başlığı yok");
                reports.add(q.get("report_title") + " | " + q.get("report_msg") + " | " + q.get("report_apk") + " | "
                        + q.get("report_location") + " | " + q.get("report_from"));
                return json(200, obj("status", "success", "response", "Rapor #" + reports.size() + " alındı", "response_code", 200));
            case "newurl":
                a = byMac(mac);
                int pool = num(q.get("pool"));
                // num turns a missing or non-numeric user or pool into 0. So a request without
                // user never matches an account id, and one without pool fails the 1..4 range
                // check.
                if (a == null || a.id != num(q.get("user"))) return fail(543553, "Yetkisiz istek");
                if (pool < 1 || pool > 4) return fail(400, "Havuz yok: " + q.get("pool"));
                a.pool[pool - 1]++;
                return json(200, obj("status", "success", "response", "Havuz " + pool + " için yeni link", "response_code", 200));
            case "purchase":
                a = byMac(mac);
                // Gives "unpaid" only when the MAC's account id equals user, and "error"
                // otherwise. The price is echoed back, or 0 if it is not a number.
                return json(200, obj("status", a == null || a.id != num(q.get("user")) ? "error" : "unpaid", "price", num(q.get("price"))));
            case "register":
                if (blank(q.get("email")) || !q.get("email").contains("@")) return fail(400, "Geçersiz e-posta");
                if (byEmail(q.get("email")) != null) return fail(409, "Bu e-posta zaten kayıtlı");
                if (blank(q.get("password")) || q.get("password").length() < 6) return fail(400, "Şifre en az 6 karakter olmalı");
                if (!q.get("password").equals(q.get("confirm_password"))) return fail(400, "Şifreler aynı değil");
                // The new id is the last account's id plus one, so the first registered account
                // gets 8. The checks above run in order and the first failure is returned.
                a = new Account(accounts.get(accounts.size() - 1).id + 1, q.get("email"), q.get("password"),
                        q.getOrDefault("name", ""), q.getOrDefault("mobile", ""), blank(q.get("img")) ? "default" : q.get("img"));
                if (!blank(mac)) a.macs.add(mac);
                accounts.add(a);
                return json(200, obj("status", "success", "response", "Kayıt oluşturuldu: " + a.id, "response_code", 200));
            case "profile": case "upload":
                a = byId(num(q.get("user")));
                // Takes the first uploaded file whatever its field name. The stored bytes are then
                // served at the avatar URL written into a.image.
                byte[] file = r.files.values().stream().findFirst().orElse(null);
                if (a == null || file == null || file.length == 0) return fail(400, "Kullanıcı ya da dosya yok");
                avatars.put(a.id, file);
                a.image = base + "avatar/" + a.id + ".png";
                return json(200, obj("status", "success", "image", a.image, "size", file.length));
        }
        return fail(400, "Bilinmeyen istek: " + req);
    }

    /**
     * Each pool holds two links, and pool[pool-1] mod 2 picks one. For example, pool 1 gives
     * portal MAC 1 at first, MAC 2 after one newurl, and MAC 1 again after two.
     */
    private String link(Account a, int pool) {
        List<String> links = switch (pool) {
            case 1 -> List.of(portal(0), portal(1));
            case 2 -> List.of(m3u(M3U_USER), m3u("u2"));
            case 3 -> List.of(portal(0), portal(2));
            default -> List.of(portal(1), m3u("u2"));
        };
        return links.get(a.pool[pool - 1] % links.size());
    }
    private String portal(int mac) { return base + "," + PORTAL_MACS.get(mac); }
    private String m3u(String user) { return base + "get.php?username=" + user + "&password=" + m3uUsers.get(user) + "&type=m3u_plus&output=ts"; }

    // ---- the stb portal, portal.php ----
    private Reply portal(Req r) {
        // The MAC is read from the Cookie first and from the mac query parameter only when there
        // is no mac cookie.
        String action = r.q.get("action"), type = r.q.getOrDefault("type", ""), mac = cookieMac(r);
        if (mac == null) mac = r.q.get("mac");
        if ("handshake".equals(action)) {
            if (!PORTAL_MACS.contains(mac)) return json(401, obj("js", obj("error", "Unknown MAC: " + mac)));
            String t = token();
            // A handshake is refused for any MAC outside PORTAL_MACS. The random value is just
            // another token cut to 8 lowercase hex characters.
            portalTokens.computeIfAbsent(mac, k -> new HashSet<>()).add(t);
            return js(obj("token", t, "random", token().substring(0, 8).toLowerCase()));
        }
        String auth = String.valueOf(r.h.getFirst("Authorization"));
        String t = auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        // Every call except handshake needs a MAC and a Bearer token that a handshake issued for
        // that same MAC.
        if (mac == null || !portalTokens.getOrDefault(mac, Set.of()).contains(t))
            return json(401, obj("js", List.of(), "text", "Authorization failed."));
        // The key joins type and action, for example type=itv&action=get_ordered_list gives
        // "itv:get_ordered_list". A missing type becomes "", and a missing action becomes "null".
        switch (type + ":" + action) {
            case "stb:get_profile":
                return js(obj("id", PORTAL_MACS.indexOf(mac) + 1, "name", "MAG " + mac, "mac", mac, "locale", "tr_TR.utf8",
                        "status", 0, "stb_type", "MAG250", "token", t));
            case "itv:get_genres": return js(cats(genres, true));
            case "vod:get_categories": return js(cats(vodCats, true));
            // Returns all 41 channels on one page, because the page size is Integer.MAX_VALUE and
            // p is 1.
            case "itv:get_all_channels": return js(page(new ArrayList<>(channels.values()), 1, Integer.MAX_VALUE, false));
            case "itv:get_ordered_list": return js(page(filter(channels, r.q.get("genre")), num(r.q.get("p")), PAGE, false));
            case "vod:get_ordered_list": return js(page(filter(vods, r.q.get("category")), num(r.q.get("p")), PAGE, true));
            case "itv:create_link": return createLink(r.q.get("cmd"), false);
            case "vod:create_link": return createLink(r.q.get("cmd"), true);
            case "itv:get_short_epg": return js(epg(channels.get(r.q.get("ch_id")), r.q.containsKey("size") ? num(r.q.get("size")) : 4));
        }
        return json(404, obj("js", obj("error", "Unknown action: " + type + "/" + action)));
    }

    private static String cookieMac(Req r) {
        String c = r.h.getFirst("Cookie");
        if (c == null) return null;
        for (String kv : c.split(";")) {
            kv = kv.trim();
            if (kv.startsWith("mac=")) return URLDecoder.decode(kv.substring(4), StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * withAll keeps the "*" entry, and every call here passes true. A category is marked censored
     * 1 when its lowercased title contains "adult", which is true only for "Adult +18".
     */
    private List<Object> cats(List<Genre> list, boolean withAll) {
        List<Object> out = new ArrayList<>();
        for (Genre g : list)
            if (withAll || !g.id.equals("*"))
                out.add(obj("id", g.id, "title", g.title, "alias", g.title.toLowerCase(Locale.ROOT).replace(' ', '_'),
                        "censored", g.title.toLowerCase(Locale.ROOT).contains("adult") ? 1 : 0));
        return out;
    }

    /**
     * A missing, blank or "*" group returns every item in catalogue order. Any other value keeps
     * the items whose genre id equals it.
     */
    private static List<Item> filter(Map<String, Item> items, String group) {
        List<Item> out = new ArrayList<>();
        for (Item i : items.values()) if (blank(group) || group.equals("*") || i.genreId.equals(group)) out.add(i);
        return out;
    }

    private Map<String, Object> page(List<Item> items, int p, int size, boolean vod) {
        p = Math.max(p, 1);
        List<Object> data = new ArrayList<>();
        // The start index is computed in long and clamped to the list size, so a huge p gives an
        // empty page instead of overflowing. For example, p=2 of the 20 items in genre 3 starts at
        // 14 and returns items 15..20, which is 6 items.
        for (int i = (int) Math.min((long) (p - 1) * size, items.size()); i < items.size() && data.size() < size; i++)
            data.add(vod ? vodJson(items.get(i)) : channelJson(items.get(i)));
        // max_page_items is the page size capped by the total, so genre 3 reports 14 even on its
        // 6-item second page. A p of 0 or a non-number is reported as page 1.
        return obj("total_items", items.size(), "max_page_items", Math.min(size, items.size()), "selected_item", 0,
                "cur_page", p, "data", data);
    }

    private Map<String, Object> channelJson(Item c) {
        // LOCAL channels advertise a localhost link, and the other kinds advertise this server's
        // live URL. The client is expected to send either one back to create_link, whose pattern
        // accepts both "/ch/" and "/live/".
        String cmd = c.kind == LOCAL ? "ffrt http://localhost/ch/" + c.id : "ffmpeg " + base + "live/" + c.id + ".ts";
        // The channel number is its position in insertion order, so 101 is "1" and 201 is "7".
        return obj("id", c.id, "name", c.name, "number", String.valueOf(new ArrayList<>(channels.keySet()).indexOf(c.id) + 1),
                "cmd", cmd, "tv_genre_id", c.genreId, "logo", base + "logo/ch" + c.id + ".png",
                "censored", genreTitle(genres, c.genreId).toLowerCase(Locale.ROOT).contains("adult") ? 1 : 0);
    }

    private Map<String, Object> vodJson(Item v) {
        int n = num(v.id);
        // Age and rating come from the numeric id. For example, 5101%3 = 1 gives "13+", and
        // 5101%40 = 21 gives rating "7.1".
        return obj("id", v.id, "name", v.name, "cmd", "/media/" + v.id + ".mpg", "category_id", v.genreId,
                "screenshot_uri", base + "img/vod" + v.id + ".png", "age", new String[]{"7+", "13+", "18+"}[n % 3],
                "genres_str", genreTitle(vodCats, v.genreId), "description", v.name + " (" + genreTitle(vodCats, v.genreId) + ")",
                "rating_kinopoisk", String.format(Locale.ROOT, "%.1f", 5 + (n % 40) / 10.0));
    }

    private Reply createLink(String cmd, boolean vod) {
        Matcher m = Pattern.compile("/(?:ch|live|media|movie)/(\\d+)").matcher(cmd == null ? "" : cmd);
        Item it = m.find() ? (vod ? vods : channels).get(m.group(1)) : null;
        if (it == null) return json(404, obj("js", obj("id", "", "cmd", "", "error", "nothing_to_play")));
        String pt = token(), url;
        if (vod) url = base + "movie/" + it.id + ".mp4?play_token=" + pt;
        else if (it.kind == LOCAL) url = base + "play/" + it.id + "/" + pt;   // answers 302 to the stream
        else if (it.kind == TOKEN) url = base + "live/" + it.id + ".ts?play_token=" + pt;
        else url = base + "live/" + it.id + ".ts";
        // PLAIN channels get a URL without a token, so nothing is stored for them. Every other
        // link's token is stored so that stream or resolve can check it against the item id.
        if (vod || it.kind != PLAIN) playTokens.put(pt, it.id);
        return js(obj("id", it.id, "cmd", "ffmpeg " + url, "streamer_id", 0, "load", 0, "error", ""));
    }

    private List<Object> epg(Item c, int size) {
        List<Object> out = new ArrayList<>();
        if (c == null) return out;
        // The length depends on the id: for example 102 gives 30 minutes, 103 gives 45 and 101
        // gives 60.
        int id = num(c.id), len = 30 + (id % 3) * 15;   // minutes per programme
        // Works in whole minutes since the epoch. start is the most recent multiple of len, so
        // every call inside the same slot returns the same programmes.
        long now = System.currentTimeMillis() / 60_000L, start = now - Math.floorMod(now, len);
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());
        for (int i = 0; i < Math.min(size, 10); i++) {
            long s = start + (long) i * len;
            // The programme name comes from the slot number plus the channel id, mod 8.
            // Neighbouring channels therefore show different names at the same time, and the names
            // advance with each slot.
            String name = PROGRAMS[(int) Math.floorMod(s / len + id, (long) PROGRAMS.length)];
            out.add(obj("id", c.id + "-" + s, "ch_id", c.id, "name", name, "descr", c.name + ": " + name,
                    "t_time", hm.format(Instant.ofEpochSecond(s * 60)), "t_time_to", hm.format(Instant.ofEpochSecond((s + len) * 60)),
                    "start_timestamp", s * 60, "stop_timestamp", (s + len) * 60));
        }
        return out;
    }

    // ---- the M3U / Xtream server ----
    private boolean m3uAuth(Req r) {
        String u = r.q.get("username");
        return u != null && m3uUsers.containsKey(u) && m3uUsers.get(u).equals(r.q.get("password"));
    }

    /**
     * Lists every channel and VOD on the requesting user's own credential paths. channels use the
     * output extension (ts by default), and VODs use .mp4.
     */
    private Reply playlist(Req r) {
        if (!m3uAuth(r)) return text(401, "Invalid username or password");
        String u = r.q.get("username"), pw = r.q.get("password"), ext = r.q.getOrDefault("output", "ts");
        boolean plus = "m3u_plus".equals(r.q.get("type"));
        StringBuilder b = new StringBuilder("#EXTM3U\n");
        for (Item c : channels.values())
            b.append(extinf(plus, c.name, base + "logo/ch" + c.id + ".png", genreTitle(genres, c.genreId)))
                    .append(base).append("live/").append(u).append('/').append(pw).append('/').append(c.id).append('.').append(ext).append('\n');
        for (Item v : vods.values()) {
            String g = genreTitle(vodCats, v.genreId);
            // VODs whose category title contains "dizi" go under series/, the rest under movie/.
            // stream treats both as VODs.
            b.append(extinf(plus, v.name, base + "img/vod" + v.id + ".png", g)).append(base)
                    .append(g.toLowerCase(Locale.ROOT).contains("dizi") ? "series/" : "movie/")
                    .append(u).append('/').append(pw).append('/').append(v.id).append(".mp4\n");
        }
        return new Reply(200, "audio/x-mpegurl; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static String extinf(boolean plus, String name, String logo, String group) {
        return plus ? "#EXTINF:-1 tvg-id=\"\" tvg-name=\"" + name + "\" tvg-logo=\"" + logo + "\" group-title=\"" + group + "\"," + name + "\n"
                : "#EXTINF:-1," + name + "\n";
    }

    /**
     * With no action it returns the user and server info, with the port as a string. The category
     * actions drop the "*" entry, and the series list keeps only titles containing "dizi".
     */
    private Reply playerApi(Req r) {
        if (!m3uAuth(r)) return json(401, obj("user_info", obj("auth", 0)));
        String action = r.q.get("action");
        List<Genre> list = new ArrayList<>();
        if ("get_live_categories".equals(action)) list.addAll(genres);
        else if ("get_vod_categories".equals(action)) list.addAll(vodCats);
        else if ("get_series_categories".equals(action)) {
            for (Genre g : vodCats) if (g.title.toLowerCase(Locale.ROOT).contains("dizi")) list.add(g);
        } else if (action == null)
            return json(200, obj("user_info", obj("username", r.q.get("username"), "password", r.q.get("password"), "auth", 1,
                    "status", "Active", "max_connections", "1"), "server_info", obj("url", "127.0.0.1", "port", String.valueOf(port))));
        else return json(400, obj("error", "Unknown action: " + action));
        List<Object> out = new ArrayList<>();
        for (Genre g : list) if (!g.id.equals("*")) out.add(obj("category_id", g.id, "category_name", g.title, "parent_id", 0));
        return json(200, out);
    }

    // ---- streams and pictures ----
    // /live/<id>.ts (portal; token and localhost kinds need their play_token), /live/<user>/<pass>/<id>.ts (M3U),
    // /movie/<id>.mp4?play_token= (portal vod), /movie|series/<user>/<pass>/<id>.mp4 (M3U)
    private Reply stream(String[] s, Req r) {
        // Every path other than /live, including /series, is looked up among the VODs.
        boolean vod = !s[0].equals("live");
        // Cuts from the first dot, so "101.ts" and "101.ts.bak" both give "101".
        String id = s[s.length - 1].replaceAll("\\..*$", "");
        Item it = (vod ? vods : channels).get(id);
        // Accepts only /kind/id (portal) and /kind/user/pass/id (M3U). Any other depth, or an
        // unknown id, is a 404.
        if (it == null || (s.length != 2 && s.length != 4)) return text(404, "No such stream");
        // The M3U form checks the password stored for the user in the path. An unknown user gives
        // null, which never equals the password, so it gets a 401.
        if (s.length == 4) {
            if (!s[2].equals(m3uUsers.get(s[1]))) return text(401, "Invalid username or password");
        } else if ((vod || it.kind != PLAIN) && !id.equals(playTokens.get(r.q.get("play_token")))) {
            return text(403, "Bad play_token");
        }
        if (it.broken) return text(500, "Stream " + id + " is down");
        return new Reply(200, vod ? "video/mp4" : "video/mp2t", media(it, vod), null);
    }

    // /play/<id>/<play_token>: the "localhost" channels' link, answered with a 302 to the stream
    private Reply resolve(String[] s) {
        // The token must have been issued for this same channel. The 302 carries it on to the live
        // URL, where stream checks it again.
        if (s.length != 3 || !channels.containsKey(s[1])) return text(404, "No such channel");
        if (!s[1].equals(playTokens.get(s[2]))) return text(401, "Bad play_token");
        return new Reply(302, "text/plain", new byte[0], base + "live/" + s[1] + ".ts?play_token=" + s[2]);
    }

    /**
     * The same item always gives the same bytes. A channel gets 8 packets of 188 bytes, 1504 in
     * all, and a VOD gets 24 more bytes in front.
     */
    private static byte[] media(Item it, boolean vod) {
        byte[] text = ("UHD stand-in " + (vod ? "video " : "stream ") + it.id + " " + it.name + " ").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (vod) out.writeBytes(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        for (int k = 0; k < 8; k++) {   // MPEG-TS sized packets: sync byte, pid, counter, then the stream's text
            byte[] pkt = new byte[188];
            // The fourth byte carries a counter that runs from 0 to 7 across the packets. The
            // payload repeats the item's text.
            pkt[0] = 0x47; pkt[1] = 0x01; pkt[2] = 0x00; pkt[3] = (byte) (0x10 | k);
            for (int i = 4; i < 188; i++) pkt[i] = text[(i - 4) % text.length];
            out.writeBytes(pkt);
        }
        return out.toByteArray();
    }

    private static byte[] png(String path) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the path's hash, so a given URL always gets the
        // same 16x16 picture. Pixels where (x+y)%8 == 0 are white and form diagonal stripes.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, (x + y) % 8 == 0 ? 0xffffff : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    // ---- small helpers ----
    private Account byMac(String mac) {
        // A MAC bound to several accounts resolves to the first one added, which is the demo
        // account when it is among them.
        for (Account a : accounts) if (mac != null && a.macs.contains(mac)) return a;
        return null;
    }
    private Account byEmail(String email) {
        // The comparison ignores case and surrounding spaces. A null email becomes "null" and
        // matches no real address.
        for (Account a : accounts) if (a.email.equalsIgnoreCase(String.valueOf(email).trim())) return a;
        return null;
    }
    private Account byId(int id) {
        for (Account a : accounts) if (a.id == id) return a;
        return null;
    }
    private static String genreTitle(List<Genre> list, String id) {
        for (Genre g : list) if (g.id.equals(id)) return g.title;
        return "";
    }
    /**
     * 128 random bits as 32 uppercase hex digits, zero-padded on the left so the length is always
     * the same.
     */
    private String token() { return String.format("%032X", new BigInteger(128, rnd)); }
    private static boolean blank(String s) { return s == null || s.isBlank(); }
    /**
     * null, blank or non-numeric input gives 0, which every caller treats as missing or invalid.
     */
    private static int num(String s) {
        try { return Integer.parseInt(String.valueOf(s).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static Reply js(Object data) { return json(200, obj("js", data)); }
    /**
     * The HTTP status is always 200. The error code given here goes only into response_code in the
     * body.
     */
    private static Reply fail(int code, String why) { return json(200, obj("status", "error", "response", why, "response_code", code)); }
    private static Reply text(int code, String s) { return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8), null); }
    private static Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8", toJson(o).getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * Arguments alternate key and value, and the LinkedHashMap keeps them in that order in the
     * JSON.
     */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String toJson(Object o) {
        if (o == null) return "null";
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(toJson(String.valueOf(k)) + ":" + toJson(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object v : c) j.add(toJson(v));
            return j.toString();
        }
        if (!(o instanceof String s)) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }
}
