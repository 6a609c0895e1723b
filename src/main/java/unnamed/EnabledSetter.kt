/*
 * A function object that forwards the enabled flag to map.target(); the PropertySetScope argument
 * is ignored.
 */
package unnamed

internal class EnabledSetter(
    private val map: ObservableMap,
) : (PropertySetScope, Boolean) -> Unit {

    fun setEnabled(value: PropertySetScope, enabled: Boolean) {
        map.target().setEnabled(enabled)
    }

    override fun invoke(p1: PropertySetScope, p2: Boolean) {
        setEnabled(p1, p2)
    }
}
