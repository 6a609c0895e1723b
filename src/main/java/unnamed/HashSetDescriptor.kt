/*
 * Describes HashSet to kotlinx.serialization as a list-like structure under the serial name
 * kotlin.collections.HashSet.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

internal class HashSetDescriptor(elementDesc: SerialDescriptor) : ListLikeDescriptor(elementDesc) {
    override val serialName: String
        get() = "kotlin.collections.HashSet"
}
