/*
 * Keeps composable lambdas as fixed object properties so callers can reuse the same instances.
 */
package unnamed

import androidx.compose.runtime.Composable

object ScaffoldSingletons {
    /**
     * Six of the eight lambdas render nothing, while lambda3 and lambda7 pass their padding
     * argument to v0g.b.
     */
    val lambda1: @Composable () -> Unit = {}
    val lambda2: @Composable () -> Unit = {}
    val lambda3: @Composable (x0g) -> Unit = { innerPadding: x0g ->
        v0g.b(innerPadding)
        Unit
    }
    val lambda4: @Composable () -> Unit = {}
    val lambda5: @Composable () -> Unit = {}
    val lambda6: @Composable () -> Unit = {}
    val lambda7: @Composable (x0g) -> Unit = { innerPadding: x0g ->
        v0g.b(innerPadding)
        Unit
    }
    val lambda8: @Composable () -> Unit = {}
}
