/*
 * Holds a context menu's status, either Closed or Open at an offset, in a mutableStateOf holder;
 * equality and hashing of both the state and Open go by value, and Open cannot be built with an
 * unspecified offset.
 */
package unnamed

class ContextMenuState(initialStatus: Status = Status.Closed) {

    private val statusState = mutableStateOf(initialStatus)

    var status: Status
        get() = statusState.value
        set(value) {
            statusState.value = value
        }

    /**
     * Equality reads the current status at call time, so two states equal now can stop being equal
     * after either one's status is set.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is ContextMenuState) {
            return false
        }
        return other.status == status
    }

    /**
     * Hashes the current status, so an instance kept in a hash-based collection changes hash
     * whenever its status is set.
     */
    override fun hashCode(): Int = status.hashCode()

    override fun toString(): String = "ContextMenuState(status=$status)"

    sealed class Status {

        object Closed : Status() {
            override fun toString(): String = "Closed"
        }

        class Open(val offset: Offset) : Status() {
            init {
                // check throws IllegalStateException at construction, so every Open instance that
                // exists holds a specified offset.
                check(offset.isSpecified) {
                    "ContextMenuState.Status should never be open with an unspecified offset. Use ContextMenuState.Status.Closed instead."
                }
            }

            /**
             * Open is a plain class, so equality is written out: two Open values with the same
             * offset are equal.
             */
            override fun equals(other: Any?): Boolean {
                if (other === this) {
                    return true
                }
                if (other !is Open) {
                    return false
                }
                return offset == other.offset
            }

            override fun hashCode(): Int = offset.hashCode()

            override fun toString(): String = "Open(offset=$offset)"
        }
    }
}
