/*
 * Installs the listener into the map through the setter on start, and clears it by passing null on
 * stop or dispose.
 */
package unnamed

class MapListenerBinding(
    private val map: ObservableMap,
    private val setter: (ObservableMap, Any?) -> Unit,
    private val listener: Any
) : ListenerLifecycle {
    override fun onStart() {
        applyValue(listener)
    }

    override fun onStop() {
        applyValue(null)
    }

    override fun onDispose() {
        applyValue(null)
    }

    fun applyValue(newValue: Any?) {
        setter(map, newValue)
    }
}
