// Stand-in for the app store server (the real one is unavailable); not part of the app.
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import hk.fendetia.util.Config;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Local replacement for the store server. The app keeps its absolute URLs (store-api.example,
 * api.example, appstore.example, files.example); http.proxyHost/http.proxyPort send them here, so
 * requests come in proxy absolute-form and are routed by URI path only (hosts are ignored).
 *
 * Data files, read on every request from System.getProperty("store.dir", "stubs/store"):
 * apps.json     - the catalogue, an array of hk.fendetia.entity.Apk objects; "type" 1 = live,
 *                 2 = other, 3 = vod; "onekeydown":1 puts an app in the one-key download list.
 * messages.json - array of hk.fendetia.entity.Message objects served by /msg.
 * version.json  - the store app's own latest version, served as "data" by /version.
 *
 * The licence checks (verifynew, authority) always refuse with code 403.
 */
public class StoreServer {
    static final String API = "/appstore/api/v1/";
    static final byte[] APK = new byte[64 * 1024];
    private static HttpServer server;

    static {
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31 + 7);
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with daemon threads; returns the bound port. */
    public static synchronized int start(int port) {
        if (server != null) return server.getAddress().getPort();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", StoreServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "store-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            return s.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server if needed and routes the JVM's plain-http traffic through it. */
    public static void useAsProxy() {
        int port = start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Store stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> p = params((query == null ? "" : query) + "&"
                    + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            String type = p.getOrDefault("type", "");
            switch (method + " " + path) {
                case "GET " + API + "channelNew" -> send(ex, 200, "text/plain", encrypt(type.equals("live")
                        ? "{\"onekey\":" + select("onekeydown", 1) + ",\"data\":" + select("type", 1) + "}"
                        : "{\"data\":" + select("type", typeCode(type)) + "}"));
                case "POST " + API + "channel" -> send(ex, 200, "text/plain", encrypt(select("type", typeCode(type))));
                case "POST " + API + "msg" -> send(ex, 200, "application/json", "{\"code\":200,\"data\":" + read("messages.json") + "}");
                case "GET " + API + "version" -> send(ex, 200, "application/json", "{\"data\":" + read("version.json") + "}");
                case "GET " + API + "appstoread" -> send(ex, 200, "text/plain", "uploads/ad/ad.png");
                case "GET " + API + "appstore_agentad" -> send(ex, 200, "text/plain", "uploads/ad/agent_ad.png");
                case "GET " + API + "verifynew", "POST " + API + "authority" ->
                        send(ex, 200, "application/json", "{\"code\":403,\"msg\":\"not verified\"}");
                case "GET /onekey/second_onekey_a_p_k.txt" ->
                        send(ex, 200, "text/plain", encrypt("{\"apk\":" + select("onekeydown", 1) + "}"));
                default -> {
                    boolean get = method.equals("GET") || method.equals("HEAD");
                    if (get && path.startsWith("/uploads/apk/") && path.endsWith(".apk")) apk(ex);
                    else if (get && path.startsWith("/uploads/") && path.endsWith(".png")) send(ex, 200, "image/png", png(path));
                    else send(ex, 404, "text/plain", "not found");
                }
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", "stand-in error: " + e);
        }
    }

    /** The store's channel encryption: DES/CBC/PKCS5Padding, key and IV = Config.key, Base64 output. */
    static String encrypt(String plain) {
        try {
            byte[] key = Config.key.getBytes(UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int typeCode(String type) {
        return List.of("live", "other", "vod").indexOf(type) + 1;
    }

    /** JSON array of the catalogue entries whose numeric field equals value. */
    static String select(String field, int value) throws IOException {
        Pattern wanted = Pattern.compile("\"" + field + "\"\\s*:\\s*" + value + "(?![0-9])");
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (String entry : objects(read("apps.json"))) {
            if (wanted.matcher(entry).find()) out.add(entry);
        }
        return out.toString();
    }

    /** Splits a JSON array of flat objects into the text of each object. */
    static List<String> objects(String array) {
        List<String> list = new ArrayList<>();
        boolean inString = false;
        int depth = 0, start = 0;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') inString = true;
            else if (c == '{' && depth++ == 0) start = i;
            else if (c == '}' && --depth == 0) list.add(array.substring(start, i + 1));
        }
        return list;
    }

    static String read(String name) throws IOException {
        return Files.readString(Path.of(System.getProperty("store.dir", "stubs/store"), name)).strip();
    }

    static Map<String, String> params(String encoded) {
        Map<String, String> map = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return map;
    }

    /** An 8x8 PNG in a colour taken from the path, so different logos look different. */
    static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) image.setRGB(i % 8, i / 8, path.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The fixed APK bytes; "Range: bytes=N-" or "bytes=N-M" gives 206 with Content-Range. */
    static void apk(HttpExchange ex) throws IOException {
        int from = 0, to = APK.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
        boolean partial = m.matches();
        if (partial) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = (int) Math.min(to, Long.parseLong(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + APK.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + APK.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, partial ? 206 : 200, "application/vnd.android.package-archive", Arrays.copyOfRange(APK, from, to + 1));
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=utf-8", body.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
        ex.close();
    }
}
