/*
 * Sends listener a copy of settings in which only index differs.
 */
package unnamed

class IndexChangeListener(
    val listener: (LightSettings) -> kotlin.Unit,
    val settings: LightSettings
) {

    fun emitIndex(index: Int) {
        listener(
            settings.copy(
                index = index
            )
        )
    }
}
