// Stand-in for the CMS / open API server the app talks to: a small in-memory HTTP server on
// the loopback address for tests and local runs. It checks each request's signature the way the app builds it.
package cms;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CmsServer {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    public static class Account {
        public String memberid, username, password, nickname, gender, thumb, mobile, year, month, day;
    }

    public static class Content {
        public String contentid, memberid, title, content, location, lon, lat, thumb, url, reject, created;
        public int status;
        public List<String> images = new ArrayList<String>();
    }

    public static class StoredFile {
        public String id, type, name, mime, url;
        public byte[] bytes;
    }

    public static class Live {
        public String id, memberid, title, description, location, lon, lat, rtmpname;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Content> contents = new LinkedHashMap<String, Content>();
    private final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    private final List<Live> lives = new ArrayList<Live>();
    private final List<String> titles = Arrays.asList("两会特别报道", "城市交通新变化", "乡村振兴一线见闻", "防汛救灾进行时");
    private int nextId = 100;
    private int failUploads;

    private CmsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "CmsServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static CmsServer start() {
        try {
            CmsServer cms = new CmsServer();
            cms.server.start();
            cms.seed();
            return cms;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://" + host() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The loopback address the server is bound to, as a URL host. */
    private String host() {
        String address = server.getAddress().getAddress().getHostAddress();
        return address.contains(":") ? "[" + address + "]" : address;
    }

    private synchronized void seed() {
        Account a = new Account();
        a.memberid = "1001";
        a.username = "reporter";
        a.password = "123456";
        a.nickname = "张记者";
        a.gender = "男";
        a.mobile = "13800000000";
        a.year = "1990";
        a.month = "5";
        a.day = "20";
        a.thumb = storeFile("image", "avatar.png", "image/png", solidPng(0x2e7d32)).url;
        accounts.put(a.username, a);
        addContent(a.memberid, "市民广场新年活动", "市民广场举行新年游园活动。");
        publishItem(addContent(a.memberid, "地铁新线开通试运营", "地铁五号线今日开通试运营。").contentid, null);
        rejectItem(addContent(a.memberid, "暴雨过后道路积水", "城东多条道路出现积水。").contentid, "图片不清晰，请补充现场照片");
    }

    /** A new item, pending for the member. */
    private Content addContent(String memberid, String title, String text) {
        Content c = new Content();
        c.contentid = String.valueOf(nextId++);
        c.memberid = memberid;
        c.title = title;
        c.content = text;
        c.location = "北京市";
        c.lon = "116.40";
        c.lat = "39.90";
        c.status = 3;
        c.created = String.valueOf(System.currentTimeMillis() / 1000);
        contents.put(c.contentid, c);
        return c;
    }

    private StoredFile storeFile(String type, String name, String mime, byte[] bytes) {
        StoredFile f = new StoredFile();
        f.id = String.valueOf(nextId++);
        f.type = type;
        f.name = name;
        f.mime = mime;
        f.bytes = bytes;
        f.url = url() + "/files/" + f.id;
        files.put(f.id, f);
        return f;
    }

    private static byte[] solidPng(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- Methods for tests and the start command ----

    public synchronized List<Content> contents(String memberid) {
        List<Content> list = new ArrayList<Content>();
        for (Content c : contents.values()) {
            if (c.memberid.equals(memberid)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Publishes an item as an editor would; a null url points at the server's own page. */
    public synchronized void publishItem(String id, String url) {
        Content c = contents.get(id);
        c.status = 6;
        c.reject = null;
        c.url = url != null ? url : url() + "/page/" + id;
    }

    public synchronized void rejectItem(String id, String reason) {
        Content c = contents.get(id);
        c.status = 2;
        c.reject = reason;
    }

    public synchronized Account account(String username) {
        return accounts.get(username);
    }

    public synchronized List<StoredFile> files() {
        return new ArrayList<StoredFile>(files.values());
    }

    public synchronized List<Live> lives() {
        return new ArrayList<Live>(lives);
    }

    /** Refuses the next n uploads. */
    public synchronized void failNextUploads(int n) {
        failUploads = n;
    }

    // ---- Request handling ----

    /** The signature the app computes over its query parameters (all but sign). */
    static String sign(Map<String, String> params, String time) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        String first = md5(sb.toString().replace("*", "%2A").replace("%7E", "~").replace("+", "%20"));
        return md5(first + APP_ID + APP_SECRET + time);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                StoredFile f;
                synchronized (this) {
                    f = files.get(path.substring(7));
                }
                if (f == null) {
                    reply(ex, 404, "text/plain", new byte[0]);
                } else {
                    reply(ex, 200, f.mime, f.bytes);
                }
                return;
            }
            if (path.startsWith("/page/")) {
                Content c;
                synchronized (this) {
                    c = contents.get(path.substring(6));
                }
                String html = c == null ? "" : "<html><body><h1>" + c.title + "</h1><p>" + c.content + "</p></body></html>";
                reply(ex, c == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String sign = q.remove("sign");
            Map<String, Object> answer;
            if (sign == null || q.get("time") == null || !sign.equals(sign(q, q.get("time")))) {
                answer = refuse("签名错误");
            } else {
                synchronized (this) {
                    answer = api(path, q, ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
            }
            if (answer == null) {
                reply(ex, 404, "text/plain", new byte[0]);
            } else {
                reply(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", new byte[0]);
        }
    }

    /** Answers one API call; null for an unknown path. */
    private Map<String, Object> api(String path, Map<String, String> q, String contentType, byte[] body) {
        if (path.startsWith("/v1/upload/")) {
            return upload(path.substring(11), contentType, body);
        }
        Account account = null;
        for (Account a : accounts.values()) {
            if (a.memberid.equals(q.get("memberid"))) {
                account = a;
            }
        }
        switch (path) {
            case "/v1/member/login": {
                Account a = accounts.get(q.get("username"));
                if (a == null || !a.password.equals(q.get("password"))) {
                    return refuse("用户名或密码错误");
                }
                return ok("member", accountJson(a));
            }
            case "/v1/content/searchtitles": {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < titles.size(); i++) {
                    list.add(map("id", String.valueOf(i + 1), "title", titles.get(i)));
                }
                return ok("data", JSON.toJSONString(list));
            }
            case "/v1/content/list": {
                int page = Integer.parseInt(q.get("page"));
                int size = Integer.parseInt(q.get("pagesize"));
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                List<Content> mine = contents(q.get("memberid"));
                int skipped = 0;
                for (int i = mine.size() - 1; i >= 0 && list.size() < size; i--) {
                    Content c = mine.get(i);
                    if (String.valueOf(c.status).equals(q.get("status")) && skipped++ >= (page - 1) * size) {
                        list.add(contentJson(c));
                    }
                }
                return ok("data", JSON.toJSONString(list));
            }
            case "/v1/live/create": {
                if (account == null) {
                    return refuse("用户不存在");
                }
                Live live = new Live();
                live.id = String.valueOf(nextId++);
                live.memberid = account.memberid;
                live.title = q.get("title");
                live.description = q.get("description");
                live.location = q.get("location");
                live.lon = q.get("lng");
                live.lat = q.get("lat");
                live.rtmpname = "rtmp://" + host() + "/live/" + live.id;
                lives.add(live);
                return ok("content", JSON.toJSONString(live));
            }
        }
        if (account == null) {
            return path.startsWith("/v1/") ? refuse("用户不存在") : null;
        }
        switch (path) {
            case "/v1/content/publish":
            case "/v1/content/republish": {
                Content c;
                if (path.endsWith("republish")) {
                    c = contents.get(q.get("contentid"));
                    if (c == null || !c.memberid.equals(account.memberid)) {
                        return refuse("稿件不存在");
                    }
                } else {
                    c = addContent(account.memberid, null, null);
                }
                c.title = q.get("title");
                c.content = q.get("content");
                c.location = q.get("location");
                c.lon = q.get("lng");
                c.lat = q.get("lat");
                c.status = 3;
                c.reject = null;
                c.url = null;
                c.images = new ArrayList<String>();
                for (String id : q.getOrDefault("attachment", "").split(",")) {
                    if (files.containsKey(id)) {
                        c.images.add(id);
                    }
                }
                String thumb = q.get("thumb");
                c.thumb = thumb != null && !thumb.isEmpty() ? thumb
                        : c.images.isEmpty() ? null : files.get(c.images.get(0)).url;
                return ok("content", JSON.toJSONString(contentJson(c)));
            }
            case "/v1/member/editthumb": {
                StoredFile f = files.get(q.get("thumb"));
                if (f == null || !"image".equals(f.type)) {
                    return refuse("头像文件不存在");
                }
                account.thumb = f.url;
                return ok("editthumb", accountJson(account));
            }
            case "/v1/member/editbasic":
                account.gender = q.get("gender");
                account.year = q.get("year");
                account.month = q.get("month");
                account.day = q.get("day");
                return ok("editbasic", accountJson(account));
            case "/v1/member/editname":
                account.nickname = q.get("nickname");
                return ok("editbasic", accountJson(account));
            case "/v1/member/editpw":
                if (!account.password.equals(q.get("password"))) {
                    return refuse("原密码错误");
                }
                account.password = q.get("newpassword");
                return ok("editpw", accountJson(account));
            default:
                return null;
        }
    }

    /** Stores the file of a multipart body: an image answers in data.data, audio and video in data.common. */
    private Map<String, Object> upload(String type, String contentType, byte[] body) {
        if (failUploads > 0) {
            failUploads--;
            return refuse("上传失败");
        }
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return refuse("没有文件");
        }
        byte[] boundary = ("--" + contentType.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int end = indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headEnd);
        if (start < 0 || headEnd < 0 || end < 0) {
            return refuse("没有文件");
        }
        String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        String name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
        String mime = head.replaceAll("(?s).*Content-Type: *([^\r\n]*).*", "$1");
        StoredFile f = storeFile(type, name, mime, Arrays.copyOfRange(body, headEnd + 4, end));
        if ("image".equals(type)) {
            return ok("data", JSON.toJSONString(map("id", f.id, "url", f.url)));
        }
        return ok("common", JSON.toJSONString(map("url", f.url, "data", map("vid", f.id))));
    }

    private Map<String, Object> contentJson(Content c) {
        return map("contentid", c.contentid, "siteid", "10008", "title", c.title, "description", c.content,
                "content", c.content, "thumb", c.thumb, "bigthumb", c.thumb, "url", c.url, "created", c.created,
                "createdby", c.memberid, "location", c.location, "lon", c.lon, "lat", c.lat,
                "status", String.valueOf(c.status), "reject", c.reject);
    }

    private static String accountJson(Account a) {
        return JSON.toJSONString(map("memberid", a.memberid, "nickname", a.nickname, "thumb", a.thumb,
                "mobile", a.mobile, "gender", a.gender, "year", a.year, "month", a.month, "day", a.day));
    }

    private static Map<String, Object> ok(String field, String payload) {
        return map("state", true, "message", "", "data", map(field, payload));
    }

    private static Map<String, Object> refuse(String message) {
        return map("state", false, "message", message, "error", message);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                q.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
