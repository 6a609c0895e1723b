/*
 * Renders a dark, rounded snackbar for a SnackbarHost's current SnackbarData. It lays out an
 * optional leading icon, the message, an optional underlined action label and a close button in
 * one row. Tapping the label calls performAction, and tapping the close button calls dismiss.
 * These resume the host's showSnackbar call with ActionPerformed or Dismissed respectively. Sizes
 * and spacing come from PuraTheme dimensions and resources, so callers supply only the data and,
 * optionally, the icon, its size and the vertical padding.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

/**
 * Pura Snackbar.
 *
 * @param data the data from [SnackbarHost]
 * @param vector the snackbar [ImageVector] icon to display
 * @param iconSize set the icon size. DefaultValue is the `pura_snackbar_icon_size` dimension resource
 * @param verticalPadding set vertical space, in dp, of a snackbar.
 * DefaultValue is the theme's `padding40`
 */
@Composable
fun PuraSnackbar(
    data: SnackbarData,
    vector: ImageVector? = null,
    iconSize: Dp = dimensionResource(R.dimen.pura_snackbar_icon_size),
    verticalPadding: Dp = PuraTheme.globalDimens.padding40,
) {

    // Both colours are resolved once per composition and shared. Black is used for the container,
    // and white for the text, action and icons, so everything contrasts with the background.
    val primaryBlack = colorResource(R.color.primary_black)
    val white = colorResource(R.color.white)

    Snackbar(
        Modifier.padding(horizontal = PuraTheme.globalDimens.paddingNormal, vertical = verticalPadding),
        shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge),
        containerColor = primaryBlack,
        contentColor = white,
        actionContentColor = white,
        dismissActionContentColor = SnackbarDefaults.dismissActionContentColor,
        content = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = PuraTheme.globalDimens.paddingSmall),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {

                // The icon and its trailing spacer appear together only when a vector is given, so
                // a snackbar without an icon has no leading gap.
                vector?.let {
                    Icon(
                        vector,
                        contentDescription = stringResource(R.string.cd_global_icon_suffix),
                        modifier = Modifier
                            .size(iconSize)
                    )
                    Spacer(Modifier.width(PuraTheme.globalDimens.paddingNormal))
                }

                // Weight 1f gives the message all the width left after the fixed-size items, so a
                // long message wraps instead of pushing the action and close button out of the
                // row.
                Text(
                    text = data.visuals.message,
                    modifier = Modifier.weight(1f),
                    style = PuraTheme.typography.bodySmall.copy(color = white)
                )

                // A null actionLabel omits the action entirely; otherwise the underlined text
                // calls performAction, which ends showSnackbar with ActionPerformed.
                data.visuals.actionLabel?.let {
                    Text(
                        text = it,
                        modifier = Modifier.clickable { data.performAction() },
                        style = PuraTheme.typography.bodySmall.copy(
                            color = white,
                            textDecoration = TextDecoration.Underline
                        )
                    )
                }

                // This spacer is always present, keeping a gap between the message or action and
                // the close button.
                Spacer(Modifier.width(PuraTheme.globalDimens.paddingNormal))

                // The close button is shown on every snackbar, whatever the visuals'
                // withDismissAction says, and dismiss ends showSnackbar with Dismissed.
                IconButton(
                    onClick = {
                        data.dismiss()
                    }
                ) {
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = stringResource(R.string.cd_global_icon_suffix)
                    )
                }
            }
        }
    )
}
