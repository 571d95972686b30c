/*
 * A local content server for running and testing the app. It answers, on the JDK's own HTTP
 * server, the REST paths of the app's Retrofit interfaces (PrenlyRestApi and
 * ContextTokenAwarePrenlyRestApi, under "api/"), the JSON-RPC 2.0 methods of the app's RpcClient
 * ("POST jsonrpc"; a Bearer token the server doesn't know is error -32001) and media files (any
 * path ending in "media/get/[title/]<file>"), from the JSON files of a data folder (stubs/data).
 * Sign-ins, favorites, support codes and device reports are kept in memory for the server's
 * lifetime.
 *
 * In-process: ContentServer.start(dataDir, 0) starts it on a free loopback port and returns its
 * base URL ("http://127.0.0.1:PORT/"). Standalone: java contentserver.ContentServer [dataDir] [port].
 */
package contentserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Each request runs on a pooled thread: handle builds a Request, then sends it to the media
 * branch, to rpc for "POST jsonrpc" or to rest for "api/" paths, and turns the result or an
 * HttpError into the response. Requests can therefore run at the same time, so the maps written
 * per request are concurrent. Each user's favorites array is changed and copied only while holding
 * that array's lock.
 */
public final class ContentServer {
    /**
     * One mapper parses the data files and request bodies and writes every JSON response;
     * Jackson's ObjectMapper can be shared across threads once configured.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private final Path data;
    /**
     * Loaded once in the constructor and never changed afterwards: every handler that edits a node
     * deep-copies it first (summary, episode, issue.get, article.get, the titles list).
     */
    private final JsonNode appConfig, titles, titleGroups, issues, articles, podcasts, templates, ads, customStrings;
    /** Accounts by user name; their favorites change while the server runs. */
    private final Map<String, ObjectNode> users = new LinkedHashMap<>();
    /** Signed-in user name by access token. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /**
     * Device info by the 8-character code handed out for it; a repeated code replaces the earlier
     * entry.
     */
    private final Map<String, JsonNode> supportCodes = new ConcurrentHashMap<>();
    /**
     * The latest report per instance_id; a new report from the same instance replaces the old one.
     */
    private final Map<String, JsonNode> deviceReports = new ConcurrentHashMap<>();
    /** Titles bought in the app (validated purchases), by user name; "" for a reader who is not signed in. */
    private final Map<String, Set<Integer>> purchasedTitles = new ConcurrentHashMap<>();

    /**
     * Every data file is read eagerly, so a missing or malformed file makes construction fail with
     * IOException. Each users.json entry must be a JSON object with a "username"; a repeated name
     * keeps the later entry.
     */
    private ContentServer(Path data) throws IOException {
        this.data = data;
        appConfig = read("app-configuration.json");
        titles = read("titles.json");
        titleGroups = read("title-groups.json");
        issues = read("issues.json");
        articles = read("articles.json");
        podcasts = read("podcasts.json");
        templates = read("templates.json");
        ads = read("ads.json");
        customStrings = read("custom-strings.json");
        for (JsonNode user : read("users.json")) {
            users.put(user.get("username").asText(), (ObjectNode) user);
        }
    }

    /**
     * Port 0 lets the system choose a free port, and getAddress().getPort() reports the one
     * actually bound. The socket listens on the loopback address only.
     */
    public static String start(Path dataDir, int port) throws IOException {
        ContentServer content = new ContentServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", content::handle);
        // A cached pool gives each concurrent exchange its own thread and reuses idle ones. They
        // are daemon threads, so they do not keep the JVM running.
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        // The data folder defaults to stubs/data relative to the working directory, and the port
        // defaults to 8080; a non-numeric port argument throws NumberFormatException.
        Path dataDir = Paths.get(args.length > 0 ? args[0] : "stubs/data");
        System.out.println("Content server: " + start(dataDir, args.length > 1 ? Integer.parseInt(args[1]) : 8080));
    }

    private JsonNode read(String name) throws IOException {
        return JSON.readTree(data.resolve(name).toFile());
    }

    // ---- HTTP ----

    private static final class HttpError extends RuntimeException {
        /**
         * Sent as the HTTP status with {"error": message}; inside JSON-RPC it becomes error code
         * -32000.
         */
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request(exchange);
            // The media check runs first and looks for "media/get/" anywhere in the path, so it
            // wins over the jsonrpc and api/ branches.
            int media = r.path.indexOf("media/get/");
            if (media >= 0) {
                // Only the last segment is used, so "media/get/12/page1.png" reads
                // data/media/page1.png and ignores the title segment; a path ending in "/" gives
                // an empty name and a 404.
                String file = r.path.substring(r.path.lastIndexOf('/') + 1);
                Path path = data.resolve("media").resolve(file);
                if (file.isEmpty() || !Files.isRegularFile(path)) throw new HttpError(404, "No such media");
                // The type is chosen by extension alone: ".png" is image/png and anything else is
                // sent as audio/wav.
                send(exchange, 200, file.endsWith(".png") ? "image/png" : "audio/wav", Files.readAllBytes(path));
            } else if (r.path.equals("jsonrpc") && r.method.equals("POST")) {
                // JSON-RPC always answers 200; failures are reported inside the body by rpc.
                send(exchange, 200, "application/json", JSON.writeValueAsBytes(rpc(r)));
            } else if (r.path.startsWith("api/")) {
                Object body = rest(r);
                // Null from rest means no content (204); a String (the JWT) goes out as plain
                // text; anything else is serialized as JSON.
                if (body == null) send(exchange, 204, null, null);
                else if (body instanceof String) send(exchange, 200, "text/plain; charset=utf-8", ((String) body).getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "application/json", JSON.writeValueAsBytes(body));
            } else {
                throw new HttpError(404, "No such path");
            }
        } catch (HttpError e) {
            send(exchange, e.status, "application/json", JSON.writeValueAsBytes(Map.of("error", e.getMessage())));
        } catch (RuntimeException e) {
            // Any other runtime failure, such as a missing field in the data files, becomes a 500
            // carrying the exception's toString.
            send(exchange, 500, "application/json", JSON.writeValueAsBytes(Map.of("error", String.valueOf(e))));
        } finally {
            // Closing in finally ends the exchange on every path, including an IOException thrown
            // while sending.
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that no body follows; otherwise the exact byte count is
        // announced before writing.
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
    }

    /** One request: path below "/", query and form values, and the signed-in user if any. */
    private final class Request {
        /**
         * base is rebuilt from the Host header, so the media and share URLs handed out point back
         * at whatever host and port the client used.
         */
        final String method, path, base, body, token;
        final ObjectNode user;
        /**
         * Query values are parsed first and form values second, so a form field replaces a query
         * parameter of the same name.
         */
        final Map<String, String> values = new HashMap<>();
        /**
         * Holds the "*" segments of the last route that matched; it is only meaningful right after
         * is() returned true.
         */
        final List<String> wild = new ArrayList<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            // getPath() is already percent-decoded; substring(1) drops the leading "/" so routes
            // compare against "api/...", "jsonrpc" and so on.
            path = exchange.getRequestURI().getPath().substring(1);
            base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // Only form-encoded bodies become values; a JSON body stays in body for rpc to parse.
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // "Bearer " is 7 characters; any other scheme leaves token null and the request is
            // treated as anonymous.
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            // A token that is unknown or was logged out leaves user null; rpc tells this case
            // apart from "no token" by checking token != null.
            String name = token == null ? null : sessions.get(token);
            user = name == null ? null : users.get(name);
        }

        /**
         * A pair without "=" maps to "", a repeated key keeps its last value ("a=1&a=2" gives
         * "2"), and URLDecoder turns "+" into a space.
         */
        private void parse(String encoded) {
            if (encoded == null || encoded.isEmpty()) return;
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** Matches "METHOD a/b/*" against the path below "api/", keeping the "*" segments. */
        boolean is(String route) {
            String[] want = route.split(" ")[1].split("/"), have = path.substring(4).split("/");
            if (!route.startsWith(method + " ") || want.length != have.length) return false;
            // Cleared only once the method and length agree; a match that fails halfway can leave
            // partial entries until the next successful match.
            wild.clear();
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("*")) wild.add(URLDecoder.decode(have[i], StandardCharsets.UTF_8));
                else if (!want[i].equals(have[i])) return false;
            }
            return true;
        }

        int wildInt(int i) {
            // A non-numeric segment becomes a 400 through toInt.
            return toInt(wild.get(i));
        }

        String value(String key) {
            String value = values.get(key);
            // A required parameter that is absent answers 400; an empty value "" still counts as
            // present.
            if (value == null) throw new HttpError(400, "Missing " + key);
            return value;
        }

        int intValue(String key, int fallback) {
            // A present but empty value, as in "limit=", goes to toInt("") and answers 400 instead
            // of using the fallback.
            return values.containsKey(key) ? toInt(values.get(key)) : fallback;
        }

        /** A comma-joined value as a list; absent or "" is the empty list. */
        List<String> list(String key) {
            String value = values.getOrDefault(key, "");
            // "1,2,3" gives [1,2,3] and "1,,2" keeps an empty middle entry; trailing commas are
            // dropped by split.
            return value.isEmpty() ? List.of() : List.of(value.split(","));
        }

        ObjectNode requireUser() {
            // Both a missing token and a token the sessions map does not know end up here as 401.
            if (user == null) throw new HttpError(401, "Not signed in");
            return user;
        }
    }

    private static int toInt(String value) {
        try {
            // Turns bad numbers into a 400 so they never reach the generic 500 handler.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Not a number: " + value);
        }
    }

    // ---- REST ----

    private Object rest(Request r) {
        // Routes are tried in order and the first match wins; a null return means 204.
        if (r.is("GET app-configuration")) return appConfig;
        // The context token is random and is never stored or checked by later requests.
        if (r.is("POST context-token")) return Map.of("context_token", UUID.randomUUID().toString(), "expires_in", 3600);
        if (r.is("POST authenticate")) {
            // Both fields are required (400 if absent); an unknown name and a wrong password give
            // the same 401.
            ObjectNode user = users.get(r.value("username"));
            if (user == null || !user.get("password").asText().equals(r.value("password"))) {
                throw new HttpError(401, "Wrong user name or password");
            }
            return signIn(user);
        }
        if (r.is("POST authenticate/authorization-code")) {
            String code = r.value("code");
            // Signs in the first user, in users.json order, whose "authorization_code" equals the
            // code.
            return signIn(users.values().stream().filter(u -> u.path("authorization_code").asText().equals(code))
                .findFirst().orElseThrow(() -> new HttpError(401, "Unknown authorization code")));
        }
        if (r.is("GET authenticate/token")) {
            // Answers 204 when the bearer token maps to a user, else 401.
            r.requireUser();
            return null;
        }
        if (r.is("POST logout")) {
            // Always 204, even for a token that was never issued.
            if (r.token != null) sessions.remove(r.token);
            return null;
        }
        // Allowed without sign-in; an anonymous reader gets only is_logged_in false.
        if (r.is("GET me")) return me(r.user);
        if (r.is("GET me/jwt")) return jwt(r.requireUser());
        if (r.is("PUT me/favorites/*") || r.is("DELETE me/favorites/*")) {
            ArrayNode favorites = (ArrayNode) r.requireUser().get("favorites");
            int titleId = r.wildInt(0);
            // An id that is not a title answers 404 before the favorites are touched.
            if (stream(titles).noneMatch(t -> t.get("uid").asInt() == titleId)) throw new HttpError(404, "No such title");
            // The lock is the same array me() copies under, so a concurrent read never sees a
            // half-changed list.
            synchronized (favorites) {
                // Removing every copy first keeps each id at most once: PUT moves the id to the
                // end, and DELETE of an absent id is a no-op.
                removeInt(favorites, titleId);
                if (r.method.equals("PUT")) favorites.add(titleId);
            }
            return null;
        }
        // The stored array is serialized as it is; only POST on this path changes it.
        if (r.is("GET me/favorites/transfer")) return Map.of("title_ids", r.requireUser().get("transferable_favorites"));
        if (r.is("POST me/favorites/transfer")) {
            ObjectNode user = r.requireUser();
            ArrayNode favorites = (ArrayNode) user.get("favorites");
            synchronized (favorites) {
                // replace swaps in an empty array and returns the old one, so a second transfer
                // moves nothing. Each moved id ends up once, at the end of favorites.
                JsonNode moved = user.replace("transferable_favorites", JSON.createArrayNode());
                for (JsonNode id : moved) {
                    removeInt(favorites, id.asInt());
                    favorites.add(id.asInt());
                }
                return Map.of("title_ids", favorites.deepCopy());
            }
        }
        if (r.is("GET access")) {
            // Without issue_id the check is only "signed in" (204 or 401).
            if (!r.values.containsKey("issue_id")) {
                r.requireUser();
                return null;
            }
            JsonNode issue = issue(r.value("issue_id"));
            int titleId = issue.get("title_id").asInt();
            boolean free = stream(titles).anyMatch(t -> t.get("uid").asInt() == titleId && t.path("free").asBoolean());
            // Access is granted by a free title, a subscription to the issue's title, or a
            // purchase recorded for this buyer; an unknown issue answers 404 first.
            if (free || r.user != null && contains(r.user.get("subscriptions"), titleId)) return null;
            // Readers who are not signed in share the "" bucket, so one anonymous purchase opens
            // the title to every anonymous request.
            if (purchasedTitles.getOrDefault(buyer(r), Set.of()).contains(titleId)) return null;
            throw new HttpError(403, "No access to title " + titleId);
        }
        if (r.is("GET titles")) {
            // A title the reader may pick as their own (the data's "user_preferred_option") is offered as such.
            return Map.of("titles", stream(titles).sorted(Comparator.comparingInt(t -> t.get("sortorder").asInt()))
                .map(t -> ((ObjectNode) t.deepCopy()).put("is_user_preferred_option", t.path("user_preferred_option").asBoolean()))
                .collect(Collectors.toList()));
        }
        if (r.is("GET titles/*/ads")) {
            int titleId = r.wildInt(0);
            // An unknown title id gives an empty list, not a 404.
            return Map.of("ads", stream(ads).filter(a -> a.get("title_id").asInt() == titleId).collect(Collectors.toList()));
        }
        if (r.is("GET titles/*/templates")) {
            int titleId = r.wildInt(0);
            List<String> names = r.list("names");
            // With no "names" parameter every template of the title is returned.
            return Map.of("templates", stream(templates).filter(t -> t.get("title_id").asInt() == titleId)
                .filter(t -> names.isEmpty() || names.contains(t.get("name").asText())).collect(Collectors.toList()));
        }
        if (r.is("GET titles/*/issues/latest")) {
            // Newest first, 10 by default; a negative limit makes Stream.limit throw
            // IllegalArgumentException, which answers 500.
            return issueList(newest(List.of(r.wildInt(0))).limit(r.intValue("limit", 10)));
        }
        if (r.is("GET titles/*/issues/historical")) {
            List<JsonNode> own = newest(List.of(r.wildInt(0))).collect(Collectors.toList());
            // For each offset n, the newest issue dated on or before today minus n days, in the
            // order of the offsets. Dates compare as strings with LocalDate's ISO form, for
            // example "0,7" gives today's or the latest earlier issue, then the one a week back.
            // distinct drops an issue reached by two offsets, and an offset with no earlier issue
            // adds nothing.
            return issueList(r.list("offsets").stream().map(offset -> LocalDate.now().minusDays(toInt(offset)).toString())
                .flatMap(day -> own.stream().filter(i -> date(i).compareTo(day) <= 0).limit(1)).distinct());
        }
        if (r.is("GET titles/*/issues")) {
            List<String> ids = r.list("ids");
            // Ids are matched as text against each issue's uid; an empty list keeps every issue of
            // the title.
            return issueList(newest(List.of(r.wildInt(0))).filter(i -> ids.isEmpty() || ids.contains(uid(i))));
        }
        if (r.is("GET issues/carousel")) return issueList(carousel(r));
        if (r.is("GET issues/search")) {
            // Matching is case-insensitive; an empty query matches any issue that has a name.
            String query = r.values.getOrDefault("query", "").toLowerCase();
            return issueList(newest(titleIds(r)).filter(inDates(r)).filter(i -> matches(i, query))
                .skip(r.intValue("offset", 0)).limit(r.intValue("limit", 20)));
        }
        if (r.is("GET issues")) {
            // The same paging as search, without a query; an absent "titles" means all titles.
            return issueList(newest(titleIds(r)).filter(inDates(r)).skip(r.intValue("offset", 0)).limit(r.intValue("limit", 20)));
        }
        if (r.is("GET issues/*/articles/*/audio")) {
            String issueId = r.wild.get(0);
            int articleId = r.wildInt(1);
            // The issue id is compared as text and the article id as a number; either mismatch
            // answers 404.
            JsonNode article = stream(articles).filter(a -> a.get("issue_id").asText().equals(issueId) && a.get("id").asInt() == articleId)
                .findFirst().orElseThrow(() -> new HttpError(404, "No such article"));
            if (!article.has("audio_file")) throw new HttpError(404, "The article has no audio");
            // The URL goes back through the media route, which serves the file from data/media.
            return Map.of("audio_url", r.base + "media/get/" + article.get("audio_file").asText());
        }
        // Only reached for ids other than "carousel" and "search", which matched above.
        if (r.is("GET issues/*")) return Map.of("issue", summary(issue(r.wild.get(0))));
        if (r.is("GET podcasts")) return stream(podcasts).map(ContentServer::podcastSummary).collect(Collectors.toList());
        if (r.is("GET podcasts/*")) return podcastSummary(podcast(r.wild.get(0)));
        if (r.is("GET podcasts/*/episodes")) {
            JsonNode podcast = podcast(r.wild.get(0));
            // Episodes come in data order, paged by offset and limit (default 20).
            return stream(podcast.get("episodes")).skip(r.intValue("offset", 0)).limit(r.intValue("limit", 20))
                .map(e -> episode(podcast, e)).collect(Collectors.toList());
        }
        if (r.is("GET podcasts/*/episodes/*")) {
            JsonNode podcast = podcast(r.wild.get(0));
            return episode(podcast, episodeOf(podcast, r.wild.get(1)));
        }
        if (r.is("GET podcasts/*/episodes/*/audio")) {
            JsonNode episode = episodeOf(podcast(r.wild.get(0)), r.wild.get(1));
            // Built like the article audio URL, from the episode's "audio_file" name.
            return Map.of("audio_url", r.base + "media/get/" + episode.get("audio_file").asText());
        }
        if (r.is("GET start-page/components/*/articles")) {
            JsonNode params = component(r.wildInt(0), "articles");
            // A fixed issue_id wins; otherwise the newest issue of the part's titles is used, and
            // an absent or empty "titles" list means any title.
            JsonNode issue = params.hasNonNull("issue_id") ? issue(params.get("issue_id").asText())
                : newest(ints(params.get("titles"))).findFirst().orElseThrow(() -> new HttpError(404, "No issue"));
            return Map.of("articles", stream(articles).filter(a -> a.get("issue_id").asText().equals(uid(issue)))
                .map(a -> ((ObjectNode) a.deepCopy()).retain("id", "name", "title", "issue_id")).collect(Collectors.toList()));
        }
        if (r.is("GET start-page/components/*/episodes")) {
            JsonNode params = component(r.wildInt(0), "podcast");
            List<Integer> channels = ints(params.get("podcast_channel_ids"));
            Comparator<ObjectNode> byDate = Comparator.comparing(e -> e.get("published").asText());
            return Map.of("episodes", stream(podcasts).filter(p -> channels.contains(p.get("id").asInt()))
                .flatMap(p -> stream(p.get("episodes")).map(e -> episode(p, e)))
                .sorted("oldest".equals(params.path("sort_order").asText()) ? byDate : byDate.reversed())
                .limit(params.path("episodes_limit").asInt(10)).collect(Collectors.toList()));
        }
        // Nothing matched, including a known path called with the wrong method.
        throw new HttpError(404, "No such path");
    }

    private Map<String, Object> signIn(ObjectNode user) {
        // Every sign-in adds a new token, and earlier tokens for the same user stay valid until
        // logout.
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.get("username").asText());
        // expires_in is 30 days in seconds (2592000); it is only reported, and a session lasts as
        // long as the server runs.
        return Map.of("access_token", token, "expires_in", 30 * 24 * 3600);
    }

    private static Map<String, Object> me(ObjectNode user) {
        // Anonymous readers get only this flag, with no other keys.
        if (user == null) return Map.of("is_logged_in", false);
        Map<String, Object> me = new LinkedHashMap<>();
        me.put("is_logged_in", true);
        me.put("marketing_cloud_subscriber_key", user.get("marketing_cloud_subscriber_key"));
        me.put("basic_user_info", user.deepCopy().retain("user_id", "customer_number", "email", "telephone", "firstname", "surname"));
        me.put("global_event_data", user.get("global_event_data"));
        synchronized (user.get("favorites")) {
            // The copy is taken under the array's lock so a concurrent favorites change cannot be
            // seen half done.
            me.put("favorites", Map.of("title_ids", user.get("favorites").deepCopy()));
        }
        return me;
    }

    /** An unsigned JWT ("alg": "none") carrying the user's id and e-mail, valid for an hour. */
    private static String jwt(ObjectNode user) {
        // URL-safe Base64 without padding, as JWT segments use; the signature segment is empty, so
        // the token ends with ".".
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        // exp is in seconds since the epoch, one hour ahead of the current time.
        ObjectNode claims = user.deepCopy().retain("user_id", "email").put("exp", System.currentTimeMillis() / 1000 + 3600);
        return encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
            + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    // ---- issues ----

    private static String uid(JsonNode issue) {
        return issue.get("uid").asText();
    }

    private static String date(JsonNode issue) {
        return issue.get("publication_date").asText();
    }

    private JsonNode issue(String uid) {
        // A linear scan by uid; an unknown id answers 404.
        return stream(issues).filter(i -> uid(i).equals(uid)).findFirst().orElseThrow(() -> new HttpError(404, "No such issue"));
    }

    /** The issues of the given titles (all titles when empty), newest first. */
    private Stream<JsonNode> newest(List<Integer> titleIds) {
        // Dates compare as strings, newest first; issues with equal dates keep their data order
        // because sorted is stable on ordered streams.
        return stream(issues).filter(i -> titleIds.isEmpty() || titleIds.contains(i.get("title_id").asInt()))
            .sorted(Comparator.comparing(ContentServer::date).reversed());
    }

    private static List<Integer> titleIds(Request r) {
        // A non-numeric entry in "titles" answers 400.
        return r.list("titles").stream().map(ContentServer::toInt).collect(Collectors.toList());
    }

    private static Predicate<JsonNode> inDates(Request r) {
        String from = r.values.getOrDefault("from_date", ""), to = r.values.getOrDefault("to_date", "");
        // Both bounds are inclusive string comparisons; an absent bound leaves that side open.
        return i -> (from.isEmpty() || date(i).compareTo(from) >= 0) && (to.isEmpty() || date(i).compareTo(to) <= 0);
    }

    /** An issue matches when its name or one of its articles' name, title or text holds the query. */
    private boolean matches(JsonNode issue, String query) {
        // The null check covers fields an issue or article lacks; both sides are lower-cased, so
        // the search ignores case.
        Predicate<JsonNode> has = n -> n != null && n.asText().toLowerCase().contains(query);
        return has.test(issue.get("name")) || stream(articles).filter(a -> a.get("issue_id").asText().equals(uid(issue)))
            .anyMatch(a -> has.test(a.get("name")) || has.test(a.get("title")) || has.test(a.get("content")));
    }

    /**
     * The issues of the latest number_of_days publication days after skipping start_day of them,
     * counted over all the titles or, with count_issues_per_title, per title.
     */
    private Stream<JsonNode> carousel(Request r) {
        // Example: issues dated D5, D5, D4, D3, D2 with number_of_days=2 and start_day=1: the
        // distinct dates D5, D4, D3, D2 skip D5 and keep D4 and D3, so three issues dated D4 and
        // D3 remain.
        int days = r.intValue("number_of_days", 1), skip = r.intValue("start_day", 0);
        // An absent flag parses as false, so every issue falls into a single group with key 0.
        boolean perTitle = Boolean.parseBoolean(r.values.get("count_issues_per_title"));
        Map<Integer, List<JsonNode>> groups = newest(titleIds(r))
            .collect(Collectors.groupingBy(i -> perTitle ? i.get("title_id").asInt() : 0, LinkedHashMap::new, Collectors.toList()));
        return groups.values().stream().flatMap(group -> {
            Set<String> kept = group.stream().map(ContentServer::date).distinct().skip(skip).limit(days).collect(Collectors.toSet());
            return group.stream().filter(i -> kept.contains(date(i)));
        }).sorted(Comparator.comparing(ContentServer::date).reversed());
    }

    private static ObjectNode summary(JsonNode issue) {
        // Lists and single-issue answers carry only these six fields.
        return ((ObjectNode) issue.deepCopy()).retain("uid", "title_id", "name", "publication_date", "last_modified", "thumbnail");
    }

    private static Map<String, Object> issueList(Stream<JsonNode> issues) {
        return Map.of("issues", issues.map(ContentServer::summary).collect(Collectors.toList()));
    }

    // ---- podcasts and the start page ----

    private JsonNode podcast(String slug) {
        // Podcasts are looked up by slug; an unknown slug answers 404.
        return stream(podcasts).filter(p -> p.get("slug").asText().equals(slug)).findFirst()
            .orElseThrow(() -> new HttpError(404, "No such podcast"));
    }

    private static JsonNode episodeOf(JsonNode podcast, String slug) {
        return stream(podcast.get("episodes")).filter(e -> e.get("slug").asText().equals(slug)).findFirst()
            .orElseThrow(() -> new HttpError(404, "No such episode"));
    }

    private static ObjectNode podcastSummary(JsonNode podcast) {
        return ((ObjectNode) podcast.deepCopy()).retain("id", "slug", "name", "description");
    }

    private static ObjectNode episode(JsonNode podcast, JsonNode episode) {
        // Each episode is tagged with its podcast's slug, which lets mixed start-page lists say
        // where each one came from.
        return ((ObjectNode) episode.deepCopy()).retain("slug", "name", "published", "description").put("podcast_slug", podcast.get("slug").asText());
    }

    /** The params of the start-page part with this id and type. */
    private JsonNode component(int id, String type) {
        // A missing path yields an empty stream and a 404; parts without an id read as -1.
        return stream(appConfig.at("/start_page/definition/layout/parts"))
            .filter(p -> p.path("id").asInt(-1) == id && p.get("type").asText().equals(type)).findFirst()
            .orElseThrow(() -> new HttpError(404, "No such component")).get("params");
    }

    // ---- JSON-RPC ----

    private static final class RpcError extends RuntimeException {
        /**
         * Sent as the JSON-RPC error code with the exception's message.
         */
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ObjectNode rpc(Request r) {
        ObjectNode response = JSON.createObjectNode().put("jsonrpc", "2.0");
        try {
            JsonNode request = JSON.readTree(r.body);
            // The id is copied before any check, so even the error for an unknown token echoes the
            // caller's id.
            response.set("id", request.get("id"));
            // A token that was sent but is unknown fails every method; with no token at all,
            // methods run anonymously.
            if (r.token != null && r.user == null) throw new RpcError(-32001, "Invalid or expired token");
            response.set("result", JSON.valueToTree(call(request.path("method").asText(), request.path("params"), r)));
        } catch (IOException | RuntimeException e) {
            // An RpcError keeps its own code, an HttpError (such as "No such issue") becomes
            // -32000, and anything else becomes -32602, including a body that is not JSON.
            int code = e instanceof RpcError ? ((RpcError) e).code : e instanceof HttpError ? -32000 : -32602;
            response.set("error", JSON.createObjectNode().put("code", code).put("message", e.getMessage()));
        }
        return response;
    }

    private Object call(String method, JsonNode params, Request r) {
        switch (method) {
            case "issue.get": {
                int titleId = required(params, "title_id").asInt();
                JsonNode found = issue(required(params, "issue_id").asText());
                // The issue must belong to the given title; a mismatch is reported like a missing
                // issue.
                if (found.get("title_id").asInt() != titleId) throw new HttpError(404, "No such issue");
                ObjectNode issue = found.deepCopy();
                if (params.path("content_urls").asBoolean()) {
                    // findValues collects every "media" field at any depth. Each entry gets the
                    // URL "media/get/<title>/<id>", and the media route serves data/media/<id>, so
                    // a media id must be a file name there.
                    issue.findValues("media").forEach(media -> media.forEach(m ->
                        ((ObjectNode) m).put("url", r.base + "media/get/" + titleId + "/" + m.get("id").asText())));
                }
                return issue;
            }
            case "article.get": {
                String issueId = required(params, "issue_id").asText();
                List<Integer> ids = ints(required(params, "article_ids"));
                // Results follow the data file's order, not the order of article_ids.
                return stream(articles).filter(a -> a.get("issue_id").asText().equals(issueId) && ids.contains(a.get("id").asInt()))
                    .map(a -> {
                        ObjectNode article = a.deepCopy();
                        // The document is stripped unless with_document is true.
                        if (!params.path("with_document").asBoolean()) article.remove("document");
                        JsonNode audio = article.remove("audio_file");
                        if (audio != null) {
                            // The data's audio_file name is replaced by audio.filesize;
                            // File.length() gives 0 for a missing file.
                            article.putObject("audio").put("filesize", data.resolve("media").resolve(audio.asText()).toFile().length());
                        }
                        return article;
                    }).collect(Collectors.toList());
            }
            case "bundle.token":
                return Map.of("bundle_token", UUID.randomUUID().toString());
            case "strings.custom":
                return customStrings;
            case "titlegroups.get":
                return titleGroups;
            case "support.code": {
                // Eight upper-case hex characters from a random UUID; a repeated code overwrites
                // the stored device info.
                String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                supportCodes.put(code, required(params, "device_info"));
                return Map.of("support_code", code);
            }
            case "share.article":
                // A plain string, which valueToTree writes as a JSON string result.
                return r.base + "share/article/" + required(params, "issue_id").asText() + "/" + required(params, "article_id").asInt();
            case "share.spread":
                return r.base + "share/spread/" + required(params, "spread_id").asInt();
            case "purchase.validate": {
                String packageName = required(params, "package_name").asText(), product = required(params, "product_id").asText();
                // The token must be non-empty, and an active product must match both package and
                // product name, or the call fails with -32002.
                if (required(params, "purchase_token").asText().isEmpty()) throw new RpcError(-32002, "Empty purchase token");
                boolean known = stream(appConfig.get("in_app_products")).anyMatch(p -> p.path("active").asBoolean()
                    && p.path("package_name").asText().equals(packageName) && p.path("product_name").asText().equals(product));
                if (!known) throw new RpcError(-32002, "Unknown product " + product);
                // Grants the title_ids of every product with this name, whichever package it has
                // and whether or not it is active, to this buyer.
                stream(appConfig.get("in_app_products")).filter(p -> p.path("product_name").asText().equals(product))
                    .forEach(p -> p.path("title_ids").forEach(id -> purchasedTitles.computeIfAbsent(buyer(r), k -> ConcurrentHashMap.newKeySet()).add(id.asInt())));
                return null;
            }
            case "device.report":
                // The whole params object is stored, keyed by instance_id.
                deviceReports.put(required(params, "instance_id").asText(), params);
                return null;
            default:
                // Method not found, as JSON-RPC defines -32601.
                throw new RpcError(-32601, "Unknown method " + method);
        }
    }

    private static String buyer(Request r) {
        // The user name keys purchasedTitles; "" stands for every reader who is not signed in.
        return r.user == null ? "" : r.user.get("username").asText();
    }

    private static JsonNode required(JsonNode params, String key) {
        // An absent key and an explicit JSON null both count as missing (-32602).
        if (!params.hasNonNull(key)) throw new RpcError(-32602, "Missing " + key);
        return params.get(key);
    }

    // ---- JSON helpers ----

    private static Stream<JsonNode> stream(JsonNode array) {
        // A sequential stream over the node's elements; an object node gives its field values, and
        // a missing node gives nothing.
        return StreamSupport.stream(array.spliterator(), false);
    }

    private static List<Integer> ints(JsonNode array) {
        // Null gives the empty list; non-numeric elements read as 0 through asInt.
        return array == null ? List.of() : stream(array).map(JsonNode::asInt).collect(Collectors.toList());
    }

    private static boolean contains(JsonNode array, int value) {
        return ints(array).contains(value);
    }

    private static void removeInt(ArrayNode array, int value) {
        // Walking backwards keeps the indices still to visit unchanged after a removal, so every
        // copy of the value is removed.
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).asInt() == value) array.remove(i);
        }
    }
}
