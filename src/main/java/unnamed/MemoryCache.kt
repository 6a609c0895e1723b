package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

interface MemoryCache {
    /**
     * Get the cached value for [key].
     */

     operator fun get(key: CacheKey): CacheValue?

    /**
     * Cache the [value] for [key].
     */

    fun put(key: CacheKey, value: CacheValue)

    fun trimToSize(size: Int)



    /**
     * A key for a cached image. See [MemoryCache].
     *
     * @param key A string uniquely identifying the image in the memory cache.
     * @param extras A map of additional unique identifying attributes.
     */
    @Parcelize
    data class CacheKey(
        val key: String,
        val extras: Map<String, String> = emptyStringMap()
    ) : Parcelable {
        override fun toString(): String = "Key(key=$key, extras=$extras)"
    }

    /**
     * A value that should be cached. See [MemoryCache].
     *
     * @param bitmap The bitmap that should be cached.
     * @param extras A map of additional attributes to cache with the bitmap.
     */
     data class CacheValue(
        val bitmap: Bitmap,
        val extras: Map<String, String>
    ) {
        override fun toString(): String = "Value(bitmap=$bitmap, extras=$extras)"
    }

    class Builder(private val context: Context) {
        private var sizeLimited = true
        private var lruTracking = true

        private var maxEntries = 0

        /**
         * A fraction above zero overrides maxEntries.
         */
        private var memoryFraction: Double = CacheSizing.defaultMemoryFraction(context)

        fun build(): MemoryCache {
            // The same tracker goes to both the strategy and the cache so they agree on entry
            // order.
            val tracker: RecencyTracker =
                if (lruTracking) BitmapCache() else FifoRecencyTracker()
            val strategy: CacheStrategy =
                when {
                    !sizeLimited -> UnboundedStrategy(tracker)

                    else -> {
                        // With a fraction of zero or less, maxEntries applies; it defaults to 0,
                        // which leaves the cache unbounded.
                        val maxSize =
                            if (memoryFraction > 0.0) CacheSizing.calculateMaxSize(context, memoryFraction) else maxEntries
                        // A computed size of zero or less also falls back to no limit rather than
                        // a cache that holds nothing.
                        if (maxSize > 0) {
                            BoundedStrategy(maxSize, tracker)
                        } else {
                            UnboundedStrategy(tracker)
                        }
                    }
                }
            return ComposedMemoryCache(strategy, tracker)
        }
    }
}
