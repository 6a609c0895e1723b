/*
 * Draws one or two fragrance vials, their wicks and their wick caps inside a ConstraintLayout,
 * placing every piece against guidelines set at offsets from the guideline objects.
 * FragranceVialImage loads a vial bitmap from a URL on the IO dispatcher, crops off its upper
 * part, and crossfades from an empty-vial drawable to the cropped bitmap. FragrancesContainer
 * places vial one and its wick between guidelines measured from the top. When second details are
 * given, it mirrors vial two and its wick using the same offsets measured from the bottom, and
 * FragrancesCapContainer does the same for the caps. Visibility flags and Y offsets from the
 * detail objects drive the fading and vertical shifting, and each vial shares one alpha and one
 * offset with its wick so the two move together.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.utility.LocalDispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Shows the empty-vial drawable until a bitmap for vialUrl has loaded and been cropped, then fades
 * across to that bitmap.
 */
@Composable
fun FragranceVialImage(vialUrl: String?, modifier: Modifier = Modifier) {
    // Keyed on vialUrl, so a new URL resets this to null and the placeholder shows again until the
    // new load finishes.
    var vialImage by remember(vialUrl) { mutableStateOf<ImageBitmapHolder?>(null) }
    // Yields either a bitmap or a drawable id, so AnimatedContent treats the switch from
    // placeholder to loaded image as a state change to animate.
    val vialImageResource by remember(vialImage) {
        derivedStateOf {
            vialImage?.asAndroidBitmap() ?: DrawableIds.ic_vial_empty_v4
        }
    }

    // load vial image bitmap
    LaunchedEffect(vialUrl) {
        // A null or empty URL starts no load and leaves the placeholder in place; a URL change
        // cancels any load still running and starts a new one.
        val url = vialUrl ?: return@LaunchedEffect
        if (url.isEmpty()) return@LaunchedEffect
        // top offset of the crop for an image of the expected height
        val imageHeight = 608
        // Both the download and the crop run on the IO dispatcher; only the resulting assignment
        // to vialImage reaches the UI.
        withContext(LocalDispatchers.IO) {
            val vialImageBitmap = BitmapUtils2.loadBitmap(url)
            // If loadBitmap returns null, vialImage stays null and the placeholder remains;
            // otherwise the crop keeps the full width from croppingHeight down to the bottom edge.
            vialImage = vialImageBitmap?.let { vialImageBitmap ->
                var croppingHeight = imageHeight
                // A 1243-pixel-high image uses the fixed top offset of 608 and keeps 635 rows. Any
                // other height is logged, and the offset becomes 48.9% of that height: for
                // example, 1000 gives an offset of 489 and keeps 511 rows.
                if (vialImageBitmap.height != 1243) {
                    AppLogger2.reportWarning(Error("Unexpected fragrance vial image height"), "Image height: ${vialImageBitmap.height} Image URL: $url")
                    // scale the crop offset to the actual image height
                    croppingHeight = (vialImageBitmap.height * 0.489).roundToInt()
                }
                val heightToCrop = vialImageBitmap.height - croppingHeight
                // A non-positive remaining height is reported here, and the crop call below still
                // receives it.
                if (heightToCrop <= 0) {
                    AppLogger2.reportError(Error("Invalid image height"), "Image height: $heightToCrop Image URL: $url")
                }
                BitmapUtils2.cropBitmap(
                    vialImageBitmap, BitmapUtils2.CropDimensions(
                        left = 0,
                        top = croppingHeight,
                        width = vialImageBitmap.width,
                        height = heightToCrop
                    )
                )
            }
        }
    }

    // Each new value of vialImageResource fades in over 400 ms while the previous one fades out
    // over the same time.
    AnimatedContent(
        targetState = vialImageResource,
        transitionSpec = {
            fadeIn(tween(400, easing = Easings.fadeInEasing())) togetherWith
                    fadeOut(tween(400, easing = Easings.fadeOutEasing()))
        },
        label = ""
    ) { imageState ->
        IconButtons.ResourceImage(
            modifier = modifier.fillMaxWidth(),
            resource = { imageState },
            imageParams = ImageParams(
                contentDescription = stringResource(id = R.string.cd_global_device_setup_dialog_dual_diffuser_image),
                contentScale = ContentScales.vialScale()
            )
        )
    }
}

/**
 * Lays out vial one and its wick, and optionally vial two and its wick, within the enclosing
 * ConstraintLayout.
 */
@Composable
internal fun ConstraintLayoutScope.FragrancesContainer(
    fragrancesContainerComponentsGuidelines: FragrancesContainerGuidelines,
    fragranceContainerOneDetail: FragranceContainerDetails,
    fragranceContainerTwoDetail: FragranceContainerDetails? = null,
) {
    // All four refs are created on every composition, but the two for vial two are linked only
    // when second details exist.
    val (vialOneRef, vialOneLabelRef, vialTwoRef, vialTwoLabelRef) = createRefs()

    // Vertical guidelines from the start edge, taken from topOne() and topTwo(). The vials span
    // horizontally between them, and the wicks begin at the first.
    val startOneGuideline = createGuidelineFromStart(fragrancesContainerComponentsGuidelines.topOne())
    val startTwoGuideline = createGuidelineFromStart(fragrancesContainerComponentsGuidelines.topTwo())

    // Horizontal guidelines from the top: startOne() to startTwo() bound vial one, and topThree()
    // to topFour() bound its wick.
    val topGuidelineOne = createGuidelineFromTop(fragrancesContainerComponentsGuidelines.startOne())
    val topGuidelineTwo = createGuidelineFromTop(fragrancesContainerComponentsGuidelines.startTwo())
    val topGuidelineThree = createGuidelineFromTop(fragrancesContainerComponentsGuidelines.topThree())
    val topGuidelineFour = createGuidelineFromTop(fragrancesContainerComponentsGuidelines.topFour())

    // The same offsets measured from the bottom mirror the layout for the second container, so
    // bottomGuidelineTwo serves as vial two's top and bottomGuidelineOne as its bottom.
    val bottomGuidelineTwo = createGuidelineFromBottom(fragrancesContainerComponentsGuidelines.startTwo())
    val bottomGuidelineOne = createGuidelineFromBottom(fragrancesContainerComponentsGuidelines.startOne())
    val bottomGuidelineFour = createGuidelineFromBottom(fragrancesContainerComponentsGuidelines.topFour())
    val bottomGuidelineThree = createGuidelineFromBottom(fragrancesContainerComponentsGuidelines.topThree())

    // Fades between 0 and 1 over 500 ms as the visibility flag changes; the vial box and the wick
    // box both read this single value.
    val vialOneContainerAlpha =
        animateFloatAsState(
            targetValue = if (fragranceContainerOneDetail.isFragranceVialContainerVisible) 1f else 0f,
            animationSpec = tween(500),
            label = "vialOneContainerAlphaAnim"
        )

    // Container Vial 1
    Box(
        modifier = Modifier.constrainAs(vialOneRef) {
            top.linkTo(topGuidelineOne)
            bottom.linkTo(topGuidelineTwo)
            // The vial's end links to startOneGuideline and its start to startTwoGuideline, and
            // fill-to-constraints sizes it to the space between the guidelines.
            end.linkTo(startOneGuideline)
            start.linkTo(startTwoGuideline)
            width = Dimension.fillToConstraints
            height = Dimension.fillToConstraints
        }.accessibleGraphicsLayer {
            alpha = vialOneContainerAlpha.value
            // The offset is a state value in dp, converted to pixels with the layer's density. The
            // vial and its wick apply the same shift so they stay aligned.
            translationY = fragranceContainerOneDetail.fragranceVialContainerYOffset.value.dp.toPx()
        },
        contentAlignment = Alignment.TopCenter
    ) {
        // The box aligns its content to the top, so any spare height falls below the vial image.
        FragranceVialImage(fragranceContainerOneDetail.vialUrl)
    }

    // Container Vial 1 WICK
    Box(
        modifier = Modifier.constrainAs(vialOneLabelRef) {
            // Only the start is linked horizontally and no height is set, so the wick keeps its
            // content height and is centred between the third and fourth top guidelines.
            top.linkTo(topGuidelineThree)
            bottom.linkTo(topGuidelineFour)
            start.linkTo(startOneGuideline)
            width = Dimension.fillToConstraints
        }.accessibleGraphicsLayer {
            alpha = vialOneContainerAlpha.value
            translationY = fragranceContainerOneDetail.fragranceVialContainerYOffset.value.dp.toPx()
        },
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = DrawableIds.ic_fragrance_wick_v4),
            contentDescription = stringResource(id = R.string.cd_global_device_setup_dialog_dual_diffuser_image),
            alignment = Alignment.Center,
            contentScale = ContentScales.wickScale()
        )
    }

    // The whole second vial and its wick compose only when second details are non-null; the block
    // reads the parameter directly instead of using it.
    fragranceContainerTwoDetail?.let {
        // animateFloatAsState begins at its first target, so a second container that first appears
        // already visible shows at full alpha without fading in.
        val vialTwoContainerAlpha =
            animateFloatAsState(
                targetValue = if (fragranceContainerTwoDetail.isFragranceVialContainerVisible) 1f else 0f,
                animationSpec = tween(500),
                label = "vialTwoContainerAlphaAnim"
            )

        // Container Vial 2
        Box(
            modifier = Modifier.constrainAs(vialTwoRef) {
                // Vial two mirrors vial one vertically, using the same start-edge guidelines
                // horizontally.
                top.linkTo(bottomGuidelineTwo)
                bottom.linkTo(bottomGuidelineOne)
                end.linkTo(startOneGuideline)
                start.linkTo(startTwoGuideline)
                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            }.accessibleGraphicsLayer {
                alpha = vialTwoContainerAlpha.value
                translationY = fragranceContainerTwoDetail.fragranceVialContainerYOffset.value.dp.toPx()
            },
            contentAlignment = Alignment.TopCenter
        ) {
            FragranceVialImage(fragranceContainerTwoDetail.vialUrl)
        }

        // Container Vial 2 WICK
        Box(
            modifier = Modifier.constrainAs(vialTwoLabelRef) {
                // Wick two lies between the fourth and third bottom guidelines, mirroring wick
                // one's band from the top.
                top.linkTo(bottomGuidelineFour)
                bottom.linkTo(bottomGuidelineThree)
                start.linkTo(startOneGuideline)
                width = Dimension.fillToConstraints
            }.accessibleGraphicsLayer {
                alpha = vialTwoContainerAlpha.value
                translationY = fragranceContainerTwoDetail.fragranceVialContainerYOffset.value.dp.toPx()
            },
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = DrawableIds.ic_fragrance_wick_v4),
                contentDescription = stringResource(id = R.string.cd_global_device_setup_dialog_dual_diffuser_image),
                alignment = Alignment.Center,
                contentScale = ContentScales.wickScale()
            )
        }
    }
}

/**
 * Shows one or two wick caps, each faded in and out through AccessibleAnimatedVisibility, placed
 * from the top and mirrored from the bottom in the same way as FragrancesContainer.
 */
@Composable
internal fun ConstraintLayoutScope.FragrancesCapContainer(
    fragrancesCapContainerComponentsGuidelines: FragrancesCapContainerGuidelines,
    fragranceCapOneContainerDetails: FragrancesCapContainerDetails,
    fragranceCapTwoContainerDetails: FragrancesCapContainerDetails? = null
) {
    val (capOneRef, capTwoRef) = createRefs()

    // The cap guidelines take topGuide() for the start edge and startGuide() and startGuideTwo()
    // for the top and bottom bands.
    val startOneGuideline = createGuidelineFromStart(fragrancesCapContainerComponentsGuidelines.topGuide())

    val topGuidelineOne = createGuidelineFromTop(fragrancesCapContainerComponentsGuidelines.startGuide())
    val topGuidelineTwo = createGuidelineFromTop(fragrancesCapContainerComponentsGuidelines.startGuideTwo())

    val bottomGuidelineOne = createGuidelineFromBottom(fragrancesCapContainerComponentsGuidelines.startGuide())
    val bottomGuidelineTwo = createGuidelineFromBottom(fragrancesCapContainerComponentsGuidelines.startGuideTwo())

    // Both caps share these transitions: a 500 ms fade in on appearing.
    val enter = fadeIn(tween(500))
    // The second argument of fadeOut is the target alpha, so a cap leaving fades over 200 ms only
    // down to 0.4.
    val exit = fadeOut(tween(200), 0.4f)

    AccessibleAnimatedVisibility(
        modifier = Modifier
            .constrainAs(capOneRef) {
                top.linkTo(topGuidelineOne)
                bottom.linkTo(topGuidelineTwo)
                start.linkTo(startOneGuideline)
                width = Dimension.fillToConstraints
                // The height wraps the cap image, and it is centred between the two top
                // guidelines.
                height = Dimension.wrapContent
            }
            .accessibleGraphicsLayer {
                // Both caps are drawn at a fixed 95% scale; only their Y offset comes from the
                // details at runtime.
                scaleX = 0.95f
                scaleY = 0.95f
                translationY = fragranceCapOneContainerDetails.fragranceWickCapYOffset.value.dp.toPx()
            },
        visible = fragranceCapOneContainerDetails.isFragranceWickCapVisible,
        shouldReplaceAccessibilityProperties = true,
        enter = enter,
        exit = exit,
        content = {
            Image(
                painter = painterResource(id = DrawableIds.ic_fragrance_wick_cap_v4),
                contentDescription = null
            )
        }
    )

    // The second cap composes only when its details are given and reuses the shared enter and exit
    // transitions.
    fragranceCapTwoContainerDetails?.let {
        AccessibleAnimatedVisibility(
            modifier = Modifier
                .constrainAs(capTwoRef) {
                    // Cap two sits between bottomGuidelineTwo and bottomGuidelineOne, mirroring
                    // cap one's band from the top.
                    top.linkTo(bottomGuidelineTwo)
                    bottom.linkTo(bottomGuidelineOne)
                    start.linkTo(startOneGuideline)
                    width = Dimension.fillToConstraints
                    height = Dimension.wrapContent
                }
                .accessibleGraphicsLayer {
                    scaleX = 0.95f
                    scaleY = 0.95f
                    translationY = fragranceCapTwoContainerDetails.fragranceWickCapYOffset.value.dp.toPx()
                },
            visible = fragranceCapTwoContainerDetails.isFragranceWickCapVisible,
            shouldReplaceAccessibilityProperties = true,
            enter = enter,
            exit = exit,
            content = {
                Image(
                    painter = painterResource(id = DrawableIds.ic_fragrance_wick_cap_v4),
                    contentDescription = null
                )
            }
        )
    }
}
