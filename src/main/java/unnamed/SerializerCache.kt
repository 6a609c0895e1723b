/*
 * Caches one SerializerWrapper per Java class in a concurrent map and computes it through compute
 * on the first lookup.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

internal class SerializerCache(
    private val compute: (KClass<*>) -> KSerializer<*>,
) : aef {
    private val cache = ConcurrentHashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> a(key: KClass<T>): KSerializer<T> {
        // Under a race, compute may run more than once, but only one stored wrapper is returned.
        val entry = cache.getOrPut(key.java) { SerializerWrapper(compute(key)) }
        return (entry as SerializerWrapper).serializer as KSerializer<T>
    }
}
