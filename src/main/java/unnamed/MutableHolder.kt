/*
 * Keeps a current value and a snapshot in two Compose state objects, both starting at the initial
 * value. setValue changes only the current one, so isDirty stays true until setSnapshot makes them
 * equal again, or while the flag is set.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf

internal class MutableHolder<T>(initialValue: T) : AbstractHolder() {

    private val current = mutableStateOf(initialValue)
    private val snapshot = mutableStateOf(initialValue)

    override fun getValue(): T {
        return current.value
    }

    override fun getSnapshot(): T {
        return snapshot.value
    }

    @Suppress("UNCHECKED_CAST")
    override fun setValue(value: Any?) {
        current.value = value as T
    }

    override fun attach(listener: StateListener) {
        // No-op
    }

    override fun detach() {
        // No-op
    }

    /**
     * True when value differs from snapshot (by equals) or the flag is set.
     */
    fun isDirty(): Boolean = getValue() != getSnapshot() || isFlag()

    fun setSnapshot(value: T) {
        snapshot.value = value
    }
}
