/*
 * Holds two composable lambdas as fields of a singleton object, so every caller shares the same
 * lambda instance. One draws a circular close icon over a half-transparent background. The other
 * renders the continue label inside a RowScope, such as a button's content slot.
 */
package com.daldevio.designsystem.components.carousel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

@Suppress("UNUSED")
object ComposableSingletonsHorizontalCarouselPagerKt {
    //-----------------------------------------------------------------------------------
    // ComposableLambdas
    //-----------------------------------------------------------------------------------

    // Close icon
    @JvmField
    val closeIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_close),
            contentDescription = stringResource(R.string.cd_global_btn_close),
            modifier = Modifier
                .clip(CircleShape)
                .background(
                    PuraTheme.colors.background.copy(alpha = 0.5f)
                )
                .padding(PuraTheme.globalDimens.paddingSmall),
            tint = PuraTheme.colors.textPrimary
        )
    }

    // Continue button text
    @JvmField
    val continueButtonLambda: @Composable RowScope.() -> Unit = {
        ButtonText(
            text = stringResource(R.string.global_continue)
        )
    }
}
