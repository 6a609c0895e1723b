/*
 * Renders one info banner twice in a centred column, first with the primary banner theme and then
 * with the secondary one, separated by a spacer sized from AppTheme. Both calls pass the same
 * icon, the same MiniStrings text and action label, a no-op click handler and boldTextAtCentre =
 * false, so the theme is the only thing that differs between them.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

// Demo implementation combining icons and text
object IconTextBannerSample {

    /**
     * This must run inside a composition, because stringResource is itself composable and reads
     * the current resources on each call.
     */
    @Composable
    fun Content() {
        // Arrangement.Top packs the children from the top with no extra distribution, so the
        // Spacer is the only gap between the banners. CenterHorizontally centres any child
        // narrower than the column.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Info banner with icon and action label
            infoBannerWithButton(
                iconId = IconDrawableIds.ic_low_fragrance_thin,
                infoText = "${stringResource(MiniStrings.unknown_fragrance)}",
                buttonLabel = stringResource(MiniStrings.unknown_fragrance_info_bar_action),
                clickHandling = {},
                boldTextAtCentre = false,
                banner = BannerThemes.primary()
            )

            // Add some space between the two banners
            Spacer(modifier = Modifier.height(AppTheme.dimens.bannerSpacing()))

            // Same banner in the secondary theme
            infoBannerWithButton(
                iconId = IconDrawableIds.ic_low_fragrance_thin,
                infoText = "${stringResource(MiniStrings.unknown_fragrance)}",
                buttonLabel = stringResource(MiniStrings.unknown_fragrance_info_bar_action),
                clickHandling = {},
                boldTextAtCentre = false,
                banner = BannerThemes.secondary()
            )
        }
    }
}
