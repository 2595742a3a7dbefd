// Stand-in for the app's two servers, started together: the photo API backend (PhotoBackend) and the
// phone-number auth service (PhoneAuthService), in-process on 127.0.0.1, each on a free port.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * One call starts both stand-ins and points the app's URL settings at them. Tests keep the
 * returned handle to seed and inspect state.
 */
public final class StandIns {
    private static StandIns running;

    public final PhotoBackend backend;
    public final PhoneAuthService auth;

    private StandIns() throws IOException {
        backend = new PhotoBackend();
        auth = new PhoneAuthService(backend);
    }

    /**
     * Starts both servers on first use (once per class loader) and on every call sets
     * garveno.api.url, garveno.auth.url and garveno.avatar.url to point at them. State is kept
     * across calls; reset() clears it.
     */
    public static synchronized StandIns start() {
        if (running == null) {
            try {
                running = new StandIns();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("garveno.api.url", running.backend.apiUrl());
        System.setProperty("garveno.auth.url", running.auth.url());
        System.setProperty("garveno.avatar.url", running.backend.avatarUrlTemplate());
        return running;
    }

    /** Forgets every user, token, photo, code and logged request of both stand-ins. */
    public void reset() {
        backend.reset();
        auth.reset();
    }

    /** Stops both servers; the next start() starts new ones. */
    public void stop() {
        synchronized (StandIns.class) {
            backend.stop();
            auth.stop();
            if (running == this) {
                running = null;
            }
        }
    }

    static HttpServer listen(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }
}
