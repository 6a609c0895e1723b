/*
 * Maps Int keys to Int values in an open-addressed table: one control byte per slot, packed eight
 * to a Long in control, beside parallel keys and values arrays. put goes through findSlot, which
 * hashes the key, scans eight-slot groups for the hash's low 7 bits and, on a miss, claims a slot,
 * calling ensureCapacity first when growthLeft is spent. Bytes below 128 mark full slots; 128 is
 * empty, 254 marks a slot rehashInPlace re-places, and 255 sits at index capacity.
 */
package unnamed

class IntIntHashMap(initialCapacity: Int = 6) : HashMapBase() {
    /**
     * Fresh empty slots that may still be filled before ensureCapacity runs; reusing a 254 slot
     * costs none.
     */
    private var growthLeft = 0

    init {
        if (initialCapacity < 0) {
            throwIllegalArgumentException("Capacity must be a positive value.")
        }
        initTable(initialCapacity.roundUpCapacity())
    }

    /**
     * ULong math keeps size * 32 from overflowing. With capacity 31, size 24 gives 768 <= 775 and
     * rehashes in place; size 25 gives 800 > 775 and resizes.
     */
    fun ensureCapacity() {
        // Reclaim deleted slots in place unless the table is small or too full
        if (capacity > 8 && size.toULong() * 32UL <= capacity.toULong() * 25UL) {
            rehashInPlace()
        } else {
            resize(capacity.nextCapacity())
        }
    }

    /**
     * Re-places entries without allocating, after initSentinels runs on the control words; keys
     * and values move with their control bytes, and growthLeft is recomputed at the end.
     */
    fun rehashInPlace() {
        val currentControl = control
        val currentCapacity = capacity
        val currentKeys = keys
        val currentValues = values
        initSentinels(currentControl, currentCapacity)

        var indexToRearrange = 0
        // Scratch slot for the three-way swap below; -1 until an empty slot is seen.
        var markedDeletedSlot = -1

        while (indexToRearrange != currentCapacity) {
            // Slot 13, for example, lives in word 1 at bits 40 to 47.
            val controlIndex = indexToRearrange shr 3
            val slot = (indexToRearrange and 7) shl 3
            val controlEntry = (currentControl[controlIndex] shr slot) and 0xFFL

            // Empty slot: remember it as a swap target
            if (controlEntry == 128L) {
                markedDeletedSlot = indexToRearrange
                indexToRearrange++
                continue
            }

            // Slot flagged for re-insertion
            if (controlEntry == 254L) {
                // Same hash as findSlot and resize, so the entry lands where lookups probe for it.
                val scrambled = currentKeys[indexToRearrange] * -862048943
                val hash = scrambled xor (scrambled shl 16)
                val hash1 = hash ushr 7
                val replacementIndex = findEmptySlot(hash1)
                val probeStart = hash1 and currentCapacity

                // Entries that stay within the same probe group keep their slot
                if (((replacementIndex - probeStart) and currentCapacity) / 8 !=
                    ((indexToRearrange - probeStart) and currentCapacity) / 8
                ) {
                    val replacementControlIndex = replacementIndex shr 3
                    val replacementControl = currentControl[replacementControlIndex]
                    val replacementSlot = (replacementIndex and 7) shl 3
                    if (((replacementControl shr replacementSlot) and 0xFFL) == 128L) {
                        // Target is empty: move the entry there and free the current slot
                        currentControl[replacementControlIndex] =
                            (replacementControl and (255L shl replacementSlot).inv()) or
                                ((hash and 0x7F).toLong() shl replacementSlot)
                        currentControl[controlIndex] =
                            (currentControl[controlIndex] and (255L shl slot).inv()) or (128L shl slot)

                        currentKeys[replacementIndex] = currentKeys[indexToRearrange]
                        currentKeys[indexToRearrange] = 0
                        currentValues[replacementIndex] = currentValues[indexToRearrange]
                        currentValues[indexToRearrange] = 0

                        markedDeletedSlot = indexToRearrange
                    } else {
                        // Target also awaits re-insertion: swap through a free slot and revisit this index
                        currentControl[replacementControlIndex] =
                            ((hash and 0x7F).toLong() shl replacementSlot) or
                                (replacementControl and (255L shl replacementSlot).inv())

                        if (markedDeletedSlot == -1) {
                            markedDeletedSlot = findEmptyControlSlot(currentControl, indexToRearrange + 1, currentCapacity)
                        }
                        // Rotates three slots through the scratch one, leaving the displaced entry
                        // at the current index.
                        currentKeys[markedDeletedSlot] = currentKeys[replacementIndex]
                        currentKeys[replacementIndex] = currentKeys[indexToRearrange]
                        currentKeys[indexToRearrange] = currentKeys[markedDeletedSlot]

                        currentValues[markedDeletedSlot] = currentValues[replacementIndex]
                        currentValues[replacementIndex] = currentValues[indexToRearrange]
                        currentValues[indexToRearrange] = currentValues[markedDeletedSlot]

                        // Offsets the increment below so that displaced entry is examined next.
                        indexToRearrange--
                    }

                    // Duplicate control bytes
                    currentControl[currentControl.lastIndex] =
                        (currentControl[0] and 0xFFFFFFFFFFFFFFL) or Long.MIN_VALUE
                    indexToRearrange++
                    continue
                }

                // Entry keeps its slot; only its byte changes from 254 to its tag.
                currentControl[controlIndex] =
                    ((hash and 0x7F).toLong() shl slot) or ((255L shl slot).inv() and currentControl[controlIndex])

                // Duplicate control bytes
                currentControl[currentControl.lastIndex] =
                    (currentControl[0] and 0xFFFFFFFFFFFFFFL) or Long.MIN_VALUE
            }
            indexToRearrange++
        }
        updateGrowthLeft()
    }

    /**
     * Returns the first 128 or 254 slot on the probe path; the loop ends only on a match.
     */
    fun findEmptySlot(hash1: Int): Int {
        val mask = capacity
        var index = hash1 and mask
        var probeOffset = 0
        while (true) {
            val controlIndex = index shr 3
            val shift = (index and 7) shl 3
            // Reads eight bytes from an unaligned index by borrowing the next word's low bytes; at
            // shift 0 the mask is 0, since Long shl 64 would shift by 0.
            val group = ((control[controlIndex + 1] shl (64 - shift)) and (-shift.toLong() shr 63)) or
                (control[controlIndex] ushr shift)

            // get a mask with all empty or deleted positions
            val match = group and (group.inv() shl 7) and -0x7f7f7f7f7f7f7f80L
            if (match != 0L) {
                // A match at bit 23 is byte 2, giving index + 2, wrapped by the mask.
                return (index + (match.countTrailingZeroBits() shr 3)) and mask
            }
            probeOffset += 8
            index = (index + probeOffset) and mask
        }
    }

    /**
     * Returns the key's slot if present; otherwise claims one, writes its tag, increments size and
     * returns the slot's inverse, a negative value put decodes. The caller fills key and value.
     */
    fun findSlot(key: Int): Int {
        val scrambled = -862048943 * key
        val hash = scrambled xor (scrambled shl 16)
        val hi7 = hash ushr 7
        val lo7 = hash and 0x7F
        val mask = capacity
        var index = hi7 and mask
        var probeOffset = 0
        while (true) {
            val controlIndex = index shr 3
            val shift = (index and 7) shl 3
            val group = ((control[controlIndex + 1] shl (64 - shift)) and (-shift.toLong() shr 63)) or
                (control[controlIndex] ushr shift)

            val lo7Bytes = lo7.toLong()
            // Matching bytes become 0 and the next line flags each zero byte's bit 7; a byte above
            // a real zero can be flagged too, so keys are compared.
            val diff = group xor (lo7Bytes * 0x0101010101010101L)
            var potentialMatch = diff.inv() and (diff - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L
            while (potentialMatch != 0L) {
                val kvIndex = (index + (potentialMatch.countTrailingZeroBits() shr 3)) and mask
                if (keys[kvIndex] == key) {
                    return kvIndex
                }
                potentialMatch = potentialMatch and (potentialMatch - 1L)
            }

            // An empty slot in the group ends the probe: the key is absent, so claim a slot for it
            if (((group.inv() shl 6) and group and -0x7f7f7f7f7f7f7f80L) != 0L) {
                var targetIndex = findEmptySlot(hi7)
                // Reusing a 254 slot needs no budget; after ensureCapacity the arrays changed, so
                // the slot is sought again.
                if (growthLeft == 0 &&
                    ((control[targetIndex shr 3] shr ((targetIndex and 7) shl 3)) and 0xFFL) != 254L
                ) {
                    ensureCapacity()
                    targetIndex = findEmptySlot(hi7)
                }

                size++
                val targetControl = control
                val targetControlIndex = targetIndex shr 3
                val previous = targetControl[targetControlIndex]
                val targetShift = (targetIndex and 7) shl 3
                growthLeft -= if (((previous shr targetShift) and 0xFFL) == 128L) 1 else 0

                val currentCapacity = capacity
                val value = ((255L shl targetShift).inv() and previous) or (lo7Bytes shl targetShift)
                targetControl[targetControlIndex] = value
                // Mirrors the word past the sentinel for wrapping group reads: with capacity 15,
                // target 3 gives ((3 - 7) and 15) + 7 = 19, word 2; target 10 gives its own word
                // 1.
                targetControl[(((targetIndex - 7) and currentCapacity) + (currentCapacity and 7)) shr 3] = value

                return targetIndex.inv()
            }
            probeOffset += 8
            index = (index + probeOffset) and mask
        }
    }

    fun updateGrowthLeft() {
        growthLeft = capacityToGrowth(capacity) - size
    }

    public fun clear() {
        size = 0
        // Keys and values are not wiped; they become unreachable once every byte reads 128.
        if (control !== EmptyControl) {
            control.fill(-0x7f7f7f7f7f7f7f80L)
            control[capacity shr 3] = control[capacity shr 3] or (255L shl (capacity and 7 shl 3))
        }
        updateGrowthLeft()
    }

    fun allocateControl(capacity: Int) {
        control = if (capacity == 0) {
            EmptyControl
        } else {
            // Word count is (capacity + 15) rounded down to a multiple of 8, divided by 8:
            // capacity 7 gives 2 words, 15 gives 3.
            LongArray(((capacity + 15) and 7.inv()) shr 3).apply { fill(-0x7f7f7f7f7f7f7f80L) }
        }

        control[capacity shr 3] = control[capacity shr 3] or (255L shl (capacity and 7 shl 3))
        updateGrowthLeft()
    }

    fun initTable(capacity: Int) {
        this.capacity = if (capacity > 0) {
            maxOf(8 - 1, capacity.tableCapacity())
        } else {
            0
        }
        allocateControl(this.capacity)
        keys = IntArray(this.capacity)
        values = IntArray(this.capacity)
    }

    /**
     * Reinserts each full slot by hash into a new table, dropping 254 marks; size is unchanged,
     * and initTable already recomputed growthLeft from it.
     */
    fun resize(nextCapacity: Int) {
        val oldControl = control
        val oldKeys = keys
        val oldValues = values
        val oldCapacity = capacity
        initTable(nextCapacity)
        val newControl = control
        val newKeys = keys
        val newValues = values
        val newCapacity = capacity

        for (slotIndex in 0 until oldCapacity) {
            val controlIndex = slotIndex shr 3
            val control = (oldControl[controlIndex] shr (slotIndex and 7 shl 3)) and 0xFFL
            // 128, 254 and 255 are all skipped.
            if (control >= 128L) continue
            val key = oldKeys[slotIndex]
            val scrambled = -862048943 * key
            val hash = scrambled xor (scrambled shl 16)
            val targetSlot = findEmptySlot(hash ushr 7)

            val index = targetSlot shr 3
            val shift = targetSlot and 7 shl 3
            val value = (newControl[index] and ((255L shl shift).inv())) or ((hash and 0x7F).toLong() shl shift)
            // Same mirror index as findSlot, as targetSlot - 8 + 1 is targetSlot - 7.
            val mirroredIndex = ((targetSlot - 8 + 1) and newCapacity) + ((newCapacity and 7))
            newControl[index] = value
            newControl[mirroredIndex shr 3] = value

            newKeys[targetSlot] = key
            newValues[targetSlot] = oldValues[slotIndex]
        }
    }

    public fun put(key: Int, value: Int) {
        var index = findSlot(key)
        // Negative means the key was new.
        if (index < 0) {
            index = index.inv()
        }
        keys[index] = key
        values[index] = value
    }
}
