/*
 * Applies image plugins to a bitmap through a remembered PluginBitmapState.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
public fun rememberPluginBitmap(
    imagePlugins: List<*>,
    imageBitmap: ImageBitmapHolder,
): PluginImage {
    // The state is rebuilt only when imageBitmap or imagePlugins changes, but applyImagePlugins
    // still runs on every recomposition.
    val bitmapState =
        remember(imageBitmap, imagePlugins) {
            PluginBitmapState(imageBitmap)
        }

    return bitmapState.applyImagePlugins(imagePlugins, imageBitmap)
}
