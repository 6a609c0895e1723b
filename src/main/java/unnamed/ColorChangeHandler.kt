/*
 * Callback that stores each new PhState it receives into the shared mutable state.
 */
package unnamed

class ColorChangeHandler(
    private val colorState: MutableState<PhState>
) : Function1<PhState, Unit> {

    override operator fun invoke(newColor: PhState) {
        setPhStateValue(colorState, newColor)
    }
}
