/*
 * Stand-in replacement of the app's backend for this host (the real api/*.php server can't be had), written from
 * the app's calls: every /api/<name>.php form POST the app makes, with the params its getParams() send and the JSON
 * fields its listeners read (the README describes it). Plain JDK HttpServer bound to 127.0.0.1; data kept in
 * memory, filled from stubs/server/data.txt; media served from stubs/server/media/ and from run-time uploads.
 * Start: java -cp <classes> stubserver.StubServer <port> [data file]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StubServer {

    static class User {
        String id, email, password, name, username, photo, bio, mobile, gender, facebook, tiktok, instagram, youtube;
        String fcm = "";
        int trusted;
    }

    static class Video {
        int id, cid, lid, downloads, comments;
        String title, file, thumb, uploader;
    }

    private final Path dataFile;
    private final Path mediaDir;
    private final HttpServer http;
    private final ExecutorService pool;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Video> videos = new LinkedHashMap<>();
    private final Map<Integer, String[]> categories = new LinkedHashMap<>();
    private final Map<Integer, String> languages = new LinkedHashMap<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final List<String[]> banners = new ArrayList<>();
    private final Map<String, String> info = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private int uploadCount;

    private StubServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        this.mediaDir = dataFile.toAbsolutePath().getParent().resolve("media");
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        return new StubServer(port, dataFile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.txt");
        StubServer server = start(port, data);
        System.out.println("StubServer listening on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Drops sessions, uploads, reports and changes, and loads the seed data again. */
    public synchronized void reset() throws IOException {
        users.clear(); videos.clear(); categories.clear(); languages.clear(); follows.clear();
        banners.clear(); info.clear(); sessions.clear(); uploads.clear(); reports.clear();
        uploadCount = 0;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user": {
                    User u = new User();
                    u.id = f[1]; u.email = f[2]; u.password = f[3]; u.name = f[4]; u.username = f[5]; u.photo = f[6];
                    u.bio = f[7]; u.trusted = Integer.parseInt(f[8]); u.mobile = f[9]; u.gender = f[10];
                    u.facebook = f[11]; u.tiktok = f[12]; u.instagram = f[13]; u.youtube = f[14];
                    users.put(u.id, u);
                    break;
                }
                case "category": categories.put(Integer.parseInt(f[1]), new String[]{f[2], f[3]}); break;
                case "language": languages.put(Integer.parseInt(f[1]), f[2]); break;
                case "video": {
                    Video v = new Video();
                    v.id = Integer.parseInt(f[1]); v.title = f[2]; v.file = f[3]; v.thumb = f[4]; v.uploader = f[5];
                    v.cid = Integer.parseInt(f[6]); v.lid = Integer.parseInt(f[7]);
                    v.downloads = Integer.parseInt(f[8]); v.comments = Integer.parseInt(f[9]);
                    videos.put(v.id, v);
                    break;
                }
                case "follow": following(f[1]).add(f[2]); break;
                case "banner": banners.add(f); break;
                case "info": info.put("ad_link", f[1]); info.put("ad_image", f[2]); break;
                default: throw new IOException("bad data line: " + line);
            }
        }
    }

    // ---- read accessors for tests ----

    /** A new live session of that user, as api/login.php would make; null for an unknown user. */
    public synchronized String login(String userId) {
        if (!users.containsKey(userId)) return null;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    public synchronized boolean follows(String follower, String followed) {
        return following(follower).contains(followed);
    }

    /** Downloads of a video, -1 when there is no such video. */
    public synchronized int downloads(int videoId) {
        Video v = videos.get(videoId);
        return v == null ? -1 : v.downloads;
    }

    /** Ids of a user's videos, newest first. */
    public synchronized List<Integer> videoIds(String userId) {
        return newest(v -> v.uploader.equals(userId)).stream().map(v -> v.id).collect(Collectors.toList());
    }

    /** A user's stored fields by the data file's names plus fcm; null for an unknown user. */
    public synchronized Map<String, String> user(String id) {
        User u = users.get(id);
        if (u == null) return null;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("email", u.email); m.put("password", u.password); m.put("name", u.name); m.put("custom_username", u.username);
        m.put("photo", u.photo); m.put("bio", u.bio); m.put("mobile", u.mobile); m.put("gender", u.gender); m.put("fcm", u.fcm);
        return m;
    }

    /** A video's title, file (media name), uploader, cid, lid; null when there is no such video. */
    public synchronized Map<String, String> video(int id) {
        Video v = videos.get(id);
        if (v == null) return null;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("title", v.title); m.put("file", v.file); m.put("uploader", v.uploader);
        m.put("cid", "" + v.cid); m.put("lid", "" + v.lid);
        return m;
    }

    /** The bytes served as /media/<name>, null when none. */
    public synchronized byte[] media(String name) throws IOException {
        if (uploads.containsKey(name)) return uploads.get(name);
        Path p = mediaDir.resolve(name).normalize();
        return name.matches("[A-Za-z0-9._-]+") && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveMedia(ex, path.substring(7));
            } else if (path.startsWith("/api/") && path.endsWith(".php")) {
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                try (InputStream in = ex.getRequestBody()) {
                    parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
                }
                Object answer;
                synchronized (this) {
                    answer = api(path.substring(5, path.length() - 4), p);
                }
                if (answer == null) send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", json(obj("status", "failed", "message", "" + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveMedia(HttpExchange ex, String name) throws IOException {
        byte[] data = media(name);
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0]);
            int to = r[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(r[1]), data.length - 1);
            if (from < data.length && from <= to) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
                return;
            }
        }
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Form text "a=1&b=2&" (Volley ends it with '&') into p. */
    private static void parseForm(String form, Map<String, String> p) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- the calls ----

    private Object api(String call, Map<String, String> p) {
        String id = p.getOrDefault("id", "");
        String token = p.getOrDefault("accessToken", "");
        switch (call) {
            case "latest":
            case "following_videos": {
                long largest = num(p, "largestid", Long.MAX_VALUE);
                boolean followed = call.equals("following_videos");
                Set<String> viewerFollows = following(p.getOrDefault("userid", ""));
                List<Video> l = newest(v -> v.id <= largest && inLanguages(v, p)
                        && (!followed || viewerFollows.contains(v.uploader)));
                Map<String, Object> r = videoPage(l, p);
                List<Object> strip = new ArrayList<>();
                for (String[] b : banners) strip.add(obj("image", url(b[1]), "link", b[2], "title", b[3]));
                if (!followed && num(p, "start", 0) == 0 && !strip.isEmpty()) r.put("banners", strip);
                return r;
            }
            case "trending": {
                List<Video> l = newest(v -> inLanguages(v, p));
                l.sort(Comparator.comparingInt((Video v) -> -v.downloads));
                Map<String, Object> r = videoPage(l, p);
                if (!info.isEmpty()) r.putAll(obj("ad_link", info.get("ad_link"), "ad_image", url(info.get("ad_image"))));
                return r;
            }
            case "categories": {
                List<Object> cats = new ArrayList<>(), langs = new ArrayList<>();
                categories.forEach((k, c) -> cats.add(obj("id", k, "name", c[0], "image", url(c[1]))));
                languages.forEach((k, n) -> langs.add(obj("id", k, "language", n)));
                return obj("status", "success", "categories", list(cats), "languages", list(langs));
            }
            case "categoryvideos": {
                long which = num(p, "id", -1);
                boolean byLanguage = p.getOrDefault("type", "").equals("language");
                List<Video> l = newest(v -> byLanguage ? v.lid == which : v.cid == which && inLanguages(v, p));
                if (p.getOrDefault("order", "").equals("downloads"))
                    l.sort(Comparator.comparingInt((Video v) -> -v.downloads));
                return videoPage(l, p);
            }
            case "search": {
                String kw = p.getOrDefault("keyword", "").trim().toLowerCase();
                return videoPage(newest(v -> v.title.toLowerCase().contains(kw)), p);
            }
            case "videodetails": {
                Video v = videos.get((int) num(p, "id", -1));
                return obj("status", "success", "videos", v == null ? null : List.of(videoJson(v)));
            }
            case "adddownload": {
                Video v = videos.get((int) num(p, "id", -1));
                if (v == null) return failed("Video not found");
                v.downloads++;
                return obj("status", "success", "downloads", v.downloads);
            }
            case "report": {
                if (!videos.containsKey((int) num(p, "video_id", -1))) return failed("Video not found");
                if (p.getOrDefault("category", "").isEmpty()) return failed("Select a reason");
                Map<String, String> r = new LinkedHashMap<>();
                for (String k : List.of("video_id", "category", "description", "name", "email", "id"))
                    r.put(k, p.getOrDefault(k, ""));
                reports.add(r);
                return obj("status", "success", "message", "Report submitted");
            }
            case "login": {
                String who = p.getOrDefault("userid", "").trim();
                if (p.getOrDefault("captcha", "").isEmpty()) return failed("Captcha not verified");
                User u = users.get(who);
                if (u == null)
                    u = users.values().stream().filter(x -> x.email.equalsIgnoreCase(who)).findFirst().orElse(null);
                if (u == null || who.isEmpty()) return failed("User not found");
                if (!u.password.equals(p.getOrDefault("password", ""))) return failed("Wrong password");
                return obj("status", "success", "id", u.id, "accessToken", login(u.id), "name", u.name,
                        "custom_username", u.username, "photo_url", url(u.photo), "trusted", u.trusted, "bio", u.bio);
            }
            case "logout": {
                if (!live(id, token)) return obj("status", "logout");
                sessions.remove(token);
                return obj("status", "success", "message", "Logged out");
            }
            case "updatefcm": {
                if (!live(id, token)) return obj("status", "logout");
                users.get(id).fcm = p.getOrDefault("fcm", "");
                return obj("status", "success", "message", "Token updated");
            }
            case "followunfollow": {
                String me = p.getOrDefault("userid", ""), other = p.getOrDefault("profile_id", "");
                if (!live(me, token)) return obj("status", "logout");
                if (!users.containsKey(other)) return failed("User not found");
                if (me.equals(other)) return failed("You can't follow yourself");
                Set<String> mine = following(me);
                if (!mine.remove(other)) mine.add(other);
                return obj("status", "success", "follow", mine.contains(other));
            }
            case "following_status":
                return obj("status", "success",
                        "follow", following(p.getOrDefault("userid", "")).contains(p.getOrDefault("profile_id", "")));
            case "userprofile": {
                String pid = p.getOrDefault("profile_id", "");
                User u = users.get(pid);
                if (u == null) return failed("User not found");
                Map<String, Object> d = obj("name", u.name, "custom_username", u.username, "photo_url", url(u.photo),
                        "bio", u.bio, "trusted", u.trusted, "facebook", u.facebook, "tiktok", u.tiktok,
                        "instagram", u.instagram, "youtube", u.youtube);
                List<Video> own = newest(v -> v.uploader.equals(pid));
                return obj("status", "success", "details", List.of(d), "following", following(pid).size(),
                        "followers", followersOf(pid).size(), "downloads", own.stream().mapToInt(v -> v.downloads).sum(),
                        "videos", own.size(), "follow", following(p.getOrDefault("user_id", "")).contains(pid));
            }
            case "uservideos":
                return videoPage(newest(v -> v.uploader.equals(id)), p);
            case "deletevideo": {
                if (!live(id, token)) return obj("status", "logout");
                Video v = videos.get((int) num(p, "videoid", -1));
                if (v == null) return failed("Video not found");
                if (!v.uploader.equals(id)) return failed("You can delete only your own videos");
                videos.remove(v.id);
                return obj("status", "success", "message", "Video deleted");
            }
            case "discoverpeople": {
                Set<String> mine = following(id);
                List<Object> l = new ArrayList<>();
                for (User u : users.values())
                    if (!u.id.equals(id) && !mine.contains(u.id)) l.add(userJson(u));
                return obj("status", "success", "users", list(l));
            }
            case "followers":
            case "following": {
                List<String> ids = call.equals("followers") ? followersOf(id) : new ArrayList<>(following(id));
                Set<String> viewer = following(p.getOrDefault("userid", ""));
                List<Object> l = new ArrayList<>();
                for (String uid : page(ids, p)) {
                    Map<String, Object> u = userJson(users.get(uid));
                    u.put("follow", viewer.contains(uid));
                    l.add(u);
                }
                return obj("status", "success", "users", list(l));
            }
            case "profileforedit": {
                String pid = p.getOrDefault("profile_id", "");
                if (!live(pid, token)) return obj("status", "logout");
                User u = users.get(pid);
                return obj("status", "success", "details", List.of(obj("name", u.name, "custom_username", u.username,
                        "photo_url", url(u.photo), "bio", u.bio, "email", u.email, "mobile", u.mobile, "gender", u.gender)));
            }
            case "update_profile": {
                if (!live(id, token)) return obj("status", "logout");
                String name = p.getOrDefault("name", "").trim(), username = p.getOrDefault("username", "").trim();
                String email = p.getOrDefault("email", "").trim();
                if (name.isEmpty() || username.isEmpty()) return failed("Name and username are required");
                for (User o : users.values()) {
                    if (o.id.equals(id)) continue;
                    if (o.username.equalsIgnoreCase(username)) return failed("Username already taken");
                    if (!email.isEmpty() && o.email.equalsIgnoreCase(email)) return failed("Email already used");
                }
                User u = users.get(id);
                u.name = name; u.username = username; u.email = email; u.bio = p.getOrDefault("bio", "");
                u.mobile = p.getOrDefault("phone", ""); u.gender = p.getOrDefault("gender", "");
                return obj("status", "success", "message", "Profile updated");
            }
            case "upload_profile_pic": {
                if (!live(id, token)) return obj("status", "logout");
                byte[] photo = base64(p.get("photo"));
                if (photo == null) return failed("No image received");
                String name = store(photo, p.getOrDefault("filename", ""), "u" + id + ".jpg");
                users.get(id).photo = name;
                return obj("status", "success", "message", "Profile pic updated", "url", url(name));
            }
            case "upload": {
                if (!live(id, token)) return obj("status", "logout");
                String title = p.getOrDefault("title", "").trim();
                int cid = (int) num(p, "category", -1), lid = (int) num(p, "language", -1);
                byte[] bytes = base64(p.get("video"));
                if (title.isEmpty()) return failed("Title is required");
                if (!categories.containsKey(cid)) return failed("Choose a category");
                if (!languages.containsKey(lid)) return failed("Choose a language");
                if (bytes == null) return failed("No video received");
                Video v = new Video();
                v.id = videos.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
                v.title = title; v.cid = cid; v.lid = lid; v.uploader = id; v.thumb = categories.get(cid)[1];
                v.file = store(bytes, p.getOrDefault("filename", ""), "v" + v.id + ".mp4");
                videos.put(v.id, v);
                return obj("status", "success", "message", "Video uploaded", "id", v.id);
            }
            default:
                return null;
        }
    }

    // ---- helpers ----

    private Set<String> following(String userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private List<String> followersOf(String userId) {
        List<String> l = new ArrayList<>();
        for (String u : users.keySet()) if (following(u).contains(userId)) l.add(u);
        return l;
    }

    private boolean live(String userId, String token) {
        return !userId.isEmpty() && userId.equals(sessions.get(token)) && users.containsKey(userId);
    }

    /** Videos passing the test, newest (highest id) first. */
    private List<Video> newest(Predicate<Video> test) {
        List<Video> l = videos.values().stream().filter(test).collect(Collectors.toList());
        l.sort(Comparator.comparingInt((Video v) -> -v.id));
        return l;
    }

    /** `language` is a comma list of language ids; empty means all. */
    private static boolean inLanguages(Video v, Map<String, String> p) {
        String langs = p.getOrDefault("language", "").trim();
        if (langs.isEmpty()) return true;
        Set<String> ids = new HashSet<>();
        for (String s : langs.split(",")) ids.add(s.trim());
        return ids.contains("" + v.lid);
    }

    private static <T> List<T> page(List<T> l, Map<String, String> p) {
        int start = (int) Math.max(0, num(p, "start", 0));
        int limit = (int) Math.max(0, num(p, "limit", 22));
        return l.subList(Math.min(start, l.size()), Math.min(l.size(), start + limit));
    }

    private Map<String, Object> videoPage(List<Video> l, Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Video v : page(l, p)) out.add(videoJson(v));
        return obj("status", "success", "videos", list(out));
    }

    private Map<String, Object> videoJson(Video v) {
        User u = users.get(v.uploader);
        String[] c = categories.getOrDefault(v.cid, new String[]{"", ""});
        return obj("id", v.id, "title", v.title, "video_url", url(v.file), "video_thumb", url(v.thumb),
                "uploaded_by", v.uploader, "downloads", v.downloads, "name", u.name, "cname", c[0], "cid", v.cid,
                "photo_url", url(u.photo), "trusted", u.trusted, "custom_username", u.username, "comments", v.comments);
    }

    private Map<String, Object> userJson(User u) {
        return obj("id", u.id, "name", u.name, "custom_username", u.username, "photo_url", url(u.photo),
                "bio", u.bio, "trusted", u.trusted);
    }

    private String url(String media) {
        return media == null || media.isEmpty() ? "" : baseUrl() + "media/" + media;
    }

    /** Keeps uploaded bytes as a served media file; returns its name. */
    private String store(byte[] bytes, String filename, String fallback) {
        String clean = filename.replaceAll("[^A-Za-z0-9._-]", "");
        String name = "up" + (++uploadCount) + "_" + (clean.isEmpty() ? fallback : clean);
        uploads.put(name, bytes);
        return name;
    }

    /** Base64 text (any line breaks, plain or URL-safe alphabet) to bytes; null when empty or not Base64. */
    private static byte[] base64(String text) {
        if (text == null) return null;
        try {
            byte[] b = Base64.getDecoder().decode(text.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static long num(Map<String, String> p, String key, long otherwise) {
        try {
            return Long.parseLong(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, Object> failed(String message) {
        return obj("status", "failed", "message", message);
    }

    /** An empty list answers as JSON null: the callers test getString(...).equals("null"). */
    private static Object list(List<?> l) {
        return l.isEmpty() ? null : l;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Minimal JSON writer: maps, lists, strings, numbers, booleans, null. */
    static String json(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json("" + e.getKey())).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            sb.append('[');
            for (Object e : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(e));
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
