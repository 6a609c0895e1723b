/*
 * Per-socket TLS contract: matching a socket, applying a host and protocol list, reading the
 * chosen protocol, and reporting support.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

public interface TlsSocketAdapter {
    boolean matches(SSLSocket socket);

    String selectedProtocol(SSLSocket socket) throws NoSuchMethodException;

    void configure(SSLSocket socket, String host, List protocols) throws IOException, NoSuchMethodException;

    boolean isSupported();
}
