package unnamed

/**
 * Writes the given boolean into the holder's state.
 */
class StateSetter(private val holder: ObservableMap) : (PropertySetScope, Boolean) -> Unit {
    override fun invoke(scope: PropertySetScope, value: Boolean) {
        // The scope is ignored; only the value is written.
        holder.booleanState().set(value)
    }
}
