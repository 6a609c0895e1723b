/*
 * Holds a shared composable lambda that shows a string pair as primary and secondary screen text.
 */
package unnamed

import androidx.compose.runtime.Composable

internal object OtaUpdateMiniSingletons {
  val `lambda-1`: @Composable ContentTransitionScope.(Pair<String, String>) -> Unit = { stringsPair: Pair<String, String> ->
    ScreenTextSection(
      primaryText = stringsPair.first,
      secondaryText = stringsPair.second,
    )
  }
}
