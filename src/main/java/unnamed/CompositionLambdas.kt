/*
 * Holds one stored composable lambda that renders ComposeSection.
 */
package unnamed

import androidx.compose.runtime.Composable

object CompositionLambdas {
    val composableLambda: @Composable () -> Unit = {
        ComposeSection()
    }
}
