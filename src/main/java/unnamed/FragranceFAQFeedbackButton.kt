/*
 * Draws an outlined feedback button with an icon followed by a bold label, colored from the app
 * theme and color resources. The caller supplies the label, icon resource, accessibility text and
 * click action, and the button keeps no state.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun FragranceFAQFeedbackButton(
    buttonLabel: String,
    iconResId: Int,
    contentDescription: String,
    onClick: () -> Unit,
) {
    val buttonColors = ButtonDefaults.outlinedButtonColors(
        backgroundColor = AppTheme.colors.faqButtonBackground,
        contentColor = color(colorResId = R.color.fragrance_faq_expanded_section_content_color),
    )
    val contentPadding = PaddingValues(horizontal = AppTheme.spacing.buttonContentPadding)
    // The corner radius reuses the button content padding value rather than a dimension of its
    // own.
    val cornerRadius = AppTheme.spacing.buttonContentPadding
    val buttonColor = color(colorResId = R.color.fragrance_faq_feedback_button_color)
    val border = BorderStroke(ButtonDefaults.OutlinedBorderSize, buttonColor)

    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.semantics {
            // The this. qualifier is needed because the parameter has the same name; it assigns
            // the semantics property, not the parameter.
            this.contentDescription = contentDescription
        },
        shape = ShapeDimension.CUSTOM,
        cornerRadius = cornerRadius,
        contentPadding = contentPadding,
        border = border,
        colors = buttonColors,
    ) {
        Image(
            painter = painter(iconResId), contentDescription = contentDescription
        )

        // Start padding on an empty Spacer acts as the gap between icon and label.
        Spacer(modifier = Modifier.padding(start = AppTheme.spacing.iconTextSpacing))

        // Long labels are cut with an ellipsis instead of overflowing the button.
        Text(
            text = buttonLabel,
            overflow = TextOverflow.Ellipsis,
            style = AppTheme.typography.captionStyle.copy(fontWeight = FontWeight.Bold)
        )
    }
}
