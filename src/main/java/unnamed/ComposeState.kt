package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberStateHolder(block: @Composable StateHolder.() -> Unit): StateHolder {
    // A fresh holder is filled on every composition, but only the first one is kept
    val stateHolder = StateHolder(StateHolder(ArrayList()).items.toMutableList())
        .apply { block() }

    // Holders from later compositions are dropped, so what block adds after the first composition
    // never shows.
    return remember { stateHolder }
}
