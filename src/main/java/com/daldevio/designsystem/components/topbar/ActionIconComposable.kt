/*
 * Draws a vector drawable resource as a Material 3 icon, tinted with the given color. Width and
 * height are both the theme's large padding dimension, so the icon is square. Its content
 * description is always the top navigation bar right-button string, whatever drawable is passed.
 */
package com.daldevio.designsystem.components.topbar

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

@Composable
fun ActionIconComposable(
    @DrawableRes
    resId: Int,
    tint: Color
) {
    Icon(
        imageVector = ImageVector.vectorResource(resId),
        contentDescription = stringResource(R.string.cd_global_top_navigation_bar_right_button),
        modifier = Modifier
            .width(PuraTheme.globalDimens.paddingLarge)
            .height(PuraTheme.globalDimens.paddingLarge),
        tint = tint
    )
}
