/*
 * Shows one Wi‑Fi Plus setup screen: a top image, two stacked diffuser pictures, header and body
 * text, and an optional primary button. A single Animatable progress from 0 to 1 drives the whole
 * exit transition. Every other element fades by one minus that progress, while the plain diffuser
 * picture is moved and scaled by PlusImageTransition. The picture's resting Y position is recorded
 * during layout so the transition can start from it. Tapping the button runs the animation to
 * completion before calling the button's own onClick.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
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
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun ConnectWiFiPlusContent(
    isNapEnabled: Boolean,
    screenIndex: Int,
    originalLastItem: Boolean,
    header: String,
    body: String,
    button: ButtonConfig?,
) {
    val smallPadding = dimensionResource(DIMEN.padding_small)
    val normalPadding = dimensionResource(DIMEN.padding_normal)
    val largePadding = dimensionResource(DIMEN.padding_large)
    val isFirstViewed = rememberViewedSpacerState()
    // With originalLastItem true no listener is handed to ModelImage; otherwise each request event
    // calls imageRequestListener().
    val setOnCancelButtonClick = if (originalLastItem) {
        null
    } else {
        { imageRequestListener() }
    }

    // Converts the configuration's dp size to pixels; for example, 800 dp at density 2.5 gives
    // 2000 px.
    val screenHeightPx = with(LocalDensity.current) {
        LocalConfiguration.current.screenHeightDp.dp.toPx()
    }
    val screenWidthPx = with(LocalDensity.current) {
        LocalConfiguration.current.screenWidthDp.dp.toPx()
    }

    // Kept in snapshot state so the graphicsLayer block below reads the latest recorded value.
    var imagePositionY by remember { mutableFloatStateOf(0f) }

    val animationProgress = remember { Animatable(0f) }
    // True as soon as progress leaves 0; nothing here resets the Animatable, so it stays true
    // after the animation finishes at 1.
    val isAnimating by remember { derivedStateOf { animationProgress.value != 0f } }
    // Reading progress during composition recomposes this body on every animation frame; progress
    // 0.25 gives alpha 0.75.
    val animatingFadeOut = 1f - animationProgress.value

    val coroutineScope = rememberCoroutineScope()
    // BottomButtonsSection has no weight, so it is measured first, and the remaining height is
    // split 70/30 between the image area and the text.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = AppTheme.colors.surface),
    ) {
        Column(
            modifier = Modifier
                .weight(0.7f)
                .fillMaxSize()
                .defaultMinSize(minHeight = dimensionResource(DIMEN.padding_156))
                .padding(top = AppTheme.spacing.medium),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Shares the image column with the 0.85‑weighted column, after the fixed spacer height
            // is taken out.
            Box(
                modifier = Modifier
                    .weight(0.15f)
                    .padding(top = normalPadding)
                    .graphicsLayer {
                        this.alpha = animatingFadeOut
                    },
            )
            {
                // The image model is the screen index itself, and the empty description keeps it
                // out of accessibility labels.
                ModelImage(
                    imageModel = { screenIndex },
                    modifier = Modifier
                        .fillMaxWidth(1F)
                        .wrapContentHeight(),
                    component = rememberImagePluginComponent(),
                    requestListener = setOnCancelButtonClick,
                    imageOptions = ImageDisplayOptions(
                        alignment = Alignment.Center,
                        contentDescription = "",
                        contentScale = ContentScale.FillWidth,
                    ),
                    previewPlaceholder = painterResource(ICON.ic_wifi_outlined),
                )
            }
            Spacer(
                modifier = Modifier
                    .height(dimensionResource(DIMEN.padding_small))
            )
            Column(
                modifier = Modifier
                    .weight(0.85f)
                    .padding(top = dimensionResource(DIMEN.padding_xsmall)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = largePadding, bottom = smallPadding),
                    contentAlignment = Alignment.Center,
                )
                {
                    // The only element that is not faded; it is moved and shrunk instead.
                    Image(
                        painter = painterResource(id = IMAGE.ic_diffuser_plus),
                        contentDescription = stringResource(STRING.cd_device_setup_dialog_plus_diffuser_image),
                        modifier = Modifier
                            .onGloballyPositioned {
                                // Remember where the image rests so the transition can start from there
                                val positionY = it.positionInRoot().y
                                // Freezes the start point once progress is nonzero, so the
                                // translation is always measured from one origin. Skipping equal
                                // values avoids needless state writes.
                                if (!isAnimating && positionY != imagePositionY) {
                                    imagePositionY = positionY
                                }
                            }
                            .fillMaxHeight()
                            .graphicsLayer {
                                // Moves and shrinks the image while the progress animation runs
                                if (isAnimating) {
                                    // Recomputed per frame from the screen height, the layer
                                    // height, the resting Y and the current progress.
                                    translationY = PlusImageTransition.translationY(
                                        screenHeightPx,
                                        size.height,
                                        imagePositionY,
                                        animationProgress.value
                                    )
                                    // The same factor is used for both axes, so the picture keeps
                                    // its aspect ratio.
                                    val scale = PlusImageTransition.scale(
                                        screenWidthPx,
                                        size.width,
                                        0.65f,
                                        animationProgress.value
                                    )
                                    scaleX = scale
                                    scaleY = scale
                                }
                            },
                        contentScale = ContentScale.Fit,
                    )
                    // Drawn over the plain picture in the same centred Box. Its painter alpha and
                    // the layer alpha compound: painter alpha 0.5 at progress 0.5 shows it at
                    // 0.25.
                    Image(
                        painter = painterResource(id = IMAGE.ic_diffuser_plus_green_light),
                        contentDescription = stringResource(STRING.cd_device_setup_dialog_plus_diffuser_image),
                        modifier = Modifier
                            .fillMaxHeight()
                            .graphicsLayer {
                                this.alpha = animatingFadeOut
                            },
                        contentScale = ContentScale.Fit,
                        alpha = if (isNapEnabled) isFirstViewed.value else 1f,
                    )
                }
            }
        }
        // Takes the remaining 30% of the leftover height and fades with the rest of the screen.
        ScreenTextSection(
            header = header,
            message = body,
            modifier = Modifier
                .weight(0.3f)
                .graphicsLayer {
                    this.alpha = animatingFadeOut
                }
        )
        // A null button config leaves the primary slot empty, and no secondary button is ever
        // shown.
        BottomButtonsSection(
            primaryButton = {
                button?.let { button ->
                    FilledButton(
                        onClick = {
                            coroutineScope.launch {
                                // This call suspends until the animation ends, so onClick only
                                // runs afterwards. If a second tap starts a new animateTo, the
                                // first coroutine is cancelled and only the second reaches
                                // onClick. If this composable leaves composition first, the scope
                                // is cancelled and onClick never runs.
                                animationProgress.animateTo(
                                    1f,
                                    animationSpec = PlusImageTransition.animationSpec()
                                )
                                animationProgress.snapTo(1f)
                                button.onClick()
                            }
                        },
                        modifier = Modifier.semantics {
                            // Falls back to the visible label when no explicit description is set.
                            contentDescription = button.contentDescription ?: button.label
                        }
                            .graphicsLayer {
                                // The button fades out along with the text and the top image.
                                this.alpha = animatingFadeOut
                            }
                    ) {
                        ButtonText(
                            text = button.label,
                        )
                    }
                }
            },
            secondaryButton = null,
        )
    }
}
