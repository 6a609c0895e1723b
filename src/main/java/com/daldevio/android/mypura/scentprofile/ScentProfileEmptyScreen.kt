/*
 * Shows an empty state: a cluster of three overlapping decorative images, a centered title and
 * description, and a full-width button that calls the caller's onTakeFragranceQuiz. The outer
 * ConstraintLayout stacks its children from the bottom up. The button is pinned to the bottom
 * edge, the description sits above the button, the title sits above the description, and the image
 * block stretches over whatever height is left. A nested ConstraintLayout places the three images,
 * and their zIndex values, not their call order, decide which one draws on top.
 */
package com.daldevio.android.mypura.scentprofile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme

@Composable
fun ScentProfileEmptyScreen(
    onTakeFragranceQuiz: () -> Unit = {}
) {
    val padding156 = PuraTheme.globalDimens.padding156
    val paddingLarge = PuraTheme.globalDimens.paddingLarge
    val paddingNormal = PuraTheme.globalDimens.paddingNormal
    val paddingSmall = PuraTheme.globalDimens.paddingSmall

    // The bottom padding lifts the whole stack, so the button's link to the parent bottom lands
    // padding156 above the screen's bottom edge.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = paddingLarge)
            .padding(bottom = padding156)
    ) {

        val (
            images,
            title,
            description,
            button
        ) = createRefs()

        // Three overlapping images laid out in their own constraint layout
        ConstraintLayout(
            modifier = Modifier
                .constrainAs(images) {
                    bottom.linkTo(title.top)
                    top.linkTo(parent.top, margin = paddingNormal)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // With both dimensions set to fillToConstraints, the image block takes exactly
                    // the space between the top margin and the title's top, so taller wrapped text
                    // leaves less room for the images.
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
        ) {

            val (
                leftImage,
                centerImage,
                rightImage
            ) = createRefs()

            // The zIndex values 0, 0.5 and 1 draw the right image first, then the left image, then
            // the center image on top.
            OverlappingImage(
                painter = painterResource(id = R.drawable.ic_scent_profile_empty_left_image),
                modifier = Modifier
                    .constrainAs(leftImage) {
                        top.linkTo(parent.top, margin = paddingSmall)
                        // The left image has no height constraint, so it keeps its own size. It is
                        // centered vertically between the top inset and the center image's bottom,
                        // which by default uses a 0.5 bias.
                        bottom.linkTo(centerImage.bottom)
                        start.linkTo(parent.start, margin = paddingSmall)
                    }
                    .zIndex(.5f)
            )

            OverlappingImage(
                painter = painterResource(id = R.drawable.ic_scent_profile_empty_right_image),
                modifier = Modifier
                    .constrainAs(rightImage) {
                        // The right image is anchored only at the top and end, so it stays in the
                        // top-right corner whatever size the block has.
                        top.linkTo(parent.top)
                        end.linkTo(parent.end, margin = paddingNormal)
                    }
                    .zIndex(0f)
            )

            OverlappingImage(
                painter = painterResource(id = R.drawable.ic_scent_profile_empty_center_image),
                modifier = Modifier
                    .constrainAs(centerImage) {
                        // A bias of 1 pushes the center image fully down, leaving it paddingLarge
                        // above the block's bottom, which is the title's top.
                        linkTo(
                            top = parent.top,
                            bottom = parent.bottom,
                            bottomMargin = paddingLarge,
                            bias = 1f
                        )
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .zIndex(1f)
            )
        }

        Text(
            text = stringResource(id = R.string.my_pura_scent_profile_empty_screen_title),
            modifier = Modifier
                .constrainAs(title) {
                    // The title has no top link, so it sits directly on the description with no
                    // gap; only the image block above it adapts.
                    bottom.linkTo(description.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                },
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.bodyLarge.copy(
                fontWeight = FontWeight.W400
            )
        )

        Text(
            text = stringResource(id = R.string.my_pura_scent_profile_empty_screen_description),
            modifier = Modifier
                .constrainAs(description) {
                    // The only vertical gap in the text stack is paddingNormal, which separates
                    // the description from the button.
                    bottom.linkTo(button.top, margin = paddingNormal)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                },
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.body.copy(
                color = colorResource(id = R.color.my_pura_scent_profile_empty_screen_description_color),
                fontWeight = FontWeight.W400
            )
        )
        FilledButton(
            onClick = onTakeFragranceQuiz,
            size = ButtonSize.Custom(
                wrapWidth = false
            ),
            horizontalPadding = PuraTheme.globalDimens.paddingNone,
            modifier = Modifier
                .constrainAs(button) {
                    // Anchoring the button to the parent bottom fixes the base that every other
                    // child's position is derived from.
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
        ) {
            Text(text = stringResource(id = R.string.my_pura_scent_profile_empty_screen_button))
        }
    }
}

@Composable
private fun OverlappingImage(
    painter: Painter,
    modifier: Modifier = Modifier
) {
    // A null contentDescription marks the image as decorative for accessibility services. Crop
    // scales the image to fill its bounds, keeps the aspect ratio and clips any overflow.
    Image(
        painter = painter,
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Crop
    )
}
