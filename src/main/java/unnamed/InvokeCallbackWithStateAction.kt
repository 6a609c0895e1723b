/*
 * Click handler that forwards the settings item stored at construction to the callback on each
 * call.
 */
package unnamed

class InvokeCallbackWithStateAction(
    private val callback: (DiffuserSettingsItem) -> Unit,
    private val type: DiffuserSettingsItem
) : () -> Unit {
    override operator fun invoke() {
        callback(type)
    }
}
