/*
 * Replacement for the app store's details page (outside the app, not to be had here), run by hand:
 *   java stubs/storepage/StorePageServer.java PORT VERSION   e.g. 8091 1
 * It answers GET /store/apps/details with an HTML page in which one element holds
 * "Current Version" and its sibling holds the VERSION it was started with.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StorePageServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/store/apps/details", exchange -> {
            byte[] body = ("<html><body><div><span>Current Version</span><span>" + args[1]
                    + "</span></div></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        System.out.println("Store page on port " + args[0] + ", version " + args[1]);
    }
}
