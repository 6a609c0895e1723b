package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap

/**
 * Applies the modifier plugins among the image plugins to this modifier, in order
 */
@Composable
fun Modifier.applyImagePlugins(
    imagePlugins: List<ImagePlugin>,
    imageBitmap: ImageBitmap
): Modifier = imagePlugins.filterIsInstance<ModifierPlugin>().fold(this) { modifier, plugin ->
    modifier.run {
        // with(plugin) makes applyPlugin callable on the accumulated modifier, so each plugin
        // wraps the previous result.
        with(plugin) {
            applyPlugin(imageBitmap)
        }
    }
}
