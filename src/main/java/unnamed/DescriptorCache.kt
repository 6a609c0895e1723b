/*
 * Caches arbitrary values per serial descriptor, in a two-level map keyed first by descriptor and
 * then by CacheKey. Inner maps are created lazily on the first put for each descriptor.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

class DescriptorCache {
    /**
     * CacheKey has no body, so it uses identity equality, and only the same instance finds a
     * stored value.
     */
    class CacheKey

    private val cache: MutableMap<SerialDescriptor, MutableMap<CacheKey, Any>> = createCacheMap(16)
    
    fun getValue(descriptor: SerialDescriptor, key: CacheKey): Any? {
        return cache[descriptor]?.get(key)
    }

    fun getOrPut(descriptor: SerialDescriptor, key: CacheKey, defaultValue: () -> Any): Any? {
        var value = getValue(descriptor, key)
        // Null means absent here. defaultValue returns a non-null Any, so after one miss later
        // calls reuse the stored value.
        if (value == null) {
            value = defaultValue()
            putValue(descriptor, key, value)
        }
        return value
    }

    fun putValue(descriptor: SerialDescriptor, key: CacheKey, value: Any) {
        cache.getOrPut(descriptor) { createCacheMap(2) }[key] = value
    }
}
