// Stand-in for the app's back end, whose hosts are placeholders: a small HTTP server on a free
// loopback port that answers the paths the app calls from its own small data and keeps what
// clients post. Only the path and the query of a request matter, never its host.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {
    private static HttpServer server;
    /** Paths that answer 503 with a plain-text body, as a back end that is down. */
    public static final Set<String> down = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, List<String>> posts = new HashMap<>();

    // Categories: id -> title.
    private static final Map<Long, String> cats = new LinkedHashMap<>();
    // Words: id, en, type, mean, audio, pronunciation, updated, is_pro, cat_id, sentence ids.
    private static final List<Object[]> words = new ArrayList<>();
    private static final Map<Long, String> sentences = new HashMap<>();
    // Lessons: id, title, article, updated, status, category, is_pro, audio.
    private static final List<Object[]> lessons = new ArrayList<>();
    private static final Map<Long, Integer> likes = new HashMap<>();
    // Favourite word ids of each signed-in user, by api_token; sign-in tokens by access token.
    private static final Map<String, Set<Long>> favourites = new HashMap<>();
    private static final Map<String, String> tokens = new LinkedHashMap<>();
    // News stories: title, description; feeds name their stories by number.
    private static final String[][] stories = {
            {"City opens new public library", "The library offers free reading rooms and evening classes for adults."},
            {"Students plant trees along the river", "Volunteers from three schools planted two hundred trees on Sunday."},
            {"Rail line to the coast reopens", "Trains run every hour again after a year of repairs to the bridges."},
            {"Scientists track migrating birds", "Small radio tags show the route the birds take across the sea."},
            {"Museum shows ancient maps", "The exhibition brings together maps drawn over five centuries."},
            {"Small firms hire more staff", "A survey finds that most small companies plan to grow this year."},
            {"Heat wave expected this week", "Forecasters advise people to drink water and avoid the midday sun."}};
    private static final Map<String, int[]> feeds = new HashMap<>();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPgXbUKAAIpAWKB1m2pAAAAAElFTkSuQmCC");

    static {
        cats.put(1L, "Education and Learning");
        cats.put(2L, "Environment");
        cats.put(3L, "Word List 1");
        cats.put(4L, "Health");
        // like counts of the words the app ships with, ids 1 to 12
        int[] shipped = {12, 5, 3, 9, 7, 2, 4, 1, 6, 0, 8, 0};
        for (int i = 0; i < shipped.length; i++) likes.put(i + 1L, shipped[i]);
        sentences.put(9L, "She won a <b>scholarship</b> that pays her tuition.");
        sentences.put(10L, "Car <b>emissions</b> are a major cause of air pollution.");
        sentences.put(11L, "The study gives <b>empirical</b> support to the idea.");
        words.add(new Object[]{13L, "scholarship", "n", "money given to a student to pay for study", "", "/ˈskɒləʃɪp/", "2024-05-01 10:00:00", 0, 1L, new long[]{9}});
        words.add(new Object[]{14L, "emission", "n", "gas or other substance sent out into the air", "", "/iˈmɪʃn/", "2024-05-01 10:00:00", 0, 2L, new long[]{10}});
        words.add(new Object[]{15L, "empirical", "adj", "based on experiment or experience", "", "/ɪmˈpɪrɪkl/", "2024-05-02 09:30:00", 1, 3L, new long[]{11}});
        lessons.add(new Object[]{6L, "Section 1: a phone booking", "<p>Listen for names, dates and numbers; write them as you hear them.</p>", "2024-05-02 10:00:00", 1, 61, 0, "http://api.edu-app.example/audio/ielts/listening-booking.mp3"});
        lessons.add(new Object[]{101L, "Describing a graph", "<p>Start with what the graph shows, then give the main trend.</p>", "2024-05-01 10:00:00", 1, 45, 0, "http://api.edu-app.example/audio/ielts/lesson-101.mp3"});
        lessons.add(new Object[]{102L, "Talking about your home town", "<p>Say where it is, what it is known for and how it has changed.</p>", "2024-05-02 10:00:00", 1, 60, 1, ""});
        feeds.put("/rss/society.rss", new int[]{0, 1, 2});
        feeds.put("/rss", new int[]{2, 3});
        feeds.put("/uk/rss", new int[]{3, 4, 0});
        feeds.put("/rss/business.rss", new int[]{5, 1});
        feeds.put("/rss/top-hot-news.rss", new int[]{6, 4});
    }

    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            server.createContext("/", BackendServer::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** The bodies clients posted to paths ending with the given path, oldest first. */
    public static synchronized List<String> posted(String path) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : posts.entrySet())
            if (e.getKey().endsWith(path)) list.addAll(e.getValue());
        return list;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), "UTF-8");
        Object reply;
        synchronized (BackendServer.class) {
            if (!body.isEmpty()) posts.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
            q.putAll(form(body));
            reply = down.contains(path) ? "unavailable" : answer(path, q);
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply : reply == null ? new byte[0] : reply.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".mp3") || path.contains("get_audios") ? "audio/mpeg"
                : path.endsWith(".png") ? "image/png" : path.contains("rss") ? "application/rss+xml"
                : path.endsWith(".html") ? "text/html" : "application/json");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(down.contains(path) ? 503 : reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object answer(String path, Map<String, String> q) {
        String token = q.get("api_token");
        if (path.endsWith("/ielts/cats")) {
            JSONArray arr = new JSONArray();
            for (Map.Entry<Long, String> c : cats.entrySet())
                arr.put(json("cat_id", c.getKey(), "title", c.getValue()));
            return arr;
        }
        if (path.endsWith("/syncVocsByCat")) {
            JSONArray arr = new JSONArray();
            for (Object[] w : words) {
                if (!w[8].toString().equals(q.get("cat_id")) || ((String) w[6]).compareTo(q.getOrDefault("maxDate", "")) <= 0)
                    continue;
                JSONArray sv = new JSONArray();
                for (long s : (long[]) w[9]) sv.put(json("id", s, "sentence", sentences.get(s)));
                arr.put(json("id", w[0], "en", w[1], "type", w[2], "mean", w[3], "audio", w[4], "pronuciation", w[5],
                        "updated", w[6], "liked", likes.getOrDefault((Long) w[0], 0), "is_pro", w[7], "cat_id", w[8],
                        "title", cats.get((Long) w[8]), "sentences_values", sv));
            }
            return arr;
        }
        if (path.endsWith("/loginFacebook")) {
            String fb = q.get("access_token");
            tokens.putIfAbsent(fb, UUID.randomUUID().toString());
            int id = new ArrayList<>(tokens.keySet()).indexOf(fb) + 1;
            return json("api_token", tokens.get(fb), "name", "Learner " + id, "user_id", id);
        }
        if (path.endsWith("/syncUserWords") && token != null && !token.isEmpty()) {
            Set<Long> favs = favourites.computeIfAbsent(token, k -> new LinkedHashSet<>());
            for (String id : q.getOrDefault("fav_ids", "").split(","))
                if (!id.isEmpty()) favs.add(Long.valueOf(id));
            JSONArray arr = new JSONArray();
            for (Long id : favs) arr.put(id);
            return arr;
        }
        if (path.endsWith("/syncUserWord") && token != null && !token.isEmpty()) {
            long id = Long.parseLong(q.get("word_id"));
            Set<Long> favs = favourites.computeIfAbsent(token, k -> new LinkedHashSet<>());
            if ("1".equals(q.get("favorite")) ? favs.add(id) : favs.remove(id))
                like(id, "1".equals(q.get("favorite")) ? 1 : -1);
            return likes.getOrDefault(id, 0);
        }
        if (path.endsWith("/apiil") && "_like".equals(q.get("type"))) {
            long id = Long.parseLong(q.get("id"));
            return json("liked", like(id, "1".equals(q.get("like")) ? 1 : -1));
        }
        // Notes and own words are only kept as posted.
        if (path.endsWith("/syncUserNote") || path.endsWith("/saveUserVoc")) return "1";
        if (path.endsWith("/articles")) {
            JSONArray arr = new JSONArray();
            for (Object[] l : lessons)
                if (((String) l[3]).compareTo(q.getOrDefault("maxDate", "")) > 0) arr.put(lesson(l));
            return arr;
        }
        if (path.matches(".*/article/\\d+")) {
            for (Object[] l : lessons)
                if (path.endsWith("/article/" + l[0])) return lesson(l);
            return null;
        }
        if (path.equals("/promote/v1")) {
            return new JSONArray().put(json("package", "com.example.grammar", "title", "English Grammar", "image",
                    "/promote/img/grammar.png", "groups", new JSONArray().put("com.example.grammar"), "adrate", 30))
                    .put(json("package", "com.example.listening", "title", "English Listening", "image",
                            "/promote/img/listening.png", "groups", new JSONArray().put("com.example.listening"), "adrate", 25));
        }
        if (path.startsWith("/promote/img/")) return PNG;
        if (path.contains("/audio/") || path.contains("get_audios")) {
            // Four silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each).
            byte[] mp3 = new byte[4 * 417];
            for (int i = 0; i < mp3.length; i += 417) {
                mp3[i] = (byte) 0xFF;
                mp3[i + 1] = (byte) 0xFB;
                mp3[i + 2] = (byte) 0x90;
                mp3[i + 3] = (byte) 0xC4;
            }
            return mp3;
        }
        if (feeds.containsKey(path)) {
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>News</title>");
            for (int n : feeds.get(path))
                rss.append("<item><title>").append(stories[n][0]).append("</title><link>http://news.example/story/").append(n)
                        .append(".html</link><description>").append(stories[n][1]).append("</description></item>");
            return rss.append("</channel></rss>");
        }
        if (path.matches("/story/\\d+\\.html")) {
            String[] s = stories[Integer.parseInt(path.replaceAll("\\D", ""))];
            return "<html><head><title>" + s[0] + "</title></head><body><h1>" + s[0] + "</h1><p>" + s[1] + "</p></body></html>";
        }
        return null;
    }

    private static int like(long id, int change) {
        return likes.merge(id, change, (a, b) -> Math.max(0, a + b));
    }

    private static JSONObject lesson(Object[] l) {
        return json("id", l[0], "title", l[1], "article", l[2], "updated", l[3], "status", l[4], "category", l[5], "is_pro", l[6], "audio", l[7]);
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        try {
            for (String p : s.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
