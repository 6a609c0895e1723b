/*
 * Holds default composable lambdas: empty box content, and progress content calling
 * CircularDottedProgressIndicator with 0.5f.
 */
package unnamed

import androidx.compose.runtime.Composable

internal object CircularDottedProgressIndicatorSingletons {
    // Default content that draws nothing
    var boxContentLambda: @Composable ArrangementHelper.() -> Unit = {}
        private set

    var progressContentLambda: @Composable () -> Unit = {
        CircularDottedProgressIndicator(0.5f)
    }
        private set
}
