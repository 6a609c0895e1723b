/*
 * Ignores the node argument and passes the value to setFlag on state.target().
 */
package unnamed

internal class BooleanSetter(
    private val state: ObservableMap
) : (PropertySetScope, Boolean) -> Unit {
    override fun invoke(node: PropertySetScope, value: Boolean) {
        state.target().setFlag(value)
    }
}
