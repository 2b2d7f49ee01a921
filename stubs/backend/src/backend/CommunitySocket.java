/*
 * The backend stand-in's community socket: socket.io (engine.io protocol 4) over a TLS WebSocket,
 * for wss://community-backend.example. The JDK's HTTPS server can't hand a connection over to
 * WebSocket, so this one listens on its own loopback address (<net>.2 port 443, see
 * stubs/backend/hosts) with the same certificate. A client connects with its community token
 * (auth {"token": "Bearer <token>"}); one without a live token is refused. What a connected client
 * emits (JOIN_CHANNEL, SEND_MESSAGE, SEND_REACTION, DELETE_REACTION, each as [event, userUuid,
 * data]) goes to Community as its token's user; what that answers goes to every connected client
 * as [event, userUuid, channelUuid, payload].
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

final class CommunitySocket {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int PING_MS = 20000;
    private static CommunitySocket server;
    private static volatile Community community;

    private final List<Client> clients = new CopyOnWriteArrayList<>();

    /** Answers the socket with this Community (the newest after a reset); the server starts once per JVM. */
    static synchronized void serve(Community c) {
        community = c;
        if (server == null) {
            server = new CommunitySocket();
            server.start();
        }
    }

    /** Sends an event to every connected client. */
    static void broadcast(String event, String channel, JsonElement payload) {
        if (server == null) return;
        for (Client c : server.clients) c.event(event, "server", channel, payload);
    }

    private void start() {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            SSLServerSocket listener = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(
                    Integer.getInteger("backend.port", 443), 50,
                    InetAddress.getByName(System.getProperty("backend.net", "127.0.0") + ".2"));
            daemon("community-socket", () -> {
                while (true) {
                    try {
                        Socket s = listener.accept();
                        daemon("community-client", () -> new Client(s).run());
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            daemon("community-ping", () -> {
                while (true) {
                    try {
                        Thread.sleep(PING_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // Pings go out every PING_MS, but no pong is ever awaited. An engine.io server
                    // closes a client that misses pingTimeout; this stub keeps a silent client
                    // until a write to it fails or it closes.
                    for (Client c : clients) c.send("2");
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException("community socket could not start", e);
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private final class Client {
        private final Socket socket;
        private OutputStream out;
        /** The user whose community token the connect carried; null until then. */
        private volatile String user;

        Client(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = s.getOutputStream();
                Matcher key = Pattern.compile("(?im)^Sec-WebSocket-Key:\\s*(\\S+)").matcher(head(in));
                if (!key.find()) return;
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key.group(1) + GUID).getBytes(StandardCharsets.US_ASCII)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                send("0{\"sid\":\"" + UUID.randomUUID() + "\",\"upgrades\":[],\"pingInterval\":" + PING_MS
                        + ",\"pingTimeout\":" + PING_MS + ",\"maxPayload\":1000000}");
                clients.add(this);
                String text;
                while ((text = frame(in)) != null) packet(text);
            } catch (Exception e) {
                // the client went away
            } finally {
                clients.remove(this);
            }
        }

        /** The HTTP upgrade request's head. */
        private String head(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0) {
                b.write(c);
                if (b.size() >= 4 && b.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) break;
            }
            return b.toString(StandardCharsets.US_ASCII);
        }

        /** The next text frame (answering pings on the way), or null when the client closes. */
        private String frame(DataInputStream in) throws IOException {
            while (true) {
                int b0 = in.readUnsignedByte();
                int b1 = in.readUnsignedByte();
                long len = b1 & 0x7F;
                if (len == 126) len = in.readUnsignedShort();
                else if (len == 127) len = in.readLong();
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] data = new byte[(int) len];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                int op = b0 & 0x0F;
                if (op == 8) return null;
                if (op == 9) write(10, data);
                // The FIN bit is never read. A message split into continuation frames (opcode 0)
                // is therefore not reassembled, as RFC 6455 requires, and those frames are dropped
                // along with binary frames.
                if (op == 1) return new String(data, StandardCharsets.UTF_8);
            }
        }

        /** One engine.io packet: ping, or a socket.io connect or event. */
        private void packet(String p) {
            if (p.equals("2")) {
                send("3");
            } else if (p.startsWith("40")) {
                JsonObject auth = p.indexOf('{') < 0 ? new JsonObject() : JsonParser.parseString(p.substring(p.indexOf('{'))).getAsJsonObject();
                Community c = community;
                JsonObject u = c == null ? null : c.accounts().userByToken(Community.str(auth, "token"));
                user = u == null ? null : Accounts.id(u);
                send(user == null ? "44{\"message\":\"" + Accounts.AUTH_MISMATCH + "\"}" : "40{\"sid\":\"" + UUID.randomUUID() + "\"}");
            } else if (p.startsWith("42")) {
                // Socket.io lets an event carry an ack id between "42" and "[". This stub skips
                // past any such id and never sends the "43" acknowledgement that a socket.io
                // server would.
                JsonArray args = JsonParser.parseString(p.substring(p.indexOf('['))).getAsJsonArray();
                JsonObject data = args.size() > 2 && args.get(2).isJsonObject() ? args.get(2).getAsJsonObject() : new JsonObject();
                event(args.get(0).getAsString(), user, data);
            }
        }

        private void event(String name, String user, JsonObject data) {
            Community c = community;
            if (user == null || c == null) return;
            String channel = Community.str(data, "channelUuid");
            switch (name) {
                case "join_channel": {
                    JsonObject status = new JsonObject();
                    status.addProperty("joined", true);
                    event("event_status", user, null, status);
                    break;
                }
                case "send_message": {
                    JsonObject m = c.send(user, data);
                    if (m != null) broadcast("message_sent", channel, m);
                    break;
                }
                case "send_reaction": {
                    JsonObject r = c.react(user, data);
                    if (r != null) broadcast("reaction_sent", channel, r);
                    break;
                }
                case "delete_reaction": {
                    JsonObject r = c.unreact(user, data);
                    if (r != null) broadcast("reaction_deleted", channel, r);
                    break;
                }
                default:
                    break;
            }
        }

        void event(String name, String user, String channel, JsonElement payload) {
            JsonArray args = new JsonArray();
            args.add(name);
            args.add(user);
            args.add(channel);
            args.add(payload);
            send("42" + args);
        }

        synchronized void send(String text) {
            try {
                write(1, text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                clients.remove(this);
            }
        }

        private synchronized void write(int op, byte[] data) throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x80 | op);
            if (data.length < 126) {
                f.write(data.length);
            } else if (data.length < 65536) {
                f.write(126);
                f.write(data.length >> 8);
                f.write(data.length & 0xFF);
            } else {
                f.write(127);
                for (int i = 7; i >= 0; i--) f.write((int) ((long) data.length >> (8 * i)) & 0xFF);
            }
            f.write(data);
            out.write(f.toByteArray());
            out.flush();
        }
    }
}
