/*
 * Holds an optional close handler that receives one nullable value.
 */
package unnamed

internal data class Callbacks(
    val onClose: ((Any?) -> Unit)? = null
)
