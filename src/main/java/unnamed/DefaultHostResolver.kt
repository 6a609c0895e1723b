/*
 * Resolves a host name through the JVM's standard InetAddress lookup, implementing HostResolver.
 */
package unnamed

import java.net.InetAddress

class DefaultHostResolver : HostResolver {
    override fun resolve(host: String): InetAddress {
        return InetAddress.getByName(host)
    }
}
