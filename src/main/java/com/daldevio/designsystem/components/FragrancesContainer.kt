/*
 * Lays out one or two fragrance vials, their wick images and their wick caps inside the caller's
 * ConstraintLayout. The second set of each is a mirror of the first: its guidelines are built from
 * the end using the same guideline values the first set uses from the start.
 * FragrancesCapContainer and FragrancesContainer each create their own refs and guidelines, while
 * the per-vial detail objects drive visibility, alpha and vertical offset. FragranceVialImage
 * downloads the vial picture on the IO dispatcher, crops off everything above the wick line, and
 * cross-fades from an empty-vial drawable to the cropped bitmap when it arrives. Passing null for
 * a second detail object draws only the first side.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.designsystem.utility.AccessibleAnimatedVisibility
import com.daldevio.designsystem.utility.FragranceContainerDetails
import com.daldevio.designsystem.utility.FragrancesCapContainerDetails
import com.daldevio.designsystem.utility.FragrancesCapContainerGuidelinesDetails
import com.daldevio.designsystem.utility.FragrancesContainerGuidelinesDetails
import com.daldevio.designsystem.utility.ImageProcessor
import com.daldevio.designsystem.utility.accessibleGraphicsLayer
import com.skydoves.landscapist.glide.GlideImage
import kotlin.math.roundToInt
import kotlinx.coroutines.withContext
import timber.log.Timber
import com.daldevio.base.R
import com.skydoves.landscapist.ImageOptions

/**
 * Draws a wick cap for vial one and, when a second details object is given, a cap for vial two.
 * Cap one sits between the outside and inside start guidelines, and cap two sits in the mirrored
 * slot between the inside and outside end guidelines. Both caps rest on the same bottom guideline.
 */
@Composable
fun ConstraintLayoutScope.FragrancesCapContainer(
    fragrancesCapContainerComponentsGuidelines: FragrancesCapContainerGuidelinesDetails,
    fragranceCapOneContainerDetails: FragrancesCapContainerDetails,
    fragranceCapTwoContainerDetails: FragrancesCapContainerDetails? = null,
) {

    // Both refs are created even when no second cap is given; the second ref then stays
    // unconstrained and unused.
    val (
        fragranceOneWickCapContainer, fragranceTwoWickCapContainer,
    ) = createRefs()

    val capBottomGuideline = createGuidelineFromTop(
        fragrancesCapContainerComponentsGuidelines.capBottomGuideline
    )
    val capOutsideGuideline = createGuidelineFromStart(
        fragrancesCapContainerComponentsGuidelines.capOutsideGuideline
    )
    val capInsideGuideline = createGuidelineFromStart(
        fragrancesCapContainerComponentsGuidelines.capInsideGuideline
    )
    // Measuring the same inside value from the end puts this guideline as far from the end edge as
    // capInsideGuideline is from the start edge, which is what mirrors cap two.
    val capInsideGuidelineEnd = createGuidelineFromEnd(
        fragrancesCapContainerComponentsGuidelines.capInsideGuideline
    )
    val capOutsideGuidelineEnd = createGuidelineFromEnd(
        fragrancesCapContainerComponentsGuidelines.capOutsideGuideline
    )

    // One pair of transitions is passed to both caps: the exit fades to 0.4 alpha in 200 ms and
    // the enter fades in over 500 ms.
    val exitTransition = fadeOut(
        animationSpec = tween(durationMillis = 200),
        targetAlpha = 0.4f
    )
    val enterTransition = fadeIn(
        animationSpec = tween(durationMillis = 500)
    )

    //Cap
    AccessibleAnimatedVisibility(
        Modifier
            .constrainAs(fragranceOneWickCapContainer) {
                start.linkTo(capOutsideGuideline)
                end.linkTo(capInsideGuideline)
                bottom.linkTo(capBottomGuideline)

                // fillToConstraints makes the cap exactly as wide as the gap between its two
                // guidelines, while its height follows its content.
                width = Dimension.fillToConstraints
                height = Dimension.wrapContent
            }
            .accessibleGraphicsLayer {
                // Both caps are drawn at 95% scale.
                scaleX = 0.95f
                scaleY = 0.95f
                // The offset's value is read as dp and converted to pixels, so a value of 10
                // shifts the cap 10 dp down and a negative value shifts it up.
                translationY = fragranceCapOneContainerDetails.fragranceWickCapYOffset.value.dp.toPx()
            },
        fragranceCapOneContainerDetails.isFragranceWickCapVisible,
        true,
        enterTransition,
        exitTransition,
    ) {}

    // With no second details object, the second ref is left unconstrained and nothing is drawn for
    // it.
    fragranceCapTwoContainerDetails?.let { details ->
        AccessibleAnimatedVisibility(
            Modifier
                .constrainAs(fragranceTwoWickCapContainer) {
                    start.linkTo(capInsideGuidelineEnd)
                    end.linkTo(capOutsideGuidelineEnd)
                    bottom.linkTo(capBottomGuideline)

                    width = Dimension.fillToConstraints
                    height = Dimension.wrapContent
                }
                .accessibleGraphicsLayer {
                    scaleX = 0.95F
                    scaleY = 0.95F
                    translationY = details.fragranceWickCapYOffset.value.dp.toPx()
                },
            details.isFragranceWickCapVisible,
            true,
            enterTransition,
            exitTransition,
        ) {}
    }
}

/**
 * Places each vial box between the vial guidelines and stacks its wick box on top of the vial's
 * top guideline. The wick reuses the vial's animated alpha and Y offset, so the wick and vial fade
 * and move as one piece. The second vial and wick appear only when a second details object is
 * given.
 */
@Composable
fun ConstraintLayoutScope.FragrancesContainer(
    fragrancesContainerComponentsGuidelines: FragrancesContainerGuidelinesDetails,
    fragranceContainerOneDetail: FragranceContainerDetails,
    fragranceContainerTwoDetail: FragranceContainerDetails? = null,
) {

    val (
        fragranceOneVialContainer, fragranceOneWickContainer,
        fragranceTwoVialContainer, fragranceTwoWickContainer,
    ) = createRefs()

    val vialTopGuideline = createGuidelineFromTop(
        fragrancesContainerComponentsGuidelines.vialTopGuideline
    )
    val vialBottomGuideline = createGuidelineFromTop(
        fragrancesContainerComponentsGuidelines.vialBottomGuideline
    )
    val vialOutsideGuideline = createGuidelineFromStart(
        fragrancesContainerComponentsGuidelines.vialOutsideGuideline
    )
    val vialInsideGuideline = createGuidelineFromStart(
        fragrancesContainerComponentsGuidelines.vialInsideGuideline
    )
    val wickInsideGuideline = createGuidelineFromStart(
        fragrancesContainerComponentsGuidelines.wickInsideGuideline
    )
    val wickOutsideGuideline = createGuidelineFromStart(
        fragrancesContainerComponentsGuidelines.wickOutsideGuideline
    )
    val vialInsideGuidelineEnd = createGuidelineFromEnd(
        fragrancesContainerComponentsGuidelines.vialInsideGuideline
    )
    val vialOutsideGuidelineEnd = createGuidelineFromEnd(
        fragrancesContainerComponentsGuidelines.vialOutsideGuideline
    )
    val wickOutsideGuidelineEnd = createGuidelineFromEnd(
        fragrancesContainerComponentsGuidelines.wickOutsideGuideline
    )
    val wickInsideGuidelineEnd = createGuidelineFromEnd(
        fragrancesContainerComponentsGuidelines.wickInsideGuideline
    )

    //Vial.
    val fragranceOneVialContainerAlpha by animateFloatAsState(
        targetValue = if (fragranceContainerOneDetail.isFragranceVialContainerVisible) 1f else 0f,
        animationSpec = tween(durationMillis = 500),
        label = "vialOneContainerAlphaAnim"
    )


    // The alpha passed to this layer animates between 0 and 1 over 500 ms whenever
    // isFragranceVialContainerVisible flips.
    Box(
        modifier = Modifier
            .constrainAs(fragranceOneVialContainer) {
                start.linkTo(vialOutsideGuideline)
                end.linkTo(vialInsideGuideline)
                top.linkTo(vialTopGuideline)
                bottom.linkTo(vialBottomGuideline)

                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            }
            .accessibleGraphicsLayer {
                alpha = fragranceOneVialContainerAlpha
                translationY = fragranceContainerOneDetail.fragranceVialContainerYOffset.value.dp.toPx()
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The Box fills the area between the guidelines, and FragranceVialImage fills the Box,
        // scaling its image to the Box's height.
        FragranceVialImage(
            fragranceContainerOneDetail.vialUrl
        )
    }

    //Wick.
    Box(
        modifier = Modifier
            .constrainAs(fragranceOneWickContainer) {
                // The wick has no top link and no height dimension, so it takes its content's
                // height and stands with its bottom on the vial's top edge.
                start.linkTo(wickInsideGuideline)
                end.linkTo(wickOutsideGuideline)
                bottom.linkTo(vialTopGuideline)

                width = Dimension.fillToConstraints
            }
            .accessibleGraphicsLayer {
                alpha = fragranceOneVialContainerAlpha
                // This is the vial's own offset, not a separate wick offset, so the wick stays
                // attached to the top of the vial while the vial moves.
                translationY = fragranceContainerOneDetail.fragranceVialContainerYOffset.value.dp.toPx()
            },
        contentAlignment = Alignment.BottomCenter,
    ) {
        Image(
            painter = painterResource(
                R.drawable.ic_fragrance_wick_v4
            ),
            contentDescription = stringResource(
                R.string.cd_global_device_setup_dialog_dual_diffuser_image
            ),
            alignment = Alignment.BottomCenter,
            contentScale = ContentScale.FillWidth
        )
    }

    // Because animateFloatAsState is called inside let, its state exists only while the second
    // details object is non-null. When that object becomes non-null, the animation starts at its
    // target value without fading.
    fragranceContainerTwoDetail?.let { details ->

        //Vial.
        val fragranceTwoVialContainerAlpha by animateFloatAsState(
            targetValue = if (details.isFragranceVialContainerVisible) 1f else 0f,
            animationSpec = tween(durationMillis = 500),
            label = "vialTwoContainerAlphaAnim"
        )

        Box(
            modifier = Modifier
                .constrainAs(fragranceTwoVialContainer) {
                    // Start and end are swapped relative to vial one (inside-end to outside-end),
                    // so this box is the mirror image of vial one.
                    start.linkTo(vialInsideGuidelineEnd)
                    end.linkTo(vialOutsideGuidelineEnd)
                    top.linkTo(vialTopGuideline)
                    bottom.linkTo(vialBottomGuideline)

                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .accessibleGraphicsLayer {
                    alpha = fragranceTwoVialContainerAlpha
                    translationY = details.fragranceVialContainerYOffset.value.dp.toPx()
                },
            contentAlignment = Alignment.TopStart,
        ) {
            FragranceVialImage(
                details.vialUrl
            )
        }

        //Wick.
        Box(
            modifier = Modifier
                .constrainAs(fragranceTwoWickContainer) {
                    // This mirrors vial one's wick: the box runs from the outside end guideline to
                    // the inside end guideline.
                    start.linkTo(wickOutsideGuidelineEnd)
                    end.linkTo(wickInsideGuidelineEnd)
                    bottom.linkTo(vialTopGuideline)

                    width = Dimension.fillToConstraints
                }
                .accessibleGraphicsLayer {
                    alpha = fragranceTwoVialContainerAlpha
                    translationY = details.fragranceVialContainerYOffset.value.dp.toPx()
                },
            contentAlignment = Alignment.BottomCenter,
        ) {
            Image(
                painter = painterResource(
                    R.drawable.ic_fragrance_wick_v4
                ),
                contentDescription = stringResource(
                    R.string.cd_global_device_setup_dialog_dual_diffuser_image
                ),
                alignment = Alignment.BottomCenter,
                contentScale = ContentScale.FillWidth
            )
        }
    }
}

/**
 * Shows an empty-vial drawable until the image at vialImageUrl has been downloaded and cropped,
 * then cross-fades to the cropped bitmap.
 */
@Composable
fun FragranceVialImage(
    vialImageUrl: String?,
    modifier: Modifier = Modifier,
) {
    // The state is keyed on the URL, so a new URL resets it to null and brings the placeholder
    // back until the new crop finishes.
    var processedImage by remember(vialImageUrl) { mutableStateOf<ImageBitmap?>(null) }

    // The result is either a Bitmap or a drawable resource id, so the target passed to
    // AnimatedContent changes type when the crop arrives.
    val equaliserPlaceHolderOrProcessedImage = remember(processedImage) {
        derivedStateOf {
            processedImage?.asAndroidBitmap() ?: R.drawable.ic_vial_empty_v4
        }
    }

    // A change of URL cancels the previous effect's coroutine and starts a new one; a null or
    // empty URL keeps the placeholder.
    LaunchedEffect(vialImageUrl) {
        if (vialImageUrl.isNullOrEmpty()) return@LaunchedEffect

        //Our default image height is of 1,243 pixels. Everything above 608 pixels is cropped
        // off, which as a ratio to the image height is around 0.489.
        val defaultImageHeight = 1243
        val wickToImageHeightRatio = 0.489
        val defaultWickYOffsetInPx = 608

        //Downloads and crops the image in the background.
        withContext(LocalDispatchers.IO) {
            // On the IO dispatcher, the image is downloaded and cropped here.
            val imageBitmap = ImageProcessor.createImageBitmapFromUrl(vialImageUrl)

            // A null bitmap leaves processedImage at null, so the placeholder stays visible.
            val processedImageInIo = imageBitmap?.let {
                var wickYOffsetInPx = defaultWickYOffsetInPx

                // When the image is not the expected height, the cut line is scaled to its height
                // instead. For example, a 2000 px image gives round(2000 × 0.489) = 978, so the
                // crop keeps rows 978 to 1999, a height of 1022. A 1243 px image keeps 635 rows
                // starting at row 608.
                if (it.height != defaultImageHeight) {
                    Timber.w(
                        Error("Unexpected fragrance vial image height"),
                        "Image height: ${it.height} Image URL: $vialImageUrl"
                    )

                    //A safety mechanism in case a different image height is returned.
                    wickYOffsetInPx = (it.height.times(wickToImageHeightRatio)).roundToInt()
                }

                // This is the number of rows kept, from the wick line down to the bottom of the
                // image.
                val heightToCrop = it.height.minus(wickYOffsetInPx)

                if (heightToCrop <= 0) {
                    Timber.e(
                        Error("Invalid image height"),
                        "Image height: $heightToCrop Image URL: $vialImageUrl"
                    )
                }

                // The crop keeps the full width and starts at the wick line, so only the part of
                // the image above the wick is removed.
                ImageProcessor.createCroppedImage(
                    imageBitmap = it,
                    cropDimensions = ImageProcessor.CropDimensions(
                        x = 0,
                        y = wickYOffsetInPx,
                        width = it.width,
                        height = heightToCrop
                    )
                )
            }

            // Setting this state changes the derived image value above, which makes
            // AnimatedContent fade from the placeholder to the crop.
            processedImage = processedImageInIo
        }
    }

    // Each change of target runs a 400 ms fade-in with EaseIn alongside a 400 ms fade-out with
    // EaseOut, so the old and new images cross-fade.
    AnimatedContent(
        targetState = equaliserPlaceHolderOrProcessedImage.value,
        transitionSpec = {
            fadeIn(
                animationSpec = tween(
                    durationMillis = 400,
                    easing = EaseIn,
                )
            ) togetherWith fadeOut(
                animationSpec = tween(
                    durationMillis = 400,
                    easing = EaseOut,
                )
            )
        },
        label = ""
    ) {

        // The image model is the current content state, which is either the drawable id or the
        // cropped Bitmap; FillHeight scales it to the full height of the box.
        GlideImage(
            imageModel = {
                it
            },
            modifier = modifier
                .fillMaxSize(),
            imageOptions = ImageOptions(
                contentScale = ContentScale.FillHeight,
                contentDescription = stringResource(
                    R.string.cd_global_device_setup_dialog_dual_diffuser_image
                ),
            ),
        )
    }
}
