package unnamed

/**
 * Passes the boolean value it is invoked with on to [state].
 */
internal class BooleanSetter2(private val state: ObservableMap) :
    Function2<PropertySetScope, Boolean, Unit> {

    /**
     * The scope argument is ignored; only the boolean reaches setFlag.
     */
    override fun invoke(p1: PropertySetScope, p2: Boolean) {
        state.setFlag(p2)
    }

}
