// Stand-in for the company's server (the app's own server can't be had): a server set to take HTTPS only
// (data file: server.https_only "1"). Its address answers every plain-HTTP request with a redirect to the https
// address of the same host and path; TLS itself is not served here, so a TLS handshake is closed at once.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class HttpsOnly {
    private final ServerSocket socket;
    /** TLS handshakes that came in (and were closed). */
    final java.util.concurrent.atomic.AtomicInteger tlsAttempts = new java.util.concurrent.atomic.AtomicInteger();

    private HttpsOnly(ServerSocket socket) {
        this.socket = socket;
    }

    static HttpsOnly start(String host, int port) throws IOException {
        final HttpsOnly front = new HttpsOnly(new ServerSocket(port, 50, InetAddress.getByName(host)));
        Thread t = new Thread("standin-https-only") {
            @Override
            public void run() {
                while (!front.socket.isClosed()) {
                    try (Socket s = front.socket.accept()) {
                        front.answer(s);
                    } catch (IOException e) {
                        // closed, or a client that went away
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return front;
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void answer(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        int first = in.read();
        if (first == 0x16) {
            tlsAttempts.incrementAndGet();
            return; // a TLS ClientHello (record type 22): no TLS here, the connection just ends
        }
        if (first < 0) {
            return;
        }
        StringBuilder head = new StringBuilder().append((char) first);
        int c;
        while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0) {
            head.append((char) c);
        }
        String[] lines = head.toString().split("\r\n");
        String[] request = lines[0].split(" ");
        String target = request.length > 1 ? request[1] : "/";
        String host = hostOf(lines, s);
        String reply = "HTTP/1.1 301 Moved Permanently\r\nLocation: https://" + host + target
                + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
        OutputStream out = s.getOutputStream();
        out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private String hostOf(String[] lines, Socket s) {
        for (String l : lines) {
            if (l.toLowerCase(java.util.Locale.ROOT).startsWith("host:")) return l.substring(5).trim();
        }
        return s.getLocalAddress().getHostAddress() + ":" + port();
    }
}
