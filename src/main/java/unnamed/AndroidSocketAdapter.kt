/*
 * Configures session tickets and ALPN on platform TLS sockets through android.net.ssl.SSLSockets,
 * and reads back the negotiated protocol. An instance is meant to be used only when
 * isAndroidSupported holds, which needs Android at API level Q or higher. buildIfSupported returns
 * null in every other case. A configuration failure reported as IllegalArgumentException reaches
 * callers as an IOException.
 */
package unnamed

import android.net.ssl.SSLSockets
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLSocket

internal class AndroidSocketAdapter : SocketAdapter {
    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return SSLSockets.isSupportedSocket(sslSocket)
    }

    override fun configureProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        try {
            // IllegalArgumentException from these platform calls is wrapped in an IOException,
            // with the original kept as its cause.
            SSLSockets.setUseSessionTickets(sslSocket, true)

            val parameters = sslSocket.sslParameters
            // sslParameters gives a parameters object that is changed here and then assigned back,
            // because changes take effect on the socket only once they are written back.
            parameters.applicationProtocols = Platform
                .alpnProtocolNames(protocols)
                .toTypedArray()

            sslSocket.sslParameters = parameters
        } catch (e: IllegalArgumentException) {
            throw IOException("Android internal error", e)
        }
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // A null or empty string both mean no protocol was negotiated, and both are returned as
        // null.
        return sslSocket.applicationProtocol.takeUnless { it.isNullOrEmpty() }
    }

    override fun isSupported(): Boolean = isAndroidSupported

    companion object {
        val isAndroidSupported: Boolean
            get() {
                return Platform.isAndroid &&
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            }

        fun buildIfSupported(): SocketAdapter? {
            return AndroidSocketAdapter().takeIf { isAndroidSupported }
        }
    }
}
