/*
 * Implements DatagramFactory with java.net types: createSocket binds a DatagramSocket to any free
 * local port, and each createPacket wraps the whole buffer (length buffer.size), optionally
 * addressed to address and port.
 */
package unnamed

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

internal class DatagramSocketFactory : DatagramFactory {

    override fun createSocket(): DatagramSocket =
        DatagramSocket()

    override fun createPacket(buffer: ByteArray): DatagramPacket = DatagramPacket(
        /* buf = */ buffer,
        /* length = */ buffer.size
    )

    override fun createPacket(buffer: ByteArray, address: InetAddress, port: Int): DatagramPacket =
        DatagramPacket(
            /* buf = */ buffer,
            /* length = */ buffer.size,
            /* address = */ address,
            /* port = */ port
        )

}
