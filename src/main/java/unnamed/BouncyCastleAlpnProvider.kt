/*
 * Adapts OkHttp's ALPN hooks to BouncyCastle JSSE sockets. getSelectedProtocol reads the
 * negotiated application protocol. configureProtocols writes the encoded protocol list into the
 * socket parameters, but only when matchesSocket accepts the socket. The companion factory creates
 * a new adapter for each socket it is given.
 */
package unnamed

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.BouncyCastlePlatform
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.DeferredSocketAdapter
import unnamed.SocketAdapter
import org.bouncycastle.jsse.BCSSLParameters
import org.bouncycastle.jsse.BCSSLSocket

// ALPN socket adapter for BouncyCastle JSSE sockets
public class BouncyCastleAlpnProvider : SocketAdapter {
    public override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return false
    }

    public override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // Requires a BCSSLSocket; any other socket type throws ClassCastException here.
        val protocol: String? =
            (sslSocket as BCSSLSocket).getApplicationProtocol()
        // An empty protocol string is reported as null, the same as when no protocol was
        // negotiated.
        return if (protocol == null || "" == protocol) null else protocol
    }

    public override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        if (matchesSocket(sslSocket)) {
            val socket = sslSocket as BCSSLSocket
            // The parameters are copied out, changed and set back, because changing the copy alone
            // does not affect the socket.
            val parameters: BCSSLParameters = socket.getParameters()
            val encodedProtocols = Platform.alpnProtocolNames(protocols)
            parameters.setApplicationProtocols(
                encodedProtocols.toTypedArray()
            )
            socket.setParameters(parameters)
        }
    }

    public override fun isSupported(): Boolean {
        // Support depends only on whether OkHttp's BouncyCastle platform is available, not on the
        // socket.
        return BouncyCastlePlatform.isSupported
    }

    public companion object{
        public val factory: DeferredSocketAdapter.Factory
            get() = FACTORY

        private val FACTORY: DeferredSocketAdapter.Factory = object : DeferredSocketAdapter.Factory {
            public override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                BouncyCastlePlatform.isSupported
                return false
            }

            public override fun create(sslSocket: SSLSocket): SocketAdapter {
                return BouncyCastleAlpnProvider()
            }
        }
    }
}
