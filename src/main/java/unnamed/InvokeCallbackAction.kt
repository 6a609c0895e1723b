/*
 * Click handler that passes the settings item fixed at construction to the callback.
 */
package unnamed

class InvokeCallbackAction(
    private val callback: (DiffuserSettingsItem) -> Unit,
    private val type: DiffuserSettingsItem
) : () -> Unit {
    override operator fun invoke() {
        callback(type)
    }
}
