/*
 * Stand-in for the device's local sockets: Robolectric's LocalSocketImpl has no native part, so
 * "socket not created". This one runs LocalServerSocket and LocalSocket over the JVM's Unix-domain
 * sockets; the abstract name NAME is the socket file <java.io.tmpdir>/localsocket-NAME.
 */
package shadows;

import android.net.Credentials;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jdk.net.ExtendedSocketOptions;
import jdk.net.UnixDomainPrincipal;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
public class ShadowLocalSocketImpl {

    private Path path;
    private ServerSocketChannel server;
    private SocketChannel channel;

    private static Path path(LocalSocketAddress address) {
        return Paths.get(System.getProperty("java.io.tmpdir"), "localsocket-" + address.getName());
    }

    @Implementation
    protected void create(int sockType) {
    }

    @Implementation
    protected void bind(LocalSocketAddress endpoint) {
        path = path(endpoint);
    }

    @Implementation
    protected void listen(int backlog) throws IOException {
        // an abstract name goes with its process: a file left by a process that died is not in use
        Files.deleteIfExists(path);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path), backlog);
    }

    @Implementation
    protected void accept(@ClassName("android.net.LocalSocketImpl") Object socket) throws IOException {
        ShadowLocalSocketImpl accepted = Shadow.extract(socket);
        accepted.channel = server.accept();
    }

    @Implementation
    protected void connect(LocalSocketAddress address, int timeout) throws IOException {
        channel = SocketChannel.open(UnixDomainSocketAddress.of(path(address)));
    }

    /** Reads and writes go straight to the channel, so that one thread may write while another reads. */
    @Implementation
    protected InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] bytes, int offset, int length) throws IOException {
                return channel.read(ByteBuffer.wrap(bytes, offset, length));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, length);
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
            }
        };
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
        if (server != null) {
            server.close();
            Files.deleteIfExists(path);
        }
    }

    /** The peer's user and group; the JVM does not tell its pid, given as 0. */
    @Implementation
    protected Credentials getPeerCredentials() throws IOException {
        UnixDomainPrincipal peer = channel.getOption(ExtendedSocketOptions.SO_PEERCRED);
        return new Credentials(0, id("/etc/passwd", peer.user().getName()), id("/etc/group", peer.group().getName()));
    }

    private static int id(String table, String name) throws IOException {
        for (String line : Files.readAllLines(Paths.get(table))) {
            String[] fields = line.split(":");
            if (fields[0].equals(name)) {
                return Integer.parseInt(fields[2]);
            }
        }
        return Integer.parseInt(name);
    }
}
