/*
 * Holds a single shared composable lambda that renders nothing when invoked.
 */
package unnamed

import androidx.compose.runtime.Composable

internal object MagnifierSingletons {
  val `lambda-1`: @Composable () -> Unit = {
    // Do nothing
  }
}
