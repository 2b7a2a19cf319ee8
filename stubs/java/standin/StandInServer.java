/*
 * Stand-in server on 127.0.0.1 for the outside servers that the project talks to: the OBB CDN
 * (/obb/, files from a folder), and through its parts the SDK and pay-notification server
 * (SdkPart), the customer-service server (FeedbackPart) and the plug's API (PlugPart). It keeps
 * its state in memory. Start it with main() or start().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class StandInServer {
    /** The port that the settings files (py_obb_url and the SDK settings) point at. */
    public static final int PORT = 18080;
    /** The CDN folder: a file named X is served at /obb/X. */
    public static File obbDir = new File("stubs/data/obb");
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on http://127.0.0.1:" + PORT);
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            System.out.println("stand-in server: port " + PORT + " is taken, using the server there");
            return;
        }
        server.createContext("/obb/", StandInServer::serveObb);
        PlugPart.register(server);
        FeedbackPart.register(server);
        SdkPart.register(server);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void serveObb(HttpExchange exchange) throws IOException {
        File file = new File(obbDir, exchange.getRequestURI().getPath().substring("/obb/".length()));
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "no such file".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
