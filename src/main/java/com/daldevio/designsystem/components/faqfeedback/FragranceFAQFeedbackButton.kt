/*
 * Draws a compact outlined button that shows an icon and then a text label. The icon is loaded
 * from an optional URL with Coil and tinted with `iconTint`. The local drawable `placeholderRes`
 * stands in while the image loads and again if loading fails. The composable watches the painter's
 * load state and gives the image a fixed icon size only after a successful load. The preview below
 * shows a plain themed Material3 button, not this component.
 */
package com.daldevio.designsystem.components.faqfeedback

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

import coil3.compose.AsyncImagePainter
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder

import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.theme.PuraTheme

import unnamed.R

@Composable
fun FragranceFAQFeedbackButton(
    buttonLabel: String,
    imageUrl: String? = null,
    placeholderRes: Int,
    contentDescription: String,
    onClick: () -> Unit,
    contentColor: Color,
    iconTint: Color) {
    val context = LocalContext.current
    // The border keeps the default outlined-button width but takes its colour from a colour
    // resource. Horizontal content padding is zero, so the Row's own padding sets the inset.
    OutlinedButton(
        onClick,
        Modifier
            .semantics {
                // The button node is described to accessibility services with the same text that
                // is also passed to the Image.
                this.contentDescription = contentDescription
            },
        ButtonSize.Small(wrapWidth = true),
        PuraTheme.globalDimens.paddingNone,
        border = BorderStroke(
            width = ButtonDefaults.outlinedButtonBorder().width,
            color = colorResource(R.color.feedback_button_color)
        ),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = PuraTheme.colors.surface,
            contentColor = contentColor
        ),
        contentPadding = PaddingValues(
            horizontal = PuraTheme.globalDimens.paddingNone
        )
    ) {
        // The two chained padding modifiers add together: small at the start, 12 at the end and
        // extra-extra-small above and below.
        Row(
            modifier = Modifier
                .padding(
                    start = PuraTheme.globalDimens.paddingSmall,
                    end = PuraTheme.globalDimens.padding12
                )
                .padding(
                    vertical = PuraTheme.globalDimens.paddingXxsmall
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The same resource is used as both placeholder and error image, so the slot is never
            // empty. With a null imageUrl the request fails and that drawable is shown.
            val painter = rememberAsyncImagePainter(
                model = ImageRequest.Builder(context = context)
                    .data(imageUrl)
                    .error(placeholderRes)
                    .placeholder(placeholderRes)
                    .build())
            // collectAsState recomposes this when the state moves, for example from Loading to
            // Success. Only then is the smallIcon size applied; the placeholder keeps its own
            // size.
            val imageModifier =
                if (painter.state.collectAsState().value is AsyncImagePainter.State.Success){
                    Modifier
                        .size(PuraTheme.globalDimens.smallIcon)
                }else{
                    Modifier
                }
            // The tint covers every state, so a downloaded image is drawn in the single colour
            // iconTint.
            Image(
                modifier = imageModifier,
                painter = painter,
                contentDescription = contentDescription,
                colorFilter = ColorFilter.tint(
                    color = iconTint,
                ),
            )
            // Padding on an empty Spacer leaves a horizontal gap of extra-small width between icon
            // and label.
            Spacer(modifier = Modifier.padding(
                start = PuraTheme.globalDimens.paddingXsmall
            ))
            // The label is cut with an ellipsis only when the parent limits its width, because the
            // button wraps its content width.
            Text(
                text = buttonLabel,
                style = PuraTheme.typography.bodySmall.copy(
                    fontWeight = FontWeight.Medium,
                ),
                overflow = TextOverflow.Ellipsis,
            )
        }

    }
}

@Preview(showBackground = true)
@Composable
private fun BaseSocialLoginSignUpButtonPreview() {
    PuraTheme {
        Button(
            onClick = { },
        ) {
            Text(text = "Yes")

        }
    }
}
