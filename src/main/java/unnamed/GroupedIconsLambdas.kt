/*
 * Holds one shared composable lambda that draws the discover-screen loading background while a
 * Glide image loads. The instance property returns the companion's lambda, so every caller gets
 * the same object instead of a new one.
 */
package unnamed

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.skydoves.landscapist.glide.GlideImageState

internal class GroupedIconsLambdas {

    companion object {
        val instance = GroupedIconsLambdas()
        val loadingBackgroundLambda: @Composable BoxScope.(GlideImageState.Loading) -> Unit =
            {
                LoadingBackground(colorResource(DiscoverColors.discover_screen_loading_background))
            }
    }

    val loadingBackgroundLambda: @Composable BoxScope.(GlideImageState.Loading) -> Unit
        get() {
            return GroupedIconsLambdas.loadingBackgroundLambda
        }

}
