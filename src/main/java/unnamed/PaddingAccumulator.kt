/*
 * Collects the largest pixel insets reported for each side and exposes them as PaddingValues in
 * Dp. The four sides are Compose state, so paddingValues is recalculated, and its readers
 * invalidated, only after an update actually raises a side.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density

class PaddingAccumulator(private val density: Density) {
    private val topState = mutableStateOf(0)
    private val bottomState = mutableStateOf(0)
    private val startState = mutableStateOf(0)
    private val endState = mutableStateOf(0)

    /**
     * Int.toDp divides pixels by density: with density 2, a top of 24 yields 12.dp.
     */
    private val paddingValuesState = derivedStateOf {
        with(density) {
            PaddingValues(
                startState.value.toDp(), topState.value.toDp(),
                endState.value.toDp(), bottomState.value.toDp()
            )
        }
    }
    val paddingValues: State<PaddingValues> get() = paddingValuesState

    // Each side only grows: smaller values are ignored.
    fun updateTop(value: Int) {
        // The strict < means an equal value writes nothing and triggers no recomposition.
        if (topState.value < value) topState.value = value
    }

    fun updateBottom(value: Int) {
        if (bottomState.value < value) bottomState.value = value
    }

    fun updateStart(value: Int) {
        if (startState.value < value) startState.value = value
    }

    fun updateEnd(value: Int) {
        if (endState.value < value) endState.value = value
    }
}
