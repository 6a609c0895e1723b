package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * Icon of the right button, sized to the large padding
 * @param resId vector drawable resource id
 * @param tint color to use for the icon
 */
@Composable
fun TransparentIconComposable(
    resId: Int,
    tint: Color
) {
    Icon(
        imageVector = ImageVector.vectorResource(resId),
        contentDescription = stringResource(R.string.cd_global_top_navigation_bar_right_button),
        modifier = Modifier
            .size(PuraTheme.globalDimens.paddingLarge),
        tint = tint
    )
}
