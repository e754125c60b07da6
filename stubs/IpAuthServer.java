/*
 * Stand-in for the IP-authentication server (a sign-in service, which is not rebuilt here). It
 * answers every request "not authenticated". Start it with: java stubs/IpAuthServer.java [port]
 * The port defaults to the one in the app's setting, R.string.ip_auth_server_url.
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class IpAuthServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8321;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = "not authenticated\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("IP-authentication stand-in on http://127.0.0.1:" + port + "/");
    }
}
