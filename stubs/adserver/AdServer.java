/*
 * Stand-in for the ad server ads.example (an ad service that is not rebuilt here): a small HTTP
 * server on 127.0.0.1 (ephemeral port) for tests. It serves the ad list (.../adlist.php) and a
 * PNG image (any path ending in .png), and records the counter and click requests it gets
 * (path?query) in hits. It also answers absolute-URI requests, so a test can use it as the
 * JVM's HTTP proxy (http.proxyHost/http.proxyPort).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdServer {
    public final List<String> hits = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final byte[] adList;
    private final byte[] png;

    public AdServer(String adList, int width, int height) throws IOException {
        this.adList = adList.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        byte[] body = null;
        if (path.endsWith("/adlist.php")) {
            body = adList;
        } else if (path.endsWith(".png")) {
            body = png;
        } else if (path.endsWith("/counter_new.php") || path.endsWith("/click_new.php")) {
            hits.add(path + "?" + uri.getRawQuery());
            body = new byte[0];
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }
}
