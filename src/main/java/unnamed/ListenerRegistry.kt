/*
 * Keeps listeners in insertion order, allows duplicates, and notifies them newest-first.
 */
package unnamed

class ListenerRegistry {
    private val listeners = mutableListOf<RegistryListener>()

    fun addListener(listener: RegistryListener) {
        this.listeners.add(listener)
    }

    fun removeListener(listener: RegistryListener) {
        this.listeners.remove(listener)
    }

    fun fireEvent() {
        // Walking the list backwards lets a listener remove itself during onEvent without skipping
        // the next one.
        for (index in this.listeners.indices.reversed()) {
            this.listeners[index].onEvent()
        }
    }
}
