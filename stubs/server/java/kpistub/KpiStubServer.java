/*
 * Stand-in for the KPI server, used for runs and tests only; it is not the real server.
 *
 * A small HTTP server on loopback that answers the calls of the app's three server clients, each
 * API under its own base path:
 *   http://127.0.0.1:PORT/api1   api1 client (JSON, token login and sessions)
 *   http://127.0.0.1:PORT/pb4    apipushbi4 client (JSON, the username is the access token)
 *   http://127.0.0.1:PORT/trial  apitrial client (XML, machine id)
 * Everything else answers 404. The data comes from one file (stubs/server/kpi-data.json): users
 * with passwords, feeds, KPI trees, comments and favourites. Logins check the users; favourites
 * and comments added or removed by a client are kept in memory for later calls.
 *
 * The demo connection (service/DefaultConnectionService, user "Demo" / "DEMO_PASSWORD", which the
 * data holds) is served by api1: run the app with -Dmetrics.demo.url=http://127.0.0.1:PORT/api1.
 *
 * Start (from the project root; port 0 picks a free port):
 *   mvn -o -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *   java -cp target/test-classes:$(cat target/cp.txt) kpistub.KpiStubServer 8080 [stubs/server/kpi-data.json]
 */
package kpistub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class KpiStubServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final XmlMapper XML = new XmlMapper();

    private final HttpServer mServer;
    private final JsonNode mData;
    private final Map<String, JsonNode> mKpis = new HashMap<String, JsonNode>();
    private final Map<String, JsonNode> mKpiTrees = new HashMap<String, JsonNode>();
    private final Map<String, List<JsonNode>> mChildren = new HashMap<String, List<JsonNode>>();
    private final Map<String, Integer> mDepths = new HashMap<String, Integer>();
    private final Map<String, String> mPersistentTokens = new HashMap<String, String>();
    private final Map<String, String> mSessionTokens = new HashMap<String, String>();
    private final Map<String, Set<String>> mFavourites = new HashMap<String, Set<String>>();
    private final List<ObjectNode> mComments = new ArrayList<ObjectNode>();
    private int mNextCommentId = 1;
    private volatile boolean mDown;

    private KpiStubServer(int port, File data) throws IOException {
        mData = JSON.readTree(data);
        for (JsonNode tree : mData.get("trees")) {
            index(tree, tree.get("kpis"), 0);
        }
        for (JsonNode comment : mData.get("comments")) {
            mComments.add((ObjectNode) comment.deepCopy());
        }
        mNextCommentId = mComments.size() + 1;
        for (JsonNode user : mData.get("users")) {
            Set<String> favourites = new LinkedHashSet<String>();
            for (JsonNode kpiId : mData.path("favourites").path(user.get("id").asText())) {
                favourites.add(kpiId.asText());
            }
            mFavourites.put(user.get("id").asText(), favourites);
        }

        // Binds to loopback only, and port 0 lets the system choose; getPort reports the port
        // actually bound.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", "Server error");
            }
        });
        mServer.start();
    }

    public static KpiStubServer start(int port, File data) throws IOException {
        return new KpiStubServer(port, data);
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 1 ? args[1] : "stubs/server/kpi-data.json");
        KpiStubServer server = start(Integer.parseInt(args[0]), data);
        System.out.println("KPI stand-in server on http://127.0.0.1:" + server.getPort() + "/{api1,pb4,trial}");
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Forgets every api1 session and persistent token, as a server does when they expire. */
    public synchronized void forgetTokens() {
        mSessionTokens.clear();
        mPersistentTokens.clear();
    }

    private void index(JsonNode tree, JsonNode kpis, int depth) {
        for (JsonNode kpi : kpis) {
            mKpis.put(kpi.get("id").asText(), kpi);
            mKpiTrees.put(kpi.get("id").asText(), tree);
            mDepths.put(kpi.get("id").asText(), depth);
            mChildren.put(kpi.get("id").asText(), children(kpi));
            index(tree, kpi.path("children"), depth + 1);
        }
    }

    private static List<JsonNode> children(JsonNode kpi) {
        List<JsonNode> children = new ArrayList<JsonNode>();
        for (JsonNode child : kpi.path("children")) {
            children.add(child);
        }
        return children;
    }

    // ---------------------------------------------------------------- dispatch

    /** While down, every call is cut off unanswered, as an unreachable server's would be. */
    public void setDown(boolean down) {
        mDown = down;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (mDown) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();

        if (path.startsWith("/api1/api/")) {
            api1(exchange, method, trim(path.substring("/api1/api/".length())), query, body);
        } else if (path.startsWith("/pb4/api/")) {
            pushBi4(exchange, method, trim(path.substring("/pb4/api/".length())), query, body);
        } else if (path.startsWith("/trial/Services/") && method.equals("POST")) {
            trial(exchange, trim(path.substring("/trial/Services/".length())), XML.readTree(body));
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private static String trim(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int split = pair.indexOf('=');
                String key = split < 0 ? pair : pair.substring(0, split);
                String value = split < 0 ? "" : pair.substring(split + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json", JSON.writeValueAsString(body));
    }

    // ---------------------------------------------------------------- shared data

    private JsonNode user(String field, String value) {
        for (JsonNode user : mData.get("users")) {
            if (user.get(field).asText().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private JsonNode login(String username, String password) {
        JsonNode user = user("username", username == null ? "" : username);
        return user != null && user.get("password").asText().equals(password) ? user : null;
    }

    private JsonNode tree(String id) {
        for (JsonNode tree : mData.get("trees")) {
            if (tree.get("id").asText().equals(id)) {
                return tree;
            }
        }
        return null;
    }

    private JsonNode feed(String id) {
        for (JsonNode feed : mData.get("feeds")) {
            if (feed.get("id").asText().equals(id)) {
                return feed;
            }
        }
        return null;
    }

    // The top-level KPIs of all trees of a feed (pushbi4 and trial feeds hold KPIs directly).
    private List<JsonNode> feedKpis(JsonNode feed) {
        List<JsonNode> kpis = new ArrayList<JsonNode>();
        for (JsonNode treeId : feed.get("trees")) {
            for (JsonNode kpi : tree(treeId.asText()).get("kpis")) {
                kpis.add(kpi);
            }
        }
        return kpis;
    }

    private static int countKpis(JsonNode kpis) {
        int count = 0;
        for (JsonNode kpi : kpis) {
            count += 1 + countKpis(kpi.path("children"));
        }
        return count;
    }

    private static double last(JsonNode values) {
        return values.size() == 0 ? 0 : values.get(values.size() - 1).asDouble();
    }

    private static String format(JsonNode kpi, double value) {
        return new DecimalFormat(kpi.get("format").asText(), DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    private String levelField(JsonNode kpi) {
        JsonNode levels = mKpiTrees.get(kpi.get("id").asText()).get("levels");
        int depth = mDepths.get(kpi.get("id").asText());
        return depth < levels.size() ? levels.get(depth).asText() : null;
    }

    /** Gives a KPI a new latest actual value and marks its tree as updated now. */
    public synchronized void setActual(String kpiId, double value) {
        ArrayNode actual = (ArrayNode) mKpis.get(kpiId).get("actual");
        actual.set(actual.size() - 1, JSON.getNodeFactory().numberNode(value));
        ((ObjectNode) mKpiTrees.get(kpiId)).put("updated", Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
    }

    private synchronized Set<String> favourites(String userId) {
        return new LinkedHashSet<String>(mFavourites.get(userId));
    }

    private synchronized boolean setFavourite(String userId, String kpiId, boolean favourite) {
        if (!mKpis.containsKey(kpiId)) {
            return false;
        }
        if (favourite) {
            mFavourites.get(userId).add(kpiId);
        } else {
            mFavourites.get(userId).remove(kpiId);
        }
        return true;
    }

    private synchronized boolean addComment(String userId, String kpiId, String text) {
        if (!mKpis.containsKey(kpiId) || text == null) {
            return false;
        }
        ObjectNode comment = JSON.createObjectNode();
        comment.put("id", "c" + mNextCommentId++);
        comment.put("kpiId", kpiId);
        comment.put("userId", userId);
        comment.put("text", text);
        comment.put("time", Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        mComments.add(comment);
        return true;
    }

    private synchronized List<ObjectNode> comments() {
        return new ArrayList<ObjectNode>(mComments);
    }

    // ---------------------------------------------------------------- api1 (JSON, tokens)

    private void api1(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body) throws IOException {
        if (path.equals("info/apiversion")) {
            // The version lists are fixed values here, and pushBi4's below is too; a real server
            // reports the version it actually runs.
            sendJson(exchange, 200, new int[] {1});
            return;
        }
        if (path.equals("authenticate/user/login") && method.equals("POST")) {
            JsonNode request = JSON.readTree(body);
            JsonNode user = login(request.path("Username").asText(null), request.path("Password").asText(null));
            if (user == null) {
                sendJson(exchange, 200, api1Failure("INVALID_USER", "Wrong username or password"));
                return;
            }
            String token = "pt-" + UUID.randomUUID();
            synchronized (this) {
                // Tokens here never expire: the expiry sent with them is a fixed far-off value,
                // and only forgetTokens removes them, unlike a server whose tokens run out.
                mPersistentTokens.put(token, user.get("id").asText());
            }
            sendJson(exchange, 200, api1Success(accessToken(user, token)));
            return;
        }
        if (path.startsWith("authenticate/user/startsession/")) {
            String userId;
            synchronized (this) {
                userId = mPersistentTokens.get(path.substring("authenticate/user/startsession/".length()));
            }
            if (userId == null) {
                sendJson(exchange, 200, api1Failure("INVALID_TOKEN", "Unknown persistent token"));
                return;
            }
            String token = "st-" + UUID.randomUUID();
            synchronized (this) {
                mSessionTokens.put(token, userId);
            }
            sendJson(exchange, 200, api1Success(accessToken(user("id", userId), token)));
            return;
        }

        String userId;
        synchronized (this) {
            userId = mSessionTokens.get(query.get("accessToken"));
        }
        if (userId == null) {
            sendJson(exchange, 200, api1Failure("INVALID_TOKEN", "Unknown session"));
            return;
        }

        if (path.equals("view/feed") && method.equals("GET")) {
            ArrayNode feeds = JSON.createArrayNode();
            for (JsonNode feed : mData.get("feeds")) {
                ObjectNode dto = feeds.addObject();
                dto.put("FeedId", feed.get("id").asText());
                dto.put("Name", feed.get("name").asText());
                dto.put("Description", feed.get("description").asText());
                ArrayNode trees = dto.putArray("KpiTreeList");
                for (JsonNode treeId : feed.get("trees")) {
                    JsonNode tree = tree(treeId.asText());
                    ObjectNode info = trees.addObject();
                    info.put("KpiModelId", tree.get("id").asText());
                    info.put("Name", tree.get("name").asText());
                    info.put("TotalKpis", countKpis(tree.get("kpis")));
                    info.put("UpdateDateUTC", tree.get("updated").asText());
                    // The expiry of every tree is the same fixed far-off value, and UpdateDateUTC
                    // changes only when setActual is called.
                    info.put("ExpiresDateUTC", "2099-01-01T00:00:00Z");
                    info.put("XAxisLabel", tree.get("xAxisLabel").asText());
                    info.set("XLabels", tree.get("xLabels"));
                    info.set("HierarchyFields", tree.get("levels"));
                }
            }
            sendJson(exchange, 200, api1Success(feeds));
        } else if (path.equals("view/favorite/allfavorites")) {
            sendJson(exchange, 200, api1Success(JSON.valueToTree(favourites(userId))));
        } else if (path.startsWith("view/kpi/kpitree/")) {
            JsonNode tree = tree(path.substring("view/kpi/kpitree/".length()));
            if (tree == null) {
                sendJson(exchange, 200, api1Failure("ERROR", "Unknown KPI tree"));
                return;
            }
            sendJson(exchange, 200, api1Success(api1Kpis(tree.get("kpis"))));
        } else if (path.equals("view/comment/commentsafter")) {
            Instant after = Instant.parse(query.get("afterDateUTC")).truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
            ArrayNode comments = JSON.createArrayNode();
            for (ObjectNode comment : comments()) {
                if (!Instant.parse(comment.get("time").asText()).isBefore(after)) {
                    JsonNode author = user("id", comment.get("userId").asText());
                    ObjectNode dto = comments.addObject();
                    dto.put("CommentId", comment.get("id").asText());
                    dto.put("KpiId", comment.get("kpiId").asText());
                    dto.put("Comment", comment.get("text").asText());
                    dto.put("UserId", author.get("id").asText());
                    dto.put("UserDisplayName", author.get("displayName").asText());
                    dto.put("TimeStampUTC", comment.get("time").asText());
                }
            }
            sendJson(exchange, 200, api1Success(comments));
        } else if (path.equals("view/comment") && method.equals("PUT")) {
            JsonNode request = JSON.readTree(body);
            boolean added = addComment(userId, request.path("KpiId").asText(), request.path("Comment").asText(null));
            sendJson(exchange, 200, added ? api1Success(null) : api1Failure("ERROR", "Unknown KPI"));
        } else if (path.equals("view/favorite") && method.equals("PUT")) {
            boolean set = setFavourite(userId, JSON.readTree(body).asText(), true);
            sendJson(exchange, 200, set ? api1Success(null) : api1Failure("ERROR", "Unknown KPI"));
        } else if (path.equals("view/favorite") && method.equals("DELETE")) {
            boolean set = setFavourite(userId, query.get("kpiId"), false);
            sendJson(exchange, 200, set ? api1Success(null) : api1Failure("ERROR", "Unknown KPI"));
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private static ObjectNode api1Success(JsonNode content) {
        ObjectNode response = JSON.createObjectNode();
        response.put("Success", true);
        response.set("Content", content);
        return response;
    }

    private static ObjectNode api1Failure(String code, String message) {
        ObjectNode response = JSON.createObjectNode();
        response.put("Success", false);
        ObjectNode item = response.putArray("Messages").addObject();
        item.put("Code", code);
        item.put("Message", message);
        return response;
    }

    private static ObjectNode accessToken(JsonNode user, String token) {
        ObjectNode dto = JSON.createObjectNode();
        dto.put("UserId", user.get("id").asText());
        dto.put("Token", token);
        dto.put("ExpireDateTimeUTC", "2099-01-01T00:00:00Z");
        return dto;
    }

    private ArrayNode api1Kpis(JsonNode kpis) {
        ArrayNode dtos = JSON.createArrayNode();
        for (JsonNode kpi : kpis) {
            String id = kpi.get("id").asText();
            double actual = last(kpi.get("actual"));
            double target = last(kpi.get("target"));
            JsonNode owner = user("id", kpi.get("owner").asText());
            ObjectNode dto = dtos.addObject();
            dto.put("Id", id);
            dto.put("Name", kpi.get("name").asText());
            dto.put("Description", kpi.get("description").asText());
            dto.put("LevelField", levelField(kpi));
            dto.put("LevelValue", kpi.get("levelValue").asText());
            dto.put("HasChildren", kpi.path("children").size() > 0);
            dto.put("Actual", actual);
            dto.put("Target", target);
            dto.put("Difference", actual - target);
            dto.put("ActualDisplay", format(kpi, actual));
            dto.put("TargetDisplay", format(kpi, target));
            dto.put("DifferenceDisplay", format(kpi, actual - target));
            dto.put("Status", kpi.get("status").asText());
            dto.put("ActualFormat", kpi.get("format").asText());
            dto.put("TargetFormat", kpi.get("format").asText());
            ObjectNode ownerDto = dto.putArray("Owners").addObject();
            ownerDto.put("Id", owner.get("id").asText());
            ownerDto.put("Alias", owner.get("username").asText());
            ownerDto.put("FirstName", owner.get("firstName").asText());
            ownerDto.put("LastName", owner.get("lastName").asText());
            ownerDto.put("DisplayName", owner.get("displayName").asText());
            ownerDto.put("PrimaryEmail", owner.get("email").asText());
            ArrayNode links = dto.putArray("ReportLinks");
            for (JsonNode link : kpi.path("links")) {
                links.addObject().put("Name", link.get("name").asText()).put("Url", link.get("url").asText());
            }
            ArrayNode rows = dto.putArray("DataRows");
            rows.addObject().put("KpiId", id).put("RowType", "Actual").set("Values", kpi.get("actual"));
            rows.addObject().put("KpiId", id).put("RowType", "Target").set("Values", kpi.get("target"));
            dto.set("Children", api1Kpis(kpi.path("children")));
        }
        return dtos;
    }

    // ---------------------------------------------------------------- apipushbi4 (JSON, username as token)

    private void pushBi4(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body) throws IOException {
        if (path.equals("app/getversion")) {
            sendJson(exchange, 200, JSON.createObjectNode().put("Version", "6.0.0"));
            return;
        }
        if (path.equals("login/login") && method.equals("POST")) {
            JsonNode request = JSON.readTree(body);
            JsonNode user = login(request.path("UserName").asText(null), request.path("Password").asText(null));
            sendJson(exchange, 200, user == null ? null : "token-" + UUID.randomUUID());
            return;
        }

        // Any existing username is accepted as the access token; the token returned by login/login
        // is never recorded or checked.
        JsonNode user = user("username", String.valueOf(query.get("accessToken")));
        if (user == null) {
            send(exchange, 403, "application/json", "null");
            return;
        }
        String userId = user.get("id").asText();

        if (path.equals("kpi/favorites")) {
            ArrayNode metrics = JSON.createArrayNode();
            for (String kpiId : favourites(userId)) {
                metrics.addObject().put("ID", kpiId);
            }
            sendJson(exchange, 200, metrics);
        } else if (path.equals("feed/allpartial")) {
            ArrayNode feeds = JSON.createArrayNode();
            for (JsonNode feed : mData.get("feeds")) {
                ObjectNode dto = feeds.addObject();
                dto.put("Id", feed.get("id").asText());
                dto.put("Name", feed.get("name").asText());
                dto.put("Description", feed.get("description").asText());
                ObjectNode levels = JSON.createObjectNode();
                JsonNode treeLevels = tree(feed.get("trees").get(0).asText()).get("levels");
                for (int i = 0; i < treeLevels.size(); i++) {
                    levels.putArray(String.valueOf(i)).add(treeLevels.get(i));
                }
                ObjectNode filters = dto.putObject("FilterCollection").put("Id", feed.get("id").asText() + "-filters");
                filters.putObject("Filter").putObject("h1").put("Id", "h1").set("HeadersByLevel", levels);
            }
            sendJson(exchange, 200, feeds);
        } else if (path.startsWith("kpi/complexcomplete/")) {
            JsonNode feed = feed(path.substring("kpi/complexcomplete/".length()).split("/")[0]);
            if (feed == null) {
                send(exchange, 404, "application/json", "null");
                return;
            }
            sendJson(exchange, 200, pushBi4Metrics(feedKpis(feed), JSON.createArrayNode()));
        } else if (path.equals("kpi/allcomments")) {
            ArrayNode comments = JSON.createArrayNode();
            for (ObjectNode comment : comments()) {
                ObjectNode dto = comments.addObject();
                dto.put("Id", comment.get("id").asText());
                dto.put("ViewEntityId", comment.get("kpiId").asText());
                dto.put("UserName", user("id", comment.get("userId").asText()).get("username").asText());
                dto.put("Text", comment.get("text").asText());
                dto.put("Created", comment.get("time").asText());
            }
            sendJson(exchange, 200, comments);
        } else if (path.equals("kpi/addcomment") && method.equals("POST")) {
            JsonNode request = JSON.readTree(body);
            sendJson(exchange, 200, addComment(userId, request.path("ObjectId").asText(), request.path("Text").asText(null)));
        } else if (path.equals("kpi/addfavorite") && method.equals("POST")) {
            sendJson(exchange, 200, setFavourite(userId, JSON.readTree(body).asText(), true));
        } else if (path.startsWith("kpi/removefavorite/") && method.equals("DELETE")) {
            sendJson(exchange, 200, setFavourite(userId, path.substring("kpi/removefavorite/".length()), false));
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    // filters holds the level filters of the ancestors; each metric adds its own.
    private ArrayNode pushBi4Metrics(List<JsonNode> kpis, ArrayNode filters) {
        ArrayNode dtos = JSON.createArrayNode();
        for (JsonNode kpi : kpis) {
            String id = kpi.get("id").asText();
            JsonNode owner = user("id", kpi.get("owner").asText());
            ObjectNode dto = dtos.addObject();
            dto.put("ID", id);
            dto.put("DisplayName", kpi.get("name").asText());
            dto.put("Description", kpi.get("description").asText());
            dto.put("Status", kpi.get("status").asText());
            dto.put("Difference", String.valueOf(last(kpi.get("actual")) - last(kpi.get("target"))));
            dto.put("Owner", owner.get("username").asText());
            dto.put("Email", owner.get("email").asText());
            dto.putObject("ActualFormat").put("PatternFormat", kpi.get("format").asText());
            ArrayNode series = dto.putArray("Series");
            series.addObject().put("DisplayName", "Actual").set("Values", strings(kpi.get("actual")));
            series.addObject().put("DisplayName", "Target").set("Values", strings(kpi.get("target")));
            dto.putObject("TrendXLabels").set("Values", mKpiTrees.get(id).get("xLabels"));
            ArrayNode ownFilters = filters.deepCopy();
            if (levelField(kpi) != null) {
                ownFilters.addObject().put("Name", levelField(kpi)).put("Value", kpi.get("levelValue").asText());
            }
            dto.set("PushBiFilters", ownFilters);
            ArrayNode links = dto.putArray("KpiLinks");
            for (JsonNode link : kpi.path("links")) {
                links.addObject().put("Id", id + "-" + links.size()).put("KPIID", id)
                        .put("Name", link.get("name").asText()).put("Url", link.get("url").asText());
            }
            dto.set("ChildMetrics", pushBi4Metrics(children(kpi), ownFilters));
        }
        return dtos;
    }

    private static ArrayNode strings(JsonNode values) {
        ArrayNode strings = JSON.createArrayNode();
        for (JsonNode value : values) {
            strings.add(value.asText());
        }
        return strings;
    }

    // ---------------------------------------------------------------- apitrial (XML, machine id)

    private void trial(HttpExchange exchange, String path, JsonNode request) throws IOException {
        if (path.equals("Authentication.svc/Logon")) {
            JsonNode user = login(request.path("Name").asText(null), request.path("PassWord").asText(null));
            sendXml(exchange, "LogonResult", user == null ? "<Success>false</Success>"
                    : "<Success>true</Success>" + element("MachineId", user.get("machineId").asText()));
            return;
        }

        // A caller is identified only by the machine id stored with each user in the data file,
        // which stays the same across logons.
        JsonNode user = user("machineId", request.path("MachineID").asText(""));
        if (user == null) {
            sendXml(exchange, "BaseResponse", "<Success>false</Success>");
            return;
        }
        String userId = user.get("id").asText();
        String kpiId = request.path("KpiId").asText("");

        StringBuilder xml = new StringBuilder();
        if (path.equals("KPI.svc/GetFavorites")) {
            xml.append("<KpiList>");
            for (String favourite : favourites(userId)) {
                xml.append("<KPI>").append(element("ID", favourite)).append("</KPI>");
            }
            sendXml(exchange, "KpiListResult", xml.append("</KpiList><Success>true</Success>").toString());
        } else if (path.equals("KPI.svc/GetUserFeeds")) {
            xml.append("<Feeds>");
            for (JsonNode feed : mData.get("feeds")) {
                xml.append("<Feed>").append(element("ID", feed.get("id").asText()))
                        .append(element("Name", feed.get("name").asText())).append("</Feed>");
            }
            sendXml(exchange, "FeedsResult", xml.append("</Feeds><Success>true</Success>").toString());
        } else if (path.equals("KPI.svc/GetFeedDetails") || path.equals("KPI.svc/GetKpiChildren")) {
            JsonNode feed = feed(request.path("FeedId").asText(""));
            List<JsonNode> kpis = feed != null ? feedKpis(feed) : mChildren.get(kpiId);
            if (kpis == null) {
                sendXml(exchange, "KpiListResult", "<Success>false</Success>");
                return;
            }
            xml.append("<KpiList>");
            for (JsonNode kpi : kpis) {
                trialKpi(xml, kpi);
            }
            sendXml(exchange, "KpiListResult", xml.append("</KpiList><Success>true</Success>").toString());
        } else if (path.equals("KPI.svc/GetKPILinks") && mKpis.containsKey(kpiId)) {
            if (mKpis.get(kpiId).path("links").size() > 0) {
                xml.append("<Links>");
                for (JsonNode link : mKpis.get(kpiId).path("links")) {
                    xml.append("<Link>").append(element("Title", link.get("name").asText()))
                            .append(element("Url", link.get("url").asText())).append("</Link>");
                }
                xml.append("</Links>");
            }
            sendXml(exchange, "UrlListResult", xml.append("<Success>true</Success>").toString());
        } else if (path.equals("KPI.svc/GetKPIComments") && mKpis.containsKey(kpiId)) {
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            for (ObjectNode comment : comments()) {
                if (comment.get("kpiId").asText().equals(kpiId)) {
                    xml.append("<KPIComment>").append(element("Comment", comment.get("text").asText()))
                            .append(element("CommentDate", local.format(Date.from(Instant.parse(comment.get("time").asText())))))
                            .append(element("UserFullName", user("id", comment.get("userId").asText()).get("displayName").asText()))
                            .append("</KPIComment>");
                }
            }
            String comments = xml.length() > 0 ? "<KpiComments>" + xml + "</KpiComments>" : "";
            sendXml(exchange, "KpiCommentsResult", comments + "<Success>true</Success>");
        } else if (path.equals("KPI.svc/AddFavorite") || path.equals("KPI.svc/DeleteFavorite")) {
            boolean set = setFavourite(userId, kpiId, path.equals("KPI.svc/AddFavorite"));
            sendXml(exchange, "BaseResponse", element("Success", String.valueOf(set)));
        } else if (path.equals("KPI.svc/AddKPIComment")) {
            boolean added = addComment(userId, kpiId, request.path("Comment").asText(null));
            sendXml(exchange, "BaseResponse", element("Success", String.valueOf(added)));
        } else {
            send(exchange, 404, "application/xml", "<BaseResponse><Success>false</Success></BaseResponse>");
        }
    }

    private void trialKpi(StringBuilder xml, JsonNode kpi) {
        String id = kpi.get("id").asText();
        double actual = last(kpi.get("actual"));
        double target = last(kpi.get("target"));
        String format = element("FormatString", kpi.get("format").asText()) + "<NumberType>Number</NumberType>";
        xml.append("<KPI>").append(element("ID", id)).append(element("Title", kpi.get("name").asText()))
                .append(element("Description", kpi.get("description").asText()))
                .append(element("Actual", String.valueOf(actual))).append(element("Target", String.valueOf(target)))
                .append(element("Difference", String.valueOf(actual - target)))
                .append(element("Status", kpi.get("status").asText()))
                .append(element("Owner", kpi.get("owner").asText()));
        if (kpi.path("children").size() > 0) {
            xml.append("<ChildrenIDs>");
            for (JsonNode child : kpi.get("children")) {
                xml.append(element("guid", child.get("id").asText()));
            }
            xml.append("</ChildrenIDs>");
        }
        xml.append("<MetaData><ActualFormat>").append(format).append("</ActualFormat><TargetFormat>").append(format)
                .append("</TargetFormat><DifferenceFormat>").append(format).append("</DifferenceFormat></MetaData>");
        xml.append("<Trend><Labels>");
        for (JsonNode label : mKpiTrees.get(id).get("xLabels")) {
            xml.append(element("string", label.asText()));
        }
        xml.append("</Labels><Values>");
        for (JsonNode value : kpi.get("actual")) {
            xml.append(element("double", value.asText()));
        }
        xml.append("</Values><TargetValues>");
        for (JsonNode value : kpi.get("target")) {
            xml.append(element("double", value.asText()));
        }
        xml.append("</TargetValues></Trend></KPI>");
    }

    private static String element(String name, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    private static void sendXml(HttpExchange exchange, String root, String content) throws IOException {
        send(exchange, 200, "application/xml", "<" + root + ">" + content + "</" + root + ">");
    }
}
