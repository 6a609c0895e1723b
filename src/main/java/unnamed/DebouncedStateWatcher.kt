/*
 * Turns edits to a shared HSV color state into light-settings updates. A snapshot flow reads the
 * state, debounce holds values until 300 ms pass without a newer one, and the collector sends a
 * settings copy carrying the new color int.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

class DebouncedStateWatcher(
    val colorState: MutableState<HsvColor>,
    val currentColor: Int,
    val onSettingsChange: (LightSettings) -> kotlin.Unit,
    val settings: LightSettings
) {

    class SetupStateSupplier(
        val colorState: MutableState<HsvColor>
    ) : () -> HsvColor {
        override fun invoke() = colorState.value
    }

    class StateChangeCollector(
        val currentColor: Int,
        val onSettingsChange: (LightSettings) -> kotlin.Unit,
        val settings: LightSettings
    ) : suspend (HsvColor) -> kotlin.Unit {
        override suspend fun invoke(value: HsvColor) {
            val newColor = value.toColorInt()
            // Skips the callback when the HSV value converts to the same int as currentColor, so
            // re-emitting the unchanged color sends nothing.
            if (newColor != currentColor) {
                onSettingsChange(
                    settings.copy(
                        color = newColor
                    )
                )
            }
        }
    }

    suspend fun CoroutineScope.watch() {
        snapshotFlow(SetupStateSupplier(colorState))
            .debounce(300L)
            .collectLatest(StateChangeCollector(currentColor, onSettingsChange, settings))
    }
}
