/*
 * Holds a swappable composable for padded screen content, defaulting to ContentCardsLambda.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

object ContentCardsComposables {
    var contentCardsLambda: @Composable (PaddingValues) -> Unit = ContentCardsLambda
}
