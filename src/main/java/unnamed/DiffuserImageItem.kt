/*
 * Lazy-list item content that stacks a spacer, an animated optional message row and a centred
 * device image. The message row reuses AnimatedVisibilityContent with the same icon and text,
 * while the image resource is passed separately.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

class DiffuserImageItem(
    private val text: String,
    private val icon: Int?,
    private val imageRes: Int
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Spacer(Modifier.height(AppTheme.dimensions.sectionSpacing))

        // The row is visible when the text has any non-whitespace character or an icon is given.
        // For example, text "  " with a null icon hides the row, while empty text with an icon
        // still shows the icon alone.
        AnimatedVisibility(
            visible = text.isNotBlank() || icon != null,
            content = AnimatedVisibilityContent(icon, text)
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The image takes 55% of the row's width, so the centred arrangement leaves equal
            // margins on each side.
            Image(
                painter = painterResource(imageRes),
                contentDescription = stringResource(R.string.cd_global_device_setup_dialog_dual_diffuser_image),
                modifier = Modifier
                    .fillMaxWidth(0.55f)
                    .padding(
                        PaddingValues(
                            top = AppTheme.dimensions.imageTopPadding,
                            bottom = AppTheme.dimensions.imageBottomPadding
                        )
                    ),
                contentScale = ContentScale.Fit
            )
        }
    }
}
