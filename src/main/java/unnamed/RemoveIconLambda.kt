/*
 * Draws the close drawable, sized by a dimension resource and tinted with the theme onSurface
 * color.
 */
package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

/**
 * Close icon of an email chip, used to remove the email.
 */
internal object RemoveIconLambda {
    @Composable
    fun renderRemoveIcon() {
        // The content description string lets screen readers announce the icon as the remove-email
        // control.
        IconImage(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = stringResource(R.string.cd_remove_email_button),
            modifier = Modifier.size(dimensionResource(R.dimen.referrals_chip_ic_remove_size)),
            tint = AppTheme.colors.onSurface
        )
    }
}
