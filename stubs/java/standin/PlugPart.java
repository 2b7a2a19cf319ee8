/*
 * Stand-in for the community plug's API (/plug/), part of StandInServer: the cafe's menus and
 * article search, the lounge's boards and post search, over the data of stubs/data/plug.json.
 * Searches match the request's query (case-insensitive), filter by menu or board, and sort
 * articles and posts (newest or accuracy) and page articles as asked; a bad request answers 400
 * with an error.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlugPart {
    public static File dataFile = new File("stubs/data/plug.json");
    static final int PAGE_SIZE = 10;
    static final int MAX_QUERY = 40;
    private static JsonObject data;

    public static void register(HttpServer server) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        server.createContext("/plug/", PlugPart::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath().substring("/plug/".length());
            answer = path.equals("cafe/menus") ? data.get("menus")
                    : path.equals("cafe/articles/search") ? searchArticles(q)
                    : path.equals("lounge/boards") ? data.get("boards")
                    : path.equals("lounge/posts/search") ? searchPosts(q) : null;
            if (answer == null) {
                throw new IllegalArgumentException("No such API: " + path);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("message", e.getMessage());
            answer = error;
        }
        StandInServer.send(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject searchArticles(Map<String, String> q) {
        String query = query(q);
        int menuId = number(q, "menuId", 0);
        name(data.getAsJsonArray("menus"), "menuId", menuId, "menuName");
        String sort = sort(q);
        int page = Math.max(1, number(q, "page", 1));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            int score = 3 * count(a.get("subject"), query) + count(a.get("content"), query);
            if (score > 0 && (menuId == 0 || a.get("menuId").getAsInt() == menuId)) {
                a.addProperty("score", score);
                found.add(a);
            }
        }
        // The data lists articles oldest first: a higher id is newer.
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject a) -> -a.get("articleId").getAsInt());
        found.sort(sort.equals("ACC")
                ? Comparator.comparing((JsonObject a) -> -a.get("score").getAsInt()).thenComparing(newest) : newest);
        JsonArray articles = new JsonArray();
        for (JsonObject a : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
            a.remove("content");
            a.remove("score");
            a.addProperty("menuName", name(data.getAsJsonArray("menus"), "menuId", a.get("menuId").getAsInt(), "menuName"));
            articles.add(a);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("page", page);
        answer.addProperty("hasNext", page * PAGE_SIZE < found.size());
        answer.add("articles", articles);
        return answer;
    }

    private static JsonObject searchPosts(Map<String, String> q) {
        String query = query(q);
        int boardId = number(q, "boardId", 0);
        name(data.getAsJsonArray("boards"), "boardId", boardId, "boardName");
        String target = q.getOrDefault("target", "title");
        if (!target.equals("title") && !target.equals("all")) {
            throw new IllegalArgumentException("Unknown target: " + target);
        }
        String sort = sort(q);
        List<JsonObject> found = new ArrayList<>();
        JsonArray all = data.getAsJsonArray("posts");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject p = all.get(i).getAsJsonObject().deepCopy();
            boolean match = count(p.get("title"), query) > 0 || target.equals("all") && count(p.get("content"), query) > 0;
            if (match && (boardId == 0 || p.get("boardId").getAsInt() == boardId)) {
                p.addProperty("score", 3 * count(p.get("title"), query) + count(p.get("content"), query));
                p.remove("content");
                p.addProperty("boardName", name(data.getAsJsonArray("boards"), "boardId", p.get("boardId").getAsInt(), "boardName"));
                found.add(p);
            }
        }
        // found is newest first; the sort is stable, so equal scores stay newest first.
        if (sort.equals("ACC")) {
            found.sort(Comparator.comparing((JsonObject p) -> -p.get("score").getAsInt()));
        }
        JsonArray posts = new JsonArray();
        for (JsonObject p : found) {
            p.remove("score");
            posts.add(p);
        }
        JsonObject answer = new JsonObject();
        answer.add("posts", posts);
        return answer;
    }

    /** The request's sort, NEWEST by default; another is a bad request. */
    private static String sort(Map<String, String> q) {
        String sort = q.getOrDefault("sort", "NEWEST");
        if (!sort.equals("NEWEST") && !sort.equals("ACC")) {
            throw new IllegalArgumentException("Unknown sort: " + sort);
        }
        return sort;
    }

    /** The request's search word, lower-cased; missing or too long is a bad request. */
    private static String query(Map<String, String> q) {
        String query = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            throw new IllegalArgumentException("The search word is missing.");
        }
        if (query.length() > MAX_QUERY) {
            throw new IllegalArgumentException("The search word is too long (" + MAX_QUERY + " characters at most).");
        }
        return query;
    }

    /** The name of the entry whose idKey is id; id 0 means all; an unknown id is a bad request. */
    private static String name(JsonArray list, String idKey, int id, String nameKey) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(idKey).getAsInt() == id) {
                return e.getAsJsonObject().get(nameKey).getAsString();
            }
        }
        if (id == 0) {
            return null;
        }
        throw new IllegalArgumentException("No such " + idKey + ": " + id);
    }

    private static int count(JsonElement text, String query) {
        String s = text.getAsString().toLowerCase(Locale.ROOT);
        int n = 0;
        for (int i = s.indexOf(query); i >= 0; i = s.indexOf(query, i + query.length())) {
            n++;
        }
        return n;
    }

    /** A number that is not one throws NumberFormatException, a bad request. */
    private static int number(Map<String, String> q, String key, int otherwise) {
        return q.containsKey(key) ? Integer.parseInt(q.get(key)) : otherwise;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }
}
