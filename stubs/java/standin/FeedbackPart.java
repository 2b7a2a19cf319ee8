/*
 * Stand-in for the SDK server's customer-service calls (under /sdk/), part of StandInServer: FAQ
 * lists by type and the common (Game) problems from stubs/data/faq.json, FAQ click counts, and
 * feedback kept in memory with its chat (the player's messages and replies, with uploaded images
 * served back at /sdk/upload/) and its read flag. Answers are {"code": 0 | 1, "msg", "data"}.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackPart {
    public static File faqFile = new File("stubs/data/faq.json");
    /** Clicks per FAQ id. */
    public static final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    /** Feedback by id: the fields that the detail answers, "chat" among them, and "read". */
    public static final Map<String, Map<String, Object>> feedbacks = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger();
    private static final AtomicInteger nextUpload = new AtomicInteger();
    private static final Gson GSON = new Gson();

    public static void register(HttpServer server) {
        server.createContext("/sdk/faq/", FeedbackPart::faq);
        server.createContext("/sdk/feedback/", FeedbackPart::feedback);
        server.createContext("/sdk/upload/", FeedbackPart::upload);
    }

    private static void faq(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange, new ArrayList<String>());
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(faqFile.toPath())) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
        String call = exchange.getRequestURI().getPath().substring("/sdk/faq/".length());
        JsonArray found = new JsonArray();
        if (call.equals("list")) {
            for (JsonElement faq : data.getAsJsonArray("faq")) {
                if (faq.getAsJsonObject().get("type").getAsString().equals(form.get("type"))) {
                    found.add(faq);
                }
            }
            answer(exchange, 0, "ok", found);
        } else if (call.equals("common")) {
            String id = form.getOrDefault("id", "-1");
            for (JsonElement question : data.getAsJsonArray("common")) {
                JsonObject q = question.getAsJsonObject();
                if ((id.equals("-1") || q.get("pid").getAsString().equals(id))
                        && q.get("content").getAsString().contains(form.getOrDefault("keyword", ""))) {
                    found.add(q);
                }
            }
            answer(exchange, 0, "ok", Map.of("questionList", found));
        } else if (call.equals("click") && form.containsKey("id")) {
            answer(exchange, 0, "ok", Map.of("id", form.get("id"), "clicks", clicks.merge(form.get("id"), 1, Integer::sum)));
        } else {
            answer(exchange, 1, "bad request", null);
        }
    }

    private static void feedback(HttpExchange exchange) throws IOException {
        List<String> images = new ArrayList<>();
        Map<String, String> form = form(exchange, images);
        String call = exchange.getRequestURI().getPath().substring("/sdk/feedback/".length());
        if (call.equals("submit")) {
            if (empty(form.get("type")) || empty(form.get("title")) || empty(form.get("description"))) {
                answer(exchange, 1, "type, title and description are needed", null);
                return;
            }
            Map<String, Object> feedback = new LinkedHashMap<>();
            feedback.put("id", String.valueOf(nextId.incrementAndGet()));
            for (String field : new String[]{"type", "title", "email", "server", "role_name"}) {
                feedback.put(field, form.getOrDefault(field, ""));
            }
            feedback.put("uid", form.getOrDefault("uid", "0").matches("\\d+") ? Long.parseLong(form.getOrDefault("uid", "0")) : 0L);
            feedback.put("cr_time", now());
            feedback.put("rt", 0);
            feedback.put("read", false);
            List<Map<String, Object>> chat = new ArrayList<>();
            chat.add(message(form.get("description"), images));
            feedback.put("chat", chat);
            feedbacks.put((String) feedback.get("id"), feedback);
            answer(exchange, 0, "ok", feedback);
            return;
        }
        Map<String, Object> feedback = feedbacks.get(String.valueOf(form.get("id")));
        if (feedback == null) {
            answer(exchange, 1, "no such feedback", null);
        } else if (call.equals("detail")) {
            answer(exchange, 0, "ok", feedback);
        } else if (call.equals("read")) {
            feedback.put("read", true);
            answer(exchange, 0, "ok", null);
        } else if (call.equals("reply") && !empty(form.get("content"))) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> chat = (List<Map<String, Object>>) feedback.get("chat");
            chat.add(message(form.get("content"), images));
            // The player wrote again without an answer: the online customer service is offered.
            feedback.put("rt", 1);
            answer(exchange, 0, "ok", null);
        } else {
            answer(exchange, 1, "bad request", null);
        }
    }

    private static void upload(HttpExchange exchange) throws IOException {
        byte[] image = uploads.get(exchange.getRequestURI().getPath().substring("/sdk/upload/".length()));
        StandInServer.send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
    }

    private static Map<String, Object> message(String content, List<String> images) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("content", content);
        message.put("cr_time", now());
        message.put("is_admin", 0);
        message.put("img", images);
        return message;
    }

    /**
     * The request's fields, from a url-encoded or a multipart form. Uploaded files are kept and
     * their urls added to files.
     */
    private static Map<String, String> form(HttpExchange exchange, List<String> files) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return fields;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                String key = nextUpload.incrementAndGet() + "-" + file.group(1);
                uploads.put(key, value);
                files.add("http://" + exchange.getRequestHeaders().getFirst("Host") + "/sdk/upload/" + key);
            } else if (name.find()) {
                fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        StandInServer.send(exchange, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
