package brarinex.livemicrophone.splash;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;

import brarinex.livemicrophone.splash.global.Globals;

/**
 * The cross-promotion server's part, on this machine: every list or ad request gets two apps,
 * the first named from the path ("splash one", "exit one", "pubads one"), every .png a 3x2 image.
 * Globals.strURL and Globals.strBanner are pointed at it.
 */
public final class PromotionServer {

    private PromotionServer() {
    }

    public static HttpServer start() throws IOException {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR42mMwTjsDQQxwFgBQKghfpcUCnAAAAABJRU5ErkJggg==");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            String row = "{\"application_link\":\"market://" + p.replaceAll(".*_", "") + "\",\"icon_link\":\"" + base + "/i.png\","
                    + "\"interstitial\":\"i.png\",\"native\":\"n.png\",\"banner\":\"b.png\",\"desc\":\"d\",\"application_name\":";
            byte[] b = p.endsWith(".png") ? png : ("{\"status\":true,\"privacy_link\":\"p\",\"ac_link\":\"a\",\"data\":["
                    + row + "\"" + p.replaceAll(".*_(\\w+)/.*", "$1") + " one\"}," + row + "\"two\"}]}").getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        Globals.strURL = base + "/svc/";
        Globals.strBanner = base + "/img/";
        return server;
    }
}
