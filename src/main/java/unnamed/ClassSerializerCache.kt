package unnamed

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

internal class ClassSerializerCache(val compute: (kClass: KClass<*>) -> KSerializer<*>): aef {
    val cache = ClassScopedCache()

    /**
     * Entries are keyed by the Java class of kClass.
     */
    override fun serializer(kClass: KClass<*>): KSerializer<*> {
        val ref = cache.get(kClass.java)
        // Reuse the wrapper while it is still referenced, otherwise compute and store a new one
        val cached = ref.reference.get()
        // compute runs again whenever the stored wrapper is no longer referenced.
        return (cached ?: ref.getOrSet { SerializerWrapper(compute(kClass)) }).serializer
    }
}
