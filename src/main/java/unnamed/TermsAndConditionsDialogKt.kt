/*
 * Shows a terms-and-conditions dialog with a title, a checkbox beside the terms message, an accept
 * button and a cancel button. The checkbox state is the only local state, and it gates the accept
 * button, so onAcceptClick can only fire after the user checks the box. Tapping the message calls
 * onOpenTermsAndConditions without touching the checkbox. Both cancel and dismissing the dialog go
 * to onDismiss. A screen event is handed to AnalyticsScreenLog together with the current lifecycle
 * owner.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import com.daldevio.base.analytics.TermsAndConditionsScreenEvent

@Composable
fun TermsAndConditionsDialog(
    onAcceptClick: () -> Unit,
    onOpenTermsAndConditions: () -> Unit,
    onDismiss: () -> Unit
) {
    // Receives a fresh TermsAndConditionsScreenEvent on each composition, together with the
    // current lifecycle owner.
    AnalyticsScreenLog(TermsAndConditionsScreenEvent(), LocalLifecycleOwner.current)
    // Checkbox state; it starts false so accept begins disabled, and rememberSaveable keeps it
    // across activity recreation such as rotation.
    var visible by rememberSaveable { mutableStateOf(false) }

    // The dialog's own dismissal calls the same onDismiss that the cancel button uses.
    PuraDialogBox(onDismiss = onDismiss) {

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppTheme.dimens.dialogPadding,
                    top = AppTheme.dimens.dialogPadding,
                    end = AppTheme.dimens.dialogPadding,
                    bottom = AppTheme.dimens.dialogBottomPadding
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            PuraText(
                text = StringResources.getString(R.string.dialog_terms_and_conditions_title),
                style = AppTheme.typography.dialogTitle
            )

            Spacer(modifier = Modifier.height(AppTheme.dimens.itemSpacing))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = AppTheme.dimens.itemSpacing,
                        bottom = AppTheme.dimens.checkboxRowBottomPadding
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One color serves both checked and unchecked boxes; the disabled variants reuse
                // it at 35% alpha.
                val checkboxColor = ColorResources.getColor(ColorResourceIds.pura_black)
                // Each toggle writes visible, which recomposes the accept button's enabled flag.
                Checkbox(
                    checked = visible,
                    colors = CheckboxDefaults.colors(
                        checkedColor = checkboxColor,
                        uncheckedColor = checkboxColor,
                        checkmarkColor = AppTheme.colors.checkmark,
                        disabledCheckedColor = checkboxColor.copy(alpha = 0.35f),
                        disabledUncheckedColor = checkboxColor.copy(alpha = 0.35f),
                        disabledIndeterminateColor = checkboxColor.copy(alpha = 0.35f)
                    ),
                    onCheckedChange = { visible = it }
                )

                // Message text with clickable link
                PuraText(
                    text = buildAnnotatedString {
                        val linkStyle = TextLinkStyles(
                            style = SpanStyle(
                                textDecoration = TextDecoration.Underline
                            )
                        )

                        // The listener only forwards to onOpenTermsAndConditions; it does not
                        // change visible.
                        val clickableLink = LinkAnnotation.Clickable(
                            tag = "termsAndConditions",
                            styles = linkStyle,
                            linkInteractionListener = {
                                onOpenTermsAndConditions()
                            }
                        )

                        // The whole message string sits inside the link, so a tap anywhere on the
                        // text opens the terms, not only a tap on one phrase.
                        withLink(clickableLink) {
                            append(StringResources.getString(R.string.dialog_terms_and_conditions_message))
                        }
                    },
                    style = AppTheme.typography.dialogBody,
                    modifier = Modifier.padding(top = 14.dp)
                )
            }

            // Enabled only while the checkbox is checked; unchecking it again disables the button.
            PuraPrimaryButton(
                onClick = onAcceptClick,
                elevation = 0.dp,
                enabled = visible
            ) {
                PuraText(text = StringResources.getString(R.string.accept))
            }

            Spacer(modifier = Modifier.height(AppTheme.dimens.itemSpacing))

            // Cancel shares onDismiss with the dialog's dismissal, so callers cannot tell the two
            // apart.
            PuraSecondaryButton(
                onClick = onDismiss,
                elevation = 0.dp
            ) {
                PuraText(text = StringResources.getString(R.string.cancel))
            }
        }
    }
}
