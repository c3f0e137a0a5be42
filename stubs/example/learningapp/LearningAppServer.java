package example.learningapp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's web API server (https://learningapp.example/), which can't be reached
 * here: a small working replacement on loopback (127.0.0.1, an ephemeral port). It keeps users,
 * OAuth tokens, uploaded resources, images and synced scores in memory, answers password resets
 * for known emails, and serves the courses and lessons of the courses.json it ships (read from the
 * class path). Every reply is computed from that state. Purchase verification always refuses.
 * Paths and bodies are those of the app's Retrofit interfaces (the network packages' Api types).
 */
public class LearningAppServer {
    /** The resources and courses listed per page (the app's PagedLoader asks for 10). */
    private static final int PER_PAGE = 10;
    /** Resources uploaded through this app; a seeded resource may name another app (102/103). */
    public static final String THIS_APP = "languages";
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonArray courses;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<Integer, Resource> resources = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, JsonObject> scores = new LinkedHashMap<>();
    private int nextId = 1;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    private static class User {
        int id;
        String name;
        String email;
        String password;
    }

    private static class Token {
        String access;
        String refresh;
        int userId;
        long expiresAt;
    }

    private static class Resource {
        int id;
        int ownerId;
        /** "public", "owner" (private) or "users" (only allowedUserIds and the owner). */
        String access;
        String app;
        Set<Integer> allowedUserIds = new HashSet<>();
        JsonObject quiz;
    }

    /** One request: its parts, the user its token names (null for a guest) and its reply. */
    private static class Call {
        String method;
        String[] path;
        Map<String, String> query = new HashMap<>();
        String authorization;
        String body;
        Token token;
        User user;
        String arg;
        int status = 200;
        JsonElement reply;
        String location;
    }

    public LearningAppServer() {
        InputStream in = LearningAppServer.class.getResourceAsStream("courses.json");
        if (in == null) {
            throw new IllegalStateException("example/learningapp/courses.json is not on the class path");
        }
        this.courses = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("courses");
    }

    /** Starts the server and returns its base URL, "http://127.0.0.1:port/". */
    public synchronized String start() throws IOException {
        if (this.server == null) {
            this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            this.executor = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "learningapp-server");
                thread.setDaemon(true);
                return thread;
            });
            this.server.setExecutor(this.executor);
            this.server.createContext("/", this::handle);
            this.server.start();
            this.baseUrl = "http://127.0.0.1:" + this.server.getAddress().getPort() + "/";
        }
        return this.baseUrl;
    }

    public synchronized String getBaseUrl() {
        return this.baseUrl;
    }

    public synchronized void stop() {
        if (this.server != null) {
            this.server.stop(0);
            this.executor.shutdownNow();
            this.server = null;
        }
    }

    /** Adds a user who can log in with email and password; returns the user's remote id. */
    public synchronized int addUser(String name, String email, String password) {
        return this.createUser(name, email, password).id;
    }

    /**
     * Seeds a resource as an upload would store it: quizJson is a Quiz (with questions), access
     * "public", "owner" or "users" (then only allowedUserIds and the owner), app THIS_APP or
     * "quiz"/"flashcards" for another app's resource. Returns the stored Quiz (onlineId, slug).
     */
    public synchronized JsonObject addResource(String quizJson, int ownerId, String access, String app, int... allowedUserIds) {
        Resource resource = this.storeResource(null, JsonParser.parseString(quizJson).getAsJsonObject(), ownerId, access);
        resource.app = app;
        for (int id : allowedUserIds) {
            resource.allowedUserIds.add(id);
        }
        return resource.quiz.deepCopy();
    }

    /** Makes every access token issued so far expired (refresh tokens stay valid). */
    public synchronized void expireAccessTokens() {
        for (Token token : this.accessTokens.values()) {
            token.expiresAt = 0;
        }
    }

    /** The bytes of an uploaded image, or null. */
    public synchronized byte[] getImage(String imageFileName) {
        return this.images.get(imageFileName);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        try {
            call.method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            call.path = path.split("/");
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    call.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            call.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            call.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                this.route(call);
            }
        } catch (RuntimeException e) {
            // Malformed JSON, or JSON of the wrong shape
            this.fail(call, 400, 0, "The request could not be read: " + e.getMessage());
        }

        byte[] bytes = this.gson.toJson(call.reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (call.location != null) {
            exchange.getResponseHeaders().set("Location", call.location);
        }
        exchange.sendResponseHeaders(call.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** True for a user's token; a guest token gets 403 (a 401 would make the app sign out). */
    private boolean signedIn(Call call) {
        if (call.user == null) {
            this.fail(call, 403, 0, "You need to sign in first.");
        }
        return call.user != null;
    }

    /** True when the call has this method and path; a "*" segment matches any one and is kept in arg. */
    private boolean is(Call call, String method, String pattern) {
        String[] parts = pattern.split("/");
        if (!call.method.equals(method) || parts.length != call.path.length) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("*")) {
                call.arg = call.path[i];
            } else if (!parts[i].equals(call.path[i])) {
                return false;
            }
        }
        return true;
    }

    private void route(Call call) {
        // The grant in the body decides here; a stale Authorization header is ignored.
        if (this.is(call, "POST", "oauth/token")) {
            this.token(call, this.object(call));
            return;
        }

        String header = call.authorization;
        call.token = header != null && header.startsWith("Bearer ") ? this.accessTokens.get(header.substring(7).trim()) : null;
        if (call.token == null || call.token.expiresAt <= System.currentTimeMillis()) {
            this.fail(call, 401, 0, "Unauthenticated.");
            return;
        }
        call.user = this.users.get(call.token.userId);

        if (this.is(call, "POST", "api/user/social/auth")) {
            this.socialLogin(call, this.object(call));
        } else if (this.is(call, "POST", "api/user/register")) {
            this.register(call, this.object(call));
        } else if (this.is(call, "POST", "api/user/password/reset")) {
            this.resetPassword(call, this.object(call));
        } else if (this.is(call, "GET", "api/v4/courses")) {
            this.listCourses(call);
        } else if (this.is(call, "GET", "api/v4/courses/*")) {
            this.course(call, call.arg);
        } else if (this.is(call, "GET", "api/v4/lessons/*")) {
            this.lesson(call, call.arg);
        } else if (this.is(call, "GET", "api/v4/resources")) {
            this.listResources(call);
        } else if (this.is(call, "GET", "api/v4/resources/link/*")) {
            this.linkedResource(call, call.arg);
        } else if (this.is(call, "GET", "api/v4/resources/*")) {
            this.resource(call, this.resourceById(call.arg));
        } else if (this.is(call, "GET", "api/v4/user")) {
            if (this.signedIn(call)) {
                call.reply = this.userReply(call.user);
            }
        } else if (this.is(call, "POST", "api/v4/resources")) {
            this.upload(call, null);
        } else if (this.is(call, "PUT", "api/v4/resources/*")) {
            this.upload(call, call.arg);
        } else if (this.is(call, "POST", "api/v4/resources/*/scores")) {
            this.syncScores(call, this.resourceById(call.arg));
        } else if (this.is(call, "POST", "api/v4/images")) {
            this.uploadImage(call, this.object(call));
        } else if (this.is(call, "POST", "api/v4/purchases/verify")) {
            this.verifyPurchase(call, this.object(call));
        } else {
            this.fail(call, 404, 0, "Not found.");
        }
    }

    // ---- Tokens and users

    private void token(Call call, JsonObject body) {
        String grant = this.text(body, "grant_type");
        if ("client_credentials".equals(grant)) {
            call.reply = this.tokenReply(this.issue(0, false), null);
        } else if ("password".equals(grant)) {
            User user = this.userByEmail(this.text(body, "username"));
            String password = this.text(body, "password");
            if (user == null || user.password == null || !user.password.equals(password)) {
                this.fail(call, 401, 0, "The user credentials were incorrect.");
                return;
            }
            call.reply = this.tokenReply(this.issue(user.id, true), user);
        } else if ("refresh_token".equals(grant)) {
            Token old = this.refreshTokens.remove(String.valueOf(this.text(body, "refresh_token")));
            if (old == null) {
                this.fail(call, 401, 0, "The refresh token is invalid.");
                return;
            }
            this.accessTokens.remove(old.access);
            call.reply = this.tokenReply(this.issue(old.userId, true), this.users.get(old.userId));
        } else {
            this.fail(call, 400, 0, "The authorization grant type is not supported.");
        }
    }

    private Token issue(int userId, boolean withRefresh) {
        Token token = new Token();
        token.access = this.randomText(40);
        token.refresh = withRefresh ? this.randomText(40) : null;
        token.userId = userId;
        token.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000;
        this.accessTokens.put(token.access, token);
        if (withRefresh) {
            this.refreshTokens.put(token.refresh, token);
        }
        return token;
    }

    private JsonObject tokenReply(Token token, User user) {
        JsonObject reply = user != null ? this.userReply(user) : new JsonObject();
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("access_token", token.access);
        reply.addProperty("expires_in", (token.expiresAt - System.currentTimeMillis()) / 1000);
        reply.addProperty("scope", "");
        if (token.refresh != null) {
            reply.addProperty("refresh_token", token.refresh);
        }
        return reply;
    }

    private JsonObject userReply(User user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("user_id", user.id);
        reply.addProperty("name", user.name);
        reply.addProperty("email", user.email);
        return reply;
    }

    private User createUser(String name, String email, String password) {
        User user = new User();
        user.id = this.nextId++;
        user.name = name;
        user.email = email;
        user.password = password;
        this.users.put(user.id, user);
        return user;
    }

    private User userByEmail(String email) {
        for (User user : this.users.values()) {
            if (user.email.equalsIgnoreCase(String.valueOf(email).trim())) {
                return user;
            }
        }
        return null;
    }

    /** The Facebook and Google stand-ins' tokens: the same token always names the same user. */
    private void socialLogin(Call call, JsonObject body) {
        String service = this.text(body, "service");
        String token = this.text(body, "token");
        if (!"facebook".equals(service) && !"google".equals(service) || token == null || token.isEmpty()) {
            this.fail(call, 422, 0, "A facebook or google token is required.");
            return;
        }
        String key = this.sha256(service + ":" + token).substring(0, 12);
        String email = service + "-" + key + "@" + service + ".example";
        User user = this.userByEmail(email);
        if (user == null) {
            String title = Character.toUpperCase(service.charAt(0)) + service.substring(1);
            user = this.createUser(title + " user " + key.substring(0, 6), email, null);
        }
        call.reply = this.tokenReply(this.issue(user.id, true), user);
    }

    private void register(Call call, JsonObject body) {
        String username = this.text(body, "username");
        String email = this.text(body, "email");
        String password = this.text(body, "password");
        String message = null;
        if (username == null || username.trim().isEmpty()) {
            message = "The username field is required.";
        } else if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            message = "The email must be a valid email address.";
        } else if (password == null || password.length() < 6) {
            message = "The password must be at least 6 characters.";
        } else if (!password.equals(this.text(body, "password_confirmation"))) {
            message = "The password confirmation does not match.";
        } else if (this.userByEmail(email) != null) {
            message = "The email has already been taken.";
        }
        if (message != null) {
            this.fail(call, 422, 0, message);
            return;
        }
        User user = this.createUser(username.trim(), email.trim(), password);
        call.reply = this.tokenReply(this.issue(user.id, true), user);
    }

    private void resetPassword(Call call, JsonObject body) {
        String email = this.text(body, "email");
        if (email == null || email.trim().isEmpty()) {
            this.fail(call, 422, 0, "The email field is required.");
        } else if (this.userByEmail(email) == null) {
            this.fail(call, 404, 107, "We can't find a user with that email address.");
        } else {
            // The stand-in sends no email; the known address is all a reset needs here.
            call.reply = this.message("We have emailed your password reset link.");
        }
    }

    // ---- Courses and lessons (from courses.json)

    private void listCourses(Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement element : this.courses) {
            JsonObject course = element.getAsJsonObject();
            if (this.matches(course, call.query.get("query"), "id", "title")) {
                JsonObject item = course.deepCopy();
                item.remove("lessons");
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("courses", this.page(list, call.query.get("page")));
        call.reply = reply;
    }

    private void course(Call call, String id) {
        for (JsonElement element : this.courses) {
            JsonObject course = element.getAsJsonObject();
            if (id.equals(this.text(course, "id"))) {
                JsonObject reply = course.deepCopy();
                for (JsonElement lesson : reply.getAsJsonArray("lessons")) {
                    lesson.getAsJsonObject().remove("blocks");
                }
                call.reply = reply;
                return;
            }
        }
        this.fail(call, 404, 0, "No such course.");
    }

    private void lesson(Call call, String docId) {
        for (JsonElement course : this.courses) {
            for (JsonElement lesson : course.getAsJsonObject().getAsJsonArray("lessons")) {
                if (docId.equals(this.text(lesson.getAsJsonObject(), "docId"))) {
                    call.reply = lesson.deepCopy();
                    return;
                }
            }
        }
        this.fail(call, 404, 0, "No such lesson.");
    }

    // ---- Resources, images, scores, purchases

    private void listResources(Call call) {
        boolean own = "false".equals(call.query.get("local"));
        if (own && call.user == null) {
            this.fail(call, 403, 0, "You need to sign in to see your own resources.");
            return;
        }
        JsonArray items = new JsonArray();
        List<Resource> newestFirst = new ArrayList<>(this.resources.values());
        java.util.Collections.reverse(newestFirst);
        for (Resource resource : newestFirst) {
            boolean listed = own ? resource.ownerId == call.user.id
                    : "public".equals(resource.access) && THIS_APP.equals(resource.app);
            if (listed && this.matches(resource.quiz, call.query.get("query"), "title", "category")) {
                JsonObject item = resource.quiz.deepCopy();
                item.remove("questions");
                items.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("totalCount", items.size());
        reply.addProperty("perPage", PER_PAGE);
        reply.add("items", this.page(items, call.query.get("page")));
        call.reply = reply;
    }

    private Resource resourceById(String onlineId) {
        try {
            return this.resources.get(Integer.parseInt(onlineId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void linkedResource(Call call, String linkId) {
        for (Resource resource : this.resources.values()) {
            if (linkId.equals(this.text(resource.quiz, "slug"))) {
                this.resource(call, resource);
                return;
            }
        }
        this.fail(call, 404, 104, "That link isn't valid.");
    }

    /** Replies with the whole resource, or with the app's code for why the caller may not have it. */
    private void resource(Call call, Resource resource) {
        if (resource == null) {
            this.fail(call, 404, 0, "No such resource.");
            return;
        }
        int code = 0;
        if (!THIS_APP.equals(resource.app)) {
            code = "quiz".equals(resource.app) ? 102 : 103;
        } else if (!"public".equals(resource.access) && call.user == null) {
            code = 105;
        } else if (!"public".equals(resource.access) && resource.ownerId != call.user.id) {
            code = "owner".equals(resource.access) ? 106 : resource.allowedUserIds.contains(call.user.id) ? 0 : 107;
        }
        if (code != 0) {
            this.fail(call, 403, code, "You may not download this resource here.");
            return;
        }
        call.reply = resource.quiz.deepCopy();
    }

    /** POST (onlineId null) stores a new resource; PUT replaces the owner's online copy. */
    private void upload(Call call, String onlineId) {
        if (!this.signedIn(call)) {
            return;
        }
        JsonObject quiz = this.object(call);
        String title = this.text(quiz, "title");
        String access = "true".equals(call.query.get("public")) ? "public" : "owner";
        Resource existing = onlineId == null ? null : this.resourceById(onlineId);
        if (onlineId != null && existing == null) {
            this.fail(call, 404, 0, "No such resource.");
        } else if (existing != null && existing.ownerId != call.user.id) {
            this.fail(call, 403, 106, "Only the owner can replace this resource.");
        } else if (title == null || title.trim().isEmpty()) {
            this.fail(call, 422, 0, "The title field is required.");
        } else {
            Resource resource = this.storeResource(existing, quiz, call.user.id, access);
            call.status = existing == null ? 201 : 200;
            call.location = this.baseUrl + "api/v4/resources/" + resource.id;
            call.reply = resource.quiz.deepCopy();
        }
    }

    private Resource storeResource(Resource resource, JsonObject quiz, int ownerId, String access) {
        if (resource == null) {
            resource = new Resource();
            resource.id = this.nextId++;
            resource.ownerId = ownerId;
            resource.app = THIS_APP;
            quiz.addProperty("slug", this.randomText(10));
            this.resources.put(resource.id, resource);
        } else {
            quiz.addProperty("slug", this.text(resource.quiz, "slug"));
        }
        // The uploader's local id means nothing to anyone else.
        quiz.remove("id");
        quiz.addProperty("onlineId", String.valueOf(resource.id));
        quiz.addProperty("userId", String.valueOf(resource.ownerId));
        quiz.addProperty("averageScoreFromAllRatings", 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        quiz.addProperty("updatedAt", format.format(new Date()));
        // Questions and answers keep the online ids they have and get one when they have none.
        JsonArray questions = quiz.has("questions") && quiz.get("questions").isJsonArray() ? quiz.getAsJsonArray("questions") : new JsonArray();
        quiz.add("questions", questions);
        for (JsonElement question : questions) {
            this.giveOnlineId(question.getAsJsonObject(), "onlineId");
            JsonElement answers = question.getAsJsonObject().get("answers");
            for (JsonElement answer : answers != null && answers.isJsonArray() ? answers.getAsJsonArray() : new JsonArray()) {
                this.giveOnlineId(answer.getAsJsonObject(), "onlineId");
                if (this.text(answer.getAsJsonObject(), "secondHalf") != null) {
                    this.giveOnlineId(answer.getAsJsonObject(), "onlineIdSecondHalf");
                }
            }
        }
        resource.access = access;
        resource.quiz = quiz;
        return resource;
    }

    private void giveOnlineId(JsonObject object, String key) {
        String id = this.text(object, key);
        if (id == null || id.isEmpty()) {
            object.addProperty(key, String.valueOf(this.nextId++));
        }
    }

    private void uploadImage(Call call, JsonObject body) {
        if (!this.signedIn(call)) {
            return;
        }
        String name = this.text(body, "imageFileName");
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(String.valueOf(this.text(body, "data")));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (name == null || name.isEmpty() || data.length == 0) {
            this.fail(call, 422, 0, "An image name and Base64 data are required.");
            return;
        }
        this.images.put(name, data);
        JsonObject reply = new JsonObject();
        reply.addProperty("imageFileName", name);
        reply.addProperty("size", data.length);
        call.status = 201;
        call.reply = reply;
    }

    /** Stores the scores; a score sent again (same uuid) keeps the remoteId it was given. */
    private void syncScores(Call call, Resource resource) {
        JsonArray sent = JsonParser.parseString(call.body).getAsJsonArray();
        if (!this.signedIn(call)) {
            return;
        }
        this.resource(call, resource);
        if (call.status != 200) {
            return;
        }
        JsonArray reply = new JsonArray();
        for (JsonElement element : sent) {
            JsonObject score = element.getAsJsonObject().deepCopy();
            String uuid = this.text(score, "uuid");
            String prefix = resource.id + ":" + call.user.id + ":";
            JsonObject stored = uuid != null ? this.scores.get(prefix + uuid) : null;
            String remoteId = stored != null ? this.text(stored, "remoteId") : String.valueOf(this.nextId++);
            score.addProperty("remoteId", remoteId);
            this.scores.put(prefix + (uuid != null ? uuid : "#" + remoteId), score);
            reply.add(score);
        }
        call.reply = reply;
    }

    /** Refuses every purchase: this stand-in can't check a payment. */
    private void verifyPurchase(Call call, JsonObject body) {
        if (!this.signedIn(call)) {
            return;
        }
        if (!String.valueOf(call.user.id).equals(this.text(body, "userId"))) {
            this.fail(call, 403, 0, "The purchase must be for the signed-in user.");
            return;
        }
        JsonObject reply = this.message("The purchase could not be verified.");
        reply.addProperty("verified", false);
        call.reply = reply;
    }

    // ---- Helpers

    private JsonObject object(Call call) {
        return JsonParser.parseString(call.body).getAsJsonObject();
    }

    private String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    private void fail(Call call, int status, int code, String message) {
        call.status = status;
        call.reply = this.message(message);
        if (code > 0) {
            call.reply.getAsJsonObject().addProperty("code", code);
        }
    }

    /** True when query is empty or any of the keys' text contains it (ignoring case). */
    private boolean matches(JsonObject object, String query, String... keys) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        for (String key : keys) {
            String value = this.text(object, key);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /** Page page (from 1; missing means 1) of the items, PER_PAGE to a page. */
    private JsonArray page(JsonArray items, String page) {
        int number;
        try {
            number = Math.max(1, Integer.parseInt(page));
        } catch (NumberFormatException e) {
            number = 1;
        }
        JsonArray result = new JsonArray();
        for (int i = (number - 1) * PER_PAGE; i < Math.min(items.size(), number * PER_PAGE); i++) {
            result.add(items.get(i));
        }
        return result;
    }

    private String randomText(int length) {
        String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(this.random.nextInt(letters.length())));
        }
        return text.toString();
    }

    private String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
