package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The notification centre's content: the content cards list (ContentCardsComposables) in the given space. */
@Composable
fun ContentCardsScreen(modifier: Modifier = Modifier) {
    Box(modifier = modifier) {
        ContentCardsComposables.contentCardsLambda(PaddingValues())
    }
}
