/*
 * Accepts loopback connections on a daemon thread and serves each one on its own daemon thread,
 * with its own H2 connection to one shared in-memory database that the keeper connection holds
 * open. Each request is put back together from its packets and answered by login, by TSql for a
 * batch, or by rpc. The reply goes back as one or more packets. Prepared SQL is held per
 * connection, by handle.
 */
package sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Microsoft SQL Server (test and start support, not part of the app). It listens on
 * 127.0.0.1 and speaks the part of TDS 7.1 that the jTDS driver uses: login, SQL batches, and the
 * sp_prepare / sp_execute / sp_executesql calls of prepared statements. The T-SQL runs on an H2
 * database in memory (see TSql); rows go back as NVARCHAR text, errors as TDS errors.
 * <p>
 * Run: java sqlserver.TdsServer PORT [T-SQL files: the schema, then data]
 */
public class TdsServer implements Closeable {
    private static final AtomicInteger DATABASES = new AtomicInteger();
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};

    private final String url = "jdbc:h2:mem:erp" + DATABASES.incrementAndGet() + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    private final Map<String, TSql.Proc> procs = new ConcurrentHashMap<>();
    private final Connection keeper;
    private final ServerSocket server;
    private final AtomicInteger sessions = new AtomicInteger();

    public TdsServer(int port, String... files) throws Exception {
        keeper = h2();
        for (String file : files) load(Files.readString(Path.of(file)));
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    Thread session = new Thread(() -> serve(client));
                    session.setDaemon(true);
                    session.start();
                }
            } catch (IOException closed) {
                // the server was closed
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws Exception {
        TdsServer s = new TdsServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("SQL Server stand-in listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The client connections that are open now. */
    public int sessions() {
        return sessions.get();
    }

    /** Runs a T-SQL script whose batches are separated by GO lines, as sqlcmd takes it. */
    public void load(String script) throws SQLException {
        for (String batch : script.split("(?im)^\\s*go\\s*$")) {
            if (!batch.isBlank()) new TSql(keeper, procs).run(batch, TSql.IGNORE);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        try {
            keeper.createStatement().execute("shutdown");
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    private Connection h2() throws SQLException {
        return new org.h2.Driver().connect(url, new Properties());
    }

    private void serve(Socket socket) {
        sessions.incrementAndGet();
        try (socket; Connection h2 = h2()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            Map<Integer, String> prepared = new HashMap<>();
            while (true) {
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                byte[] header = new byte[8];
                do {
                    in.readFully(header);
                    byte[] body = new byte[((header[2] & 255) << 8 | (header[3] & 255)) - 8];
                    in.readFully(body);
                    message.write(body);
                } while ((header[1] & 1) == 0);
                ByteBuffer req = ByteBuffer.wrap(message.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                Reply reply = new Reply();
                if (header[0] == 0x10) {
                    login(req, reply);
                } else if (header[0] == 0x01) {
                    run(h2, text(req, req.remaining() / 2), new HashMap<>(), reply, 0xFD);
                } else if (header[0] == 0x03) {
                    rpc(h2, req, prepared, reply);
                } else {
                    reply.done(0xFD, 0x20, 0);
                }
                reply.send(out);
            }
        } catch (IOException | SQLException end) {
            // the client closed the connection
        } finally {
            sessions.decrementAndGet();
        }
    }

    /**
     * Any login name and password are accepted, and the requested database is echoed back without
     * a check that it exists, whereas SQL Server rejects bad credentials with error 18456 and an
     * unknown database with error 4060.
     */
    private void login(ByteBuffer req, Reply reply) {
        String database = text(req.position(req.getShort(68) & 0xFFFF), req.getShort(70) & 0xFFFF);
        reply.b(0xE3).s(3 + 2 * database.length() + 2 * 6).b(1).bvar(database).bvar("master");
        reply.b(0xE3).s(8).b(7).b(5).bytes(COLLATION).b(0);
        String program = "Microsoft SQL Server";
        reply.b(0xAD).s(10 + 2 * program.length()).b(1).bytes(new byte[]{0x71, 0, 0, 1}).bvar(program)
                .bytes(new byte[]{8, 0, 7, (byte) 0xF7});
        reply.done(0xFD, 0, 0);
    }

    private void rpc(Connection h2, ByteBuffer req, Map<Integer, String> prepared, Reply reply) {
        int nameLength = req.getShort() & 0xFFFF;
        String name = nameLength == 0xFFFF ? "#" + req.getShort() : text(req, nameLength);
        req.getShort();
        List<Object> params = new ArrayList<>();
        try {
            while (req.hasRemaining()) {
                text(req, req.get() & 255);
                req.get();
                params.add(value(req));
            }
            Map<String, Object> values = new HashMap<>();
            if (name.equals("#11") || name.equalsIgnoreCase("sp_prepare")) {
                int handle = prepared.size() + 1;
                prepared.put(handle, (String) params.get(2));
                reply.b(0xAC).s(0).b(0).b(1).s(0).s(0).b(0x26).b(4).b(4).i(handle);
            } else if (name.equals("#12") || name.equalsIgnoreCase("sp_execute")) {
                for (int i = 1; i < params.size(); i++) values.put("@P" + (i - 1), params.get(i));
                run(h2, prepared.get((Integer) params.get(0)), values, reply, 0xFF);
            } else if (name.equals("#10") || name.equalsIgnoreCase("sp_executesql")) {
                for (int i = 2; i < params.size(); i++) values.put("@P" + (i - 2), params.get(i));
                run(h2, (String) params.get(0), values, reply, 0xFF);
            } else {
                throw new SQLException("Could not find stored procedure '" + name + "'.", "42000", 2812);
            }
        } catch (SQLException e) {
            reply.error(e, 0xFF);
        }
        reply.done(0xFE, 0, 0);
    }

    private static Object value(ByteBuffer req) throws SQLException {
        int type = req.get() & 255;
        if (type == 0x26) {
            req.get();
            int length = req.get();
            return length == 0 ? null : length == 8 ? (Object) req.getLong() : (Object) req.getInt();
        } else if (type == 0xE7) {
            req.getShort();
            req.position(req.position() + COLLATION.length);
            int length = req.getShort() & 0xFFFF;
            return length == 0xFFFF ? null : text(req, length / 2);
        } else if (type == 0x63) {
            req.getInt();
            req.position(req.position() + COLLATION.length);
            return text(req, req.getInt() / 2);
        }
        throw new SQLException("The stand-in takes no parameter of TDS type 0x" + Integer.toHexString(type));
    }

    /** Runs a batch, or the SQL of an RPC call with its values, and writes what it gives. */
    private void run(Connection h2, String sql, Map<String, Object> values, Reply reply, int done) {
        TSql tsql = new TSql(h2, procs);
        values.forEach(tsql::let);
        try {
            tsql.run(sql, new TSql.Out() {
                public void rows(ResultSet rs) throws SQLException {
                    ResultSetMetaData meta = rs.getMetaData();
                    int columns = meta.getColumnCount();
                    reply.b(0x81).s(columns);
                    for (int c = 1; c <= columns; c++) {
                        reply.s(0).s(1).b(0xE7).s(8000).bytes(COLLATION).bvar(meta.getColumnLabel(c));
                    }
                    int count = 0;
                    while (rs.next()) {
                        reply.b(0xD1);
                        for (int c = 1; c <= columns; c++) {
                            String v = rs.getString(c);
                            if (v == null) reply.s(0xFFFF);
                            else reply.s(2 * v.length()).ucs(v);
                        }
                        count++;
                    }
                    reply.done(done, 0x11, count);
                }

                public void count(int n) {
                    reply.done(done, 0x11, n);
                }
            });
        } catch (SQLException e) {
            reply.error(e, done);
        }
        if (done == 0xFD) reply.done(0xFD, 0, 0);
    }

    private static String text(ByteBuffer buf, int chars) {
        byte[] b = new byte[2 * chars];
        buf.get(b);
        return new String(b, StandardCharsets.UTF_16LE);
    }

    /** A server message: tokens in little-endian order, sent in packets of type 4. */
    private static final class Reply {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        Reply b(int v) {
            buf.write(v);
            return this;
        }

        Reply s(int v) {
            return b(v).b(v >> 8);
        }

        Reply i(int v) {
            return s(v).s(v >> 16);
        }

        Reply bytes(byte[] b) {
            buf.writeBytes(b);
            return this;
        }

        Reply ucs(String v) {
            return bytes(v.getBytes(StandardCharsets.UTF_16LE));
        }

        Reply bvar(String v) {
            return b(v.length()).ucs(v);
        }

        void done(int token, int status, int count) {
            b(token).s(status).s(0).i(count);
        }

        void error(SQLException e, int done) {
            String message = String.valueOf(e.getMessage());
            String server = "stand-in";
            b(0xAA).s(4 + 1 + 1 + 2 + 2 * message.length() + 1 + 2 * server.length() + 1 + 2);
            // Every error goes out with state 1 and severity 16, whatever the error, whereas SQL
            // Server sends each error's own severity and state.
            i(e.getErrorCode()).b(1).b(16).s(message.length()).ucs(message).bvar(server).bvar("").s(1);
            done(done, 0x03, 0);
        }

        void send(OutputStream out) throws IOException {
            byte[] data = buf.toByteArray();
            int at = 0;
            do {
                int n = Math.min(4096 - 8, data.length - at);
                int length = n + 8;
                out.write(new byte[]{4, (byte) (at + n == data.length ? 1 : 0), (byte) (length >> 8), (byte) length, 0, 0, 1, 0});
                out.write(data, at, n);
                at += n;
            } while (at < data.length);
            out.flush();
        }
    }
}
