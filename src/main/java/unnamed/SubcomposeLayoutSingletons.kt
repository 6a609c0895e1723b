/*
 * Holds one shared composable lambda that emits nothing and can be reused as empty content.
 */
package unnamed

import androidx.compose.runtime.Composable

object SubcomposeLayoutSingletons {
    val lambda1: @Composable () -> Unit = {}
}
