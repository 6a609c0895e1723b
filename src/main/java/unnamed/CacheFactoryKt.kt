/*
 * Selects the serializer cache implementation once, when the file is initialised: if
 * java.lang.ClassValue can be loaded, both factories build the ClassSerializerCache variants,
 * otherwise the context-based ones, each wrapping the given factory.
 */
package unnamed

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

/**
 * Catching Throwable, not only ClassNotFoundException, makes any failure while loading the class
 * choose the fallback caches.
 */
private val useClassValue: Boolean =
    try {
        Class.forName("java.lang.ClassValue")
        true
    } catch (_: Throwable) {
        false
    }

public fun <Key : Any, Value : Any> createClassCache(factory: (KClass<*>) -> Value?): SerializerCache<Key, Value> =
    if (useClassValue) {
        ClassSerializerCache(factory)
    } else {
        ContextClassSerializerCache(factory)
    }

public fun <Key : Any, Value : Any> createParametrizedCache(
    factory: (KClass<*>, List<KSerializer<Any?>>) -> Value?
): TypeSerializerCache<Key, Value> =
    if (useClassValue) {
        ParametrizedClassSerializerCache(factory)
    } else {
        ParametrizedContextClassSerializerCache(factory)
    }
