/*
 * Composable that always shows a ProgressBar with the fixed value 0.9f.
 */
package unnamed

import androidx.compose.runtime.Composable

internal val UpdateProgressIndicatorLambda2: @Composable () -> Unit = {
    ProgressBar(0.9f)
}
