/*
 * Draws one fixed vial placeholder drawable from resources, for use as the content of a GlideImage
 * slot.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

internal object PlaceholderImageContent {
    /** Placeholder vial image shown inside a GlideImage slot. */
    @Composable
    fun Content(scope: ArrangementHelper, state: GlideImageState) {
        // The drawable is fixed, so the same image appears whatever scope or state is passed in.
        Image(
            painter = painterResource(DrawableIds.ic_vial_placeholder_v4),
            contentDescription = "",
            contentScale = ContentScale.e()
        )
    }
}
