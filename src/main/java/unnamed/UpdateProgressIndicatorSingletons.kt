/*
 * Holds the two update-progress composable lambdas as single shared instances that callers reuse.
 */
package unnamed

import androidx.compose.runtime.Composable

internal object UpdateProgressIndicatorSingletons {
    val lambda1: @Composable mq.(String) -> Unit = UpdateProgressIndicatorLambda1

    @JvmField
    val lambda2: @Composable () -> Unit = UpdateProgressIndicatorLambda2
}
