/*
 * Dialog building blocks that share the app theme: a styled Material AlertDialog, a message dialog
 * with a title, body, primary button and optional secondary button, plain and shadowed rounded
 * containers, and an edge-to-edge full-screen dialog. PuraDialog places its column inside
 * PuraDialogBox, which wraps the content in a rounded background Surface inside a Compose Dialog
 * window. Colors, typography and sizes come from AppTheme and dimension resources, so each
 * function must run inside a composition under that theme. None of these dialogs hides itself:
 * dismissal only calls the caller's callback, and the dialog closes when the caller stops
 * composing it.
 */
package unnamed

import androidx.activity.compose.BackHandler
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
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Passes the caller's buttons and dismiss callback straight to Material AlertDialog and wraps
 * title and text as themed Text, so only plain strings can be shown; no dismiss button is drawn
 * when dismissButton is null.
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
    val dialogBackground: Color = AppTheme.colors.surface
    val dialogText: Color = AppTheme.colors.onSurface
    // Keeps the medium theme shape's type but gives every corner the small corner radius.
    val dialogBorder = MaterialTheme.shapes.medium.copy(
        all = CornerSize(dimensionResource(R.dimen.corner_radius_small))
    )
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = confirmButton,
        modifier = modifier,
        dismissButton = dismissButton,
        title = {
            Text(
                text = title,
                style = AppTheme.typography.titleMedium,
            )
        },
        text = {
            Text(
                text = text,
                style = AppTheme.typography.bodyMedium,
            )
        },
        shape = dialogBorder,
        backgroundColor = dialogBackground,
        contentColor = dialogText
    )
}

@Composable
fun PuraDialog(
    title: String,
    body: String,
    primaryButtonDetails: ButtonConfig,
    secondaryButtonDetails: ButtonConfig?,
    onDismissRequest: () -> Unit,
    textAlign: TextAlign = TextAlign.Center,
) {
    // Several resources share the padding name but map to different dimens, so check the resource
    // id, not the local name, before changing spacing.
    val paddingSmall = dimensionResource(id = R.dimen.padding_xsmall)
    val paddingSmallPlus = dimensionResource(id = R.dimen.padding_small)
    val paddingSmallPlusA = dimensionResource(id = R.dimen.padding_small_plus)
    val paddingNormal = dimensionResource(id = R.dimen.padding_normal)
    val paddingXLarge = dimensionResource(id = R.dimen.padding_xlarge)

    PuraDialogBox(onDismissRequest = onDismissRequest) {
        // The padding comes before verticalScroll, so it frames the scrolling area. A long body
        // scrolls inside the dialog instead of pushing the buttons off screen.
        Column(
            modifier = Modifier
                .padding(
                    top = paddingNormal,
                    bottom = paddingSmallPlusA,
                )
                .padding(horizontal = paddingNormal)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                modifier = Modifier
                    .padding(vertical = dimensionResource(id = R.dimen.default_vertical_padding_header_small)),
                style = AppTheme.typography.titleMedium
            )
            Spacer(
                modifier = Modifier
                    .height(paddingSmall)
            )
            // textAlign only affects the body. The title keeps its default alignment inside the
            // centered column.
            Text(
                text = body,
                textAlign = textAlign,
                style = AppTheme.typography.bodyMedium.copy(
                    lineHeight = fontDimensionResource(R.dimen.line_height_body_medium)
                ),
            )
            Spacer(
                modifier = Modifier
                    .height(paddingXLarge)
            )
            // A null tag leaves the button with no testTag, so UI tests cannot find it by tag.
            val primaryTag = primaryButtonDetails.testTag
            FilledButton(
                onClick = primaryButtonDetails.onClick,
                modifier = Modifier.semantics {
                    if (primaryTag != null) testTag = primaryTag
                },
                elevation = 0.dp,
            ) {
                ButtonText(text = primaryButtonDetails.text)
            }

            // With no secondary button, a paddingNormal spacer stands in for the spacer plus text
            // button. The bottom still gets extra room above the column's paddingSmallPlusA bottom
            // padding.
            if (secondaryButtonDetails != null) {
                Spacer(
                    modifier = Modifier
                        .height(paddingSmallPlus)
                )
                val secondaryTag = secondaryButtonDetails.testTag
                TextButton(
                    onClick = secondaryButtonDetails.onClick,
                    modifier = Modifier.semantics {
                        // The same null rule applies as for the primary tag.
                        if (secondaryTag != null) testTag = secondaryTag
                    },
                    elevation = 0.dp,
                ) {
                    UnderlinedButtonTextNew(
                        text = secondaryButtonDetails.text,
                    )
                }
            } else {
                Spacer(
                    modifier = Modifier
                        .height(paddingNormal)
                )
            }
        }
    }
}

/**
 * Only adds vertical padding, a rounded shape and the background color. Width and inner padding
 * are left to the content and the platform dialog defaults.
 */
@Composable
fun PuraDialogBox(onDismissRequest: () -> Unit, content: @Composable () -> Unit) {
    Dialog(onDismissRequest = onDismissRequest) {
        Surface(
            modifier = Modifier.padding(
                vertical = dimensionResource(id = R.dimen.padding_small_plus)
            ),
            shape = RoundedCornerShape(dimensionResource(id = R.dimen.corner_radius_small)),
            color = AppTheme.colors.background,
            content = content
        )
    }
}

/**
 * shadowColor is used as the Surface fill color, and its default is the same background color that
 * PuraDialogBox uses.
 */
@Composable
fun PuraDialogBoxWithShadow(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    shadowColor: Color = AppTheme.colors.background,
    content: @Composable () -> Unit
) {
    // The Column only takes up space in the caller's layout. The Dialog below draws its content in
    // its own window.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Dialog(onDismissRequest = onDismissRequest) {
            // The caller's modifier comes first, then the padding, then the shadow. The shadow's
            // corner radius comes from AppTheme dimensions, not from the Surface's
            // corner_radius_small.
            Surface(
                modifier = modifier
                    .padding(vertical = dimensionResource(id = R.dimen.padding_small_plus))
                    .shadow(
                        AppTheme.dimensions.shadowElevation,
                        RoundedCornerShape(AppTheme.dimensions.shadowCornerRadius)
                    ),
                shape = RoundedCornerShape(dimensionResource(id = R.dimen.corner_radius_small)),
                color = shadowColor,
                content = content
            )
        }
    }
}

@Composable
fun PuraFullScreenDialog(
    onDialogDismiss: () -> Unit,
    content: @Composable () -> Unit
) {
    // remember keeps one DialogProperties instance across recompositions. With default width
    // turned off and decorFitsSystemWindows false, the content can fill the screen and draw behind
    // the system bars.
    val dialogProperties = remember {
        DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        )
    }
    // Registers a back callback in the host composition as well as the dialog's own back-press
    // dismissal. Both routes call onDialogDismiss.
    BackHandler(onBack = { onDialogDismiss.invoke() })
    Dialog(onDismissRequest = onDialogDismiss, properties = dialogProperties) {
        // The content gets no Surface, shape or background, so the caller must provide its own.
        content.invoke()
    }
}
