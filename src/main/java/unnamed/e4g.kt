/*
 * Iterates the list returned by groupSource.b() and turns each entry into an ha3. Entries of type
 * xf become xyf built from the slots, their a() value and the slot size, while p78 entries become
 * g4g with asd(parent, position).
 */
package unnamed

import androidx.compose.runtime.b
import androidx.compose.runtime.e

class e4g(
    val slots: e,
    val groupIndex: Int,
    val groupSource: p78,
    val parent: f4g
) : Iterator<ha3> {
    /**
     * Read once at construction and shared by every xyf this iterator creates.
     */
    private val slotsSize = slots.A()

    private var index = 0

    override fun hasNext(): Boolean {
        // A null list counts as empty.
        return groupSource.b()?.let {
            index < it.size
        } ?: false
    }

    override fun next(): ha3 {
        // The index advances before the when, so index - 1 below is this entry's own position.
        return groupSource.b()?.get(index++).let {
            when (it) {
                is xf -> xyf(
                    slots,
                    it.a(),
                    slotsSize
                )

                is p78 -> g4g(
                    slots,
                    groupIndex,
                    it,
                    asd(
                        parent,
                        index - 1
                    )
                )

                else -> b.t("Unexpected group information structure")
            }
        }
    }
}
