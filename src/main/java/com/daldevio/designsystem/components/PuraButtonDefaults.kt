/*
 * Defines the sizing, padding, gap and click-debounce values shared by buttons, plus composable
 * factories that turn PuraTheme colors and one resource color into Material 3 ButtonColors. The
 * factories are composable because they read the theme and resources at composition time. Their
 * results go straight to Material's own color builders.
 */
package com.daldevio.designsystem.components

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

object PuraButtonDefaults {

    /**
     * Delay applied to clickable components in order to send only one click
     */
    const val ClickDebounceDelay = 600L

    val buttonLargeHeight = 56.dp
    val buttonMediumHeight = 48.dp
    val buttonCompactHeight = 40.dp
    val buttonSmallHeight = 32.dp
    val buttonXSmallHeight = 24.dp
    val buttonSmallWidth = 64.dp
    val buttonHorizontalContentPadding = 24.dp
    val buttonVerticalContentPadding = 10.dp
    val buttonHorizontalDefaultPadding = 24.dp
    val roundedButtonHorizontalContentPadding = 12.dp
    /**
     * Internal, so it is visible only inside this module, unlike the public sizes around it.
     */
    internal val underlinedButtonStrokeWidth = 1.dp
    val underlinedButtonNoGap = 0.dp
    val underlinedButtonGapSmall = 6.dp
    val underlinedButtonGap = 8.dp
    internal val buttonDefaultShapeCornerRadius = 4.dp

    /**
     * Callers can override the container and disabled colors, but the enabled content color is
     * always PuraTheme.colors.onButton.
     */
    @Composable
    fun filledButtonColors(
        containerColor: Color = PuraTheme.colors.buttonFilled,
        disabledContainerColor: Color = colorResource(id = R.color.grey_smoke),
        disabledContentColor: Color = PuraTheme.colors.onButton
    ): ButtonColors {
        return ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = PuraTheme.colors.onButton,
            disabledContainerColor = disabledContainerColor,
            disabledContentColor = disabledContentColor
        )
    }

    /**
     * Only the content colors and the container are set here, so the disabled container keeps
     * Material's outlined default.
     */
    @Composable
    fun outlinedButtonColors(): ButtonColors {
        return ButtonDefaults.outlinedButtonColors(
            containerColor = PuraTheme.colors.surface,
            contentColor = PuraTheme.colors.onSurface,
            disabledContentColor = PuraTheme.colors.onSurface.copy(alpha = 0.4f)
        )
    }

    /**
     * Matches outlinedButtonColors except that the container is the background at zero alpha,
     * which is fully transparent, so whatever sits behind the button shows through.
     */
    @Composable
    fun outlinedTransparentBackgroundButtonColors(): ButtonColors {
        return ButtonDefaults.outlinedButtonColors(
            containerColor = PuraTheme.colors.background.copy(alpha = 0f),
            contentColor = PuraTheme.colors.onSurface,
            disabledContentColor = PuraTheme.colors.onSurface.copy(alpha = 0.4f)
        )
    }

    /**
     * The default disabled color is the enabled content color at 40% alpha, the same dimming the
     * outlined variants apply to onSurface.
     */
    @Composable
    fun textButtonColors(
        disabledContentColor: Color = PuraTheme.colors.button.copy(alpha = 0.4f)
    ): ButtonColors {
        return ButtonDefaults.textButtonColors(
            contentColor = PuraTheme.colors.button,
            disabledContentColor = disabledContentColor
        )
    }

}
