/*
 * Parent data that links a layout child to a constrained node reference and its constraint
 * function.
 */
package unnamed

internal class ConstrainedRef(val ref: ConstrainedNodeRef, val constrain: Function1<*, *>) : LayoutIdParentData {
    override val layoutId: Any = ref.id

    override fun equals(other: Any?): Boolean {
        if (other is ConstrainedRef) {
            // Equality compares the ref's id rather than the ref, consistent with hashCode.
            return ref.id == other.ref.id && constrain == other.constrain
        }
        return false
    }

    override fun hashCode(): Int {
        var result = ref.id.hashCode()
        result = 31 * result + constrain.hashCode()
        return result
    }
}
