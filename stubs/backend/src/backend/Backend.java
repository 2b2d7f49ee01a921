/*
 * Stand-in for the app's backend (the *.example hosts), which can't be had here. It serves HTTPS on
 * port 443 of this machine; stubs/backend/hosts maps every host the app names to 127.0.0.1, and the
 * build makes a certificate for them that the test JVM trusts (tools/android-prep.sh). It keeps its
 * own state in memory, seeded from the JSON files in stubs/backend/data. Each part of the app adds a
 * Module that answers its endpoints (../shared/inventory/backend-endpoints.md lists them).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    /** The modules that answer the app's endpoints; each part adds its own here. */
    private static Module[] modules() {
        return new Module[] {
            new Orders(),
            new Accounts(),
            new Catalogue(),
            new Assessments(),
            // before Courses, whose post deletion (activities/{id}/delete) would take the reader's activity ids
            new backend.Reader(),
            new Courses(),
            new LiveSessions(),
            new Organisation(),
            new Home(),
            new Community(),
            new Players(),
        };
    }

    private static Backend instance;

    private final List<Route> routes = new ArrayList<>();
    private final List<Module> started = new ArrayList<>();
    private final Path data;
    private HttpsServer server;

    private Backend(Path data) {
        this.data = data;
    }

    /** The running stand-in: started on first use, once per JVM. */
    public static synchronized Backend get() {
        if (instance == null) {
            Backend b = new Backend(Paths.get(System.getProperty("backend.data", "stubs/backend/data")));
            b.start(Integer.getInteger("backend.port", 443),
                    System.getProperty("backend.keystore", "target/backend.p12"));
            instance = b;
        }
        return instance;
    }

    /** Forgets all state: every module is made again from the seed files. */
    public synchronized void reset() {
        routes.clear();
        started.clear();
        for (Module m : modules()) {
            m.register(this);
            started.add(m);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Module> T module(Class<T> type) {
        for (Module m : started) {
            if (type.isInstance(m)) return (T) m;
        }
        throw new IllegalArgumentException("no module " + type.getName());
    }

    /** Answers METHOD and a path (a regular expression over the normalised path) with a handler. */
    public void on(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    /** A seed file of stubs/backend/data, parsed. */
    public JsonElement seed(String name) {
        try (Reader r = Files.newBufferedReader(data.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    private void start(int port, String keystore) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.net", "127.0.0") + ".1", port), 64);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", this::serve);
            reset();
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Response res;
        try {
            Request req = Request.read(ex);
            res = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            res = Response.text(500, String.valueOf(e));
        }
        byte[] body = res.body.getBytes(res.contentType.contains("utf-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        ex.sendResponseHeaders(res.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized Response dispatch(Request req) {
        List<Route> snapshot = new ArrayList<>(routes);
        for (Route r : snapshot) {
            if (!r.method.equals("*") && !r.method.equalsIgnoreCase(req.method)) continue;
            Matcher m = r.path.matcher(req.path);
            if (m.matches()) {
                req.match = m;
                return r.handler.handle(req);
            }
        }
        return Response.text(404, "no stand-in for " + req.method + " " + req.path);
    }

    /** One part's endpoints. */
    public interface Module {
        void register(Backend backend);
    }

    public interface Handler {
        Response handle(Request request);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }
}
