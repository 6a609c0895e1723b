package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/** Clears a shown error once, when it is composed. */
@Composable
fun resetOnError(onReset: () -> Unit) {
    LaunchedEffect(Unit) { onReset() }
}
