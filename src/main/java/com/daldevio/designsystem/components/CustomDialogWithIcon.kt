/*
 * Shows a modal dialog with an optional icon, a centred title, an optional message and up to three
 * stacked full-width buttons, all styled through PuraTheme. CustomDialogWithIcon wraps the layout
 * in PuraTheme, a platform Dialog and a Surface. CustomDialogWithIconContent builds the scrollable
 * column. The three dialog-button helpers each split a ButtonDetails into its text and click
 * action. A button is drawn only when its ButtonDetails is non-null, and the order on screen is
 * fixed as confirm, outlined, dismiss, whatever order the arguments are given in.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.tooling.preview.datasource.LoremIpsum
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.IconSizeEnum

import com.daldevio.base.R

/**
 * Hosts the content in a Dialog, which calls onDismissRequest on back press or an outside tap. The
 * button actions do not close it, so the caller must stop composing this dialog to hide it. The
 * rounded flag shapes only the Surface because it is not passed on, so the content's own
 * background uses its default rectangle.
 */
@Composable
fun CustomDialogWithIcon(
    title: String,
    message: String?,
    iconRes: Int?,
    outlinedButtonDetails: ButtonDetails?,
    confirmButtonDetails: ButtonDetails?,
    dismissButtonDetails: ButtonDetails?,
    onDismissRequest: () -> Unit,
    iconSize: IconSizeEnum = IconSizeEnum.NORMAL,
    rounded: Boolean = false,
) {
    // With rounded = false the Surface gets square corners. Otherwise it gets the theme's normal
    // corner radius.
    val shape = if (rounded) RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal) else RectangleShape
    PuraTheme {
        Dialog(onDismissRequest = onDismissRequest) {
            Surface(
                shape = shape,
                color = PuraTheme.colors.surface
            ) {
                CustomDialogWithIconContent(
                    title = title,
                    message = message,
                    iconRes = iconRes,
                    iconSize = iconSize,
                    outlinedButtonDetails = outlinedButtonDetails,
                    confirmButtonDetails = confirmButtonDetails,
                    dismissButtonDetails = dismissButtonDetails
                )
            }
        }
    }
}

/**
 * Lays out the dialog body on its own so it can be previewed or embedded without a Dialog window.
 * Here rounded shapes only the background colour behind the column.
 */
@Composable
fun CustomDialogWithIconContent(
    title: String,
    message: String?,
    iconRes: Int?,
    iconSize: IconSizeEnum = IconSizeEnum.NORMAL,
    outlinedButtonDetails: ButtonDetails?,
    confirmButtonDetails: ButtonDetails?,
    dismissButtonDetails: ButtonDetails?,
    rounded: Boolean = false,
) {
    val paddingSmall = dimensionResource(R.dimen.padding_small)
    val paddingNormal = dimensionResource(R.dimen.padding_normal)
    val paddingLarge = dimensionResource(R.dimen.padding_large)
    // Shadows the enum parameter with a Dp, reading the enum's value as a dimension resource id.
    val iconSize = dimensionResource(iconSize.value)
    val shape = if (rounded) RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal) else RectangleShape
    // Scrolling lets a long message stay reachable when it exceeds the dialog height. Background
    // comes before padding, so the colour fills the padded area too. The width is at least the
    // minimum dialog width and otherwise fills what the Dialog allows.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .widthIn(min = dimensionResource(R.dimen.base_dialog_min_width))
            .fillMaxWidth()
            .background(color = PuraTheme.colors.background, shape = shape)
            .padding(
                start = paddingLarge,
                top = paddingLarge,
                end = paddingLarge,
                bottom = paddingNormal
            ),
        verticalArrangement = Arrangement.spacedBy(paddingNormal),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null iconRes drops the image and its vertical padding entirely. The same content
        // description is used for every icon.
        if (iconRes != null) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = stringResource(R.string.permission_icon_description),
                modifier = Modifier
                    .padding(vertical = paddingSmall)
                    .size(iconSize),
            )
        }

        // Without a message, the title takes the paddingNormal bottom gap the message would have
        // added. The title-to-first-button distance is therefore spacing plus paddingNormal in
        // both cases.
        CustomDialogWithIconHeader(
            title = title, modifier = Modifier
                .padding(bottom = if (message == null) paddingNormal else 0.dp)
        )

        if (message != null) {
            Text(
                text = message,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = paddingNormal),
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.body
            )
        }

        // Each button appears only for a non-null ButtonDetails. All three may be null, which
        // leaves a dialog with no buttons.
        confirmButtonDetails?.let { FilledDialogButton(it) }
        outlinedButtonDetails?.let { OutlinedDialogButton(outlinedButtonDetails = it) }
        dismissButtonDetails?.let { UnderlinedDialogButton(dismissButtonDetails = it) }
    }
}

/**
 * Centred, full-width title. The caller's modifier is applied before fillMaxWidth, so extra
 * padding from the content composes with it.
 */
@Composable
fun CustomDialogWithIconHeader(
    title: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = title,
        modifier = modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        style = PuraTheme.typography.headerSmall
    )
}

/**
 * Shows the full dialog window. LoremIpsum supplies the text, and take trims it to 10 and 40
 * characters.
 */
@Preview
@Composable
fun CustomDialogWithIconPreview(@PreviewParameter(LoremIpsum::class) loremIpsum: String) {
    CustomDialogWithIcon(
        title = loremIpsum.take(10),
        message = loremIpsum.take(40),
        iconRes = R.drawable.ic_cross_black_outlined,
        outlinedButtonDetails = null,
        confirmButtonDetails = ButtonDetails(text = stringResource(R.string.global_yes), action = {}),
        dismissButtonDetails = null,
        onDismissRequest = {}
    )
}

@Composable
fun OutlinedDialogButton(
    outlinedButtonDetails: ButtonDetails,
    modifier: Modifier = Modifier
) {
    // Destructuring takes the first component as the label and the second as the click handler, so
    // it depends on ButtonDetails' component order.
    val (text, onClick) = outlinedButtonDetails
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        size = ButtonSize.Large(),
    ) {
        ButtonText(text = text)
    }
}

@Composable
fun UnderlinedDialogButton(
    dismissButtonDetails: ButtonDetails,
    modifier: Modifier = Modifier
) {
    val (text, onClick) = dismissButtonDetails
    // Removes vertical content padding so the underlined text sits close to the buttons above it.
    TextButton(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(top = 0.dp, bottom = 0.dp),
    ) {
        UnderlinedButtonTextNew(text = text)
    }
}

@Composable
fun FilledDialogButton(
    confirmButtonDetails: ButtonDetails,
    modifier: Modifier = Modifier
) {
    // Same destructuring as the other two helpers: label first, action second.
    val (text, onClick) = confirmButtonDetails
    FilledButton(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        size = ButtonSize.Large(),
    ) {
        ButtonText(text = text)
    }
}

/**
 * Confirm and dismiss buttons with both an icon and a message.
 */
@Preview
@Composable
fun FilledDialogContentPreview(@PreviewParameter(LoremIpsum::class) loremIpsum: String) {
    PuraTheme {
        CustomDialogWithIconContent(
            title = loremIpsum.take(35),
            message = loremIpsum.take(80),
            iconRes = R.drawable.ic_camera,
            outlinedButtonDetails = null,
            confirmButtonDetails = ButtonDetails(text = stringResource(R.string.global_yes), action = {}),
            dismissButtonDetails = ButtonDetails(text = stringResource(R.string.global_no), action = {}),
        )
    }
}

/**
 * A null message exercises the branch that moves the bottom padding onto the title.
 */
@Preview
@Composable
fun FilledDialogNotMessageContentPreview(@PreviewParameter(LoremIpsum::class) loremIpsum: String) {
    PuraTheme {
        CustomDialogWithIconContent(
            title = loremIpsum.take(40),
            message = null,
            iconRes = R.drawable.ic_cross_black_outlined,
            outlinedButtonDetails = null,
            confirmButtonDetails = ButtonDetails(text = stringResource(R.string.global_yes), action = {}),
            dismissButtonDetails = null,
        )
    }
}

/**
 * Outlined plus dismiss buttons, with no filled confirm button.
 */
@Preview
@Composable
fun OutlinedDialogContentPreview(@PreviewParameter(LoremIpsum::class) loremIpsum: String) {
    PuraTheme {
        CustomDialogWithIconContent(
            title = loremIpsum.take(28),
            message = loremIpsum.take(90),
            iconRes = R.drawable.ic_camera,
            outlinedButtonDetails = ButtonDetails(text = stringResource(R.string.global_yes), action = {}),
            confirmButtonDetails = null,
            dismissButtonDetails = ButtonDetails(text = stringResource(R.string.global_no), action = {}),
        )
    }
}

/**
 * A null iconRes shows the layout starting directly with the title.
 */
@Preview
@Composable
fun OutlinedDialogNoIconContentPreview(@PreviewParameter(LoremIpsum::class) loremIpsum: String) {
    PuraTheme {
        CustomDialogWithIconContent(
            title = loremIpsum.take(28),
            message = loremIpsum.take(90),
            iconRes = null,
            outlinedButtonDetails = ButtonDetails(text = stringResource(R.string.global_yes), action = {}),
            confirmButtonDetails = null,
            dismissButtonDetails = ButtonDetails(text = stringResource(R.string.global_no), action = {}),
        )
    }
}

/**
 * All three buttons at once, showing the fixed confirm, outlined, dismiss order.
 */
@Preview
@Composable
fun AllButtonsActiveContentPreview(@PreviewParameter(LoremIpsum::class) loremIpsum: String) {
    PuraTheme {
        CustomDialogWithIconContent(
            title = loremIpsum.take(28),
            message = loremIpsum.take(90),
            iconRes = R.drawable.ic_camera,
            outlinedButtonDetails = ButtonDetails(text = stringResource(R.string.global_yes), action = {}),
            confirmButtonDetails = ButtonDetails(text = stringResource(R.string.global_ok), action = {}),
            dismissButtonDetails = ButtonDetails(text = stringResource(R.string.global_no), action = {}),
        )
    }
}
