/*
 * Renders a Wi-Fi setup screen with three stacked parts: a Glide-loaded graphic over two layered
 * Plus diffuser images, then header and body text, then an optional button. Tapping the button
 * runs a scale Animatable from 0 to 1 and only then calls the button's action. During that run,
 * everything except the plain diffuser image fades with alpha 1 minus progress. The plain diffuser
 * image is moved and enlarged through DiffuserAnimationSpecs, starting from a vertical root
 * position recorded while no animation was running. The preview only calls PuraTheme with preview
 * colors.
 */
package com.daldevio.homeonboarding.homesetup.wificonfiguration.plus

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.getGlideAnimationListener

import com.skydoves.landscapist.glide.GlideImage

import kotlinx.coroutines.launch

import unnamed.BottomButtonsSection
import com.daldevio.base.R.drawable as CheckDrawableResources
import com.daldevio.homeonboarding.R.string as DeviceSetupStringIds
import com.daldevio.base.R.dimen as DimenRes
import unnamed.DiffuserAnimationSpecs
import com.daldevio.base.R.drawable as DrawableRes3
import unnamed.PuraPreviewColors
import unnamed.ScreenTextSection
import unnamed.dxb
import unnamed.getGlideRequestTypeWithAccessibility
import unnamed.rememberPlusLightsBreathingAnimation

/**
 * imageKey is handed to Glide as the image model, and showGreenDiffuser picks a breathing alpha
 * over full opacity for the green overlay. When buttonDetails is null no button is drawn, so
 * nothing on this screen can start the diffuser animation.
 */
@Composable
fun ConnectWiFiPlusContent(
    showGreenDiffuser: Boolean,
    imageKey: Int,
    disableImageListener: Boolean,
    header: String,
    body: String,
    buttonDetails: ButtonDetails?
) {
    val mediumSpacing = dimensionResource(id = DimenRes.padding_small)
    val largeSpacing = dimensionResource(id = DimenRes.padding_normal)
    val extraLargeSpacing = dimensionResource(id = DimenRes.padding_large)

    // The value is read only when showGreenDiffuser is true, as the green overlay's painter alpha.
    val greenDiffuserAlphaAnim = rememberPlusLightsBreathingAnimation()
    // When enabled, this is a lambda that produces a fresh listener from getGlideAnimationListener
    // on each call. When disabled, Glide gets no request listener at all.
    val imageLister = if (disableImageListener) {
        null
    } else {
        { getGlideAnimationListener() }
    }
    // Converts the configured screen size from dp to pixels with the current density. For example,
    // 800dp at density 2.5 gives 2000px. Both sizes feed only the DiffuserAnimationSpecs
    // calculations.
    val deviceHeightPx = with(LocalDensity.current) {
        LocalConfiguration.current.screenHeightDp.dp.toPx()
    }
    val deviceWidthPx = with(LocalDensity.current) {
        LocalConfiguration.current.screenWidthDp.dp.toPx()
    }

    // Holds the diffuser's last measured Y in root coordinates. It stays 0 until the first layout
    // pass reports a position.
    val diffuserPositionYState = remember { mutableFloatStateOf(0f) }
    // Tracks animation progress from 0 to 1, where 0 means idle. Every faded alpha and every
    // diffuser transform is derived from this one value.
    val diffuserScaleState = remember { Animatable(0f) }
    // Wrapping the check in derivedStateOf means readers are invalidated only when progress
    // crosses between zero and nonzero, not on every animation frame.
    val isDiffuserAnimationRunningState = remember {
        derivedStateOf {
            diffuserScaleState.value != 0f
        }
    }
    // This value is read during composition, so it is recomputed on every animation frame. For
    // example, progress 0.4 gives alpha 0.6, and at 1 the faded elements are fully transparent.
    val textAndButtonAlpha = 1f - diffuserScaleState.value
    val scope = rememberCoroutineScope()

    // Inside this column the graphics take weight 0.7 and the text takes 0.3. The button section
    // has no weight, so it keeps its own height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = PuraTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // plus graphics and icon
        Column(
            modifier = Modifier
                .weight(0.7f)
                .fillMaxSize()
                .defaultMinSize(
                    minHeight = dimensionResource(id = DimenRes.padding_156)
                )
                .padding(
                    top = PuraTheme.globalDimens.customToolbarBackgroundGradientHeight
                ),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Takes 0.15 of the graphics column's weighted space and fades out together with the
            // text and button.
            Box(
                modifier = Modifier
                    .weight(0.15f)
                    .padding(
                        top = largeSpacing
                    )
                    .graphicsLayer { alpha = textAndButtonAlpha },
                contentAlignment = Alignment.BottomCenter
            ) {
                // Glide loads whatever imageKey refers to. previewPlaceholder is drawn only in
                // preview rendering, not at runtime.
                GlideImage(
                    modifier = Modifier
                        .fillMaxHeight(fraction = 1f)
                        .wrapContentSize(),
                    // image properties
                    imageModel = { imageKey },
                    // image options
                    imageOptions = dxb(
                        Alignment.Center,
                        "",
                        ContentScale.Fit
                    ),
                    // image loader
                    glideRequestType = getGlideRequestTypeWithAccessibility(),
                    requestListener = imageLister,
                    previewPlaceholder = painterResource(id = CheckDrawableResources.ic_wifi_outlined)
                )
            }

            Spacer(modifier = Modifier.height(height = dimensionResource(id = DimenRes.padding_small)))

            // Takes the remaining 0.85 of the weighted space and holds the two overlapping
            // diffuser images.
            Column(
                modifier = Modifier
                    .weight(0.85f)
                    .padding(
                        top = dimensionResource(id = DimenRes.padding_xsmall)
                    ),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            top = extraLargeSpacing,
                            bottom = mediumSpacing
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // This plain diffuser is the only element that moves and grows during the
                    // animation. The green image drawn above it only fades away.
                    Image(
                        modifier = Modifier
                            .onGloballyPositioned { diffuserCoordinates ->
                                val verticalPosition = diffuserCoordinates.positionInRoot().y
                                // Freezing the stored Y once progress is nonzero keeps the
                                // translation anchored to where the diffuser sat before the run.
                                // Without this, the moving image's own reported position would
                                // feed back into its translation.
                                if (isDiffuserAnimationRunningState.value == false &&
                                    verticalPosition != diffuserPositionYState.floatValue
                                ) {
                                    // should not track the position if the animation is running
                                    diffuserPositionYState.floatValue = verticalPosition
                                }
                            }
                            .fillMaxHeight()
                            .graphicsLayer {
                                // At rest the layer is left untransformed, so the image keeps its
                                // laid-out size and place.
                                if (isDiffuserAnimationRunningState.value) {
                                    // The offset is computed from screen height, the image's drawn
                                    // height, the frozen start Y and the current progress.
                                    translationY = DiffuserAnimationSpecs.translationFor(
                                        deviceHeightPx,
                                        size.height,
                                        diffuserPositionYState.floatValue,
                                        diffuserScaleState.value
                                    )
                                    // One scale value is applied to both axes, so the diffuser
                                    // keeps its aspect ratio while it grows.
                                    val scaledValue = DiffuserAnimationSpecs.scaleFor(
                                        deviceWidthPx,
                                        size.width,
                                        0.65f,
                                        diffuserScaleState.value
                                    )
                                    scaleX = scaledValue
                                    scaleY = scaledValue
                                }
                            },
                        painter = painterResource(id = DrawableRes3.ic_diffuser_plus),
                        contentScale = ContentScale.FillHeight,
                        contentDescription = stringResource(id = DeviceSetupStringIds.cd_device_setup_dialog_plus_diffuser_image)
                    )
                    // green diffuser overlaps the above image
                    Image(
                        modifier = Modifier
                            .fillMaxHeight()
                            .graphicsLayer { alpha = textAndButtonAlpha },
                        painter = painterResource(id = DrawableRes3.ic_diffuser_plus_green_light),
                        contentScale = ContentScale.FillHeight,
                        contentDescription = stringResource(id = DeviceSetupStringIds.cd_device_setup_dialog_plus_diffuser_image),
                        alpha = if (showGreenDiffuser) {
                            // The painter alpha combines with the layer alpha above. For example,
                            // a breathing value of 0.5 at progress 0.4 gives about 0.5 × 0.6 =
                            // 0.3.
                            greenDiffuserAlphaAnim.value
                        } else {
                            // Without the breathing effect, the overlay is fully opaque until the
                            // fade-out begins.
                            1f
                        }
                    )
                }
            }
        }
        //Title and description text
        ScreenTextSection(
            modifier = Modifier
                .weight(0.3f)
                .graphicsLayer { alpha = textAndButtonAlpha },
            header = header,
            body = body
        )
        //bottom cta
        BottomButtonsSection(
            {
                // A null value leaves the button slot empty, although BottomButtonsSection is
                // still composed.
                if (buttonDetails != null) {
                    FilledButton(
                        modifier = Modifier
                            .semantics {
                                // Screen readers hear the explicit description when one is set,
                                // and the button text otherwise.
                                this.contentDescription =
                                    buttonDetails.contentDescription ?: buttonDetails.text
                            }
                            .graphicsLayer { alpha = textAndButtonAlpha },
                        onClick = {
                            scope.launch {
                                // animateTo suspends until the tween finishes. If the
                                // composition's scope is cancelled first, the following steps
                                // never run.
                                diffuserScaleState.animateTo(
                                    targetValue = 1f,
                                    animationSpec = DiffuserAnimationSpecs.tweenSpec()
                                )
                                diffuserScaleState.snapTo(1f) // ensure the value is 1f before invoking the action
                                // The action is invoked only after the full animation, inside the
                                // composition's coroutine scope, so it never runs while the screen
                                // is still fading.
                                buttonDetails.action.invoke()
                            }
                        }
                    ) {
                        ButtonText(
                            message = buttonDetails.text
                        )
                    }
                }
            },
            null
        )
    }
}

/**
 * Composes the theme with its default preview colors only, without drawing the screen content.
 */
@Preview
@Composable
fun ConnectingToWiFiPlusScreenPreview() {
    PuraTheme(colors = PuraPreviewColors.Default.colors)
}
