/*
 * Exposes whether an InteractionSource currently has focus as Compose State, by collecting its
 * interactions into a FocusStateCollector.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
fun InteractionSource.collectIsFocusedAsState(): State<Boolean> {
    val isFocused = remember { mutableStateOf(false) }
    // Keyed on the source, so a new source restarts collection with a fresh empty list.
    LaunchedEffect(this) {
        val interactions = mutableListOf<FocusInteraction>()
        this@collectIsFocusedAsState.interactions
            .collect(FocusStateCollector(interactions, isFocused))
    }
    return isFocused
}
