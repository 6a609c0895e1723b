/*
 * Renders a Wi-Fi setup screen with an image at the top, a wall diffuser image over a drawn
 * nightlight circle, a text section and an optional button, and plays a transition when the button
 * is pressed. A single Animatable factor running from 0 to 1 drives everything. The button
 * launches the animation, and a derived state reports whether the factor has left 0. The graphics
 * layers then fade the image, text and button by one minus the factor while the diffuser is
 * translated and scaled. The diffuser's resting Y position is recorded before the animation starts
 * and used as the translation origin, and the button's action runs only after the factor reaches
 * 1.
 */
package com.daldevio.homeonboarding.homesetup.wificonfiguration.v4

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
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
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.glideAnimationListener
import com.daldevio.designsystem.utility.glideOneTimeAnimationListener
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import com.daldevio.base.R.drawable as CheckDrawableResources
import com.daldevio.base.R.color as ColorRes2
import unnamed.ColoredNightlightCircleDrawer
import com.daldevio.base.R.string as ComposeOnboardingStringIds
import com.daldevio.homeonboarding.R.string as DeviceSetupStringIds
import unnamed.DiffuserAnimationCalculator
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.drawable as DrawableRes3
import unnamed.GlideRequestProvider
import unnamed.OnboardingScreenSections

private fun MutableFloatState.readFloatState() = floatValue

private fun MutableFloatState.writeFloatState(newValue: Float) {
    floatValue = newValue
}

/**
 * Any nonzero factor counts as animating, so the flag turns on at the first animation frame and
 * stays on once the factor has settled at 1.
 */
private fun Animatable<Float, AnimationVector1D>.isAnimatableActive() = value != 0f

private fun State<Boolean>.readBooleanState() = value

private fun glideAnimationListener() = glideAnimationListener

private fun glideOneTimeAnimationListener() = glideOneTimeAnimationListener

private fun GraphicsLayerScope.applyAlpha(alpha: Float) {
    this.alpha = alpha
}

/**
 * Widens the index to Any so GlideImage can take it as an image model, as the preview does with a
 * drawable resource id.
 */
private fun boxIndex(index: Int): Any = index

private fun MutableFloatState.trackPosition(
    isAnimating: State<Boolean>,
    coordinates: LayoutCoordinates,
) {
    // Only record the resting position while the diffuser is not being animated
    val positionOnScreen = coordinates.positionInRoot()
    // Writes only when the Y value actually changed, so repeated layout passes at the same spot
    // leave the state alone. While animating, the recorded value is frozen so the translation
    // keeps a fixed origin even as the layer moves the element.
    if (!isAnimating.readBooleanState() && positionOnScreen.y != readFloatState()) {
        writeFloatState(positionOnScreen.y)
    }
}

// While animating, translate and scale the diffuser according to the animation progress
private fun GraphicsLayerScope.applyWallTransform(
    screenHeightPx: Float,
    diffuserAnimFactor: Animatable<Float, AnimationVector1D>,
    screenWidthPx: Float,
    isAnimating: State<Boolean>,
    startPositionY: MutableFloatState,
) {
    // When not animating, the layer properties are left untouched, so the diffuser draws at its
    // laid-out size and position. The layer's own size is read at draw time and passed to the
    // calculator.
    if (isAnimating.readBooleanState()) {
        translationY = DiffuserAnimationCalculator.calculateHeightTranslationPx(
            baseValuePx = screenHeightPx,
            elementHeight = size.height,
            startPositionY = startPositionY.readFloatState(),
            animationFactor = diffuserAnimFactor.value
        )
        // The same factor is applied to both axes so the diffuser keeps its aspect ratio, and 0.9f
        // is passed to the calculator as the end scale.
        val scaleFactor = DiffuserAnimationCalculator.calculateDiffuserScale(
            maxScreenWidthPx = screenWidthPx,
            diffuserWidth = size.width,
            endScale = 0.9f,
            animationFactor = diffuserAnimFactor.value
        )
        scaleX = scaleFactor
        scaleY = scaleFactor
    }
}

private fun GraphicsLayerScope.applyFadeAlpha(fadeAmount: Float) {
    alpha = fadeAmount
}

/**
 * Falls back to the button text when no explicit content description is given, so screen readers
 * still get a label.
 */
private fun SemanticsPropertyReceiver.setDetailsDescription(details: ButtonDetails) {
    contentDescription = details.contentDescription ?: details.text
}

private fun GraphicsLayerScope.applyButtonAlpha(fadeAmount: Float) {
  alpha = fadeAmount
}

private fun launchDiffuserAnimation(
    scope: CoroutineScope,
    diffuserAnimFactor: Animatable<Float, AnimationVector1D>,
    details: ButtonDetails,
) {
    // Runs in the composition's coroutine scope, so leaving composition before the animation ends
    // cancels it, and the action below is then not run.
    scope.launch {
        diffuserAnimFactor.animateTo(
            targetValue = 1f,
            animationSpec = DiffuserAnimationCalculator.getAnimationSpec()
        )
        // Pins the factor at exactly 1 after animateTo returns, so the final frame uses the end
        // transform and a fade of zero.
        diffuserAnimFactor.snapTo(1f)
        // The button's action is deferred until the animation has finished.
        details.action()
    }
}

/**
 * Shows the screen. The alpha parameter sets the nightlight circle's opacity while idle, index
 * becomes the top image's Glide model, animateRepeatedly picks the Glide listener, and a null
 * details hides the button.
 */
@Composable
fun ConnectWiFiWallContent(
    alpha: Float,
    index: Int,
    animateRepeatedly: Boolean,
    header: String,
    body: String,
    details: ButtonDetails?,
    diffuserImageRes: Int = DrawableRes3.ic_diffuser_front_v4
) {
    // Picks a lambda that returns either the repeating or the one-time Glide animation listener,
    // which is then passed to GlideImage as its requestListener.
    val listener = when (animateRepeatedly) {
        true -> { -> glideAnimationListener() }
        false -> { -> glideOneTimeAnimationListener() }
    }
    // Screen size in pixels comes from the configuration's dp multiplied by the current density.
    // For example, 800dp at density 2.5 gives 2000px, which bounds the translation and scale.
    val screenHeightPx = with(LocalDensity.current) {
        LocalConfiguration.current.screenHeightDp.dp.toPx()
    }
    val screenWidthPx = with(LocalDensity.current) {
        LocalConfiguration.current.screenWidthDp.dp.toPx()
    }
    val onboardingGreen = colorResource(ColorRes2.onboarding_green)
    val backgroundColor = colorResource(ColorRes2.background)
    // Remembered so the recorded position and the animation progress survive recomposition; the
    // start Y holds 0 until the first layout reports a position.
    val diffuserStartPositionY = remember { mutableFloatStateOf(0f) }
    val diffuserAnimFactor = remember { Animatable(0f) }
    val isAnimating = remember { derivedStateOf { diffuserAnimFactor.isAnimatableActive() } }
    // Read during composition, so each animation frame recomposes. A factor of 0.25 gives a
    // fadeAmount of 0.75, and at 1 the faded elements become invisible.
    val fadeAmount = 1f - diffuserAnimFactor.value
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The upper area takes 0.68 of the height against 0.32 for the text section. Inside it,
        // the top image gets 0.23 and the diffuser column 0.77.
        Column(
            modifier = Modifier
                .weight(0.68f)
                .fillMaxSize()
                .defaultMinSize(minHeight = dimensionResource(DimenRes.padding_156))
                .padding(top = PuraTheme.globalDimens.customToolbarBackgroundGradientHeight),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Fades the top image with the same fadeAmount used for the text and the button.
            Box(
                modifier = Modifier
                    .weight(0.23f)
                    .padding(top = dimensionResource(DimenRes.padding_normal))
                    .graphicsLayer { applyAlpha(fadeAmount) },
                contentAlignment = Alignment.BottomCenter
            ) {
                GlideImage(
                    imageModel = { boxIndex(index) },
                    modifier = Modifier
                        .fillMaxHeight(1f)
                        .wrapContentSize(),
                    glideRequestType = GlideRequestProvider.glideRequestTypeWithAccessibility,
                    requestListener = listener,
                    imageOptions = ImageOptions(
                        alignment = Alignment.Center,
                        contentDescription = "",
                        contentScale = ContentScale.Fit
                    ),
                    previewPlaceholder = painterResource(CheckDrawableResources.ic_wifi_outlined)
                )
            }
            Spacer(Modifier.height(dimensionResource(DimenRes.padding_small)))
            Column(
                modifier = Modifier
                    .weight(0.77f)
                    .padding(top = dimensionResource(DimenRes.padding_22)),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Position is reported through onGloballyPositioned, the graphics layer transforms
                // only while animating, and zIndex -1 draws the diffuser below siblings in the
                // same parent. The circle is hidden as soon as the animation begins; otherwise it
                // uses the alpha parameter.
                val diffuserModifier = ColoredNightlightCircleDrawer.drawNightlightCircle(
                    modifier = Modifier
                        .onGloballyPositioned { diffuserStartPositionY.trackPosition(isAnimating, it) }
                        .graphicsLayer {
                            applyWallTransform(
                                screenHeightPx = screenHeightPx,
                                diffuserAnimFactor = diffuserAnimFactor,
                                screenWidthPx = screenWidthPx,
                                isAnimating = isAnimating,
                                startPositionY = diffuserStartPositionY
                            )
                        }
                        .zIndex(-1f),
                    nightLightColor = onboardingGreen,
                    backgroundColor = backgroundColor,
                    alpha = if (isAnimating.readBooleanState()) 0f else alpha
                )
                // The diffuser image carries the modifier built above, so its position, transform
                // and layering follow the animation.
                Image(
                    painter = painterResource(diffuserImageRes),
                    contentDescription = stringResource(DeviceSetupStringIds.cd_device_setup_dialog_wall_diffuser_image),
                    modifier = diffuserModifier,
                    contentScale = ContentScale.Fit,
                )
            }
        }
        // The text section fades in step with the animation through its own graphics layer.
        OnboardingScreenSections.ScreenTextSection(
            header = header,
            body = body,
            modifier = Modifier
                .weight(0.32f)
                .graphicsLayer { applyFadeAlpha(fadeAmount) }
        )
        // With a null details the content lambda emits nothing, so no button is shown.
        OnboardingScreenSections.BottomButtonsSection(
            content = {
                details?.let {
                    // Pressing starts the animation, and the details action runs only when it
                    // completes.
                    FilledButton(
                        onClick = { launchDiffuserAnimation(scope, diffuserAnimFactor, details) },
                        modifier = Modifier
                            .semantics { setDetailsDescription(details) }
                            .graphicsLayer { applyButtonAlpha(fadeAmount) }
                    ) {
                        ButtonText(it.text)
                    }
                }
            },
            null
        )
    }
}

@Preview
@Composable
fun ConnectingToWiFiWallScreenPreview() =
    PuraTheme {
        // The preview passes a drawable resource id as index, so the Glide image model is that
        // resource.
        ConnectWiFiWallContent(
            alpha = 1f,
            index = CheckDrawableResources.ic_wifi_animated_1,
            animateRepeatedly = true,
            header = stringResource(DeviceSetupStringIds.onboarding_device_setup_connecting_to_wifi_screen),
            body = stringResource(ComposeOnboardingStringIds.lbl_device_setup_wifi_select_ssid),
            details = ButtonDetails(
                text = stringResource(ComposeOnboardingStringIds.lbl_device_setup_wifi_select_ssid),
                action = {}
            )
        )
    }
