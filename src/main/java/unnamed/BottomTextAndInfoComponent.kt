/*
 * Builds a vertical stack from whichever inputs are non-null, so any mix of title, body text,
 * primary button and secondary button can be drawn. The primary button's details supply both the
 * gap above it and the gap closing the column, so that closing gap exists only when a primary
 * button is given. For the primary button, the enabled state, accessibility description and label
 * are worked out from its details before its type picks the button shape.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.ButtonType
import com.daldevio.designsystem.utility.PrimaryButtonDetails

/**
 * The lower part of the car setup steps: an optional title and text over the step's primary
 * button (with its progress state) and an optional underlined secondary button. On a dark
 * background (isDarkBackground) the secondary label is drawn in textColor.
 */
@Composable
fun BottomTextAndInfoComponent(
    modifier: Modifier = Modifier,
    title: String? = null,
    text: String? = null,
    textColor: Color = PuraTheme.colors.textPrimary,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    btnDetails: PrimaryButtonDetails? = null,
    secondaryBtnDetails: ButtonDetails? = null,
    isDarkBackground: Boolean = false,
) {
    // Padding comes after fillMaxWidth, so the column spans the full width and its content is
    // inset by the large horizontal padding.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        horizontalAlignment = horizontalAlignment
    ) {
        // The small gap belongs to the title, so a title with no text under it still ends with
        // that gap.
        title?.let {
            Text(text = it, style = PuraTheme.typography.bodyXLarge, color = textColor)
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        }
        text?.let {
            Text(text = it, style = PuraTheme.typography.body, color = textColor)
        }
        // Worked case for enabled: isEnabled true, showProgressIndicator true and
        // disableButtonOnProgress false give a button that stays clickable while its spinner
        // shows.
        btnDetails?.let { details ->
            Spacer(modifier = Modifier.height(dimensionResource(details.topPadding)))
            // A button in progress is disabled when the details ask for it.
            val enabled = details.isEnabled && !(details.showProgressIndicator && details.disableButtonOnProgress)
            // A contentDescription is set only when the details carry one; with null the semantics
            // block sets nothing.
            val buttonModifier = Modifier.semantics { details.contentDescription?.let { contentDescription = it } }
            // Both button shapes share this one label, so the switch between text and progress
            // indicator is defined in one place.
            val label: @Composable () -> Unit = {
                ButtonTextOrProgressIndicator(buttonText = details.text, showProgress = details.showProgressIndicator)
            }
            // Only the shape differs between the branches; both get the same action, modifier and
            // enabled state.
            when (details.buttonType) {
                ButtonType.FILLED_BUTTON -> FilledButton(onClick = details.action, modifier = buttonModifier, enabled = enabled) { label() }
                ButtonType.OUTLINED_BUTTON -> OutlinedButton(onClick = details.action, modifier = buttonModifier, enabled = enabled) { label() }
            }
        }
        // The secondary button ignores the progress fields and is enabled by isEnabled alone.
        secondaryBtnDetails?.let { details ->
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            TextButton(
                onClick = details.action,
                enabled = details.isEnabled,
                modifier = Modifier.semantics { details.contentDescription?.let { contentDescription = it } }
            ) {
                // On a dark background the label takes the text colour unless the details bring a style.
                val style = details.textStyle
                    ?: PuraTheme.typography.bodySmallSemiBold.let { if (isDarkBackground) it.copy(color = textColor) else it }
                UnderlinedButtonTextNew(details.text, style = style)
            }
        }
        // This bottom gap also comes from the primary details, so with only a secondary button
        // nothing is added under it.
        btnDetails?.let { Spacer(modifier = Modifier.height(dimensionResource(it.bottomPadding))) }
    }
}
