package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.braze.jetpackcompose.contentcards.ContentCardsList

// Screen content showing the Braze content cards list with its default settings.
internal val ContentCardsLambda: @Composable (PaddingValues) -> Unit = { _ ->
    ContentCardsList()
}
