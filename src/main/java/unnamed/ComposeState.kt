package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberStateHolder(block: @Composable StateHolder.() -> Unit): StateHolder {
    // A fresh holder is filled on every composition, and the latest one is returned
    val stateHolder = StateHolder(StateHolder(ArrayList()).items.toMutableList())
        .apply { block() }

    // The holder from the current composition is returned, so what block adds after the first
    // composition shows.
    return stateHolder
}
