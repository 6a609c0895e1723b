/*
 * Holds one shared composable lambda that shows the given image value through IconButton, with a
 * fresh load listener and fixed image options.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

internal object ComposableSingletons4 {
    val imageContent: @Composable (Any) -> Unit = { newImage: Any ->
        IconButton(
            icon = { newImage },
            requestListener = { ImageLoadListeners.create() },
            options = ImageOptions(
                alignment = Alignment.e(),
                contentDescription = "",
                contentScale = ContentScales.defaultScale()
            )
        )
    }
}
