/*
 * Composable wrapper that draws a vector icon loaded from a resource id, tinted with the given
 * color, sized square from the theme's large padding, and labelled for accessibility with the left
 * button description string.
 */
package com.daldevio.designsystem.components.topbar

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

class LeftButtonIcon(
    private val iconRes: Int?,
    private val tint: Color
) {
    @Composable
    operator fun invoke() {
        // iconRes is nullable but forced with !!, so invoke must only be called once a non-null
        // resource id is set; a null value throws NullPointerException during composition.
        Icon(
            imageVector = ImageVector.vectorResource(id = iconRes!!),
            contentDescription = stringResource(id = R.string.cd_global_top_navigation_bar_left_button),
            modifier = Modifier
                .width(PuraTheme.globalDimens.paddingLarge)
                .height(PuraTheme.globalDimens.paddingLarge),
            tint = tint
        )
    }
}
