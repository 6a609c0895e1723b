/*
 * Shows the top bar's right-hand button icon, tinted with iconTint and labelled with the
 * right-button content description, with a modifier built from the theme's medium spacing.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal class TopBarRightButtonContent(
    private val iconRes: Int?,
    private val iconTint: Color,
) {
    @Composable
    fun composeButton() {
        IconImage(
            imageVector = VectorImage.idGenerator.painterFor(iconRes),
            contentDescription = androidx.compose.ui.res.stringResource(
                R.string.cd_global_top_navigation_bar_right_button,
            ),
            modifier = androidx.compose.foundation.layout.g.r(
                Modifier,
                AppTheme.spacing().medium,
            ),
            tint = iconTint,
        )
    }
}
