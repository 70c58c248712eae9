// Replacement of the app's backend server (it cannot be had): config, policy pages and background
// removal, served on 127.0.0.1 from the files in data/.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves HTTP only on the loopback address, and every request goes through handle, which reads the
 * whole body first and closes the exchange in finally. POST /api/queryConfigByKey answers the JSON
 * value stored under the form field key in data/config.json. POST /api/getPolicyInfo answers a
 * pageUrl when data/m/ holds umengid plus .html, and GET /m/<name> serves that file if the name
 * matches [\w.-]+. POST /api/matting takes the multipart part named file, makes the edge-connected
 * background transparent and answers the PNG as Base64. An unreadable picture gets code 400 inside
 * an HTTP 200, and any other request gets a 404.
 */
public final class StubServer {
    private static final Pattern FILE_PART = Pattern.compile("(?i)content-disposition:[^\r\n]*;\\s*name=\"file\"");
    private static final String BAD_IMAGE = "{\"code\":400,\"msg\":\"图片无法识别\"}";
    private final HttpServer server;
    private final File dataDir;

    private StubServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stub = new StubServer(http, dataDir);
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/stubserver/data"));
        System.out.println("http://127.0.0.1:" + stub.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (post && path.equals("/api/queryConfigByKey")) {
                JsonElement answer;
                try (Reader in = new FileReader(new File(dataDir, "config.json"), StandardCharsets.UTF_8)) {
                    answer = JsonParser.parseReader(in).getAsJsonObject().get(form(body).get("key"));
                }
                send(ex, 200, "application/json; charset=utf-8",
                        answer != null ? answer.toString() : "{\"code\":404,\"msg\":\"no config for key\"}");
            } else if (post && path.equals("/api/getPolicyInfo")) {
                String id = form(body).get("umengid");
                send(ex, 200, "application/json; charset=utf-8", page(id + ".html") != null
                        ? "{\"code\":200,\"obj\":{\"pageUrl\":\"" + id + ".html\"}}" : "{\"code\":404,\"msg\":\"no policy page\"}");
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/m/") && page(path.substring(3)) != null) {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                byte[] html = Files.readAllBytes(page(path.substring(3)).toPath());
                ex.sendResponseHeaders(200, html.length);
                ex.getResponseBody().write(html);
            } else if (post && path.equals("/api/matting")) {
                byte[] image = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                BufferedImage src = image == null ? null : picture(image);
                send(ex, 200, "application/json; charset=utf-8", src == null ? BAD_IMAGE
                        : "{\"code\":200,\"msg\":\"ok\",\"data\":\"" + Base64.getEncoder().encodeToString(matte(src)) + "\"}");
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } finally {
            ex.close();
        }
    }

    /** The picture these bytes hold, or null when they hold none or a damaged one. */
    private static BufferedImage picture(byte[] image) {
        try {
            return ImageIO.read(new ByteArrayInputStream(image));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A file of data/m/ by a plain name, or null. */
    private File page(String name) {
        File f = new File(dataDir, "m/" + name);
        return name.matches("[\\w.-]+") && f.isFile() ? f : null;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // Seen from a CRLF put in front, every delimiter including the first is CRLF--boundary.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int pos = indexOf(all, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(all, delim, start);
            int headerEnd = indexOf(all, blank, start);
            if (next < 0 || headerEnd < 0) {
                return null;
            }
            if (headerEnd < next && FILE_PART.matcher(new String(all, start, headerEnd - start, StandardCharsets.UTF_8)).find()) {
                return Arrays.copyOfRange(all, headerEnd + 4, next);
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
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

    /**
     * Makes the background transparent: the pixels reached from the edges through colours near the
     * average edge colour (no channel more than 40 apart). Answers the PNG bytes.
     */
    private static byte[] matte(BufferedImage src) throws IOException {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = src.getRGB(0, 0, w, h, null, 0, w);
        long r = 0, g = 0, bl = 0, n = 0;
        for (int i = 0; i < px.length; i++) {
            if (edge(i, w, h)) {
                r += px[i] >> 16 & 255;
                g += px[i] >> 8 & 255;
                bl += px[i] & 255;
                n++;
            }
        }
        int border = (int) (r / n << 16 | g / n << 8 | bl / n);
        boolean[] seen = new boolean[px.length];
        int[] stack = new int[px.length];
        int top = 0;
        for (int i = 0; i < px.length; i++) {
            if (edge(i, w, h) && near(px[i], border)) {
                seen[i] = true;
                stack[top++] = i;
            }
        }
        while (top > 0) {
            int i = stack[--top];
            px[i] = 0;
            int x = i % w;
            int[] around = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, i - w, i + w};
            for (int j : around) {
                if (j >= 0 && j < px.length && !seen[j] && near(px[j], border)) {
                    seen[j] = true;
                    stack[top++] = j;
                }
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return png.toByteArray();
    }

    private static boolean edge(int i, int w, int h) {
        int x = i % w;
        int y = i / w;
        return x == 0 || y == 0 || x == w - 1 || y == h - 1;
    }

    private static boolean near(int c, int border) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((c >> shift & 255) - (border >> shift & 255)) > 40) {
                return false;
            }
        }
        return true;
    }
}
