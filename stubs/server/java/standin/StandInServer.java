// Stand-in for the company's server (the app's own server can't be had): one small program that serves what the
// app calls on it, on 127.0.0.1:
//   - HTTP API under http://127.0.0.1:<httpPort>/emp (EmpApi): the address to type on ServerActivity;
//   - XMPP on 127.0.0.1:<xmppPort>, domain from the data file (XmppService, with ImLogic for the app's IQs);
//   - the seal API at http://127.0.0.1:<sealPort>/ (SealApi): the host to give QYSHostConfig.
// Usage: java standin.StandInServer <data.json> [httpPort] [xmppPort] [sealPort]   (defaults 8081 5222 8082; 0 = any)
// Tests start it in-process with StandInServer.start(dataFile, 0, 0, 0) and read the ports back.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final String HOST = "127.0.0.1";

    private final Store store;
    private final HttpServer http;
    /** With server.https_only "1": what holds the HTTP port instead of the API (redirects to https). */
    private final HttpsOnly httpsOnly;
    private final HttpServer seal;
    private final XmppService xmpp;
    private final ExecutorService pool;
    private final int xmppPort;

    private StandInServer(Store store, HttpServer http, HttpsOnly httpsOnly, HttpServer seal, XmppService xmpp, ExecutorService pool, int xmppPort) {
        this.store = store;
        this.http = http;
        this.httpsOnly = httpsOnly;
        this.seal = seal;
        this.xmpp = xmpp;
        this.pool = pool;
        this.xmppPort = xmppPort;
    }

    public static StandInServer start(Path dataFile, int httpPort, int xmppPort, int sealPort) throws Exception {
        Store store = Store.load(dataFile);
        XmppService xmpp = new XmppService(store);
        int boundXmpp = xmpp.start(HOST, xmppPort);
        ExecutorService pool = Executors.newFixedThreadPool(8);
        boolean onlyHttps = "1".equals(J.s(J.o(store.data, "server"), "https_only"));
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, onlyHttps ? 0 : httpPort), 0);
        HttpsOnly front = onlyHttps ? HttpsOnly.start(HOST, httpPort) : null;
        http.createContext("/", new EmpApi(store, HOST, boundXmpp));
        http.setExecutor(pool);
        http.start();
        HttpServer seal = HttpServer.create(new InetSocketAddress(HOST, sealPort), 0);
        seal.createContext("/", new SealApi(store));
        seal.setExecutor(pool);
        seal.start();
        return new StandInServer(store, http, front, seal, xmpp, pool, boundXmpp);
    }

    /** The server address the app takes (ServerActivity adds "/emp" itself when given only the host). */
    public String serverUrl() {
        return "http://" + HOST + ":" + httpPort() + "/emp";
    }

    public String sealHost() {
        return "http://" + HOST + ":" + seal.getAddress().getPort() + "/";
    }

    public int httpPort() {
        return httpsOnly != null ? httpsOnly.port() : http.getAddress().getPort();
    }

    public int sealPort() {
        return seal.getAddress().getPort();
    }

    public int xmppPort() {
        return xmppPort;
    }

    public String xmppDomain() {
        return store.domain;
    }

    /** With server.https_only "1": how many TLS handshakes reached the address (none is served here). */
    public int tlsAttempts() {
        return httpsOnly == null ? 0 : httpsOnly.tlsAttempts.get();
    }

    /** The code on the captcha image the server handed out last: what a user reads off the login screen. */
    public String captchaShown() {
        return store.lastCaptcha;
    }

    /** The call records clients saved (/api/video/chat/call/save), oldest first, as JSON text. */
    public java.util.List<String> callRecords() {
        return texts(store.calls);
    }

    /** The task reports clients sent (/api/task/client/report), oldest first, as JSON text. */
    public java.util.List<String> taskReports() {
        return texts(store.taskReports);
    }

    /** The messages the server holds, oldest first: "from to-or-group objectName text". */
    public java.util.List<String> messages() {
        java.util.List<String> list = new java.util.ArrayList<>();
        synchronized (store) {
            for (Store.Msg m : store.messages) list.add(m.from + " " + (m.group != null ? m.group : m.to) + " " + m.objectName + " " + m.text);
        }
        return list;
    }

    /** The device the user's client registered for pushes (/pushRegister), as JSON text; null when none. */
    public String pushRegistration(String userId) {
        synchronized (store) {
            com.google.gson.JsonObject r = store.pushRegistrations.get(userId);
            return r == null ? null : r.toString();
        }
    }

    private java.util.List<String> texts(java.util.List<com.google.gson.JsonObject> items) {
        java.util.List<String> list = new java.util.ArrayList<>();
        synchronized (store) {
            for (com.google.gson.JsonObject o : items) list.add(o.toString());
        }
        return list;
    }

    public void stop() {
        http.stop(0);
        if (httpsOnly != null) httpsOnly.stop();
        seal.stop(0);
        xmpp.stop();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java standin.StandInServer <data.json> [httpPort] [xmppPort] [sealPort]");
            System.exit(2);
        }
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        int xmppPort = args.length > 2 ? Integer.parseInt(args[2]) : 5222;
        int sealPort = args.length > 3 ? Integer.parseInt(args[3]) : 8082;
        final StandInServer s = start(Paths.get(args[0]), httpPort, xmppPort, sealPort);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("server " + s.serverUrl() + "  xmpp " + HOST + ":" + s.xmppPort() + " (" + s.xmppDomain() + ")  seal " + s.sealHost());
    }
}
