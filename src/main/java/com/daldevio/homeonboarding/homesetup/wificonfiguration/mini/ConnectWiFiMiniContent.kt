/*
 * Shows a setup screen with a loaded image above a diffuser illustration, header and body text,
 * and an optional button that starts an exit animation. One Animatable factor running from 0 to 1
 * drives the whole screen. It fades the image, text and button through graphicsLayer alpha and
 * hides the circle behind the diffuser. Once the factor is non-zero, the diffuser stops recording
 * its root position and is translated and scaled through WiFiMiniAnimations. The button's action
 * runs only after the animation reaches 1, so the recorded position must already be captured while
 * the factor is still 0.
 */
package com.daldevio.homeonboarding.homesetup.wificonfiguration.mini

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.getGlideAnimationListener
import com.skydoves.landscapist.glide.GlideImage

import kotlinx.coroutines.launch

import unnamed.drawCircle
import unnamed.ImageOptions
import com.daldevio.base.R.color as ColorRes2
import com.daldevio.base.R.drawable as CheckDrawableResources
import com.daldevio.base.R.drawable as DrawableRes3
import com.daldevio.base.R.dimen as DimenRes
import unnamed.GlideRequestProvider
import com.daldevio.homeonboarding.R.string as DeviceSetupStringIds
import unnamed.ScreenTextSection
import unnamed.BottomButtonsSection
import unnamed.WiFiMiniAnimations

/**
 * Content of mini ConnectWiFi screen.
 *
 * @param contentAlpha alpha of the circle drawn behind the diffuser image
 * @param imageOrVideoRes resource id of the image loaded above the diffuser
 * @param withLoopedAnimation whether resource should be played in looped animation
 * @param header text on the top of the screen (header)
 * @param body text below the header (body)
 * @param buttonDetails button details of button at the bottom of the screen
 */
@Composable
fun ConnectWiFiMiniContent(
    contentAlpha: Float,
    imageOrVideoRes: Int,
    withLoopedAnimation: Boolean,
    header: String,
    body: String,
    buttonDetails: ButtonDetails?
) {
    val configuration = LocalConfiguration.current
    // Screen size is converted from dp to pixels so it uses the same units as the layer size and
    // the positionInRoot value used in the diffuser's graphicsLayer.
    val screenHeight = with(LocalDensity.current) { configuration.screenHeightDp.dp.toPx() }
    val screenWidth = with(LocalDensity.current) { configuration.screenWidthDp.dp.toPx() }
    // With a looped animation no request listener is passed to GlideImage; otherwise the lambda
    // returns getGlideAnimationListener() and is handed over as requestListener.
    val onAnimationEnd = when (withLoopedAnimation) {
        true -> null
        false -> {
            {
                getGlideAnimationListener()
            }
        }
    }
    val arrowIconMargin = dimensionResource(id = DimenRes.padding_normal)
    val arrowIconColor = colorResource(id = ColorRes2.onboarding_green)
    val backgroundColor = colorResource(id = ColorRes2.background)

    // Holds the diffuser image's y position in root coordinates, in pixels; it stays 0 until the
    // first layout pass reports a position.
    var rootPositionTop by remember {
        mutableFloatStateOf(0f)
    }
    // A value of 0 means the idle layout and 1 means the exit animation has finished; all the
    // transparency and transform values below are read from it.
    val diffuserAnimFactor = remember { Animatable(0f) }
    // Becomes true as soon as the factor is anything other than 0, so it flips on the first
    // animation frame rather than at the end. Because it is a derived state, its readers are
    // invalidated only when the boolean changes, not on every frame.
    val isDoneState = remember {
        derivedStateOf {
            diffuserAnimFactor.value != 0f
        }
    }
    val coroutineScope = rememberCoroutineScope()
    // For example, a factor of 0.25 gives an alpha of 0.75 and a factor of 1 gives 0. Reading the
    // value here makes this composable recompose on each animation frame.
    val transparencyOfUi = 1f - diffuserAnimFactor.value

    // The two weighted children split the height 0.68 to 0.32 between the illustration area and
    // the text, with the buttons section below them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Wi-Fi animation and diffuser image
        Column(
            modifier = Modifier
                .weight(0.68f)
                .fillMaxSize()
                .defaultMinSize(minHeight = dimensionResource(DimenRes.padding_156))
                .padding(top = PuraTheme.globalDimens.customToolbarBackgroundGradientHeight),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Takes 0.17 of the upper column and fades out together with the text and the button.
            Box(
                modifier = Modifier
                    .weight(weight = 0.17f)
                    .padding(top = arrowIconMargin)
                    .graphicsLayer {
                        this.alpha = transparencyOfUi
                    },
                contentAlignment = Alignment.BottomCenter
            ) {
                // The loaded resource is given an empty content description, so no label is
                // announced for it.
                GlideImage(
                    modifier = Modifier
                        .fillMaxHeight(1f)
                        .wrapContentSize(),
                    imageModel = { imageOrVideoRes },
                    glideRequestType = GlideRequestProvider.getGlideRequestTypeWithAccessibility(),
                    imageOptions = ImageOptions(
                        contentScale = ContentScale.Fit,
                        alignment = Alignment.Center,
                        contentDescription = ""
                    ),
                    requestListener = onAnimationEnd,
                    previewPlaceholder = painterResource(id = CheckDrawableResources.ic_wifi_outlined)
                )
            }

            Spacer(modifier = Modifier.height(dimensionResource(id = DimenRes.padding_small)))
            // Takes the remaining 0.83 and draws a circle behind the diffuser. The circle's alpha
            // is forced to 0 once the animation starts, so it disappears at once instead of
            // fading.
            Column(
                modifier = Modifier
                    .weight(weight = 0.83f)
                    .fillMaxWidth()
                    .padding(top = dimensionResource(id = DimenRes.padding_22))
                    .drawCircle(
                        color = arrowIconColor,
                        backgroundColor = backgroundColor,
                        alpha = if (isDoneState.value) 0f else contentAlpha
                    ),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The diffuser is the only element that moves during the exit; everything else
                // only fades.
                Image(
                    painter = painterResource(id = DrawableRes3.ic_diffuser_mini),
                    contentDescription = stringResource(
                        id = DeviceSetupStringIds.cd_device_setup_dialog_mini_diffuser_image
                    ),
                    contentScale = ContentScale.FillHeight,
                    modifier = Modifier
                        .fillMaxHeight(0.95f)
                        .zIndex(-1f)
                        .onGloballyPositioned {
                            // The position is tracked only before the animation starts, which
                            // keeps the starting point that the translation uses fixed while the
                            // factor changes. The inequality check skips writing a state value
                            // that has not changed.
                            if (!isDoneState.value) {
                                val position = it.positionInRoot()
                                if (position.y != rootPositionTop) {
                                    rootPositionTop = position.y
                                }
                            }
                        }
                        .graphicsLayer {
                            // At a factor of 0 no transform is set, so the image keeps its default
                            // translation of 0 and scale of 1.
                            if (isDoneState.value) {
                                // The vertical offset is computed from the screen height, the
                                // image's current layer height, the recorded top position and the
                                // animation factor.
                                translationY = WiFiMiniAnimations.calculateDiffuserTranslation(
                                    screenHeight,
                                    size.height,
                                    rootPositionTop,
                                    diffuserAnimFactor.value
                                )
                                // The scale is computed from the screen width, the layer width,
                                // the constant 0.7f and the factor. The same value is applied to
                                // both axes, so the image keeps its aspect ratio.
                                val scaleFactor = WiFiMiniAnimations.calculateDiffuserScale(
                                    screenWidth, size.width, 0.7f,
                                    diffuserAnimFactor.value
                                )
                                this.scaleX = scaleFactor
                                this.scaleY = scaleFactor
                            }
                        }
                )
            }
        }


        // Header and body text
        ScreenTextSection(
            topText = header,
            resultText = body,
            modifier = Modifier
                .weight(weight = 0.32f)
                .graphicsLayer {
                    // Transparency animation effect
                    alpha = transparencyOfUi
                }
        )
        // Bottom buttons
        BottomButtonsSection({
            // When buttonDetails is null no button is shown, so nothing in this screen can start
            // the animation and the factor stays at 0.
            if (buttonDetails != null) {
                FilledButton(modifier = Modifier
                    .semantics(mergeDescendants = false) {
                        // When no explicit description is given, the button text is announced
                        // instead.
                        contentDescription =
                            buttonDetails.contentDescription ?: buttonDetails.text
                    }
                    .graphicsLayer {
                        // Transparency animation effect
                        alpha = transparencyOfUi
                    },
                    onClick = {
                        coroutineScope.launch {
                            // animateTo suspends until the factor reaches 1. If the animation is
                            // cancelled, for example by another click starting a new animateTo on
                            // the same Animatable or by the scope leaving composition, this
                            // coroutine throws and the action below does not run.
                            diffuserAnimFactor.animateTo(
                                1f, WiFiMiniAnimations.diffuserTween()
                            )
                            // Pins the factor at exactly 1 before the action runs.
                            diffuserAnimFactor.snapTo(1f)
                            // The action runs only after the exit animation has completed, when
                            // the image, text and button are fully transparent.
                            buttonDetails.action()
                        }
                    }
                ) {
                    ButtonText(text = buttonDetails.text)
                }
            }
        }, null)
    }
}

/**
 * The preview uses a looped animation, so no listener is attached, and it has no button, so the
 * screen stays in its idle layout.
 */
@Preview
@Composable
fun ConnectingToWiFiMiniScreenPreview() {
    // The content reads its colors and global dimensions through PuraTheme, so it has to be
    // wrapped in the theme.
    PuraTheme {
        ConnectWiFiMiniContent(
            contentAlpha = 1f,
            imageOrVideoRes = CheckDrawableResources.ic_wifi_outlined,
            withLoopedAnimation = true,
            header = "Connecting to Wi-Fi",
            body = "This may take a moment.",
            buttonDetails = null
        )
    }
}
