/*
 * An open-addressing map from object keys to primitive Long values, where keys and values sit in
 * parallel slot arrays and metadata packs one control byte per slot, eight to a Long. findIndex
 * probes groups of eight control bytes and backs contains, get and getOrDefault. equals, hashCode
 * and toString share one scan that skips words with no full slot and visits bytes below 0x80.
 */
package unnamed

import java.util.NoSuchElementException

// 0x0101010101010101: the lowest bit of every byte
private const val BitmaskLsb: Long = 0x0101010101010101L

// 0x8080808080808080: the highest bit of every byte
private const val BitmaskMsb: Long = -0x7f7f7f7f7f7f7f80L

sealed class ObjectLongMap<T> {
    /**
     * A control byte below 0x80 marks a full slot, and its low seven bits are compared with hash2
     * during lookup.
     */
    @JvmField
    @PublishedApi
    internal var metadata: LongArray = EmptyGroup

    @JvmField
    @PublishedApi
    internal var keys: Array<Any?> = arrayOfNulls(0)

    @JvmField
    @PublishedApi
    internal var values: LongArray = LongArray(0)

    @JvmField
    @PublishedApi
    internal var mask: Int = 0

    @JvmField
    @PublishedApi
    internal var _size: Int = 0

    fun contains(key: T): Boolean = findIndex(key) >= 0

    @PublishedApi
    internal fun findIndex(key: T): Int {
        // A null key hashes as 0, so it is looked up like any other key.
        val hashCode = (key?.hashCode() ?: 0) * -862048943
        val hash = hashCode xor (hashCode shl 16)
        // The low seven bits are matched against control bytes, while the bits above them choose
        // where probing starts.
        val hash2 = hash and 0x7f
        val probeMask = mask
        var probeOffset = 0
        var probeIndex = hash ushr 7
        // Probe groups of 8 slots until the key or an empty slot is found.
        while (true) {
            val groupStart = probeIndex and probeMask
            val metadataIndex = groupStart shr 3
            val bitOffset = (groupStart and 7) shl 3
            // This reads eight control bytes from any slot, even across two Longs. For groupStart
            // 10, word 1 is shifted right by 16 and joined with word 2 shifted left by 48. The
            // last mask is all ones only when bitOffset is nonzero, because a shift by 64 would
            // act as a shift by 0.
            val group = (metadata[metadataIndex] ushr bitOffset) or
                (metadata[metadataIndex + 1] shl (64 - bitOffset) and (-bitOffset.toLong() shr 63))
            // The xor zeroes each byte equal to hash2, and the next line sets the high bit of the
            // zero bytes. Hits can be false, so each one is confirmed by key equality.
            val matchBits = hash2.toLong() * BitmaskLsb xor group
            var matches = matchBits.inv() and (matchBits - BitmaskLsb) and BitmaskMsb
            while (matches != 0L) {
                // Trailing zeros divided by 8 give the byte's position in the group.
                val index = ((matches.countTrailingZeroBits() shr 3) + groupStart) and probeMask
                if (keys[index] == key) return index
                // Clears the lowest set bit to move on to the next candidate.
                matches = matches and (matches - 1L)
            }
            // Gives -1 once the group holds a byte with its high bit set and bit 1 clear, which
            // ends the probe.
            if (group and (group.inv() shl 6) and BitmaskMsb != 0L) {
                return -1
            }
            // The jump grows by 8 each round: 8, then 16, then 24 slots.
            probeOffset += 8
            probeIndex = groupStart + probeOffset
        }
    }

    operator fun get(key: T): Long {
        val index = findIndex(key)
        if (index < 0) throw NoSuchElementException("There is no key $key in the map")
        return values[index]
    }

    val capacity: Int
        get() = mask

    fun getOrDefault(key: T, defaultValue: Long): Long {
        val index = findIndex(key)
        return if (index >= 0) values[index] else defaultValue
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true

        if (other !is ObjectLongMap<*>) return false

        // Once the sizes match, finding each entry of this map in the other with an equal value is
        // enough.
        if (other.size != size) return false

        @Suppress("UNCHECKED_CAST")
        val otherMap = other as ObjectLongMap<Any?>

        val keyValues = keys
        val valuesValues = values
        val m = metadata
        val lastIndex = m.size - 2

        // Check each used slot for a matching entry in the other map.
        for (metadataIndex in 0..lastIndex) {
            var slot = m[metadataIndex]
            // This is false only when every byte has its high bit set and its low bit clear, so
            // words with no full slot are skipped.
            if (slot.inv() shl 7 and slot and BitmaskMsb != BitmaskMsb) {
                // This is 8 for every word except lastIndex, where metadataIndex - lastIndex is 0,
                // its inverse is -1, and ushr 31 gives 1, so 7.
                val bitCount = 8 - ((metadataIndex - lastIndex).inv() ushr 31)
                for (slotIndex in 0 until bitCount) {
                    if (slot and 0xFFL < 0x80L) {
                        val index = (metadataIndex shl 3) + slotIndex
                        val key = keyValues[index]
                        val otherIndex = otherMap.findIndex(key)

                        if (otherIndex < 0 || valuesValues[index] != otherMap.values[otherIndex])
                            return false
                    }

                    slot = slot shr 8
                }
                // Only the word at lastIndex scans 7 bytes, so the scan ends after it.
                if (bitCount != 8) return true
            }
        }

        return true
    }

    val size: Int
        get() = _size

    fun isEmpty(): Boolean = _size == 0

    override fun hashCode(): Int {
        var hash = 0

        // Retrieve the backing arrays into local variables.
        val keyValues = keys
        val valuesValues = values
        val m = metadata
        val lastIndex = m.size - 2

        // Looping over the backing metadata arrays looking
        // for used slots, accumulating the entry hash codes.
        for (metadataIndex in 0..lastIndex) {
            var slot = m[metadataIndex]
            if (slot.inv() shl 7 and slot and BitmaskMsb != BitmaskMsb) {
                val bitCount = 8 - ((metadataIndex - lastIndex).inv() ushr 31)
                for (slotIndex in 0 until bitCount) {
                    if (slot and 0xFFL < 0x80L) {
                        // Index of the slot whose data we're hashing
                        val index = (metadataIndex shl 3) + slotIndex
                        val k = keyValues[index]

                        val keyHash = k?.hashCode() ?: 0
                        val valueHash = valuesValues[index].hashCode()

                        // The sum of the key-xor-value hashes does not depend on order, so equal
                        // maps hash alike whatever their slot layout.
                        hash += keyHash xor valueHash
                    }

                    // Shifting off the hashed slot data
                    slot = slot shr 8
                }
                if (bitCount != 8) return hash
            }
        }

        return hash
    }

    override fun toString(): String {
        if (isEmpty()) return "{}"

        return buildString {
            append('{')

            var count = 0

            // Retrieve the backing arrays into local variables.
            val keyValues = keys
            val valuesValues = values
            val m = metadata
            val lastIndex = m.size - 2
            groups@ for (metadataIndex in 0..lastIndex) {
                var slot = m[metadataIndex]
                if (slot.inv() shl 7 and slot and BitmaskMsb != BitmaskMsb) {
                    val bitCount = 8 - ((metadataIndex - lastIndex).inv() ushr 31)
                    for (slotIndex in 0 until bitCount) {
                        if (slot and 0xFFL < 0x80L) {
                            // index of the slot whose data we're printing
                            val index = (metadataIndex shl 3) + slotIndex

                            val key = keyValues[index]
                            val value = valuesValues[index]

                            // A map that holds itself as a key prints (this) instead of recursing
                            // into its own toString.
                            append(if (key === this@ObjectLongMap) "(this)" else key)
                            append("=")
                            append(value)

                            // Every iteration adds an entry, increase the count
                            if (++count < _size) {
                                append(',')
                                append(' ')
                            }
                        }

                        // Shifting off the printed slot data
                        slot = slot shr 8
                    }
                    // Same early exit as in equals, taken after the shorter last word.
                    if (bitCount != 8) break@groups
                }
            }
            append('}')
        }
    }
}
