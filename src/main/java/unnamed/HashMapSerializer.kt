/*
 * Serializes maps as HashMap by extending xha with the key and value serializers. It supplies the
 * descriptor wb8 builds from both element descriptors, plus hooks that create, size, iterate and
 * convert maps.
 */
package unnamed

import java.util.HashMap

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

internal class HashMapSerializer<K: Any, V: Any>(
    kSerializer: KSerializer<K>,
    vSerializer: KSerializer<V>,
) : xha<K, V, Map<K, V>, HashMap<K, V>>(kSerializer, vSerializer) {

    override val descriptor: SerialDescriptor = wb8(
        kSerializer.descriptor,
        vSerializer.descriptor,
    )

    // Each entry is encoded as a key and a value
    override fun HashMap<K, V>.b(): Int = size * 2

    override fun HashMap<K, V>.c(capacity: Int) {
    }

    override fun Map<K, V>.d(): Iterator<Map.Entry<K, V>> = entries.iterator()

    override fun Map<K, V>.e(): Int = size

    @Suppress("UNCHECKED_CAST")
    override fun Map<K, V>.k(): HashMap<K, V> = (this as? HashMap<K, V>) ?: HashMap(this)

    override fun HashMap<K, V>.l(): Map<K, V> = this

    override fun a(): HashMap<K, V> = HashMap()
}
