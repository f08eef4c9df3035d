/*
 * Replacement for the IP-check server (outside the app, not to be had here), run by hand:
 *   java stubs/ipcheck/IpCheckServer.java PORT RANGE...   e.g. 8090 127.0.0.0/8 ::1/128
 * It answers GET /is_valid with {"is_valid": true|false}: whether the caller's address lies in one
 * of the ranges (CIDR, IPv4 or IPv6) it was started with.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class IpCheckServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/is_valid", exchange -> {
            InetAddress caller = exchange.getRemoteAddress().getAddress();
            boolean valid = false;
            for (int i = 1; i < args.length; i++) {
                valid |= inRange(caller, args[i]);
            }
            byte[] body = ("{\"is_valid\": " + valid + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        System.out.println("IP check on port " + args[0]);
    }

    static boolean inRange(InetAddress address, String cidr) throws java.net.UnknownHostException {
        String[] parts = cidr.split("/");
        byte[] net = InetAddress.getByName(parts[0]).getAddress();
        byte[] ip = address.getAddress();
        if (net.length != ip.length) {
            return false;
        }
        int bits = parts.length > 1 ? Integer.parseInt(parts[1]) : net.length * 8;
        for (int i = 0; i < bits; i++) {
            int mask = 0x80 >> (i % 8);
            if ((net[i / 8] & mask) != (ip[i / 8] & mask)) {
                return false;
            }
        }
        return true;
    }
}
