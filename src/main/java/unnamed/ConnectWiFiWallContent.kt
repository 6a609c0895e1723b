/*
 * Renders a setup screen with an image area, a device icon wrapped in a radial glow, header and
 * body text, and an optional retry button. One Animatable offset running from 0 to 1 drives the
 * motion: its complement fades the top image, the text and the button. While the offset is
 * non-zero, the icon is moved and scaled by SetupAnimations and its glow is fixed at 0 instead of
 * following the caller's slideOffset. The retry button starts that animation and calls the
 * action's onClick only after the offset reaches 1.
 */
package unnamed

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
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage
import kotlinx.coroutines.launch

/**
 * editingFields is handed to Glide unchanged as the image model; apply only decides whether a
 * request listener is attached.
 */
@Composable
fun ConnectWiFiWallContent(
    slideOffset: Float,
    editingFields: Int,
    apply: Boolean,
    header: String,
    body: String,
    retryAction: ButtonAction?,
    plugInIconRes: Int = DrawableIds2.ic_diffuser_front_v4
) {
    val mediumPadding = dimensionResource(DimenIds.padding_normal)
    // When apply is true Glide gets no listener; otherwise a remembered lambda calling
    // noOpRequestListener is passed, so recompositions reuse the same instance.
    val requestListener = if (apply) null else remember { { noOpRequestListener() } }
    val onboardingGreen = colorResource(ColorIds.onboarding_green)
    val appBackground = colorResource(ColorIds.background)
    
    val density = LocalDensity.current
    // Screen size is converted from dp to pixels so it shares units with size and positionInRoot,
    // which the graphicsLayer math mixes with it.
    val screenHeight = with(density) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    val screenWidth = with(density) { LocalConfiguration.current.screenWidthDp.dp.toPx() }
    
    // Slide progress is 0 at rest and 1 when the retry animation ends; nothing in this function
    // resets it, so after a retry the faded parts stay hidden.
    val animatedOffset = remember { Animatable(0f) }
    // Holds the icon's resting top y in root pixels, used as the starting point of its vertical
    // translation.
    var shiftContent by remember { mutableFloatStateOf(0f) }
    // derivedStateOf notifies readers only when the offset crosses zero, not on every animation
    // frame.
    val showSlidingAnimation by remember { derivedStateOf { animatedOffset.value != 0f } }
    
    // Alpha for the fading parts: an offset of 0.25 gives 0.75, and an offset of 1 makes them
    // fully transparent. It is read during composition, so each frame recomposes.
    val ratio = 1f - animatedOffset.value
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
    ) {
        // Weights split the height left after the unweighted button section is measured: with
        // 800px free, this column gets 544px and the text section 256px.
        Column(
            modifier = Modifier
                .weight(0.68f)
                .fillMaxSize()
                .defaultMinSize(minHeight = dimensionResource(DimenIds.padding_156))
                .padding(top = AppTheme.spacing.screenTop),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Takes 0.17 of the inner column's weighted space, and the icon column takes 0.83,
            // after the small spacer is subtracted.
            Box(
                modifier = Modifier
                    .weight(0.17f)
                    .padding(top = mediumPadding)
                    .graphicsLayer { alpha = ratio },
                contentAlignment = Alignment.BottomCenter
            ) {
                GlideImage(
                    imageModel = { editingFields },
                    modifier = Modifier.fillMaxHeight(1f).wrapContentWidth(),
                    component = rememberDefaultImageComponent(),
                    requestListener = requestListener,
                    imageOptions = ImageOptions(
                        alignment = Alignment.Center,
                        contentDescription = "",
                        contentScale = ContentScale.Fit
                    ),
                    previewPlaceholder = painterResource(DrawableIds.ic_wifi_outlined)
                )
            }
            Spacer(modifier = Modifier.height(dimensionResource(DimenIds.padding_small)))
            Column(
                modifier = Modifier
                    .weight(0.83f)
                    .padding(top = dimensionResource(DimenIds.padding_22)),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(plugInIconRes),
                    contentDescription = stringResource(StringResources3.cd_device_setup_dialog_wall_diffuser_image),
                    modifier = Modifier
                        .onGloballyPositioned {
                            // Remember the resting position of the image until the slide starts
                            val top = it.positionInRoot().y
                            // Recording stops once the slide begins, so the translation origin
                            // stays fixed during the animation; the comparison skips the state
                            // write when the position has not changed.
                            if (!showSlidingAnimation && top != shiftContent) shiftContent = top
                        }
                        .graphicsLayer {
                            // At rest no transform is set, so the icon draws at its laid-out
                            // position and size.
                            if (showSlidingAnimation) {
                                // Translation and scale are recomputed every frame from screen
                                // size, icon size, the stored start y and the current offset, with
                                // 0.9f passed through to the scale calculation.
                                translationY = SetupAnimations.translationY(
                                    screenHeight,
                                    size.height,
                                    shiftContent,
                                    animatedOffset.value
                                )
                                val scale: Float = SetupAnimations.scale(
                                    screenWidth,
                                    size.width,
                                    0.9f,
                                    animatedOffset.value
                                )
                                scaleX = scale
                                scaleY = scale
                            }
                        }
                        .zIndex(-1f)
                        .radialGlow(onboardingGreen, appBackground, if (showSlidingAnimation) 0f else slideOffset),
                    contentScale = ContentScale.Fit
                )
            }
        }
        ScreenTextSection(
            header = header,
            body = body,
            modifier = Modifier
                .weight(0.32f)
                .graphicsLayer { alpha = ratio }
        )
        BottomButtonsSection(
            primary = {
                if (retryAction != null) {
                    // The button is composed only when a retry action exists; otherwise the
                    // primary slot stays empty.
                    FilledButton(
                        onClick = {
                            scope.launch {
                                // Suspends until the animation finishes. If the scope is cancelled
                                // because the composable left the screen, the lines after this do
                                // not run and onClick is skipped.
                                animatedOffset.animateTo(1f, SetupAnimations.animationSpec())
                                // Pins the offset at exactly 1 before the action runs.
                                animatedOffset.snapTo(1f)
                                retryAction.onClick()
                            }
                        },
                        modifier = Modifier
                            .semantics {
                                // Accessibility text falls back to the visible label when no
                                // separate description is given.
                                contentDescription = retryAction.contentDescription ?: retryAction.label
                            }
                            .graphicsLayer { alpha = ratio }
                    ) {
                        ButtonText(
                            text = retryAction.label,
                        )
                    }
                }
            }
        )
    }
}
