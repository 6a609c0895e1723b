/*
 * Builds the design system's dialogs on top of Compose's Dialog and Material's AlertDialog, styled
 * with PuraTheme typography, colors and dimension resources. PuraDialog lays out a titled message
 * with one or two buttons and places it in PuraDialogBox, which wraps the content in a rounded
 * Surface inside a platform Dialog window. PuraDialogBoxWithShadow is a variant of that box with a
 * caller modifier and a drawn shadow. PuraFullScreenDialog drops the platform width limit and
 * sends both dialog dismissal and back presses to one callback. Two previews render PuraDialog
 * with and without its secondary button.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.fontDimenResource

import androidx.activity.compose.BackHandler as BackHandlerEffect
import unnamed.R

/**
 * Title and text strings go into fixed Text slots with theme styles, while the button slots pass
 * through unchanged; with a null dismissButton only the confirm button is shown.
 */
@Composable
fun CustomAlertDialog(
    title: String,
    text: String,
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    dismissButton: @Composable (() -> Unit)? = null,
) {
    // The medium theme shape is copied with all four corners set to corner_radius_small, so only
    // the radius changes from the Material default.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = confirmButton,
        modifier = modifier,
        dismissButton = dismissButton,
        title = {
            Text(text = title, style = PuraTheme.typography.headerSmall)
        },
        text = {
            Text(text = text, style = PuraTheme.typography.body)
        },
        shape = MaterialTheme.shapes.medium.copy(
            CornerSize(dimensionResource(id = R.dimen.corner_radius_small)),
        ),
        backgroundColor = PuraTheme.colors.surface,
        contentColor = PuraTheme.colors.onSurface,
    )
}

/**
 * textAlign applies to the body only; the title keeps the Column's start alignment. A null
 * secondaryButtonDetails swaps the text button for bottom spacing.
 */
@Composable
fun PuraDialog(
    title: String,
    body: String,
    primaryButtonDetails: ButtonDetails,
    secondaryButtonDetails: ButtonDetails?,
    onDismissRequest: () -> Unit,
    textAlign: TextAlign = TextAlign.Center,
    backgroundColor: Color = PuraTheme.colors.backgroundSecondary,
) {
    PuraDialogBox(
        onDismissRequest = onDismissRequest,
        backgroundColor = backgroundColor,
    ) {
        // The padding modifiers come before verticalScroll, so the insets stay fixed and only the
        // inner content scrolls when a long title or body exceeds the dialog height.
        Column(
            modifier = Modifier
                .padding(
                    top = dimensionResource(id = R.dimen.padding_normal),
                    bottom = dimensionResource(id = R.dimen.padding_small_plus),
                )
                .padding(horizontal = dimensionResource(id = R.dimen.padding_normal))
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(
                    vertical = dimensionResource(id = R.dimen.default_vertical_padding_header_small),
                ),
                style = PuraTheme.typography.headerSmall,
            )
            // This gap is added on top of the title's own vertical padding, so the title-to-body
            // distance is the sum of both.
            Spacer(modifier = Modifier.height((dimensionResource(R.dimen.padding_xsmall))))

            // Only the line height is overridden here; every other property comes from the theme's
            // body style.
            Text(
                text = body,
                style = PuraTheme.typography.body.copy(
                    lineHeight = fontDimenResource(id = R.dimen.line_height_body_medium),
                ),
                textAlign = textAlign,
            )

            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_xlarge)))

            // mergeDescendants is false, and a content description is set only when the details
            // provide one; with null, this block adds nothing.
            FilledButton(
                onClick = primaryButtonDetails.action,
                modifier = Modifier.semantics(
                    mergeDescendants = false,
                ) {
                    primaryButtonDetails.contentDescription?.let {
                        contentDescription = it
                    }
                },
            ) {
                ButtonText(primaryButtonDetails.text)
            }
            // Both branches end the column with extra space. The else branch uses padding_normal
            // so a single-button dialog still has bottom room where the text button would be.
            if (secondaryButtonDetails != null) {
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_small)))
                TextButton(
                    onClick = secondaryButtonDetails.action,
                    modifier = Modifier.semantics(
                        mergeDescendants = false,
                    ) {
                        // Same rule as the primary button: no description is set when this one is
                        // null.
                        secondaryButtonDetails.contentDescription?.let {
                            contentDescription = it
                        }
                    },
                ) {
                    UnderlinedButtonTextNew(text = secondaryButtonDetails.text)
                }
            } else {
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))
            }
        }
    }
}

/**
 * Uses the default DialogProperties, so back press and outside taps both call onDismissRequest.
 * The vertical padding sits outside the Surface's background and acts as a margin from the window
 * edges.
 */
@Composable
fun PuraDialogBox(
    onDismissRequest: () -> Unit,
    backgroundColor: Color = PuraTheme.colors.backgroundSecondary,
    content: @Composable () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismissRequest,
    ) {
        Surface(
            modifier = Modifier.padding(vertical = dimensionResource(id = R.dimen.padding_small_plus)),
            shape = RoundedCornerShape(dimensionResource(id = R.dimen.corner_radius_small)),
            color = backgroundColor,
            content = content,
        )
    }
}

/**
 * The caller's modifier is applied to the Surface inside the dialog window, not to the outer
 * Column.
 */
@Composable
fun PuraDialogBoxWithShadow(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = PuraTheme.colors.backgroundSecondary,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Dialog(
            onDismissRequest = onDismissRequest,
        ) {
            val cornerRadius = dimensionResource(id = R.dimen.corner_radius_small)
            // The shadow outline uses the global cornerRadiusNormal, independent of the
            // corner_radius_small used for the Surface shape below.
            val shadowShape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal)
            // Modifier order matters: the caller modifier comes first, then the margin padding,
            // then the shadow, so the shadow is drawn inside the padded area around the surface.
            Surface(
                modifier = modifier
                    .padding(vertical = dimensionResource(id = R.dimen.padding_small_plus))
                    .shadow(
                        elevation = PuraTheme.globalDimens.elevation10,
                        shape = shadowShape,
                    ),
                shape = RoundedCornerShape(cornerRadius),
                color = backgroundColor,
                content = content,
            )
        }
    }
}

/**
 * Previews use a long, multi-line title with start-aligned body text to show wrapping. The two
 * previews differ only in secondaryButtonDetails, covering both branches of the button check.
 */
@Preview
@Composable
fun PuraDialogWithSecondaryButtonPreview() {
    PuraTheme {
        PuraDialog(
            title = "Are you experiencing any of these side effects since starting compounded tislekliqtide?\n" +
                "Which is most frequent or impactful for you?",
            body = "Please select all that apply",
            primaryButtonDetails = ButtonDetails(
                text = "Submit",
                action = {},
            ),
            secondaryButtonDetails = ButtonDetails(
                text = "Go back",
                action = {},
            ),
            onDismissRequest = { },
            textAlign = TextAlign.Start,
        )
    }
}

@Preview
@Composable
fun PuraDialogWithoutSecondarButtonPreview() {
    PuraTheme {
        PuraDialog(
            title = "Are you experiencing any of these side effects since starting compounded tislekliqtide?\n" +
                "Which is most frequent or impactful for you?",
            body = "Please select all that apply",
            primaryButtonDetails = ButtonDetails(
                text = "Submit",
                action = {},
            ),
            secondaryButtonDetails = null,
            onDismissRequest = { },
            textAlign = TextAlign.Start,
        )
    }
}

/**
 * usePlatformDefaultWidth false lets the content size itself up to the full window, and
 * decorFitsSystemWindows false lets it extend behind the system bars.
 */
@Composable
fun PuraFullScreenDialog(onDialogDismiss: () -> Unit, content: @Composable () -> Unit) {
    // The properties are remembered, so the same instance is reused across recompositions.
    val properties = remember {
        DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        )
    }

    // This registers a back callback in the host composition that also calls onDialogDismiss. Back
    // presses inside the dialog window are covered by dismissOnBackPress, which routes to the same
    // callback.
    BackHandlerEffect {
        onDialogDismiss.invoke()
    }

    Dialog(
        onDismissRequest = onDialogDismiss,
        properties = properties,
    ) {
        // Content is invoked with no Surface, so it must supply its own background, shape and
        // sizing.
        content.invoke()
    }
}
