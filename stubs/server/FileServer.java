/*
 * Stand-in for the app's web server, which can't be reached here: a small file server on
 * 127.0.0.1 serving a folder (stubs/server/www unless the system property stub.www names another),
 * and the app's https:// URLs routed to it by their path, for the runner and the tests. The URLs
 * in the app's code stay as they are.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public class FileServer {
    /**
     * Starts the server and the routing once per JVM; the port stays in a system property because
     * Robolectric may load this class again in other class loaders.
     */
    public static synchronized void start() throws IOException {
        if (System.getProperty("stub.port") != null)
            return;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(System.getProperty("stub.www", "stubs/server/www"), exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("stub.port", String.valueOf(server.getAddress().getPort()));
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // Only the path and query of the https URL are kept. Its host and port are dropped
                // and the request goes over plain http to this server, so every host gets the same
                // folder.
                return new URL("http://127.0.0.1:" + System.getProperty("stub.port") + url.getFile()).openConnection();
            }
        });
    }
}
