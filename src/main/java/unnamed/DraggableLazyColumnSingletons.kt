package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Instances of lambdas used in [DraggableLazyColumn] which don't capture any mutable state and thus can safely
 * be stored as top-level Kotlin objects.
 */
internal object DraggableLazyColumnSingletons {
    /**
     * An empty box, full item width and Dimens.itemSpacerHeight tall, that only reserves vertical
     * space between list items.
     */
    val lambda1: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.itemSpacerHeight),
            contentAlignment = Alignment.Companion.o(),
        ) {
        }
    }
}
