package unnamed

import java.util.ConcurrentModificationException

/**
 * Entries live in two parallel arrays. hashes[i] holds the hash of entry i, and array holds its
 * key at 2i and its value at 2i+1. For example, entry 3 uses array[6] and array[7].
 */
class CompactArrayMap(capacity: Int = 0) {
    @JvmField
    var hashes: IntArray

    @JvmField
    var size: Int

    @JvmField
    var array: Array<Any?>

    init {
        if (capacity == 0) {
            hashes = zp3.a
            array = zp3.b
        } else {
            hashes = IntArray(capacity)
            // Two slots per entry, so capacity 3 gives 6 slots.
            array = arrayOfNulls(capacity shl 1)
        }
        size = 0
    }

    override fun equals(other: Any?): Boolean{
        if (this === other) return true

        return when (other) {
            is CompactArrayMap -> {
                // A null value needs containsKey to tell a missing key from a key mapped to null.
                if (this.size != other.size) return false
                try {
                    for (i in 0 until this.size) {
                        val k = this.keyAt(i)
                        val v = this.valueAt(i)
                        val w = other[k]
                        if (v == null) {
                            if (w != null || !other.containsKey(k)) return false
                        } else if (v != w) {
                            return false
                        }
                    }
                    true
                } catch (e: NullPointerException) {
                    false
                } catch (e: ClassCastException) {
                    false
                }
            }

            is Map<*, *> -> {
                if (this.size != other.size) return false
                try {
                    for (i in 0 until this.size) {
                        val k = this.keyAt(i)
                        val v = this.valueAt(i)
                        val w = other[k]
                        if (v == null) {
                            if (w != null || !other.containsKey(k)) return false
                        } else if (v != w) {
                            return false
                        }
                    }
                    true
                } catch (e: NullPointerException) {
                    false
                } catch (e: ClassCastException) {
                    false
                }
            }

            else -> false
        }
    }

    operator fun get(key: Any?): Any? {
        val index = indexOf(key)
        return if (index >= 0) array[(index shl 1) + 1] else null
    }

    fun containsKey(key: Any?): Boolean = indexOf(key) >= 0

    override fun hashCode(): Int {
        // If the array is empty, the hashCode is 0.
        val indices = hashes
        val array = array
        var hashCode = 0
        var i = 0
        var v = 1
        val s = size

        while (i < s) {
            val value: Any? = array[v]
            // hashes[i] is the key's hashCode (0 for null), so this sum follows the java.util.Map
            // hashCode rule of key hash xor value hash.
            hashCode += indices[i] xor (value?.hashCode() ?: 0)
            i++
            v += 2
        }
        return hashCode
    }

    override fun toString(): String {
        if (isEmpty()) return "{}"
        // Allows about 28 characters per entry before the builder has to grow.
        val buffer = StringBuilder(size * 28) // Estimated size.
        buffer.append('{')
        for (i in 0 until size) {
            if (i > 0) {
                buffer.append(", ")
            }
            val key = keyAt(i)
            // A map that contains itself is printed as a marker, since printing it would recurse
            // without end.
            if (key !== this) {
                buffer.append(key)
            } else {
                buffer.append("(this Map)")
            }
            buffer.append('=')
            val value = valueAt(i)
            if (value !== this) {
                buffer.append(value)
            } else {
                buffer.append("(this Map)")
            }
        }
        buffer.append('}')
        return buffer.toString()
    }

    fun isEmpty(): Boolean = size <= 0

    fun put(key: Any?, value: Any?): Any? {
        val osize = size
        val hash: Int
        var index: Int
        if (key == null) {
            hash = 0
            index = indexOfNull()
        } else {
            hash = key.hashCode()
            index = indexOfKey(key, hash)
        }
        if (index >= 0) {
            // An existing key only has its value replaced, so size is unchanged and the old value
            // is returned.
            index = (index shl 1) + 1
            val old = array[index]
            array[index] = value
            return old
        }
        // A miss comes back as the bitwise inverse of the insertion point. For example, -6 means
        // position 5.
        index = index.inv()
        // Growth happens only when full. Below 4 entries the table grows to 4, from 4 to 7 it
        // grows to 8, and from 8 on it grows by half, so 8 becomes 12 and 12 becomes 18.
        if (osize >= hashes.size) {
            val n =
                if (osize >= (BASE_SIZE shl 1)) {
                    osize + (osize shr 1)
                } else if (osize >= BASE_SIZE) {
                    (BASE_SIZE shl 1)
                } else {
                    BASE_SIZE
                }
            hashes = hashes.copyOf(n)
            array = array.copyOf(n shl 1)
            // Throws if size changed while the arrays were being copied.
            if (osize != size) {
                throw ConcurrentModificationException()
            }
        }
        // Shifts the later entries up one place to open a gap at index, keeping key and value
        // pairs together.
        if (index < osize) {
            hashes.copyInto(
                destination = hashes, destinationOffset = index + 1, startIndex = index,
                endIndex = osize
            )
            array.copyInto(
                destination = array, destinationOffset = (index + 1) shl 1,
                startIndex = index shl 1, endIndex = size shl 1
            )
        }
        // Throws if size changed during the shift, or if index falls outside the arrays.
        if (osize != size || index >= hashes.size) {
            throw ConcurrentModificationException()
        }
        hashes[index] = hash
        array[index shl 1] = key
        array[(index shl 1) + 1] = value
        size++
        return null
    }

    fun valueAt(index: Int): Any? = array[(index shl 1) + 1]

    fun keyAt(index: Int): Any? = array[index shl 1]

    /**
     * Returns the index of a key in the map.
     *
     * @param key The key to search for.
     * @return Returns the index of the key if it exists, else a negative integer.
     */
    fun indexOf(key: Any?): Int = if (key == null) indexOfNull() else indexOfKey(key, key.hashCode())

    // Returns an index in the array for the given key.
    fun indexOfKey(key: Any?, hash: Int): Int {
        // The scans in both directions assume that entries with equal hashes sit next to each
        // other.
        val n: Int = size
        // Important fast case: if nothing is in here, nothing to look for.
        if (n == 0) {
            return -1
        }
        // A negative result is passed on unchanged as the not-found insertion code.
        val index = zp3.a(hashes, n, hash)
        // If the hash code wasn't found, then we have no entry for this key.
        if (index < 0) {
            return index
        }
        // If the key at the returned index matches, that's what we want.
        if (key == array[index shl 1]) {
            return index
        }
        // Search for a matching key after the index.
        var end: Int
        end = index + 1
        while (end < n && hashes[end] == hash) {
            if (key == array[end shl 1]) return end
            end++
        }
        // Search for a matching key before the index.
        var i = index - 1
        while (i >= 0 && hashes[i] == hash) {
            if (key == array[i shl 1]) return i
            i--
        }
        // Key not found -- return negative value indicating where a
        // new entry for this key should go. We use the end of the
        // hash chain to reduce the number of array entries that will
        // need to be copied when inserting.
        return end.inv()
    }

    /**
     * Returns an index in the array for a null key, or a negative number if no entry was found.
     */
    fun indexOfNull(): Int {
        // A null key is stored under hash 0, the same value put uses for it.
        val hash = 0
        val n = size

        // Important fast case: if nothing is in here, nothing to look for.
        if (n == 0) {
            return -1
        }
        val index = zp3.a(hashes, n, hash)
        // If the hash code wasn't found, then we have no entry for this key.
        if (index < 0) {
            return index
        }
        // If the key at the returned index matches, that's what we want.
        if (array[index shl 1] == null) {
            return index
        }
        // Search for a matching key after the index.
        var end: Int
        end = index + 1
        while (end < n && hashes[end] == hash) {
            if (array[end shl 1] == null) return end
            end++
        }
        // Search for a matching key before the index.
        var i: Int = index - 1
        while (i >= 0 && hashes[i] == hash) {
            if (array[i shl 1] == null) return i
            i--
        }
        // Key not found -- return negative value indicating where a
        // new entry for this key should go. We use the end of the
        // hash chain to reduce the number of array entries that will
        // need to be copied when inserting.
        return end.inv()
    }

    companion object {
        /**
         * The first growth step gives 4 entries and the second gives 8.
         */
        private const val BASE_SIZE = 4
    }
}
