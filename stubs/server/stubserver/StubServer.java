/*
 * A stand-in for the app's backend, not the real service: the hub service (/DataService.svc/json/),
 * the ad-config service (/api/Ads/GetAdConfig), the files the data names (/files/) and the avatar
 * blob store (/blobs/). It runs in-process on 127.0.0.1 for the start and the tests, keeps its data
 * in memory, seeded from data.json beside this file, and answers each call wrapped the way its
 * caller in the app reads it. Billing is a stand-in too: nothing here ever buys a hub.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    /** Where data.json and files/ lie, relative to the project folder (where Maven runs). */
    static final String DIR = "stubs/server/stubserver/";
    /** The calls the app makes through Retrofit: their answer is {"<Name>Result": "<inner>"}. */
    static final Set<String> WRAPPED = new HashSet<>(Arrays.asList("GetAppFeatureList", "GetAppInfo",
            "GetBookByBookSet", "GetBookInfo", "GetBookPage", "LikeBook", "UnlikeBook"));
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static HttpServer server;
    private static JsonObject seed;
    private static List<JsonObject> customers, comments;
    /** "bookId/customerId" per like. */
    private static Set<String> likes;
    private static Map<String, LinkedList<String>> viewed;
    private static Map<String, String> tokens, signatures, blobTypes, enteredCodes;
    private static Map<String, byte[]> blobs;
    /** Uploaded, not yet committed blocks, by "<blob path>?<block id>". */
    private static Map<String, byte[]> blocks;
    private static List<String> passwordRequests;
    /** Requests per call name (the path's last segment) since start(). */
    private static Map<String, Integer> calls;
    /** The last request's raw query string per call name since start(). */
    private static Map<String, String> queries;
    /** Set by tests: these call names get the connection closed unanswered, as a lost network does. */
    public static final Set<String> dropped = new HashSet<>();
    /** Set by tests: a call name's answer replaced by this raw body, as a broken server's page. */
    public static final Map<String, String> broken = new HashMap<>();

    /**
     * Starts the server once per JVM (the port stays: the setting hubs.port, else a free one) and
     * seeds its data afresh on every call.
     */
    public static synchronized String start() throws IOException {
        seed = new JsonParser().parse(new InputStreamReader(
                new FileInputStream(DIR + "data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        customers = list(seed.getAsJsonArray("Customers"));
        comments = list(seed.getAsJsonArray("Comments"));
        likes = new HashSet<>();
        viewed = new HashMap<>();
        tokens = new HashMap<>();
        signatures = new HashMap<>();
        blobTypes = new HashMap<>();
        enteredCodes = new HashMap<>();
        blobs = new HashMap<>();
        blocks = new HashMap<>();
        passwordRequests = new ArrayList<>();
        calls = new HashMap<>();
        queries = new HashMap<>();
        dropped.clear();
        broken.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("hubs.port", 0)), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return url();
    }

    public static String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's service settings here; call it before the app's classes load. */
    public static void pointAppHere() {
        for (String key : new String[]{"hubs.service.url", "hubs.ads.url", "hubs.adsv2.url", "hubs.adconfig.url"}) {
            System.setProperty(key, url());
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // What the server holds, for the tests to read.

    /** How many requests the call with this name (the path's last segment) has had since start(). */
    public static synchronized int calls(String name) {
        return calls.getOrDefault(name, 0);
    }

    /** The raw query string of the last request of the call with this name, or null. */
    public static synchronized String query(String name) {
        return queries.get(name);
    }

    /** The customer with this email or mobile, or null. */
    public static synchronized JsonObject customer(String emailOrMobile) {
        for (JsonObject c : customers) {
            if (!emailOrMobile.isEmpty() && (emailOrMobile.equalsIgnoreCase(str(c, "Email"))
                    || emailOrMobile.equals(str(c, "Mobile")))) {
                return c;
            }
        }
        return null;
    }

    public static synchronized int likes(int bookId) {
        int n = 0;
        for (String like : likes) {
            n += like.startsWith(bookId + "/") ? 1 : 0;
        }
        return n;
    }

    /** The book's comments and replies, oldest first. */
    public static synchronized List<JsonObject> comments(int bookId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : comments) {
            if (num(c, "NewsId") == bookId) {
                found.add(c);
            }
        }
        return found;
    }

    /** Adds a comment (or a reply, replyToId not 0) as the customer with this id; null if refused. */
    public static synchronized JsonObject addComment(int bookId, long replyToId, String customerId, String message) {
        JsonObject added = comment(bookId, replyToId, byId(customerId), message);
        return added.get("Data").isJsonNull() ? null : added.getAsJsonObject("Data");
    }

    /** The codes of the hubs the customer opened, latest first. */
    public static synchronized List<String> viewedHubs(String customerId) {
        return new ArrayList<>(viewed(customerId));
    }

    public static synchronized String token(String deviceId) {
        return tokens.get(deviceId);
    }

    /** The avatar blob uploaded under this name, or null. */
    public static synchronized byte[] blob(String blobName) {
        return blobs.get("/blobs/avatars/" + blobName);
    }

    /** Each email or mobile a new password was asked for. */
    public static synchronized List<String> passwordRequests() {
        return new ArrayList<>(passwordRequests);
    }

    /** The share code the customer entered, or null. */
    public static synchronized String enteredCode(String customerId) {
        return enteredCodes.get(customerId);
    }

    // HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            String call = path.substring(path.lastIndexOf('/') + 1);
            String brokenBody;
            synchronized (StubServer.class) {
                calls.merge(call, 1, Integer::sum);
                queries.put(call, ex.getRequestURI().getRawQuery());
                if (dropped.contains(call)) {
                    ex.close();
                    return;
                }
                brokenBody = broken.get(call);
            }
            if (brokenBody != null) {
                send(ex, 200, "text/plain", brokenBody.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/blobs/")) {
                blob(ex, path, p, body);
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring("/files/".length()));
            } else {
                p.putAll(params(new String(body, StandardCharsets.UTF_8)));
                JsonObject inner = null;
                synchronized (StubServer.class) {
                    if (path.equals("/api/Ads/GetAdConfig")) {
                        inner = adConfig(p.get("AppId"));
                    } else if (path.startsWith("/DataService.svc/json/")) {
                        inner = answer(call, p, byId(ex.getRequestHeaders().getFirst("CustomerId")));
                    }
                }
                if (inner == null) {
                    send(ex, 404, "text/plain", ("No such call: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String text = GSON.toJson(inner);
                if (WRAPPED.contains(call)) {
                    JsonObject wrapped = new JsonObject();
                    wrapped.addProperty(call + "Result", text);
                    text = GSON.toJson(wrapped);
                } else if (!path.startsWith("/api/")) {
                    text = GSON.toJson(text);
                }
                send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject answer(String name, Map<String, String> p, JsonObject me) {
        switch (name) {
            case "GetAppFeatureList": {
                JsonArray hubs = new JsonArray();
                List<JsonObject> all = list(seed.getAsJsonArray("Hubs"));
                for (int i = integer(p.get("StartIndex")); i < all.size() && hubs.size() < integer(p.get("Count")); i++) {
                    hubs.add(withoutMenus(all.get(i)));
                }
                return ok(hubs);
            }
            case "GetAppInfo":
                return appInfo(p.get("AppCode"), me);
            case "GetBookByBookSet": {
                JsonArray books = new JsonArray();
                long after = integer(p.get("LastIndex"));
                for (JsonObject book : list(seed.getAsJsonArray("Books"))) {
                    if (num(book, "BookSetId") == integer(p.get("BookSetId"))
                            && Long.parseLong(str(book, "BookIndex")) > after && books.size() < integer(p.get("Count"))) {
                        books.add(book(book, me));
                    }
                }
                return ok(books);
            }
            case "GetBookInfo": {
                JsonObject book = find(seed.getAsJsonArray("Books"), "BookId", p.get("BookId"));
                return book == null ? fail("No book has the id " + p.get("BookId")) : ok(book(book, me));
            }
            case "GetBookPage": {
                JsonArray pages = new JsonArray();
                for (JsonObject page : list(seed.getAsJsonArray("Pages"))) {
                    if (str(page, "BooId").equals(p.get("BookId"))) {
                        pages.add(page);
                    }
                }
                return ok(pages);
            }
            case "LikeBook":
            case "UnlikeBook": {
                String bookId = p.get("BookId");
                if (me == null) {
                    return fail("Sign in to like a book");
                }
                if (find(seed.getAsJsonArray("Books"), "BookId", bookId) == null) {
                    return fail("No book has the id " + bookId);
                }
                if (name.equals("LikeBook")) {
                    likes.add(bookId + "/" + str(me, "CustomerId"));
                } else {
                    likes.remove(bookId + "/" + str(me, "CustomerId"));
                }
                return ok(new JsonPrimitive(likes(integer(bookId))));
            }
            case "GetNewsCommentList": {
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject c : comments(integer(p.get("BookId")))) {
                    if (num(c, "ReplyToId") == integer(p.get("ReplyToId"))) {
                        all.add(0, c);
                    }
                }
                JsonArray page = new JsonArray();
                int size = integer(p.get("PageSize"));
                for (int i = integer(p.get("PageIndex")) * size; i < all.size() && page.size() < size; i++) {
                    page.add(commentOut(all.get(i), me));
                }
                return ok(page);
            }
            case "AddNewsComment":
                return comment(integer(p.get("BookId")), integer(p.get("ReplyToId")), me, p.get("Message"));
            case "LoginByEmail":
            case "LoginByMobile": {
                String key = name.equals("LoginByEmail") ? "Email" : "Mobile";
                JsonObject c = find(customers, key, value(p, key));
                return c == null || str(c, "Password").isEmpty() || !str(c, "Password").equals(value(p, "Password"))
                        ? fail("Wrong " + key.toLowerCase(Locale.ROOT) + " or password") : ok(c);
            }
            case "LoginByFacebookId": {
                String facebookId = value(p, "FacebookId");
                if (facebookId.isEmpty()) {
                    return fail("No Facebook account given");
                }
                JsonObject c = find(customers, "FacebookId", facebookId);
                if (c == null) {
                    c = newCustomer("", "", "", "");
                    c.addProperty("FacebookId", facebookId);
                }
                return ok(c);
            }
            case "SignUpCustomer": {
                String email = value(p, "Email"), mobile = value(p, "Mobile"), password = value(p, "Password");
                if (!email.contains("@") || password.isEmpty()) {
                    return fail("An email and a password are needed");
                }
                if (customer(email) != null || customer(mobile) != null) {
                    return fail("This email or mobile already has an account");
                }
                return ok(newCustomer(value(p, "CustomerName"), email, mobile, password));
            }
            case "UpdateCustomerInfo": {
                JsonObject c = byId(p.get("CustomerId"));
                String email = value(p, "Email"), mobile = value(p, "Mobile");
                if (c == null) {
                    return fail("No customer has the id " + p.get("CustomerId"));
                }
                JsonObject other = customer(email) != null ? customer(email) : customer(mobile);
                if (other != null && other != c) {
                    return fail("This email or mobile already has an account");
                }
                c.addProperty("Email", email);
                c.addProperty("Mobile", mobile);
                c.addProperty("CustomerName", value(p, "CustomerName"));
                return ok(c);
            }
            case "UpdateCustomerPassword": {
                JsonObject c = byId(p.get("CustomerId"));
                if (c == null) {
                    return fail("No customer has the id " + p.get("CustomerId"));
                }
                if (value(p, "NewPassword").isEmpty()) {
                    return fail("The new password is empty");
                }
                if (!str(c, "Password").equals(value(p, "CurrentPassword"))) {
                    return fail("The current password is wrong");
                }
                c.addProperty("Password", value(p, "NewPassword"));
                return ok(c);
            }
            case "RequestPassword": {
                String to = value(p, "EmailOrMobile");
                if (customer(to) == null) {
                    return fail("No account has " + to);
                }
                passwordRequests.add(to);
                return result(0, "A new password was sent to " + to, JsonNull.INSTANCE);
            }
            case "GetCustomerInfo": {
                JsonObject c = byId(p.get("CustomerId"));
                return c == null ? fail("No customer has the id " + p.get("CustomerId")) : ok(c);
            }
            case "GetCustomerAvatarSAS": {
                String blobName = value(p, "BlobName");
                if (me == null || blobName.isEmpty()) {
                    return fail("Sign in and name the picture");
                }
                String signature = UUID.randomUUID().toString().replace("-", "");
                signatures.put("/blobs/avatars/" + blobName, signature);
                return ok(new JsonPrimitive(url() + "/blobs/avatars/" + blobName + "?sv=2015-04-05&sr=b&sp=cw&sig=" + signature));
            }
            case "UpdateCustomerAvatar": {
                JsonObject c = byId(p.get("CustomerId"));
                String path = "/blobs/avatars/" + value(p, "Avatar");
                if (c == null || !blobs.containsKey(path)) {
                    return fail("No picture was uploaded as " + p.get("Avatar"));
                }
                c.addProperty("Avatar", path);
                return ok(c);
            }
            case "GetCustomerHubList": {
                JsonArray hubs = new JsonArray();
                int count = integer(p.get("ItemCount"));
                for (String code : viewed(p.get("CustomerId"))) {
                    if (count == 0 || hubs.size() < count) {
                        hubs.add(withoutMenus(find(seed.getAsJsonArray("Hubs"), "AppCode", code)));
                    }
                }
                return ok(hubs);
            }
            case "UpdateAppToken":
                if (value(p, "Token").isEmpty() || value(p, "DeviceId").isEmpty()) {
                    return fail("A token and a device id are needed");
                }
                tokens.put(p.get("DeviceId"), p.get("Token"));
                return result(0, "Token saved", JsonNull.INSTANCE);
            case "GetAppSaleInfo": {
                JsonObject sale = seed.getAsJsonObject("Sales").getAsJsonObject(value(p, "AppId"));
                if (sale == null) {
                    sale = new JsonObject();
                    sale.addProperty("AppPrice", 0);
                    sale.addProperty("AppPricePeriod", 0);
                }
                return ok(sale);
            }
            case "GetCustomerAppAccountInfo": {
                if (me == null) {
                    return fail("Sign in first");
                }
                JsonObject info = new JsonObject();
                info.addProperty("CustomerCode", str(me, "CustomerCode"));
                return ok(info);
            }
            case "UpdateShareCode": {
                JsonObject owner = find(customers, "CustomerCode", value(p, "ShareCode").toUpperCase(Locale.ROOT));
                if (me == null) {
                    return fail("Sign in first");
                }
                if (owner == null || owner == me) {
                    return fail("This code is not valid");
                }
                if (enteredCodes.containsKey(str(me, "CustomerId"))) {
                    return fail("You have already entered a code");
                }
                enteredCodes.put(str(me, "CustomerId"), str(owner, "CustomerCode"));
                return result(0, "Code accepted: shared by " + str(owner, "CustomerName"), JsonNull.INSTANCE);
            }
            default:
                return null;
        }
    }

    /** A paid hub answers 100 signed out and 102 signed in: billing is a stand-in, nobody has bought. */
    private static JsonObject appInfo(String code, JsonObject me) {
        JsonObject hub = null;
        for (JsonObject h : list(seed.getAsJsonArray("Hubs"))) {
            hub = str(h, "AppCode").equalsIgnoreCase(code) ? h : hub;
        }
        if (hub == null) {
            return result(101, "No hub has the code " + code, JsonNull.INSTANCE);
        }
        if (hub.get("IsRequireActiveCode").getAsBoolean()) {
            return me == null ? result(100, "Sign in to open " + str(hub, "AppName"), withoutMenus(hub))
                    : result(102, str(hub, "AppName") + " must be bought first", withoutMenus(hub));
        }
        if (me != null) {
            viewed(str(me, "CustomerId")).remove(str(hub, "AppCode"));
            viewed(str(me, "CustomerId")).addFirst(str(hub, "AppCode"));
        }
        return ok(hub);
    }

    private static JsonObject adConfig(String solomoadsId) {
        JsonObject config = seed.getAsJsonObject("Ads").getAsJsonObject(String.valueOf(solomoadsId));
        return config == null ? fail("No ad config for the app " + solomoadsId) : ok(config);
    }

    private static JsonObject comment(int bookId, long replyToId, JsonObject me, String message) {
        if (me == null) {
            return fail("Sign in to comment");
        }
        if (message == null || message.trim().isEmpty()) {
            return fail("The comment is empty");
        }
        if (find(seed.getAsJsonArray("Books"), "BookId", String.valueOf(bookId)) == null
                || replyToId != 0 && find(comments(bookId), "CommentId", String.valueOf(replyToId)) == null) {
            return fail("Nothing to comment on");
        }
        long id = 1;
        for (JsonObject c : comments) {
            id = Math.max(id, num(c, "CommentId") + 1);
        }
        JsonObject c = new JsonObject();
        c.addProperty("CommentId", id);
        c.addProperty("ReplyToId", replyToId);
        c.addProperty("NewsId", bookId);
        c.addProperty("CustomerId", Integer.parseInt(str(me, "CustomerId")));
        c.addProperty("Message", message);
        c.addProperty("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        comments.add(c);
        return ok(commentOut(c, me));
    }

    /** A stored comment as NewsCommentModel reads it: its writer's name and picture, its replies. */
    private static JsonObject commentOut(JsonObject c, JsonObject me) {
        JsonObject out = (JsonObject) out(c);
        JsonObject writer = byId(str(c, "CustomerId"));
        out.addProperty("CustomerName", writer == null ? "" : str(writer, "CustomerName"));
        out.add("CustomerAvatar", out(new JsonPrimitive(writer == null ? "" : str(writer, "Avatar"))));
        JsonArray replies = new JsonArray();
        for (JsonObject reply : comments(num(c, "NewsId").intValue())) {
            if (num(reply, "ReplyToId").equals(num(c, "CommentId"))) {
                replies.add(commentOut(reply, me));
            }
        }
        out.add("childs", replies);
        out.addProperty("ReplyCount", replies.size());
        out.addProperty("LikeCount", 0);
        out.addProperty("IsLiked", false);
        return out;
    }

    /** A book with its likes, whether this customer likes it, and its comment count. */
    private static JsonObject book(JsonObject book, JsonObject me) {
        JsonObject out = (JsonObject) out(book);
        int id = num(book, "BookId").intValue();
        out.addProperty("Likes", likes(id));
        out.addProperty("IsLiked", me != null && likes.contains(id + "/" + str(me, "CustomerId")));
        out.addProperty("CommentCount", comments(id).size());
        return out;
    }

    private static JsonObject newCustomer(String name, String email, String mobile, String password) {
        long id = 1;
        for (JsonObject c : customers) {
            id = Math.max(id, Long.parseLong(str(c, "CustomerId")) + 1);
        }
        JsonObject c = new JsonObject();
        c.addProperty("CustomerId", String.valueOf(id));
        c.addProperty("CustomerName", name);
        c.addProperty("Email", email);
        c.addProperty("Mobile", mobile);
        c.addProperty("Password", password);
        c.addProperty("Avatar", "");
        c.addProperty("CustomerCode", "C" + (1000 + id));
        customers.add(c);
        return c;
    }

    private static JsonObject byId(String customerId) {
        return customerId == null || customerId.equals("0") ? null : find(customers, "CustomerId", customerId);
    }

    private static LinkedList<String> viewed(String customerId) {
        if (!viewed.containsKey(customerId)) {
            viewed.put(customerId, new LinkedList<String>());
        }
        return viewed.get(customerId);
    }

    private static JsonObject withoutMenus(JsonObject hub) {
        JsonObject out = (JsonObject) out(hub);
        out.remove("Menus");
        return out;
    }

    // The inner result every caller reads: {ErrorCode, ErrorMessage, Data}.

    private static JsonObject ok(JsonElement data) {
        return result(0, "", data);
    }

    private static JsonObject fail(String message) {
        return result(1, message, JsonNull.INSTANCE);
    }

    private static JsonObject result(int code, String message, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("ErrorCode", code);
        r.addProperty("ErrorMessage", message);
        r.add("Data", out(data));
        return r;
    }

    /** A copy in which each path on this server ("/files/a.png") becomes a full URL. */
    private static JsonElement out(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                o.add(field.getKey(), out(field.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                a.add(out(item));
            }
            return a;
        }
        boolean path = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/");
        return path ? new JsonPrimitive(url() + e.getAsString()) : e;
    }

    // Files and blobs

    private static void file(HttpExchange ex, String name) throws IOException {
        File f = new File(DIR + "files", name);
        if (f.isFile()) {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", Files.readAllBytes(f.toPath()));
        } else if (name.endsWith(".epub")) {
            send(ex, 200, "application/epub+zip", epub(name));
        } else if (name.endsWith(".mp3") || name.endsWith(".mp4")) {
            // Media is not decoded under Robolectric: any bytes of the right type will do.
            send(ex, 200, name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", new byte[4096]);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** A small EPUB of the book that names this file: its title and description as one chapter. */
    private static byte[] epub(String name) throws IOException {
        String title = name, text = "";
        for (JsonObject book : list(seed.getAsJsonArray("Books"))) {
            if (str(book, "EPUBPath").equals("/files/" + name)) {
                title = str(book, "BookTitle");
                text = str(book, "Description");
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] type = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry mimetype = new ZipEntry("mimetype");
            CRC32 crc = new CRC32();
            crc.update(type);
            mimetype.setMethod(ZipEntry.STORED);
            mimetype.setSize(type.length);
            mimetype.setCrc(crc.getValue());
            zip.putNextEntry(mimetype);
            zip.write(type);
            entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            entry(zip, "content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>" + title + "</dc:title><dc:identifier id=\"id\">" + name + "</dc:identifier>"
                    + "<dc:language>vi</dc:language></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" "
                    + "media-type=\"application/x-dtbncx+xml\"/><item id=\"c1\" href=\"c1.xhtml\" "
                    + "media-type=\"application/xhtml+xml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
            entry(zip, "toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                    + "<head><meta name=\"dtb:uid\" content=\"" + name + "\"/></head><docTitle><text>" + title + "</text></docTitle>"
                    + "<navMap><navPoint id=\"c1\" playOrder=\"1\"><navLabel><text>" + title + "</text></navLabel>"
                    + "<content src=\"c1.xhtml\"/></navPoint></navMap></ncx>");
            entry(zip, "c1.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                    + title + "</title></head><body><h1>" + title + "</h1>" + text + "</body></html>");
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The avatar store, as the Azure storage SDK calls it: a PUT with the handed-out signature
     * stores the blob (201), or one block of it (comp=block) and then the list of blocks that
     * makes it (comp=blocklist); a PUT with comp=properties sets its content type (200); a GET
     * reads it.
     */
    private static void blob(HttpExchange ex, String path, Map<String, String> p, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        synchronized (StubServer.class) {
            // Only the sig parameter is checked here: it must equal the random value last handed
            // out for this path, and sv, sr and sp are ignored. Real Azure storage checks the SAS
            // signature against its signed fields, expiry and permissions, and refuses a failed
            // check with 403 and an XML error body; this stub sends 403 with an empty body.
            if (method.equals("PUT") && !String.valueOf(p.get("sig")).equals(signatures.get(path))) {
                send(ex, 403, "text/plain", new byte[0]);
                return;
            }
            String comp = p.get("comp");
            boolean writes = method.equals("PUT") && !"properties".equals(comp);
            // A read or a comp=properties PUT of a blob that was never written gets 404 with an
            // empty body here. Azure answers a missing blob with 404 and an XML BlobNotFound error
            // body.
            if (!blobs.containsKey(path) && !writes) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            String type = ex.getRequestHeaders().getFirst("x-ms-blob-content-type");
            if ("block".equals(comp)) {
                // Uncommitted blocks stay in this map until the next start(), even after a block
                // list commits them. Azure discards uncommitted blocks that a committed list does
                // not name, and drops them after a week.
                blocks.put(path + "?" + p.get("blockid"), body);
            } else if (method.equals("PUT")) {
                blobTypes.put(path, type != null ? type : "application/octet-stream");
                if ("blocklist".equals(comp)) {
                    ByteArrayOutputStream whole = new ByteArrayOutputStream();
                    // Latest, Committed and Uncommitted ids are all looked up in the same map of
                    // uploaded blocks. Azure takes Committed ids from the blob's committed block
                    // list and Uncommitted ids from its uncommitted blocks. A block id with no
                    // stored block stops the commit with 400, and the blob stays as it was.
                    Matcher id = Pattern.compile("<(Latest|Committed|Uncommitted)>([^<]*)</").matcher(new String(body, StandardCharsets.UTF_8));
                    while (id.find()) {
                        byte[] block = blocks.get(path + "?" + id.group(2));
                        if (block == null) {
                            send(ex, 400, "text/plain", "InvalidBlockList".getBytes(StandardCharsets.UTF_8));
                            return;
                        }
                        whole.write(block);
                    }
                    blobs.put(path, whole.toByteArray());
                } else if (comp == null) {
                    // A whole-blob PUT (no comp) is stored without checking the x-ms-blob-type
                    // header, which Azure's Put Blob requires, answering 400 without it. The
                    // content type comes only from x-ms-blob-content-type, and the request's own
                    // Content-Type is never read.
                    blobs.put(path, body);
                }
            }
            SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            date.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The ETag here is a hash of the blob's bytes, so uploading the same bytes again gives
            // the same ETag, and a comp=properties PUT leaves it unchanged. Azure gives a new ETag
            // on every write to a blob, its properties included.
            ex.getResponseHeaders().set("ETag", "\"0x" + Integer.toHexString(Arrays.hashCode(blobs.get(path))) + "\"");
            ex.getResponseHeaders().set("Last-Modified", date.format(new Date()));
            ex.getResponseHeaders().set("Date", date.format(new Date()));
            ex.getResponseHeaders().set("x-ms-request-id", UUID.randomUUID().toString());
            ex.getResponseHeaders().set("x-ms-version", "2015-04-05");
            ex.getResponseHeaders().set("x-ms-blob-type", "BlockBlob");
            if (method.equals("PUT")) {
                send(ex, writes ? 201 : 200, null, new byte[0]);
            } else {
                // A GET returns the stored bytes with the content type set at upload, and only the
                // headers set just above. Azure also sends headers such as Content-Length,
                // Content-MD5 and the lease state, and this stub sends none of them.
                send(ex, 200, blobTypes.get(path), blobs.get(path));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean none = body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, none ? -1 : body.length);
        if (!none) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    // Small helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException e) {
                // Some callers send values unencoded: keep such a value as it came.
            }
            p.put(eq < 0 ? pair : pair.substring(0, eq), value);
        }
        return p;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        return find(list(array), key, value);
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        for (JsonObject item : items) {
            if (!str(item, key).isEmpty() && str(item, key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Long num(JsonObject o, String key) {
        return o.get(key) == null ? 0L : o.get(key).getAsLong();
    }

    private static String value(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key).trim();
    }

    private static int integer(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
