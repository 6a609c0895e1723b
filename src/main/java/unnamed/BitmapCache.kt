/*
 * Caches bitmaps by key through weak references, so an entry lives only while something else still
 * holds its bitmap. Each key maps to a list of entries ordered newest generation first. getBitmap
 * returns the first entry still alive, and putBitmap inserts by generation. Every get and put
 * advances a shared counter that triggers a sweep of collected entries, trimMemory can force a
 * sweep, and all public methods lock this instance.
 */
package unnamed

import android.content.ComponentCallbacks2
import android.graphics.Bitmap
import java.lang.ref.WeakReference

internal class BitmapCache : RecencyTracker {

    private class CacheEntry(
        val identityHash: Int,
        val bitmapRef: WeakReference<Bitmap>,
        val extras: Map<String, Any?>?,
        val generation: Int,
    )

    private val entries = mutableMapOf<MemoryCache.CacheKey, MutableList<CacheEntry>>()
    /**
     * Counts get and put calls since the last sweep; removeStaleEntries resets it to zero.
     */
    private var putCount = 0

    @Synchronized
    override fun trimMemory(level: Int) {
        // Sweeps at TRIM_MEMORY_RUNNING_LOW and any higher level, except TRIM_MEMORY_UI_HIDDEN.
        val shouldClean =
            level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW &&
                    level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
        if (shouldClean) removeStaleEntries()
    }

    @Synchronized
    override fun getBitmap(key: MemoryCache.CacheKey): MemoryCache.CacheValue? {
        val list = entries[key] ?: return null
        var value: MemoryCache.CacheValue? = null
        // Collected entries are skipped here, not removed: with generations [5,3] and the 5
        // already collected, the 3 is returned.
        for (i in list.indices) {
            val entry = list[i]
            val bitmap = entry.bitmapRef.get()
            if (bitmap != null) {
                value = MemoryCache.CacheValue(bitmap, entry.extras)
                break
            }
        }
        trimIfNeeded()
        return value
    }

    @Synchronized
    override fun putBitmap(
        key: MemoryCache.CacheKey,
        bitmap: Bitmap,
        extras: Map<String, Any?>?,
        generation: Int,
    ) {
        val list = entries.getOrPut(key) { mutableListOf() }
        val identityHash = System.identityHashCode(bitmap)
        val entry = CacheEntry(identityHash, WeakReference(bitmap), extras, generation)

        // Entries stay ordered by descending generation; the same bitmap is replaced in place.
        var i = 0
        val size = list.size
        // With generations [5,3], putting 4 skips index 0 and inserts at index 1, giving [5,4,3].
        // Putting 2 instead runs to the end and is appended below.
        while (i < size) {
            val existing = list[i]
            if (generation < existing.generation) {
                i++
                continue
            }
            // The identity hash is a cheap filter before the exact reference comparison.
            if (existing.identityHash == identityHash && existing.bitmapRef.get() === bitmap) {
                list[i] = entry
            } else {
                list.add(i, entry)
            }
            break
        }
        if (i == size) list += entry

        trimIfNeeded()
    }

    private fun removeStaleEntries() {
        putCount = 0

        val iterator = entries.values.iterator()
        while (iterator.hasNext()) {
            val list = iterator.next()
            if (list.size <= 1) {
                val entry = list.firstOrNull()
                if (entry?.bitmapRef?.get() == null) {
                    iterator.remove()
                }
            } else {
                var removed = 0
                for (i in 0 until list.size) {
                    // Subtracting removed keeps the index on the shrinking list, so [dead, live,
                    // dead] becomes [live].
                    val entry = list[i - removed]
                    if (entry.bitmapRef.get() == null) {
                        list.removeAt(i - removed)
                        removed++
                    }
                }
                if (list.isEmpty()) {
                    iterator.remove()
                }
            }
        }
    }

    private fun trimIfNeeded() {
        // The post-increment compares the old count, so a sweep runs on every eleventh call after
        // a reset.
        if (putCount++ >= CLEAN_UP_INTERVAL) removeStaleEntries()
    }

    private companion object {
        const val CLEAN_UP_INTERVAL = 10
    }
}
