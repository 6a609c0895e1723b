/*
 * Wraps a SocketAdapter that the Factory creates lazily, the first time a matching SSLSocket
 * arrives. Protocol reads and configuration both go through selectDelegate, which caches a single
 * delegate and reuses it for every later socket.
 */
package unnamed

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

class DelegatingSocketAdapter(
  private val socketAdapterFactory: Factory,
) : SocketAdapter {
  private var delegate: SocketAdapter? = null

  /**
   * Always reports support; whether a given socket can be handled is decided per socket by
   * matchesSocket.
   */
  override fun isSupported() = true

  override fun matchesSocket(sslSocket: SSLSocket): Boolean =
    socketAdapterFactory.matchesSocket(sslSocket)

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? =
    selectDelegate(sslSocket)?.getSelectedProtocol(sslSocket)

  override fun configureProtocols(
    sslSocket: SSLSocket,
    hostname: String?,
    protocols: List<Protocol>,
  ) {
    selectDelegate(sslSocket)?.configureProtocols(sslSocket, hostname, protocols)
  }

  /**
   * Synchronized so that concurrent first calls create at most one delegate; with no delegate and
   * a non-matching socket it returns null, and callers then do nothing.
   */
  @Synchronized
  private fun selectDelegate(socket: SSLSocket): SocketAdapter? {
    if (delegate == null && socketAdapterFactory.matchesSocket(socket)) {
      delegate = socketAdapterFactory.create(socket)
    }
    return delegate
  }

  interface Factory {
    /** Returns true if this can create an adapter for [sslSocket]. */
    fun matchesSocket(sslSocket: SSLSocket): Boolean

    /** Returns an instance of this adapter for [sslSocket]. */
    fun create(sslSocket: SSLSocket): SocketAdapter
  }
}
