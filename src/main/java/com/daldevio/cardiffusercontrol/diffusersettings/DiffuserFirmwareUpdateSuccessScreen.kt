/*
 * Lays out a screen that stacks a title, a description, a diffuser image and a close button in one
 * packed vertical chain placed between guidelines at 30% and 80% of the screen height. The image
 * depends on the diffuser type read from LocalCarControlFlow. The close button passes its click to
 * the caller's callback, and the screen holds no state of its own.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R
import unnamed.LocalCarControlFlow

/**
 * Public entry point that only forwards the callback, so the private content below can also be
 * rendered by the preview.
 */
@Composable
fun DiffuserFirmwareUpdateSuccessScreen(onCloseButtonClicked: () -> Unit) {
    DiffuserFirmwareUpdateSuccessScreenContent(onCloseButtonClicked)
}

@Composable
private fun DiffuserFirmwareUpdateSuccessScreenContent(onCloseButtonClicked: () -> Unit) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // Each of these four references is bound to exactly one child through constrainAs below
        // and is also a member of the vertical chain.
        val (title, message, topImage, closeButton) = createRefs()

        // Reads the diffuser type from the composition local at composition time, so the image
        // follows whatever value the nearest provider supplies.
        val diffuserModel = LocalCarControlFlow.current.diffuserType
        // Only DiffuserModel.PURA_CAR selects the v1 image; every other model value falls through
        // to the pro image.
        val topImageResId =
            if (diffuserModel == DiffuserModel.PURA_CAR) R.drawable.ic_diffuser_top_pura_car_v1 else R.drawable.ic_diffuser_top_pura_car_pro

        // Fractions of the layout width: on a 400dp-wide screen the button guidelines sit at 24dp
        // and 376dp (352dp wide), and the image guidelines at 32dp and 368dp (336dp wide).
        val guidelineEnd = createGuidelineFromEnd(0.06f)
        val guidelineStart = createGuidelineFromStart(0.06f)
        val imageGuidelineEnd = createGuidelineFromEnd(0.08f)
        val imageGuidelineStart = createGuidelineFromStart(0.08f)
        // Fractions of the layout height: on an 800dp-tall screen the chain is bounded by 240dp
        // and 640dp.
        val guidelineTopQuarter = createGuidelineFromTop(0.3f)
        val guidelineTopThreeQuarter = createGuidelineFromTop(0.8f)

        // All elements are stacked in one vertical chain between the two horizontal guidelines
        val contentChain = createVerticalChain(
            title,
            message,
            topImage,
            closeButton,
            chainStyle = ChainStyle.Packed
        )
        // With the packed style, the four children sit together as one block, centred within this
        // band rather than spread across it.
        constrain(contentChain) {
            top.linkTo(guidelineTopQuarter)
            bottom.linkTo(guidelineTopThreeQuarter)
        }

        Text(
            modifier = Modifier
                .constrainAs(title) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // Filling the constraints gives the text the full parent width, so long
                    // strings wrap and TextAlign.Center centres each line.
                    width = Dimension.fillToConstraints
                }
                .padding(bottom = dimensionResource(id = R.dimen.padding_small)),
            textAlign = TextAlign.Center,
            text = stringResource(R.string.car_diffuser_settings_firmware_update_complete_title),
            style = PuraTheme.typography.headerSmall
        )

        Text(
            modifier = Modifier
                .constrainAs(message) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                }
                .padding(
                    bottom = dimensionResource(
                        id = R.dimen.padding_normal_horizontal
                    )
                ),
            textAlign = TextAlign.Center,
            text = stringResource(R.string.car_diffuser_settings_firmware_update_complete_description),
            style = PuraTheme.typography.body
        )

        Image(
            modifier = Modifier
                .constrainAs(topImage) {
                    start.linkTo(imageGuidelineStart)
                    end.linkTo(imageGuidelineEnd)
                    width = Dimension.fillToConstraints
                    // The width fills the space between the image guidelines, and aspectRatio(1f)
                    // then makes the box square (336dp by 336dp in the 400dp example), with the
                    // top and bottom padding inset inside that square.
                    height = Dimension.preferredWrapContent
                }
                .aspectRatio(1f)
                .padding(
                    top = dimensionResource(
                        id = R.dimen.padding_normal,
                    ), bottom = dimensionResource(
                        id = R.dimen.padding_large,
                    )
                ),
            contentScale = ContentScale.Fit,
            painter = painterResource(id = topImageResId),
            contentDescription = ""
        )

        // Resolved here because stringResource is composable and cannot be called inside the
        // non-composable semantics block.
        val closeButtonA11yDesc =
            stringResource(id = R.string.cd_global_btn_close)
        FilledButton(
            modifier = Modifier
                .constrainAs(closeButton) {
                    start.linkTo(guidelineStart)
                    end.linkTo(guidelineEnd)
                    top.linkTo(topImage.bottom)
                    width = Dimension.fillToConstraints
                }
                .padding(
                    top = dimensionResource(
                        id = R.dimen.padding_normal,
                    )
                )
                .semantics {
                    contentDescription = closeButtonA11yDesc
                },
            onClick = { onCloseButtonClicked() }
        ) {
            Text(
                text = stringResource(R.string.global_btn_close)
            )
        }
    }
}

/**
 * Renders the content inside PuraTheme with a no-op close callback.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
private fun DiffuserFirmwareUpdateSuccessScreenContentPreview() {
    PuraTheme {
        DiffuserFirmwareUpdateSuccessScreenContent(onCloseButtonClicked = {})
    }
}
