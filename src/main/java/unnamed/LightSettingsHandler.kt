/*
 * Calls gd7.a on the stored focus requester first, then hands the new light settings unchanged to
 * the callback.
 */
package unnamed

/**
 * Handles lighting settings changes.
 */
class LightSettingsHandler(
    private val focusRequester: hd7,
    private val callback: (DiffuserLightSettings) -> Unit
) : (DiffuserLightSettings) -> Unit {

    override fun invoke(newLightSettings: DiffuserLightSettings) {
        gd7.a(focusRequester, false, 1, null)
        callback(newLightSettings)
    }
}
