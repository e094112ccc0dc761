/*
 * Stand-in for the servers the app talks to, which cannot be had here: the delivery service
 * (publication, collections, articles, layouts, card templates, search, shared resources and
 * content files) and the entitlement service (sign-in, sign-out, entitlements, offers). One small
 * HTTP server on loopback serving what it reads from its data folder (stubs/server-data; its
 * README.md tells the layout and the sample users).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Start it with {@link #start(int)} (port 0 picks a free one) and point the app at
 * {@link #getBaseUrl()} (SettingsService.setServerBaseUrl).
 * <p>
 * Versions saved as "N.pending.json" are served only while the pending switch is on: a file
 * named "pending-published" in the server's state folder ({@link #setPendingPublished(boolean)}).
 */
public final class StandInServer {

    public static final String DELIVERY_PATH = "/eds";
    public static final String ENTITLEMENT_PATH = "/entitlement";

    public static final String PENDING_SWITCH = "pending-published";
    private static final String NO_EDGE_AUTH_SWITCH = "no-edgeauth";

    private static final String AUTH_TOKEN_HEADER = "x-dps-auth-token";
    private static final long EDGE_AUTH_LIFETIME_MILLIS = 60L * 60L * 1000L;

    private static final Logger LOG = Logger.getLogger("stubs.server.StandInServer");

    private static final Map<String, String> ENTITY_MEDIA_TYPES = new HashMap<String, String>();
    static {
        ENTITY_MEDIA_TYPES.put("publication", "application/vnd.adobe.publication+json; version=1");
        ENTITY_MEDIA_TYPES.put("collection", "application/vnd.adobe.view+json; version=2");
        ENTITY_MEDIA_TYPES.put("layout", "application/vnd.adobe.layout+json; version=1");
        ENTITY_MEDIA_TYPES.put("article", "application/vnd.adobe.article+json; version=2");
        ENTITY_MEDIA_TYPES.put("banner", "application/vnd.adobe.banner+json; version=1");
        ENTITY_MEDIA_TYPES.put("dynamicBanner", "application/vnd.adobe.dynamicbanner+json; version=1");
        ENTITY_MEDIA_TYPES.put("cardTemplate", "application/vnd.adobe.cardtemplate+json; version=1");
        // The app downloads a shared resource's metadata as a plain JSON file.
        ENTITY_MEDIA_TYPES.put("sharedResource", "application/json");
    }
    private static final String VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=2";
    private static final String SEARCH = "application/vnd.adobe.search+json; version=2";
    private static final String SEARCH_ELEMENTS = "application/vnd.adobe.searchelements+json; version=2";
    private static final String PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1";
    private static final String JSON = "application/json";

    private final File _dataDir;
    private final File _stateDir;
    private final HttpServer _server;
    private final ExecutorService _executor;

    /**
     * Sign-in tokens handed out, with the user each belongs to.
     */
    private final Map<String, String> _authTokens = new ConcurrentHashMap<String, String>();

    private StandInServer(File dataDir, File stateDir, int port) throws IOException {
        if (!new File(dataDir, "entities").isDirectory()) {
            throw new IOException("Not a stand-in data folder: " + dataDir.getAbsolutePath());
        }
        _dataDir = dataDir;
        _stateDir = stateDir;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        _server.setExecutor(_executor);
        _server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.this.handle(exchange);
            }
        });
        _server.start();
        LOG.info("Stand-in server at " + getBaseUrl() + " serving " + dataDir.getAbsolutePath());
    }

    /**
     * Starts a server on the port (0: any free one) with the default data folder and a new,
     * empty state folder.
     */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(findDataDir(), Files.createTempDirectory("stand-in-state").toFile(), port);
    }

    /**
     * The data folder: stubs/server-data in the working folder or one of its parents.
     */
    private static File findDataDir() throws IOException {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/server-data");
            if (candidate.isDirectory()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        throw new IOException("stubs/server-data not found from " + System.getProperty("user.dir"));
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:{port}", the base the app's service URLs are put on.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * Turns the pending switch on or off: with it on, "N.pending.json" versions are served.
     */
    public void setPendingPublished(boolean published) throws IOException {
        setStateFile(PENDING_SWITCH, published);
    }

    public boolean isPendingPublished() {
        return new File(_stateDir, PENDING_SWITCH).exists();
    }

    /**
     * Makes the content of the article of that name answer 404 (true) or be served again (false),
     * for the error path of a download: a file "fail-{name}" in the state folder.
     */
    public void setArticleFailing(String name, boolean failing) throws IOException {
        setStateFile("fail-" + name, failing);
    }

    /**
     * Turns the edge-auth headers of entity answers off (false) or on again (true).
     */
    public void setEdgeAuthSent(boolean sent) throws IOException {
        setStateFile(NO_EDGE_AUTH_SWITCH, !sent);
    }

    private void setStateFile(String name, boolean present) throws IOException {
        File file = new File(_stateDir, name);
        if (present) {
            file.createNewFile();
        } else if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    /**
     * Stops the server and removes its state folder.
     */
    public void stop() {
        _server.stop(0);
        _executor.shutdownNow();
        new File(_stateDir, PENDING_SWITCH).delete();
        _stateDir.delete();
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        LOG.fine(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            if (path.startsWith(DELIVERY_PATH + "/")) {
                handleDelivery(exchange, path.substring(DELIVERY_PATH.length()));
            } else if (path.startsWith(ENTITLEMENT_PATH + "/")) {
                handleEntitlement(exchange, path.substring(ENTITLEMENT_PATH.length() + 1));
            } else {
                sendError(exchange, 404, "Unknown path");
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Failed: " + exchange.getRequestURI(), e);
            try {
                sendError(exchange, 500, String.valueOf(e.getMessage()));
            } catch (IOException | RuntimeException alreadyAnswered) {
                LOG.log(Level.FINE, "No error answer possible", alreadyAnswered);
            }
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Delivery service

    private void handleDelivery(HttpExchange exchange, String path) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            sendError(exchange, 405, "GET only");
            return;
        }
        String[] segments = path.split("/", -1);
        // segments[0] is empty: the path starts with "/".
        if (segments.length < 3 || !"publication".equals(segments[1])) {
            sendError(exchange, 404, "Not a publication path");
            return;
        }
        PathSegment publication = new PathSegment(segments[2]);
        if (!new File(_dataDir, "entities/publication/" + publication.name).isDirectory()) {
            sendError(exchange, 404, "Unknown publication " + publication.name);
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (segments.length == 3) {
            sendEntity(exchange, "publication", publication.name, publication.params.get("version"));
            return;
        }
        String kind = decode(segments[3]);
        if (kind.equals("images")) {
            sendFile(exchange, new File(_dataDir, "images"), segments, 4, null);
            return;
        }
        if (kind.equals("search")) {
            String keyword = query.get("q");
            if (segments.length == 4) {
                sendSearch(exchange, publication.name, keyword, query);
            } else if (segments.length == 5 && segments[4].equals("contentElements")) {
                sendSearchElements(exchange, publication.name, keyword, query);
            } else {
                sendError(exchange, 404, "Unknown search path");
            }
            return;
        }
        if (!ENTITY_MEDIA_TYPES.containsKey(kind) || segments.length < 5) {
            sendError(exchange, 404, "Unknown entity type " + kind);
            return;
        }
        PathSegment entity = new PathSegment(segments[4]);
        if (segments.length == 5) {
            sendEntity(exchange, kind, entity.name, entity.params.get("version"));
            return;
        }
        PathSegment part = new PathSegment(segments[5]);
        if (part.name.equals("contentElements") && kind.equals("collection") && segments.length == 6) {
            sendElements(exchange, entity.name, part.params.get("version"), query);
        } else if (part.name.equals("productIds") && kind.equals("article") && segments.length == 6) {
            sendProductIds(exchange, entity.name);
        } else if (part.name.equals("contents") && part.params.containsKey("contentVersion")) {
            sendContent(exchange, kind, entity.name, part.params.get("contentVersion"), segments);
        } else {
            sendError(exchange, 404, "Unknown entity part " + part.name);
        }
    }

    /**
     * The metadata of a version of an entity (the latest visible one when version is null), with
     * the edge-auth headers. Shared resources answer a conditional GET with 304 when unchanged.
     */
    private void sendEntity(HttpExchange exchange, String type, String name, String version) throws IOException {
        File file = findVersionFile(new File(_dataDir, "entities/" + type + "/" + name), version);
        if (file == null) {
            sendError(exchange, 404, "No such " + type + ": " + name + (version != null ? ";version=" + version : ""));
            return;
        }
        Map<String, Object> json = StandInJson.readObject(file);
        String entityId = StandInJson.getString(json, "entityId");
        setEdgeAuthHeaders(exchange, entityId == null ? type + "/" + name : entityId);

        String lastModified = StandInJson.getString(json, "lastModified");
        if (lastModified != null) {
            exchange.getResponseHeaders().set("Last-Modified", lastModified);
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            if (since != null && !isModifiedSince(lastModified, since)) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
        }
        send(exchange, 200, ENTITY_MEDIA_TYPES.get(type), Files.readAllBytes(file.toPath()));
    }

    /**
     * The edge-auth token headers that every entity answer carries, unless they are switched off.
     */
    private void setEdgeAuthHeaders(HttpExchange exchange, String scope) {
        if (new File(_stateDir, NO_EDGE_AUTH_SWITCH).exists()) {
            return;
        }
        long expiresAt = System.currentTimeMillis() + EDGE_AUTH_LIFETIME_MILLIS;
        exchange.getResponseHeaders().set("x-dps-edgeauth-token", UUID.randomUUID().toString());
        exchange.getResponseHeaders().set("x-dps-edgeauth-expires-at", Long.toString(expiresAt));
        exchange.getResponseHeaders().set("x-dps-edgeauth-scope", scope);
    }

    /**
     * A page of a collection version's elements, from "contentElements/N.json":
     * { "pageSize": n, "elements": [ { "href": ... }, ... ] }.
     */
    private void sendElements(HttpExchange exchange, String name, String version, Map<String, String> query) throws IOException {
        File collectionDir = new File(_dataDir, "entities/collection/" + name);
        File collectionFile = findVersionFile(collectionDir, version);
        if (collectionFile == null) {
            sendError(exchange, 404, "No such collection " + name);
            return;
        }
        String foundVersion = versionOf(collectionFile);
        File elementsFile = findVersionFile(new File(collectionDir, "contentElements"), foundVersion);
        if (elementsFile == null) {
            sendError(exchange, 404, "No elements for collection " + name);
            return;
        }
        Map<String, Object> elements = StandInJson.readObject(elementsFile);
        String pubId = StandInJson.getString(StandInJson.readObject(collectionFile), "entityId").split(":")[1];
        String selfHref = "/publication/" + pubId + "/collection/" + name + "/contentElements;version=" + foundVersion;
        Map<String, Object> page = createPage(StandInJson.getList(elements, "elements"), pageSizeOf(elements), query, selfHref, "?");
        if (page == null) {
            sendError(exchange, 404, "No such page");
            return;
        }
        sendJson(exchange, 200, VIEW_ELEMENTS, page);
    }

    /**
     * A search collection for the keyword, with its first elements page inline. Matches are the
     * articles (latest visible versions) whose title, abstract or keywords contain the keyword.
     */
    private void sendSearch(HttpExchange exchange, String pubId, String keyword, Map<String, String> query) throws IOException {
        Map<String, Object> config = StandInJson.readObject(new File(_dataDir, "search.json"));
        String encodedKeyword = encode(keyword == null ? "" : keyword);
        Map<String, Object> links = new LinkedHashMap<String, Object>();
        links.put("self", link("/publication/" + pubId + "/search?q=" + encodedKeyword));
        links.put("layout", link(StandInJson.getString(config, "layoutHref")));
        String elementsHref = "/publication/" + pubId + "/search/contentElements?q=" + encodedKeyword;
        links.put("contentElements", link(elementsHref));

        Map<String, Object> collection = new LinkedHashMap<String, Object>();
        collection.put("entityType", "collection");
        collection.put("entityName", "search");
        collection.put("entityId", "urn:" + pubId + ":collection:search");
        collection.put("version", "1");
        collection.put("title", StandInJson.getString(config, "title"));
        collection.put("_links", links);
        Map<String, String> firstPage = new HashMap<String, String>();
        collection.put("elements", createPage(searchArticles(keyword), pageSizeOf(config), firstPage, elementsHref, "&"));
        setEdgeAuthHeaders(exchange, "urn:" + pubId + ":collection:search");
        sendJson(exchange, 200, SEARCH, collection);
    }

    private void sendSearchElements(HttpExchange exchange, String pubId, String keyword, Map<String, String> query) throws IOException {
        Map<String, Object> config = StandInJson.readObject(new File(_dataDir, "search.json"));
        String selfHref = "/publication/" + pubId + "/search/contentElements?q=" + encode(keyword == null ? "" : keyword);
        Map<String, Object> page = createPage(searchArticles(keyword), pageSizeOf(config), query, selfHref, "&");
        if (page == null) {
            sendError(exchange, 404, "No such page");
            return;
        }
        sendJson(exchange, 200, SEARCH_ELEMENTS, page);
    }

    private List<Object> searchArticles(String keyword) throws IOException {
        List<Object> found = new ArrayList<Object>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String needle = keyword.trim().toLowerCase(Locale.ROOT);
        File[] articles = new File(_dataDir, "entities/article").listFiles();
        if (articles == null) {
            return found;
        }
        java.util.Arrays.sort(articles);
        for (File articleDir : articles) {
            File file = findVersionFile(articleDir, null);
            if (file == null) {
                continue;
            }
            Map<String, Object> article = StandInJson.readObject(file);
            StringBuilder text = new StringBuilder();
            text.append(StandInJson.getString(article, "title")).append('\n');
            text.append(StandInJson.getString(article, "abstract")).append('\n');
            for (Object word : StandInJson.getList(article, "keywords")) {
                text.append(word).append('\n');
            }
            if (text.toString().toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(link(StandInJson.getString(article, "_links", "self", "href")));
            }
        }
        return found;
    }

    /**
     * Page "page" (1 when absent) of the elements; null for a page past the end.
     */
    private static Map<String, Object> createPage(List<Object> all, int pageSize, Map<String, String> query,
                                                  String selfHref, String querySeparator) {
        int pageNumber = 1;
        if (query.get("page") != null) {
            try {
                pageNumber = Integer.parseInt(query.get("page"));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        int from = (pageNumber - 1) * pageSize;
        if (pageNumber < 1 || (from >= all.size() && pageNumber > 1)) {
            return null;
        }
        int to = Math.min(all.size(), from + pageSize);
        Map<String, Object> links = new LinkedHashMap<String, Object>();
        links.put("self", link(pageNumber == 1 ? selfHref : selfHref + querySeparator + "page=" + pageNumber));
        if (to < all.size()) {
            links.put("next", link(selfHref + querySeparator + "page=" + (pageNumber + 1)));
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("totalNumberOfItems", (long) all.size());
        page.put("elements", new ArrayList<Object>(all.subList(from, to)));
        page.put("_links", links);
        return page;
    }

    private static int pageSizeOf(Map<String, Object> json) {
        Object pageSize = json.get("pageSize");
        return pageSize instanceof Number && ((Number) pageSize).intValue() > 0 ? ((Number) pageSize).intValue() : 20;
    }

    /**
     * { "productIds": [...] } of the article's latest visible version.
     */
    private void sendProductIds(HttpExchange exchange, String name) throws IOException {
        File file = findVersionFile(new File(_dataDir, "entities/article/" + name), null);
        if (file == null) {
            sendError(exchange, 404, "No such article " + name);
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("productIds", StandInJson.getList(StandInJson.readObject(file), "productIds"));
        sendJson(exchange, 200, PRODUCT_IDS, answer);
    }

    /**
     * A file of a content folder, "contents/{type}/{name}/{version}/"; the folder itself answers
     * with its manifest.xml. The content of a pending version is served only while it is visible.
     */
    private void sendContent(HttpExchange exchange, String type, String name, String version, String[] segments) throws IOException {
        File entityFile = findVersionFile(new File(_dataDir, "entities/" + type + "/" + name), version);
        if (entityFile == null) {
            sendError(exchange, 404, "No such content version");
            return;
        }
        if (type.equals("article") && new File(_stateDir, "fail-" + name).exists()) {
            sendError(exchange, 404, "Failing on purpose: " + name);
            return;
        }
        String lastModified = StandInJson.getString(StandInJson.readObject(entityFile), "lastModified");
        File folder = new File(_dataDir, "contents/" + type + "/" + name + "/" + version);
        if (segments.length == 7 && segments[6].isEmpty()) {
            sendFile(exchange, folder, new String[] {"manifest.xml"}, 0, lastModified);
        } else {
            sendFile(exchange, folder, segments, 6, lastModified);
        }
    }

    private void sendFile(HttpExchange exchange, File root, String[] segments, int from, String lastModified) throws IOException {
        File file = root;
        for (int i = from; i < segments.length; i++) {
            String segment = decode(segments[i]);
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..") || segment.contains("/") || segment.contains("\\")) {
                sendError(exchange, 404, "Bad path");
                return;
            }
            file = new File(file, segment);
        }
        if (!file.isFile()) {
            sendError(exchange, 404, "No such file");
            return;
        }
        if (lastModified != null) {
            exchange.getResponseHeaders().set("Last-Modified", lastModified);
        }
        send(exchange, 200, contentTypeOf(file.getName()), Files.readAllBytes(file.toPath()));
    }

    /**
     * "N.json", or "N.pending.json" while the pending switch is on; the highest such N when
     * version is null.
     */
    private File findVersionFile(File dir, String version) {
        if (version != null) {
            if (!version.matches("[0-9]+")) {
                return null;
            }
            File published = new File(dir, version + ".json");
            if (published.isFile()) {
                return published;
            }
            File pending = new File(dir, version + ".pending.json");
            return pending.isFile() && isPendingPublished() ? pending : null;
        }
        File[] files = dir.listFiles();
        File latest = null;
        long latestVersion = -1;
        if (files == null) {
            return null;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (!fileName.matches("[0-9]+(\\.pending)?\\.json")) {
                continue;
            }
            if (fileName.contains(".pending.") && !isPendingPublished()) {
                continue;
            }
            long fileVersion = Long.parseLong(versionOf(file));
            if (fileVersion > latestVersion) {
                latestVersion = fileVersion;
                latest = file;
            }
        }
        return latest;
    }

    private static String versionOf(File versionFile) {
        String fileName = versionFile.getName();
        return fileName.substring(0, fileName.indexOf('.'));
    }

    private static boolean isModifiedSince(String lastModified, String since) {
        try {
            ZonedDateTime modified = ZonedDateTime.parse(lastModified, DateTimeFormatter.RFC_1123_DATE_TIME);
            ZonedDateTime sinceTime = ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME);
            return modified.isAfter(sinceTime);
        } catch (DateTimeParseException e) {
            return true;
        }
    }

    private static String contentTypeOf(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".xml")) {
            return "application/xml";
        } else if (lower.endsWith(".json")) {
            return JSON;
        } else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (lower.endsWith(".css")) {
            return "text/css; charset=utf-8";
        } else if (lower.endsWith(".js")) {
            return "application/javascript";
        } else if (lower.endsWith(".pdf")) {
            return "application/pdf";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static Map<String, Object> link(String href) {
        Map<String, Object> link = new LinkedHashMap<String, Object>();
        link.put("href", href);
        return link;
    }

    // ---------------------------------------------------------------------------------------
    // Entitlement service

    private void handleEntitlement(HttpExchange exchange, String call) throws IOException {
        String method = exchange.getRequestMethod();
        if (call.equals("signin") && method.equals("POST")) {
            signIn(exchange);
        } else if (call.equals("signout") && method.equals("POST")) {
            String token = exchange.getRequestHeaders().getFirst(AUTH_TOKEN_HEADER);
            if (token != null) {
                _authTokens.remove(token);
            }
            sendJson(exchange, 200, JSON, new LinkedHashMap<String, Object>());
        } else if (call.equals("entitlements") && method.equals("GET")) {
            sendEntitlements(exchange);
        } else if (call.equals("offers") && method.equals("GET")) {
            sendOffers(exchange);
        } else {
            sendError(exchange, 404, "Unknown entitlement call " + method + " " + call);
        }
    }

    /**
     * Checks the form's authId and password against the users file and hands out a token.
     */
    private void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseQuery(new String(readBody(exchange), StandardCharsets.UTF_8));
        String authId = form.get("authId");
        String password = form.get("password");
        if (authId == null || authId.isEmpty() || password == null || password.isEmpty()) {
            sendError(exchange, 400, "authId and password are required");
            return;
        }
        Map<String, Object> user = findUser(authId);
        if (user == null || !sha256(password).equalsIgnoreCase(StandInJson.getString(user, "passwordSha256"))) {
            sendError(exchange, 401, "Invalid credentials");
            return;
        }
        String token = UUID.randomUUID().toString();
        String userAuthId = StandInJson.getString(user, "authId");
        _authTokens.put(token, userAuthId);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("authToken", token);
        answer.put("authId", userAuthId);
        sendJson(exchange, 200, JSON, answer);
    }

    /**
     * The signed-in user's entitled product ids: all of them, or those among "productIds".
     */
    private void sendEntitlements(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst(AUTH_TOKEN_HEADER);
        String authId = token == null ? null : _authTokens.get(token);
        Map<String, Object> user = authId == null ? null : findUser(authId);
        if (user == null) {
            sendError(exchange, 401, "Not signed in");
            return;
        }
        List<String> asked = splitList(parseQuery(exchange.getRequestURI().getRawQuery()).get("productIds"));
        List<Object> entitlements = new ArrayList<Object>();
        for (Object productId : StandInJson.getList(user, "entitlements")) {
            if (asked == null || asked.contains(String.valueOf(productId))) {
                entitlements.add(productId);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("entitlements", entitlements);
        sendJson(exchange, 200, JSON, answer);
    }

    /**
     * The offers of the offers file for "productIds" (all when absent).
     */
    private void sendOffers(HttpExchange exchange) throws IOException {
        List<String> asked = splitList(parseQuery(exchange.getRequestURI().getRawQuery()).get("productIds"));
        List<Object> offers = new ArrayList<Object>();
        for (Object offer : StandInJson.getList(StandInJson.readObject(new File(_dataDir, "offers.json")), "offers")) {
            if (asked == null || asked.contains(StandInJson.getString(offer, "productId"))) {
                offers.add(offer);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("offers", offers);
        sendJson(exchange, 200, JSON, answer);
    }

    private Map<String, Object> findUser(String authId) throws IOException {
        for (Object user : StandInJson.getList(StandInJson.readObject(new File(_dataDir, "users.json")), "users")) {
            if (authId.equalsIgnoreCase(StandInJson.getString(user, "authId"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> found = (Map<String, Object>) user;
                return found;
            }
        }
        return null;
    }

    private static List<String> splitList(String value) {
        if (value == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // HTTP helpers

    /**
     * A path segment "name;key=value;...".
     */
    private static final class PathSegment {
        final String name;
        final Map<String, String> params = new HashMap<String, String>();

        PathSegment(String raw) {
            String[] parts = raw.split(";");
            name = decode(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                int equals = parts[i].indexOf('=');
                if (equals > 0) {
                    params.put(decode(parts[i].substring(0, equals)), decode(parts[i].substring(equals + 1)));
                }
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(decodeForm(pair.substring(0, equals)), decodeForm(pair.substring(equals + 1)));
            } else if (!pair.isEmpty()) {
                query.put(decodeForm(pair), "");
            }
        }
        return query;
    }

    private static String decode(String raw) {
        return decodeForm(raw.replace("+", "%2B"));
    }

    private static String decodeForm(String raw) {
        try {
            return URLDecoder.decode(raw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return raw;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, String contentType, Object json) throws IOException {
        send(exchange, status, contentType, StandInJson.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("error", message);
        sendJson(exchange, status, JSON, error);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
