// Replacement of the app's server for this machine (stubs/server): a JDK com.sun.net.httpserver on
// 127.0.0.1:18080 answering the app's API ({"code","msg","result"}, see Api) and serving its files
// (upgrade index, test-bank index and zips, game placeholders, report PDFs, avatars). State lives in
// memory; tests start it through com.fentera.testsupport.ServerRule. Run alone: java stubserver.StubServer
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static StubServer current;
    private volatile Api api = new Api(BASE);

    /** Starts the server (once per JVM; a test class loader of its own takes the running socket over). */
    public static synchronized StubServer start() throws Exception {
        if (current != null) return current;
        // The socket outlives class loaders (Robolectric gives each sandbox its own): keep it in the JVM.
        HttpServer hs = (HttpServer) System.getProperties().get("stubserver.http");
        if (hs == null) {
            for (long end = System.currentTimeMillis() + 120000; hs == null; ) {
                try { hs = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0); }
                catch (java.net.BindException e) {   // another JVM's tests hold the port: wait for it
                    if (System.currentTimeMillis() > end) throw e;
                    Thread.sleep(500);
                }
            }
            hs.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; }));
            hs.start();
            System.getProperties().put("stubserver.http", hs);
        } else hs.removeContext("/");
        StubServer s = new StubServer();
        hs.createContext("/", s::handle);
        return current = s;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on " + BASE);
        Thread.currentThread().join();
    }

    /** For a test: the upgrade index to serve instead of "no newer version" (reset() clears it). */
    public volatile String upgradeIndex;

    /** Forgets every account, message, order and report. */
    public void reset() { api = new Api(BASE); upgradeIndex = null; }

    // ---- a test's own calls (nothing the app sends can do these) ----
    /** The last SMS code "sent" to a phone number, or null. */
    public String smsCode(String phone) { return api.lastSms.get(phone); }
    /** Marks an order paid and gives what it bought (VIP level, test, member places). */
    public void pay(String orderNo) { api.pay(orderNo); }
    /** Sets an account's VIP level directly. */
    public void setVipLevel(int accountId, int level) { api.setLevel(accountId, level); }
    /** Stores a game result, as the separate game apps would. */
    public void recordGame(int userId, int gameId, int score, int minutes) { api.recordGame(userId, gameId, score, minutes); }
    /** Offers another version of a game, as a newer build put on the server. */
    public void setGameVersion(int gameId, String version) { api.game(gameId).put("version", version); }
    /** The mood a member recorded today (1-5), or null. */
    public Object mood(int userId) { return api.moods.stream().filter(m -> m.get("userId").equals(userId)).map(m -> m.get("mood")).findFirst().orElse(null); }
    public Api api() { return api; }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            byte[] body = read(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] head = null;
            if (ct != null && ct.startsWith("multipart/")) head = multipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0], p);   // httpmime adds "; charset=..."
            else if (body.length > 0) parse(new String(body, StandardCharsets.UTF_8), p);
            byte[] file = file(path, head, p);
            if (file != null) { send(ex, 200, type(path), file); return; }
            String json = api.call(path, p, head);
            if (json == null) send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes());
            else send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        }
    }

    /** Files the app downloads; null for API paths. */
    private byte[] file(String path, byte[] upload, Map<String, String> p) throws Exception {
        if (path.equals("/files/upgrade.json"))   // no newer version than the app's
            return upgradeIndex != null ? upgradeIndex.getBytes(StandardCharsets.UTF_8) : Api.GSON.toJson(Api.o("version", "1.0", "download_url", BASE + "/files/fentera.apk", "force_upgrade", false,
                    "description", "", "serverStatus", true, "status_description", "")).getBytes(StandardCharsets.UTF_8);
        if (path.equals("/bank/index.json")) return api.bankIndex().getBytes(StandardCharsets.UTF_8);
        if (path.equals("/bank/common.zip"))
            return zip("common/index.html", page("互动试题"), "common/report.html", page("互动报告"));
        if (path.startsWith("/bank/") && path.endsWith(".zip")) {
            String name = path.substring(6, path.length() - 4);
            return api.isBankTest(name) ? zip(name + "/index.html", page(name)) : null;
        }
        if (path.equals("/files/icon.png")) return png(0x3F7FBF);
        if (path.startsWith("/files/avatar/")) return api.avatars.get(path);
        if (path.startsWith("/files/game/") || path.equals("/files/fentera.apk")) return ("placeholder " + path).getBytes();
        if (path.startsWith("/files/report/")) return pdf(path.substring(14));
        if (path.equals("/files/download.html") || path.startsWith("/share/")) return page("下载").getBytes(StandardCharsets.UTF_8);
        return null;
    }

    private static String type(String path) {
        return path.endsWith(".json") ? "application/json;charset=UTF-8" : path.endsWith(".zip") ? "application/zip"
                : path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".pdf") ? "application/pdf"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html;charset=UTF-8";
    }

    private static String page(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
    }

    private static byte[] zip(String... nameText) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            for (int i = 0; i < nameText.length; i += 2) { z.putNextEntry(new ZipEntry(nameText[i])); z.write(nameText[i + 1].getBytes(StandardCharsets.UTF_8)); }
        }
        return bos.toByteArray();
    }

    private static byte[] png(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, rgb);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    /** A one-page PDF naming the report. */
    private static byte[] pdf(String name) {
        String text = "BT /F1 18 Tf 40 100 Td (Report " + name.replaceAll("[^\\w.]", "") + ") Tj ET";
        String[] obj = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < obj.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int at = sb.length();
        sb.append(xref).append("trailer<</Size 6/Root 1 0 R>>\nstartxref\n").append(at).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void parse(String q, Map<String, String> p) throws Exception {
        if (q == null) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Puts the text parts into p and returns the bytes of the file part. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : all.split("--" + boundary)) {
            int h = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
            if (h < 0 || n < 0) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(h + 4, part.length() - 2);
            if (part.substring(0, h).contains("filename=")) file = value.getBytes(StandardCharsets.ISO_8859_1);
            else p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return file;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
