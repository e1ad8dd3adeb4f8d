package stubs.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server (ApiUrl.BASE_URL2), which can't be had here: a small working
 * replacement on 127.0.0.1, with the JDK's HTTPS server (its key and certificate are JSSE's default
 * key store, javax.net.ssl.keyStore, which the build makes and the app's JVM trusts). It serves the app's calls under
 * /vellalia/api/*.ap (form parameters in, JSON out: {@link Api}), the Qiniu form upload (POST /,
 * multipart key, token, file), the uploaded files, placeholder images and QR codes under /cdn/ and the config
 * pages under /pages/. It is also the SMS gateway (captchas go to the console) and the payment
 * provider (payments answer unpaid; only a test's {@link #markPaid} pays). Read-only data: data.json.
 * This file is the HTTP plumbing.
 */
public final class Server {

    private static final String PROPERTY = "vellalia.server";
    /** The secret of the test-only calls, so that only code in this JVM can make them. */
    private static final String CONTROL = "vellalia.server.control";

    private Server() {
    }

    /** Starts the server on 127.0.0.1:args[0] (default 8280) and prints its address. */
    public static void main(String[] args) throws IOException {
        String address = serve(args.length > 0 ? Integer.parseInt(args[0]) : 8280);
        System.out.println("vellalia stand-in server: " + address);
    }

    /**
     * Starts the server once per JVM on a free port and sets the system property vellalia.server
     * to its address; does nothing when that property is already set. Returns the address.
     */
    public static synchronized String start() {
        String address = System.getProperty(PROPERTY);
        if (address != null) {
            return address;
        }
        // started from a daemon thread, the HTTP server's own threads are daemons and let the JVM end
        final Object[] result = new Object[1];
        Thread starter = new Thread(() -> {
            try {
                result[0] = serve(0);
            } catch (IOException e) {
                result[0] = new UncheckedIOException(e);
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (result[0] instanceof RuntimeException) {
            throw (RuntimeException) result[0];
        }
        return (String) result[0];
    }

    /** Test-only: the last captcha the SMS gateway sent to this phone, or null. */
    public static String lastCaptcha(String phone) {
        return control("lastCaptcha", phone, null);
    }

    /** Test-only: the payment provider pays a booking or a purchase; false when there is none. */
    public static boolean markPaid(String orderId) {
        return "true".equals(control("markPaid", orderId, null));
    }

    /** Test-only: the id of the user's newest booking or purchase, or null. */
    public static String lastOrder(String userId) {
        return control("lastOrder", userId, null);
    }

    /** Test-only: the microphone state (1 on, 0 off) that a booking's last heartbeat reported, or null. */
    public static String mic(String orderId) {
        return control("mic", orderId, null);
    }

    /** Test-only: the clock reaches a booking: its visit began secondsAgo seconds ago. False when there is none. */
    public static boolean beginVisit(String orderId, int secondsAgo) {
        return "true".equals(control("beginVisit", orderId, String.valueOf(secondsAgo)));
    }

    /**
     * Test-only: the doctor's diagnosis of a medical record: with a next visit day (yyyy-MM-dd) its
     * result becomes 1, without one 2. False when there is no such record.
     */
    public static boolean diagnose(String medicalRecordId, String nextDay) {
        return "true".equals(control("diagnose", medicalRecordId, nextDay));
    }

    private static String serve(int port) throws IOException {
        final Api api = new Api(Server.class.getResourceAsStream("/stubs/server/data.json"));
        final String secret = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
        HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            http.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        http.createContext("/", exchange -> handle(exchange, api, secret));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "vellalia-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        String address = "https://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty(CONTROL, secret);
        System.setProperty(PROPERTY, address);
        return address;
    }

    private static void handle(HttpExchange exchange, Api api, String secret) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equals(exchange.getRequestMethod());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "https://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/vellalia/api/") && path.endsWith(".ap")) {
                String json = api.call(path.substring("/vellalia/api/".length(), path.length() - 3), params(exchange, body), base);
                send(exchange, json == null ? 404 : 200, "application/json;charset=UTF-8",
                        json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
            } else if (post && path.equals("/")) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, byte[]> parts = type != null && type.contains("boundary=")
                        ? multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                        : new HashMap<String, byte[]>();
                Object[] answer = api.upload(parts);
                exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
                send(exchange, (Integer) answer[0], "application/json", ((String) answer[1]).getBytes(StandardCharsets.UTF_8));
            } else if (!post && path.startsWith("/cdn/")) {
                String key = path.substring(5);
                byte[] file = api.file(key);
                if (file == null) {
                    file = placeholder(key);
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, key.endsWith(".png") ? "image/png"
                            : key.endsWith(".jpg") || key.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream", file);
                }
            } else if (!post && path.startsWith("/pages/") && path.endsWith(".html")) {
                String page = api.page(path.substring(7, path.length() - 5));
                send(exchange, page == null ? 404 : 200, "text/html;charset=UTF-8",
                        page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8));
            } else if (post && path.equals("/control/" + secret)) {
                Map<String, String> p = params(exchange, body);
                String answer = api.control(p.get("op"), p.get("a"), p.get("b"));
                send(exchange, 200, "text/plain;charset=UTF-8", (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    /** The query's and the url-encoded form body's parameters (UTF-8). */
    private static Map<String, String> params(HttpExchange exchange, byte[] body) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body, StandardCharsets.ISO_8859_1), params);
        }
        return params;
    }

    private static void decode(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: each part's content by its name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(start, headersEnd);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)),
                        text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            at = next + 2;
        }
        return parts;
    }

    /**
     * The placeholder image a link names: /cdn/img/&lt;name&gt;_&lt;w&gt;x&lt;h&gt;_&lt;rrggbb&gt;.png is
     * a w×h PNG of that one colour; for the name qrcode-&lt;code&gt; (center/getQrCode's link) it is
     * the QR code of &lt;code&gt;, black on white.
     */
    private static byte[] placeholder(String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("img/([\\w-]+)_(\\d{1,4})x(\\d{1,4})_([0-9a-f]{6})\\.png").matcher(key);
        if (!m.matches()) {
            return null;
        }
        int w = Integer.parseInt(m.group(2)), h = Integer.parseInt(m.group(3)), rgb = Integer.parseInt(m.group(4), 16);
        if (!m.group(1).startsWith("qrcode-")) {
            return png(w, h, (x, y) -> rgb);
        }
        try {
            BitMatrix code = new QRCodeWriter().encode(m.group(1).substring(7), BarcodeFormat.QR_CODE, w, h);
            return png(w, h, (x, y) -> code.get(x, y) ? 0 : 0xffffff);
        } catch (WriterException e) {
            return null;
        }
    }

    /** A w×h PNG (8-bit RGB) with the colour of each pixel (x, y). */
    static byte[] png(int w, int h, IntBinaryOperator rgbAt) {
        byte[] row = new byte[1 + 3 * w];
        Deflater deflater = new Deflater();
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = rgbAt.applyAsInt(x, y);
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            deflater.setInput(row);
            while (!deflater.needsInput()) {
                pixels.write(buffer, 0, deflater.deflate(buffer));
            }
        }
        deflater.finish();
        while (!deflater.finished()) {
            pixels.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
        chunk(png, "IHDR", new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        writeInt(out, data.length);
        out.write(head, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * A test-only call, made through the running server: Robolectric may load this class more than
     * once, so its state is reached by HTTP with the secret this JVM's server set.
     */
    private static String control(String op, String a, String b) {
        String address = System.getProperty(PROPERTY);
        String secret = System.getProperty(CONTROL);
        if (address == null || secret == null) {
            throw new IllegalStateException("the stand-in server was not started in this JVM");
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address + "/control/" + secret).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "op=" + op + (a == null ? "" : "&a=" + URLEncoder.encode(a, "UTF-8"))
                    + (b == null ? "" : "&b=" + URLEncoder.encode(b, "UTF-8"));
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
            String answer = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
            return answer.isEmpty() ? null : answer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
