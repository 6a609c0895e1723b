/*
 * Compose screens for each stage of fragrance setup, each with a diffuser illustration above a
 * title and a description. Four stages delegate the drawing to DiffuserWithFragranceOnCaddy and
 * pass it two vial image URLs, where an empty string leaves that bay without a vial.
 * FragranceUnknownScanned animates one vial by handing an animated modifier into that shared
 * composable. FragrancesInserted draws its own diffuser and chains a two-phase animation through
 * remembered flags and effects. No state is shared between the composables; the animated ones keep
 * their values in their own remembered state.
 */
package com.daldevio.devicesetup.fragrancesetup.wall

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.designsystem.components.FragranceVial
import com.daldevio.designsystem.theme.PuraTheme
import com.skydoves.landscapist.glide.GlideImage

import kotlinx.coroutines.delay

import unnamed.dxb
import com.daldevio.base.R.color as ColorRes2
import com.daldevio.base.R.string as GlobalStrings
import unnamed.VialDimens
import unnamed.GlideRequestProvider
import com.daldevio.base.R.drawable as DrawableResources
import com.daldevio.base.R.string as StringIds
import com.daldevio.base.R.string as FragranceSetupStrings

/**
 * Empty state with no vial. The illustration takes the height left after the two texts, and the
 * column adds side and bottom padding around everything.
 */
@Composable
internal fun NoFragrancesInserted(
    modifier: Modifier = Modifier,
) {
    Column(
        modifier =
            modifier.padding(
                start = PuraTheme.globalDimens.paddingLarge,
                end = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.paddingXlarge,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // weight(1f) gives this box the column height that remains after both Text rows are
        // measured, so on a short screen the illustration shrinks instead of the texts being
        // squeezed.
        Box(
            modifier = Modifier.weight(1f).padding(PuraTheme.globalDimens.paddingLarge),
            contentAlignment = Alignment.TopStart,
        ) {
            // imageModel is a lambda that returns a drawable resource id, so Glide loads a bundled
            // icon rather than a remote image; the options passed ask for ContentScale.Fit so the
            // icon keeps its aspect ratio inside the weighted box.
            GlideImage(
                modifier = Modifier.align(Alignment.Center).fillMaxSize(),
                imageModel = { getInsertFragrancesIcon() },
                glideRequestType = GlideRequestProvider.getGlideRequestTypeWithAccessibility(),
                imageOptions =
                    dxb(
                        contentScale = ContentScale.Fit,
                    ),
            )
        }

        Text(
            style = PuraTheme.typography.bodyXLarge,
            text = stringResource(id = FragranceSetupStrings.fragrance_setup_v5_title_initial),
        )

        Text(
            modifier =
                Modifier
                    .padding(top = PuraTheme.globalDimens.paddingSmall),
            style = PuraTheme.typography.body,
            text = stringResource(id = FragranceSetupStrings.fragrance_setup_v5_description_initial),
        )
    }
}

/**
 * Returns the drawable id that the empty-state illustration above loads through Glide.
 */
private fun getInsertFragrancesIcon(): Int {
    return DrawableResources.ic_insert_fragrances_v5
}

/**
 * Stage with a single vial detected. The diffuser drawing fills the height above the texts, and
 * both URLs are forwarded unchanged, so an empty URL leaves that bay empty in the drawing.
 */
@Composable
internal fun OneFragranceDetected(modifier: Modifier = Modifier, leftVialUrl: String, rightVialUrl: String) {
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        DiffuserWithFragranceOnCaddy(
            modifier = Modifier.weight(1f),
            leftVialUrl = leftVialUrl,
            rightVialUrl = rightVialUrl,
        )

        Text(
            modifier = Modifier,
            style = PuraTheme.typography.bodyXLarge,
            text = stringResource(id = FragranceSetupStrings.only_one_fragrance_detected_title),
        )

        Text(
            modifier =
                Modifier
                    .padding(
                        top = PuraTheme.globalDimens.paddingSmall,
                        bottom = PuraTheme.globalDimens.paddingLarge,
                    ),
            style = PuraTheme.typography.body,
            text = stringResource(id = FragranceSetupStrings.only_one_fragrance_detected_description),
        )
    }
}

/**
 * Uses the same layout as OneFragranceDetected, but the title names the bay that was not detected,
 * and the description asks the user to refresh by scanning the QR code.
 */
@Composable
internal fun OneFragranceUnDetected(modifier: Modifier = Modifier, leftVialUrl: String, rightVialUrl: String) {
    // The title depends only on rightVialUrl, and leftVialUrl has no effect on it. An empty right
    // URL selects fragrance_two_undetected, and any other value selects fragrance_one_undetected;
    // for example, left "a" and right "" gives fragrance_two_undetected.
    val title =
        if (rightVialUrl.isEmpty()) {
            stringResource(id = FragranceSetupStrings.fragrance_two_undetected)
        } else {
            stringResource(id = FragranceSetupStrings.fragrance_one_undetected)
        }
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        DiffuserWithFragranceOnCaddy(
            modifier = Modifier.weight(1f),
            leftVialUrl = leftVialUrl,
            rightVialUrl = rightVialUrl,
        )

        Text(
            modifier = Modifier,
            style = PuraTheme.typography.bodyXLarge,
            text = title,
        )

        Text(
            modifier =
                Modifier
                    .padding(
                        top = PuraTheme.globalDimens.paddingSmall,
                        bottom = PuraTheme.globalDimens.paddingLarge,
                    ),
            style = PuraTheme.typography.body,
            text = stringResource(id = GlobalStrings.scan_fragrance_qr_code_description_refresh),
        )
    }
}

/**
 * Draws the diffuser with its caddy and up to two vials as two layers in a centred Box: a blurred
 * outlet-and-base background, then the sharp caddy on top. Callers can pass a modifier for each
 * vial to animate it, and overridePaddingValue to change only the top padding of the two
 * background images.
 */
@Composable
internal fun DiffuserWithFragranceOnCaddy(
    modifier: Modifier = Modifier,
    leftVialModifier: Modifier = Modifier,
    leftVialUrl: String,
    rightVialUrl: String,
    rightVialModifier: Modifier = Modifier,
    overridePaddingValue: Dp? = null,
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // The background layer matches the caddy width, is lifted by padding72 at the bottom and
        // is blurred, so it reads as depth behind the sharp caddy layer.
        Box(
            modifier =
                Modifier
                    .width(VialDimens.diffuserWidth())
                    .padding(bottom = PuraTheme.globalDimens.padding72)
                    .blur(PuraTheme.globalDimens.blurRadius4),
            contentAlignment = Alignment.TopStart,
        ) {
            // The top padding is overridePaddingValue when given, otherwise padding56. The second
            // padding(padding56) then adds on every side, so with no override the outlet sits two
            // padding56 steps below the top of the box.
            Image(
                painter = painterResource(DrawableResources.ic_pura_5_outlet),
                contentDescription = stringResource(id = StringIds.cd_electrical_outlet),
                modifier =
                    Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = overridePaddingValue ?: PuraTheme.globalDimens.padding56)
                        .padding(PuraTheme.globalDimens.padding56),
            )

            // overridePaddingValue replaces only the top padding of the base image; the start, end
            // and bottom padding stay at padding48.
            Image(
                painter = painterResource(DrawableResources.ic_pura_5_base_inside),
                contentDescription = stringResource(id = FragranceSetupStrings.diffuser_base_inside),
                modifier =
                    Modifier.padding(
                        start = PuraTheme.globalDimens.padding48,
                        end = PuraTheme.globalDimens.padding48,
                        bottom = PuraTheme.globalDimens.padding48,
                        top = overridePaddingValue ?: PuraTheme.globalDimens.padding48,
                    ),
            )
        }

        // BoxWithConstraints exposes maxWidth, so the vial and label offsets below scale with the
        // caddy width. zIndex(1f) keeps this layer above the blurred background in the outer Box.
        BoxWithConstraints(
            modifier =
                Modifier
                    .width(VialDimens.diffuserWidth())
                    .padding(top = PuraTheme.globalDimens.padding106)
                    .zIndex(1f),
        ) {
            Image(
                painter = painterResource(DrawableResources.ic_pura_5_caddy_inside),
                modifier = Modifier.fillMaxWidth(),
                contentDescription = stringResource(id = FragranceSetupStrings.diffuser_caddy_inside),
                contentScale = ContentScale.FillWidth,
            )

            // The mask has zIndex(1f) while the vials keep the default of 0, so the mask draws
            // over the vials and hides whatever part of them it covers.
            Image(
                painter = painterResource(DrawableResources.ic_pura_5_caddy_inside_mask),
                modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter).zIndex(1f),
                contentDescription = stringResource(id = FragranceSetupStrings.diffuser_caddy_inside),
                contentScale = ContentScale.FillWidth,
            )

            // An empty URL skips this vial entirely. The caller's leftVialModifier comes first in
            // the chain, so any offset or alpha it carries applies to the vial after padding and
            // sizing.
            if (leftVialUrl.isNotEmpty()) {
                // Start padding of 0.4 times maxWidth on a TopCenter-aligned vial moves its centre
                // by 0.2 times maxWidth toward the end side. With maxWidth 300dp, the padding is
                // 120dp, the shift is 60dp and the top padding is 6dp.
                FragranceVial(
                    imageUrl = leftVialUrl,
                    modifier =
                        leftVialModifier
                            .padding(
                                PaddingValues(
                                    start = maxWidth.times(0.4f),
                                    top = maxWidth.times(0.02f),
                                ),
                            )
                            .size(VialDimens.vialSize())
                            .align(Alignment.TopCenter),
                )
            }

            if (rightVialUrl.isNotEmpty()) {
                // Mirrors the left vial with end padding, so it shifts the same distance toward
                // the start side and the two vials sit symmetrically about the centre.
                FragranceVial(
                    imageUrl = rightVialUrl,
                    modifier =
                        rightVialModifier
                            .padding(
                                PaddingValues(
                                    top = maxWidth.times(0.02f),
                                    end = maxWidth.times(0.4f),
                                ),
                            )
                            .size(VialDimens.vialSize())
                            .align(Alignment.TopCenter),
                )
            }

            // The bay numbers are drawn even when a URL is empty. Each label uses the same
            // horizontal padding as its vial, so the number lines up under that vial, and it sits
            // padding56 above the bottom.
            Text(
                modifier =
                    Modifier
                        .padding(
                            PaddingValues(
                                start = maxWidth.times(0.4f),
                                top = maxWidth.times(0.02f),
                            ),
                        )
                        .padding(bottom = PuraTheme.globalDimens.padding56)
                        .align(Alignment.BottomCenter)
                        .zIndex(1f),
                text = stringResource(id = GlobalStrings.global_number_1),
                style =
                    PuraTheme.typography.caption.copy(
                        color = colorResource(id = ColorRes2.grey_steel),
                    ),
            )

            Text(
                modifier =
                    Modifier
                        .padding(
                            PaddingValues(
                                top = maxWidth.times(0.02f),
                                end = maxWidth.times(0.4f),
                            ),
                        )
                        .padding(bottom = PuraTheme.globalDimens.padding56)
                        .align(Alignment.BottomCenter)
                        .zIndex(1f),
                text = stringResource(id = GlobalStrings.global_number_2),
                style =
                    PuraTheme.typography.caption.copy(
                        color = colorResource(id = ColorRes2.grey_steel),
                    ),
            )
        }
    }
}

/**
 * Stage for a vial that was not recognised. The title names the unknown bay or bays, and the
 * drawing still shows both given URLs.
 */
@Composable
internal fun FragranceUnknown(
    modifier: Modifier = Modifier,
    leftVialUrl: String,
    leftUnknown: Boolean,
    rightVialUrl: String,
    rightUnknown: Boolean,
) {
    // When both flags are true, the title is the both-unknown message; when only one flag is true,
    // the title names that bay.
    val title: String =
        when {
            leftUnknown && rightUnknown ->
                stringResource(id = FragranceSetupStrings.both_fragrances_unknown)

            leftUnknown ->
                stringResource(id = FragranceSetupStrings.fragrance_one_unknown)

            rightUnknown ->
                stringResource(id = FragranceSetupStrings.fragrance_two_unknown)

            else ->
                stringResource(id = FragranceSetupStrings.both_fragrances_unknown)
        }
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        DiffuserWithFragranceOnCaddy(
            modifier = Modifier.weight(1f),
            leftVialUrl = leftVialUrl,
            rightVialUrl = rightVialUrl,
        )

        Text(
            modifier = Modifier,
            style = PuraTheme.typography.bodyXLarge,
            text = title,
        )

        Text(
            modifier =
                Modifier
                    .padding(
                        top = PuraTheme.globalDimens.paddingSmall,
                        bottom = PuraTheme.globalDimens.paddingLarge,
                    ),
            style = PuraTheme.typography.body,
            text = stringResource(id = GlobalStrings.scan_fragrance_qr_code_description_refresh),
        )
    }
}

/**
 * Stage after an unknown vial has been scanned. The vial in unknownBayScanned repeatedly drops
 * into place and fades out, while the other vial stays still.
 */
@Composable
internal fun FragranceUnknownScanned(
    modifier: Modifier = Modifier,
    leftVialUrl: String,
    rightVialUrl: String,
    unknownBayScanned: DiffuserBayType,
) {
    // dropDistance is a plain Float read as dp. The Animatable keeps the vertical offset in those
    // units, starting at dropDistance and ending at 0, the value of finalYOffset.
    val dropDistance = VialDimens.vialDropOffset()
    val finalYOffset = 0.dp
    val animatableOffsetYFadeOut = remember { Animatable(dropDistance) }
    val animatableAlpha = remember { Animatable(1f) }
    // Repeatedly drops the scanned vial into its bay, fades it out and starts over.
    LaunchedEffect(leftVialUrl, rightVialUrl) {
        // Snapping before the loop resets both values each time the effect restarts on new URLs,
        // so the animation never resumes from a faded or half-dropped state.
        animatableAlpha.snapTo(1f)
        animatableOffsetYFadeOut.snapTo(dropDistance)
        // Each animateTo suspends until it finishes, so the steps run in sequence: a 1000 ms
        // linear drop, a 1000 ms fade, then 300 ms hidden, for 2300 ms per cycle. The loop ends
        // only when the effect is cancelled, by leaving composition or by a change in either URL.
        while (true) {
            animatableOffsetYFadeOut.animateTo(
                targetValue = finalYOffset.value,
                animationSpec = tween(durationMillis = 1000, easing = LinearEasing),
            )
            animatableAlpha.animateTo(
                targetValue = 0f,
                animationSpec = tween(durationMillis = 1000),
            )
            delay(300)
            animatableAlpha.snapTo(1f)
            animatableOffsetYFadeOut.snapTo(dropDistance)
        }
    }

    // Both .value reads happen during composition, so this composable recomposes on every
    // animation frame and rebuilds the modifier with the current alpha and offset.
    val sharedOffsetModifier =
        Modifier
            .alpha(animatableAlpha.value)
            .offset(
                y = animatableOffsetYFadeOut.value.dp,
            )

    Column(
        modifier =
            modifier
                .fillMaxSize()
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the vial whose bay matches unknownBayScanned gets the animated modifier, and any
        // other value leaves both vials static. unknownBayScanned is not an effect key, so
        // changing it moves the running cycle to the other vial without restarting it.
        DiffuserWithFragranceOnCaddy(
            modifier = Modifier.weight(1f),
            leftVialUrl = leftVialUrl,
            rightVialUrl = rightVialUrl,
            rightVialModifier =
                if (unknownBayScanned
                    == DiffuserBayType.SECOND_BAY
                ) {
                    sharedOffsetModifier
                } else {
                    Modifier
                },
            leftVialModifier =
                if (unknownBayScanned
                    == DiffuserBayType.FIRST_BAY
                ) {
                    sharedOffsetModifier
                } else {
                    Modifier
                },
        )

        Text(
            modifier = Modifier,
            style = PuraTheme.typography.bodyXLarge,
            text = stringResource(id = FragranceSetupStrings.unknown_fragrance_scanned_title),
        )

        Text(
            modifier =
                Modifier
                    .padding(
                        top = PuraTheme.globalDimens.paddingSmall,
                        bottom = PuraTheme.globalDimens.paddingLarge,
                    ),
            style = PuraTheme.typography.body,
            text = stringResource(id = FragranceSetupStrings.unknown_fragrance_scanned_description),
        )
    }
}

/**
 * Stage with both vials inserted, animated in two phases. In phase one, the outside base slides in
 * and fades in. In phase two, it fades out while the whole diffuser zooms to 1.4 from its top edge
 * and the vials inside the base fade in. Phase one starts from the first effect, and the outside
 * base alpha reaching 1 starts phase two.
 */
@Composable
internal fun FragrancesInserted(modifier: Modifier = Modifier, leftVialUrl: String, rightVialUrl: String) {
    var outsideBaseAnimationTriggered by remember { mutableStateOf(false) }

    var scaleAnimationTriggered by remember { mutableStateOf(false) }

    // The phase-one target alpha is 1. Phase two sets it to 0, which changes inFinalState, so the
    // same animateFloatAsState runs back from 1 to 0 without a second animation.
    var outsideBaseTargetAlpha by remember { mutableFloatStateOf(1f) }

    // Pairs of y offset and alpha for the outside base, before and after it slides in; only the
    // alpha of inFinalState changes over time.
    val startState =
        Pair(
            VialDimens.outsideBaseOffset(),
            0.0f,
        )
    val inFinalState =
        Pair(
            PuraTheme.globalDimens.paddingLarge,
            outsideBaseTargetAlpha,
        )

    // The offset moves from VialDimens.outsideBaseOffset() to paddingLarge once triggered, and
    // then stays there through phase two, because its target never changes again.
    val offsetYAnimated by animateDpAsState(
        targetValue =
            if (outsideBaseAnimationTriggered) {
                inFinalState.first
            } else {
                startState.first
            },
        animationSpec = tween(durationMillis = 1000),
        label = "offsetYAnimation",
    )

    val outsideBaseAlphaAnim by animateFloatAsState(
        targetValue =
            if (outsideBaseAnimationTriggered) {
                inFinalState.second
            } else {
                startState.second
            },
        animationSpec = tween(durationMillis = 1000),
        label = "outsideBaseAlphaAnimation",
    )

    // The scale stays at 1.0 until phase two, then tweens to 1.4 over 1000 ms.
    val targetScaleValue = if (scaleAnimationTriggered) 1.4f else 1.0f
    val scaleAnimated by animateFloatAsState(
        targetValue = targetScaleValue,
        animationSpec = tween(durationMillis = 1000),
        label = "scaleAnimation",
    )

    // Keyed on Unit, this runs once each time the composable enters composition. Flipping the flag
    // after the first frame makes the animations run from startState instead of starting at their
    // final values.
    LaunchedEffect(Unit) {
        outsideBaseAnimationTriggered = true
    }

    // Once the outside base is fully shown, fade it out again and zoom into the diffuser.
    val shouldStartNextAnimation = outsideBaseAlphaAnim == 1.0f
    // The effect relaunches whenever the equality result flips, so the inner check makes the
    // launches with false do nothing. After 300 ms, both phase-two targets are set together, so
    // the fade-out and the zoom share the same 1000 ms. Once alpha falls below 1, the key turns
    // false again and that launch returns at once, and phase two never repeats because the target
    // alpha stays 0.
    LaunchedEffect(shouldStartNextAnimation) {
        if (outsideBaseAlphaAnim == 1.0f) {
            delay(300)
            outsideBaseTargetAlpha = 0.0f
            scaleAnimationTriggered = true
        }
    }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // clipToBounds keeps the 1.4 zoom from drawing outside this weighted area and over the
        // description below it.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = PuraTheme.globalDimens.padding56)
                    .weight(1f)
                    .clipToBounds(),
            contentAlignment = Alignment.Center,
        ) {
            // graphicsLayer scales only the drawing, not the layout, so the zoom does not change
            // the size that the surrounding layout measures.
            Box(
                modifier =
                    Modifier
                        .graphicsLayer {
                            // Scale from the top edge so the outlet stays anchored.
                            scaleX = scaleAnimated
                            scaleY = scaleAnimated
                            transformOrigin = TransformOrigin(pivotFractionX = 0.5f, pivotFractionY = 0f)
                        }
                        .clipToBounds(),
                contentAlignment = Alignment.TopStart,
            ) {
                Image(
                    painter = painterResource(DrawableResources.ic_pura_5_outlet),
                    contentDescription = stringResource(id = StringIds.cd_electrical_outlet),
                    modifier =
                        Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = PuraTheme.globalDimens.padding56),
                    contentScale = ContentScale.FillBounds,
                )

                Box(
                    modifier = Modifier.align(Alignment.TopCenter),
                ) {
                    Image(
                        painter = painterResource(DrawableResources.ic_pura_5_base_inside),
                        contentDescription = stringResource(id = FragranceSetupStrings.diffuser_base_inside),
                        modifier =
                            Modifier
                                .align(Alignment.TopCenter),
                        contentScale = ContentScale.Fit,
                    )

                    // The outside base covers the inside base. Its offset and alpha come from the
                    // phase-one animations, so it slides to paddingLarge while fading up to 1, and
                    // then fades back to 0 in phase two.
                    Image(
                        painter = painterResource(DrawableResources.ic_pura_5_base_outside),
                        contentDescription = stringResource(id = FragranceSetupStrings.diffuser_base_outside),
                        modifier =
                            Modifier
                                .offset(y = offsetYAnimated)
                                .alpha(outsideBaseAlphaAnim)
                                .align(Alignment.TopCenter),
                        contentScale = ContentScale.Fit,
                    )

                    // Before phase two, this group is invisible. After that, its alpha is 1 minus
                    // the outside base alpha, so the vials fade in as the base fades out; for
                    // example, an outside alpha of 0.25 shows the group at 0.75.
                    Box(
                        modifier =
                            Modifier
                                .align(Alignment.TopCenter)
                                .alpha(if (scaleAnimationTriggered) 1f - outsideBaseAlphaAnim else 0f),
                    ) {
                        // Within this group the top mask has zIndex(1f), so it draws over both
                        // vials.
                        Image(
                            painter = painterResource(DrawableResources.ic_pura_5_base_inside_top_mask),
                            contentDescription = stringResource(id = FragranceSetupStrings.diffuser_base_inside),
                            modifier =
                                Modifier
                                    .zIndex(1f)
                                    .align(Alignment.TopCenter),
                            contentScale = ContentScale.Fit,
                        )

                        // These vials are composed without an empty-URL check, unlike in the caddy
                        // drawing. Each is placed by a fixed padding84 on one side, which moves
                        // its centre half that distance away from the middle.
                        FragranceVial(
                            imageUrl = leftVialUrl,
                            modifier =
                                Modifier
                                    .padding(end = PuraTheme.globalDimens.padding84)
                                    .size(VialDimens.vialSize())
                                    .align(Alignment.TopCenter),
                        )

                        FragranceVial(
                            imageUrl = rightVialUrl,
                            modifier =
                                Modifier
                                    .padding(start = PuraTheme.globalDimens.padding84)
                                    .size(VialDimens.vialSize())
                                    .align(Alignment.TopCenter),
                        )
                    }
                }
            }

            // A vertical gradient from transparent to the background colour covers the bottom 36%
            // of the area, blending the lower part of the diffuser into the screen background
            // above the description.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .fillMaxHeight(0.36f)
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Transparent,
                                    PuraTheme.colors.background.copy(
                                        alpha = 0.9f,
                                    ),
                                    PuraTheme.colors.background,
                                ),
                            ),
                        ),
            )
        }

        // The description sits below the weighted illustration area with paddingLarge on every
        // side, so the zoom and gradient never overlap it.
        Box(
            modifier = Modifier.padding(PuraTheme.globalDimens.paddingLarge),
            contentAlignment = Alignment.BottomCenter,
        ) {
            Text(
                text = stringResource(id = FragranceSetupStrings.fragrance_setup_description_both_vials_inserted),
            )
        }
    }
}
