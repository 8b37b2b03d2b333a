/*
 * Stands in for every server the app reaches over HTTPS: one JDK HttpsServer on 127.0.0.1:443
 * (stubs/hosts maps the host names here; the keystore from -Dstubs.keystore, PKCS12, password
 * "changeit", names them all) picks the stand-in by the Host header: Google's place details,
 * Amazon S3, Stripe, Facebook's Graph, and otherwise the app's own back end (Backend).
 * Tests call StubServer.start() and read or set state through the static accessors.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String MBEAN = "stubserver:type=StubServer";

    private static final Mailbox MAILBOX = new Mailbox();
    private static final StripeStandIn STRIPE = new StripeStandIn();
    private static final Backend BACKEND = new Backend(MAILBOX, STRIPE);
    private static final S3StandIn S3 = new S3StandIn();
    private static final FacebookStandIn FACEBOOK = new FacebookStandIn();
    private static final PlacesStandIn PLACES = new PlacesStandIn();

    private static StubServer running;

    private final HttpsServer server;
    private final ExecutorService executor;

    private StubServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        // The default provider: under Robolectric that is Conscrypt, whose presence breaks the
        // JDK's own TLS engine.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // the address that stubs/hosts gives the app's host names (127.0.0.1)
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.carpool.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized StubServer start() {
        if (running != null) {
            return running;
        }
        try {
            // A server started from another class loader (another test sandbox) holds the port.
            MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(MBEAN);
            if (beans.isRegistered(name)) {
                beans.invoke(name, "run", null, null);
            }
            running = new StubServer();
            Runnable stop = StubServer::stop;
            beans.registerMBean(new StandardMBean(stop, Runnable.class), name);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the stub server: " + e, e);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        running.server.stop(0);
        running.executor.shutdownNow();
        running = null;
        try {
            MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(MBEAN);
            if (beans.isRegistered(name)) {
                beans.unregisterMBean(name);
            }
        } catch (Exception ignored) {
            // already gone
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    // ---- state for tests ----

    /** The mails the back end sent (verification codes, new passwords). */
    public static Mailbox mailbox() {
        return MAILBOX;
    }

    /** Stripe: setPaying(true) makes cards and charges go through. */
    public static StripeStandIn stripe() {
        return STRIPE;
    }

    /** Facebook: addUser(token, id, name, email) before a Facebook sign-in. */
    public static FacebookStandIn facebook() {
        return FACEBOOK;
    }

    /** The files uploaded to S3. */
    public static S3StandIn s3() {
        return S3;
    }

    /** The back end's records (customers, routes, schedules, circles, messages). */
    public static Backend backend() {
        return BACKEND;
    }

    /** Runs one back-end operation as if the app had posted the JSON body to it. */
    public static JsonElement call(String operation, String jsonBody) {
        JsonElement body = Json.parse(jsonBody);
        synchronized (BACKEND) {
            return BACKEND.call(operation, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        }
    }

    /** Forgets every record of every stand-in; Stripe declines again. */
    public static void reset() {
        synchronized (BACKEND) {
            BACKEND.reset();
        }
        MAILBOX.clear();
        STRIPE.reset();
        S3.reset();
        FACEBOOK.reset();
    }

    // ---- HTTP ----

    static Http.Reply route(Http.Request request) {
        String host = request.host;
        if (host.equals("maps.googleapis.com")) {
            return PLACES.handle(request);
        }
        if (host.endsWith("amazonaws.com")) {
            return S3.handle(request);
        }
        if (host.endsWith("stripe.com")) {
            return STRIPE.handle(request);
        }
        if (host.endsWith("facebook.com")) {
            return FACEBOOK.handle(request);
        }
        // Unlike the services it stands in for, the app's back end here handles one request at a
        // time: every request to it, and every test call or reset, runs under the BACKEND lock.
        synchronized (BACKEND) {
            return BACKEND.handle(request);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Http.Reply reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            // A request without a Host header is taken as one for localhost and so reaches the
            // Backend, where a real HTTP/1.1 server answers 400; the port is dropped and case
            // folded so every name served here matches.
            host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Http.Request request = new Http.Request(ex.getRequestMethod(), host, ex.getRequestURI().getPath(),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), readAll(ex.getRequestBody()));
            reply = route(request);
        } catch (RuntimeException e) {
            reply = Http.Reply.json(500, Json.obj("ErrorCode", Backend.BAD_REQUEST, "Message", String.valueOf(e)));
        }
        Headers headers = ex.getResponseHeaders();
        headers.set("Content-Type", reply.contentType);
        // Every reply is marked no-cache, whatever header the real service would send.
        headers.set("Cache-Control", "no-cache");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            headers.set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
