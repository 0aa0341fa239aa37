// Stand-in for the app's JSON backend, which can't be had here: an in-memory server on 127.0.0.1
// (JDK HttpServer) answering every endpoint the app calls, from what it has stored, with a seed
// list of tags. Uploaded files are kept and served back under files/.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendStandIn {

    private static final String[] SEED_TAGS = {"Diabetes", "Asthma", "Hypertension", "Arthritis", "Migraine"};

    public static class Account {
        public String id, username, email, password, firstName, dob, zipCode, countryCode, profilePic;
        public final List<String> tagIds = new ArrayList<>();
    }

    private static class Post {
        String id, userId, caption, tagId, imagePath;
        final Date created = new Date();
        final List<Comment> comments = new ArrayList<>();
    }

    private static class Comment {
        String userId, text;
        final Date created = new Date();
    }

    private final Map<String, String> tags = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;

    private BackendStandIn(HttpServer server) {
        this.server = server;
        for (int i = 0; i < SEED_TAGS.length; i++) {
            tags.put(String.valueOf(i + 1), SEED_TAGS[i]);
        }
    }

    /** Starts a new, empty backend on a free port of 127.0.0.1. */
    public static BackendStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BackendStandIn backend = new BackendStandIn(server);
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return backend;
    }

    /** The base URL, ending in "/", that Application.serverURL is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account account(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email)) return account;
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        String type = "application/json";
        synchronized (this) {
            if (path.startsWith("files/") && files.containsKey(path)) {
                answer = files.get(path);
                type = "image/*";
            } else {
                Map<String, String> form = new HashMap<>();
                Map<String, byte[]> uploads = new HashMap<>();
                String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                if (contentType.startsWith("multipart/form-data")) {
                    parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), form, uploads);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), form);
                }
                answer = route(path, form, uploads).toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JsonObject route(String path, Map<String, String> form, Map<String, byte[]> uploads) {
        switch (path) {
            case "public/accounts/register": {
                if (account(form.get("email")) != null) return refuse("This email is already registered");
                Account account = new Account();
                account.id = String.valueOf(accounts.size() + 1);
                account.username = form.get("username");
                account.email = form.get("email");
                account.password = form.get("salted_password");
                account.firstName = form.get("first_name");
                account.dob = form.get("dob");
                account.zipCode = form.get("zip_code");
                account.countryCode = form.get("country_code");
                accounts.put(account.id, account);
                JsonObject data = new JsonObject();
                data.addProperty("user_id", account.id);
                return ok(data);
            }
            case "public/accounts/login": {
                Account account = account(form.get("email"));
                if (account == null || !account.password.equals(form.get("salted_password"))) {
                    return refuse("Invalid email or password");
                }
                JsonObject data = new JsonObject();
                data.addProperty("user_id", account.id);
                data.addProperty("username", account.username);
                data.addProperty("profile_pic", account.profilePic == null ? "" : account.profilePic);
                data.add("tags", tagList(account.tagIds, true));
                return ok(data);
            }
            case "public/accounts/update-profile": {
                Account account = accounts.get(form.get("profile[user_id]"));
                if (account == null) return refuse("Unknown user");
                account.tagIds.clear();
                for (int i = 0; form.containsKey("profile[tags][" + i + "][tag_id]"); i++) {
                    account.tagIds.add(form.get("profile[tags][" + i + "][tag_id]"));
                }
                if (uploads.containsKey("profile_pic")) account.profilePic = store(uploads.get("profile_pic"));
                return ok(JsonNull.INSTANCE);
            }
            case "public/accounts/return-user-by": {
                Account account = accounts.get(form.get("params[user_id]"));
                if (account == null) return refuse("Unknown user");
                JsonObject data = new JsonObject();
                data.addProperty("first_name", account.firstName);
                data.addProperty("email", account.email);
                data.addProperty("dob", account.dob);
                data.addProperty("zip_code", account.zipCode);
                JsonObject country = new JsonObject();
                country.addProperty("country_name", new Locale("", account.countryCode).getDisplayCountry(Locale.ENGLISH));
                data.add("country", country);
                data.add("tags", tagList(account.tagIds, false));
                return ok(data);
            }
            case "public/accounts/forgot-password":
                return account(form.get("email")) == null ? refuse("No account is registered with this email") : ok(JsonNull.INSTANCE);
            case "public/setups/get-all-tags":
                return ok(tagList(tags.keySet(), true));
            case "public/entries/post": {
                if (!accounts.containsKey(form.get("user_id"))) return refuse("Unknown user");
                Post post = new Post();
                post.id = String.valueOf(posts.size() + 1);
                post.userId = form.get("user_id");
                post.caption = form.get("caption");
                post.tagId = form.get("tags[0][tag_id]");
                if (uploads.containsKey("image_path")) post.imagePath = store(uploads.get("image_path"));
                posts.put(post.id, post);
                return ok(JsonNull.INSTANCE);
            }
            case "public/entries/comment-post": {
                Post post = posts.get(form.get("post_id"));
                if (post == null || !accounts.containsKey(form.get("user_id"))) return refuse("Unknown post or user");
                Comment comment = new Comment();
                comment.userId = form.get("user_id");
                comment.text = form.get("comment");
                post.comments.add(comment);
                return ok(JsonNull.INSTANCE);
            }
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("public/entries/get-posts-related-to-user-id/") && accounts.containsKey(last)) {
            return ok(relatedPosts(accounts.get(last)));
        }
        if (path.startsWith("public/entries/comments-by-post-id/") && posts.containsKey(last)) {
            JsonArray list = new JsonArray();
            for (Comment comment : posts.get(last).comments) {
                JsonObject user = new JsonObject();
                user.addProperty("user_id", comment.userId);
                user.addProperty("username", accounts.get(comment.userId).username);
                JsonObject item = new JsonObject();
                item.add("user", user);
                item.addProperty("comment", comment.text);
                item.addProperty("comment_date", format(comment.created));
                item.addProperty("comment_time_elapsed", elapsed(comment.created));
                list.add(item);
            }
            return ok(list);
        }
        return refuse("Not found: " + path);
    }

    /** The posts on a tag the account follows, and the account's own, newest first. */
    private JsonArray relatedPosts(Account account) {
        JsonArray list = new JsonArray();
        for (Post post : posts.values()) {
            if (!post.userId.equals(account.id) && !account.tagIds.contains(post.tagId)) continue;
            Account author = accounts.get(post.userId);
            JsonObject user = new JsonObject();
            user.addProperty("username", author.username);
            user.addProperty("profile_pic", author.profilePic);
            JsonObject item = new JsonObject();
            item.addProperty("post_id", post.id);
            item.addProperty("caption", post.caption);
            item.addProperty("date_created", format(post.created));
            item.addProperty("total_likes", 0);
            item.addProperty("total_comments", post.comments.size());
            item.addProperty("image_path", post.imagePath);
            item.add("user", user);
            list.add(item);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) newestFirst.add(list.get(i));
        return newestFirst;
    }

    private JsonArray tagList(Iterable<String> ids, boolean withId) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject tag = new JsonObject();
            if (withId) tag.addProperty("tag_id", id);
            tag.addProperty("tag", tags.get(id));
            list.add(tag);
        }
        return list;
    }

    private String store(byte[] content) {
        String name = "files/" + (files.size() + 1);
        files.put(name, content);
        return url() + name;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "SUCCESSFUL");
        answer.addProperty("message", "Successful");
        answer.add("responseData", data);
        return answer;
    }

    private static JsonObject refuse(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "FAILED");
        answer.addProperty("message", message);
        answer.add("responseData", JsonNull.INSTANCE);
        return answer;
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static String elapsed(Date date) {
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 60) return "just now";
        if (seconds < 3600) return seconds / 60 + " min ago";
        if (seconds < 86400) return seconds / 3600 + " h ago";
        return seconds / 86400 + " days ago";
    }

    private static void parseForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart body into its text fields and its files, keeping the files' bytes. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> uploads) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headerEnd).contains("filename=")) uploads.put(name, bytes);
            else form.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
