/*
 * Reports to onChanged a copy of the captured settings with isOn inverted; the new value comes
 * from settings, not from checked.
 */
package unnamed

class ToggleBooleanHandler(
    private val onChanged: (LightSettings) -> Unit,
    private val settings: LightSettings
) : Function1<Boolean, Unit> {

    override operator fun invoke(checked: Boolean) {
        onChanged(
            settings.copy(isOn = !settings.isOn)
        )
    }
}
