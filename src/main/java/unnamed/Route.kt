package unnamed

import java.net.InetSocketAddress
import java.net.Proxy

class Route(val address: Address, val proxy: Proxy, val socketAddress: InetSocketAddress) {
    /**
     * Returns true if the address has a proxy set and this route goes through an HTTP proxy.
     */
    fun usesHttpProxy(): Boolean = address.proxy != null && proxy.type() == Proxy.Type.HTTP

    override fun equals(other: Any?): Boolean =
        (other is Route && other.address == address && other.proxy == proxy && other.socketAddress == socketAddress)

    /**
     * Built from the same three fields equals compares, so equal routes hash alike.
     */
    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + address.hashCode()
        result = 31 * result + proxy.hashCode()
        result = 31 * result + socketAddress.hashCode()
        return result
    }

    /**
     * Shows only the socket address, so routes that differ in address or proxy can print the same.
     */
    override fun toString(): String = "Route{$socketAddress}"
}
