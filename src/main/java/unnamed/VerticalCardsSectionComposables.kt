/*
 * Holds two shared image slot lambdas for the vertical cards section: a background in a resource
 * color while an image loads, and an error icon when loading fails.
 */
package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier

internal object VerticalCardsSectionComposables {

    val loadingPlaceholder: GlideImageLoading = {
        LoadingBackground(
            backgroundColor = ColorResourceResolver.resolve(R.color.discover_screen_loading_background)
        )
    }

    /**
     * Shows the error drawable at a fixed resource size, with the no-connection description as its
     * accessibility text.
     */
    val errorIcon: GlideImageFailure = {
        ImageComposable(
            painter = ImageResources.painter(DrawableIds.ic_error),
            contentDescription = string(R.string.no_internet_connection_content_description),
            modifier = Modifier
                .size(DimensionResources.dimension(R.dimen.no_internet_connection_icon_size))
        )
    }
}
