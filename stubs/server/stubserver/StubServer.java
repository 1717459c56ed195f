// Stands in for the app's server (all its *.example hosts): one in-memory HTTP/HTTPS server for tests and the README run.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.net.ssl.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {
    /** A handler of one endpoint: params (case-insensitive keys), the logged-in user or null, the state. */
    public interface Handler { Object handle(Map<String, String> p, JsonObject user, StubServer s) throws Exception; }
    /** A non-JSON answer. */
    public static class Raw { final String type; final byte[] body; public Raw(String type, byte[] body) { this.type = type; this.body = body; } }
    static final Map<String, Handler> API = new ConcurrentHashMap<>();
    static final Set<String> NEEDS_LOGIN = ConcurrentHashMap.newKeySet();
    static final String[] HTTPS_HOSTS = {"learning.example", "el.portal.example", "training.example", "api.example", "app.example", "book.vendor.example",
            "docs.example", "el.elearning.example", "el.example", "elearn.example", "lms.example", "portal.example", "shop.example", "updates.example", "video-course.example"};
    static { Accounts.register(); Home.register(); Settings.register(); Lists.register(); Courses.register(); Exams.register(); Training.register(); Shop.register(); Declares.register(); }

    /** Registers area/Name (e.g. "mobile", "ValidateUser"); login = answer 401 without a valid ASPXAUTH token. */
    public static void on(String area, String name, boolean login, Handler h) {
        String k = (area + "/" + name).toLowerCase(Locale.ROOT);
        API.put(k, h);
        if (login) NEEDS_LOGIN.add(k);
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public final JsonObject data;
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
    private static File keyDir;

    StubServer(JsonObject data) { this.data = data; }

    public static StubServer start(int port) throws Exception { return start(port, null); }

    public static StubServer start(int port, String dataPath) throws Exception {
        InputStream in = dataPath != null ? new FileInputStream(dataPath) : StubServer.class.getResourceAsStream("/data.json");
        JsonObject data;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { data = new JsonParser().parse(r).getAsJsonObject(); }
        StubServer s = new StubServer(data);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(s.pool);
        s.http.start();
        s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext("stub.p12")));
        s.https.createContext("/", s::serve);
        s.https.setExecutor(s.pool);
        s.https.start();
        s.tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        s.pool.execute(s::acceptTunnels);
        System.out.println("StubServer on 127.0.0.1:" + s.port() + " (CONNECT tunnel " + s.tunnel.getLocalPort() + ")");
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try { tunnel.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    /** Points this JVM's HTTP and HTTPS traffic at the stand-in and trusts its certificate. */
    public void useAsProxy() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + tunnel.getLocalPort());
        System.clearProperty("http.nonProxyHosts");
        System.clearProperty("socksProxyHost");
        System.setProperty("javax.net.ssl.trustStore", new File(keyDir, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext c = sslContext("trust.p12");
        SSLContext.setDefault(c);
        HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
    }

    // ---- TLS: a self-signed certificate for the https hosts, made once per JVM with the JDK's keytool
    private static synchronized SSLContext sslContext(String file) throws Exception {
        if (keyDir == null) {
            File dir = Files.createTempDirectory("stubserver").toFile();
            String kt = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            StringBuilder san = new StringBuilder("SAN=dns:localhost");
            for (String h : HTTPS_HOSTS) san.append(",dns:").append(h);
            keytool(dir, kt, "-J-XX:TieredStopAtLevel=1", "-J-XX:+UseSerialGC", "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HTTPS_HOSTS[0], "-ext", san.toString(), "-keystore", "stub.p12");
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stub", load(new File(dir, "stub.p12")).getCertificate("stub"));
            try (OutputStream out = new FileOutputStream(new File(dir, "trust.p12"))) { trust.store(out, "changeit".toCharArray()); }
            for (File f : new File[]{dir, new File(dir, "stub.p12"), new File(dir, "trust.p12")}) f.deleteOnExit();
            keyDir = dir;
        }
        KeyStore ks = load(new File(keyDir, file));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(file.equals("stub.p12") ? kmf.getKeyManagers() : null, tmf.getTrustManagers(), null);
        return c;
    }

    private static KeyStore load(File f) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(f)) { ks.load(in, "changeit".toCharArray()); }
        return ks;
    }

    private static void keytool(File dir, String kt, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(kt));
        cmd.addAll(Arrays.asList(args));
        cmd.addAll(Arrays.asList("-storetype", "PKCS12", "-storepass", "changeit"));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---- CONNECT tunnel: pipes a proxied https connection to the HttpsServer
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket c = tunnel.accept();
                pool.execute(() -> tunnel(c));
            } catch (IOException | RejectedExecutionException e) { return; } // closed, or stopped after an accept
        }
    }

    private void tunnel(Socket c) {
        try (Socket client = c; Socket srv = new Socket("127.0.0.1", https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes());
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            Future<?> up = pool.submit(() -> pipe(in, srv));
            pipe(srv.getInputStream(), client);
            up.get();
        } catch (Exception ignored) { }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) { }
    }

    // ---- dispatch
    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), low = path.toLowerCase(Locale.ROOT);
            Map<String, String> p = params(ex);
            String token = ex.getRequestHeaders().getFirst("ASPXAUTH");
            JsonObject user = token == null ? null : find("Users", "UserAccount", tokens.get(token));
            Object answer;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^/api/+([^/]+)/([^/]+)").matcher(low);
            if (m.find() && API.containsKey(m.group(1) + "/" + m.group(2))) {
                String k = m.group(1) + "/" + m.group(2);
                synchronized (this) { answer = NEEDS_LOGIN.contains(k) && user == null ? answer(401, "登录已失效，请重新登录", null) : API.get(k).handle(p, user, this); }
            } else if (low.endsWith("/androidupdate_new.ini")) {
                JsonObject u = data.getAsJsonObject("Update");
                answer = new Raw("text/plain; charset=utf-8", (str(u, "Version") + ";" + str(u, "Notes")).getBytes(StandardCharsets.UTF_8));
            } else {
                answer = file(path);
            }
            if (answer == null) System.out.println("StubServer 404: " + ex.getRequestMethod() + " " + ex.getRequestURI());
            send(ex, answer == null ? 404 : 200, answer == null ? new Raw("text/plain", "not found".getBytes()) : answer);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, fail("服务器错误：" + e));
        }
    }

    private void send(HttpExchange ex, int code, Object answer) throws IOException {
        Raw r = answer instanceof Raw ? (Raw) answer
                : new Raw("application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", r.type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : r.body.length);
        if (!head) ex.getResponseBody().write(r.body);
        ex.close();
    }

    /** Query, form body, JSON body (top-level keys; nested values as JSON text) and multipart fields, in one map. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String h = part.substring(0, sep), v = part.substring(sep + 4).replaceAll("\r\n$", "");
                String name = h.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                if (h.contains("filename=")) p.put(name.isEmpty() ? "file" : name, v);
                else p.put(name, new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet())
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().isJsonNull() ? "" : e.getValue().toString());
        } else if (text.startsWith("[")) {
            p.put("Body", text);
        } else {
            form(text, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) p.put(URLDecoder.decode(kv, StandardCharsets.UTF_8), "");
            else p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** A file the data names (its path appears in data.json): bytes made here, by extension. */
    private Raw file(String path) throws IOException {
        // Only a path whose text, without the leading slash, occurs somewhere in data.json gets an
        // answer. That answer's bytes are generated here rather than read from a stored file, and
        // every other path gets a 404.
        if (path.length() < 2 || !data.toString().contains(path.substring(1))) return null;
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // A .jpg, .jpeg or .gif path gets the same generated one-colour PNG, sent as image/png,
        // rather than an image in the format its extension names.
        if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif")) return new Raw("image/png", png(path.hashCode()));
        if (ext.equals("html") || ext.equals("htm") || ext.equals("txt"))
            return new Raw(ext.equals("txt") ? "text/plain; charset=utf-8" : "text/html; charset=utf-8",
                    (ext.equals("txt") ? path : "<html><body><h3>" + path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
        // Other files, .mp4 and .apk included, get 4096 random bytes seeded from the path's hash.
        // The same path always gets the same bytes, but they are not a playable video or an
        // installable package.
        byte[] b = new byte[4096];
        new Random(path.hashCode()).nextBytes(b);
        String type = ext.equals("mp4") ? "video/mp4" : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new Raw(type, b);
    }

    /** A 32x32 PNG in one colour taken from the seed. */
    static byte[] png(int seed) throws IOException {
        int w = 32;
        byte[] raw = new byte[w * (w * 3 + 1)];
        for (int y = 0; y < w; y++)
            for (int x = 0; x < w; x++) {
                int o = y * (w * 3 + 1) + 1 + x * 3;
                raw[o] = (byte) (seed >> 16); raw[o + 1] = (byte) (seed >> 8); raw[o + 2] = (byte) seed;
            }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[raw.length + 64];
        int n = d.deflate(z);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", Arrays.copyOf(z, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] b) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(b.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(b);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(b);
        d.writeInt((int) crc.getValue());
    }

    // ---- helpers for the areas
    public static JsonObject answer(int type, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("Type", type);
        o.addProperty("Message", msg);
        if (data != null) o.add("Data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }
    public static JsonObject ok(Object data) { return answer(1, "成功", data); }
    public static JsonObject fail(String msg) { return answer(0, msg, null); }

    /** {"TotalCount":n,"List":[page of items]}; page 1-based. */
    public static JsonObject page(List<JsonElement> items, int page, int rows) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, (page - 1) * rows); i < Math.min(items.size(), page * rows); i++) a.add(items.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("TotalCount", items.size());
        o.add("List", a);
        return o;
    }

    public JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** First item of list `name` whose `key` equals `value` (as text, case-sensitive), or null. */
    public JsonObject find(String name, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : list(name))
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int num(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }
}
