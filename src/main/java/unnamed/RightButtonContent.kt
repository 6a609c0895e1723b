/*
 * Shows the top bar's right-hand button icon: a painter is looked up for iconRes, tinted with
 * iconTint, labelled with the right-button content description, and given a modifier built from
 * the theme's medium spacing.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal class RightButtonContent(
    private val iconRes: Int,
    private val iconTint: Color,
) {
    /**
     * Must be called from composition, since it reads a string resource and the theme's spacing.
     */
    @Composable
    fun composeRightButton() {
        IconImage(
            imageVector = VectorImage.idGenerator.painterFor(iconRes),
            contentDescription = androidx.compose.ui.res.stringResource(
                R.string.cd_global_top_navigation_bar_right_button,
            ),
            modifier = androidx.compose.foundation.layout.g.i(
                androidx.compose.foundation.layout.g.v(
                    Modifier,
                    AppTheme.spacing().medium,
                ),
                AppTheme.spacing().medium,
            ),
            tint = iconTint,
        )
    }
}
