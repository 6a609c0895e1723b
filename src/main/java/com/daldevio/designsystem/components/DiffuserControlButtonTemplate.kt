/*
 * Lays out a control as a column with the caller's button on top, a spacer, then a centred
 * one-line label that is either animated through AnimatedControlLabel or shown plainly. When
 * disabled, the whole column is drawn at half alpha and its own modifier swallows clicks. The
 * label falls back to the text style's color when no textColor is given.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AnimatedControlLabel
import com.daldevio.base.R

@Composable
fun DiffuserControlButtonTemplate(
    type: DiffuserType? = DiffuserType.HOME,
    text: String,
    modifier: Modifier = Modifier,
    bayType: DiffuserBayType? = DiffuserBayType.FIRST_BAY,
    animateLabel: Boolean = true,
    spacerHeight: Dp = PuraTheme.globalDimens.paddingSmall,
    textStyle: TextStyle = PuraTheme.typography.bodySmall.copy(color = colorResource(R.color.white)),
    enabled: Boolean = true,
    textColor: Color? = null,
    button: @Composable () -> Unit
) {
    // For example, enabled = false gives 0.5f, and the column below applies that value through
    // LocalContentAlpha.
    val contentAlpha = if (enabled) 1f else 0.5f
    // A disabled control consumes clicks without showing any indication
    val clickableModifier = if (enabled) {
        modifier
    } else {
        modifier.clickable(
            interactionSource = null,
            indication = null,
            onClick = {}
        )
    }
    // The alpha is published as LocalContentAlpha and read back by the column's alpha modifier, so
    // the button and the label dim together.
    CompositionLocalProvider(LocalContentAlpha provides contentAlpha) {
        Column(
            modifier = clickableModifier
                .alpha(LocalContentAlpha.current),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            button()
            Spacer(Modifier.height(spacerHeight))
            if (animateLabel) {
                // The target state is an AnimatedBayText built from bayType and text. Each state's
                // value is rendered with the same Text settings as the plain branch.
                AnimatedControlLabel(
                    targetState = AnimatedBayText(bayType, text),
                    type = type
                ) { s ->
                    Text(
                        text = s.value,
                        color = textColor ?: Color.Unspecified,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = textStyle,
                    )
                }
            } else {
                // Without animation the text is shown directly and cut to one line with an
                // ellipsis.
                Text(
                    text = text,
                    color = textColor ?: Color.Unspecified,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = textStyle,
                )
            }
        }
    }
}
