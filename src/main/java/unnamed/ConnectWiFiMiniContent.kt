/*
 * Shows a Wi‑Fi icon, a diffuser image inside a drawn circle, a text section and an optional
 * action button, all driven by one shared Animatable. Pressing the button animates that value from
 * 0 to 1. As it rises, the icon, text and button fade out through reverseAlpha, the circle is
 * hidden, and the diffuser is moved and scaled through DiffuserAnimation. The diffuser's position
 * in the root is recorded only while the value is still zero, so the move starts from a fixed
 * point. The button's own action runs only after the animation has finished.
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

@Composable
fun ConnectWiFiMiniContent(
    alpha: Float,
    index: Int,
    hideAction: Boolean,
    header: String,
    body: String,
    actionItem: ButtonConfig?
) {
    val iconBottomPadding = dimensionResource(R.dimen.padding_normal)
    val accentColor = colorResource(R.color.onboarding_green)
    val circleColor = colorResource(R.color.background)
    // When hideAction is true, GlideImage gets no request listener; otherwise the remembered
    // lambda keeps one instance across recompositions.
    val arrowAction = if (hideAction) null else remember {
        { noOpListener() }
    }

    // Converts screen dp to pixels with the current density, for example 800dp at density 2 gives
    // 1600px, because the graphicsLayer transforms below work in pixels.
    val screenHeightPx = with(LocalDensity.current) {
        LocalConfiguration.current.screenHeightDp.dp.toPx()
    }
    val screenWidthPx = with(LocalDensity.current) {
        LocalConfiguration.current.screenWidthDp.dp.toPx()
    }

    // Vertical position of the diffuser image in the root, captured while it is not animating
    var diffuserOffsetY by remember { mutableFloatStateOf(0f) }
    val animationTracker = remember { Animatable(0f) }
    // derivedStateOf makes readers of isActivated recompose only when the tracker moves off or
    // back onto zero, not on every frame.
    val isActivated by remember { derivedStateOf { animationTracker.value != 0f } }
    // Read during composition, so the content recomposes on each animation frame; a tracker value
    // of 0.25 gives an alpha of 0.75.
    val reverseAlpha = 1f - animationTracker.value
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxSize().background(AppTheme.colors.background)
    ) {
        // The upper area takes 0.68 of the height and the text takes 0.32; the minimum height
        // keeps the upper area from collapsing on short screens.
        Column(
            modifier = Modifier.weight(0.68f).fillMaxSize().defaultMinSize(
                minHeight = dimensionResource(
                    R.dimen.padding_156
                )
            ).padding(top = AppTheme.dimensions.contentTopPadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon box takes 0.17 of the upper column's height and the diffuser column takes
            // 0.83.
            Box(
                modifier = Modifier.weight(0.17f).padding(
                    top = iconBottomPadding
                ).graphicsLayer {
                    this.alpha = reverseAlpha
                },
                contentAlignment = Alignment.BottomCenter
            ) {
                GlideImage(
                    imageModel = { index },
                    modifier = Modifier.fillMaxHeight(1f).wrapContentSize(),
                    component = rememberDefaultImageComponent(),
                    requestListener = arrowAction,
                    imageOptions = ImageOptions(
                        alignment = Alignment.Center,
                        contentDescription = "",
                        contentScale = ContentScale.Fit
                    ),
                    previewPlaceholder = painterResource(R.drawable.ic_wifi_outlined),
                )
            }
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_small)))
            // After activation the circle is drawn with alpha 0, so only the moving diffuser stays
            // visible.
            Column(
                modifier = Modifier.weight(0.83f).fillMaxWidth().padding(
                    top = dimensionResource(
                        R.dimen.padding_22
                    )
                ).drawColoredNightlightCircle(
                    accentColor,
                    circleColor,
                    if (isActivated) 0f else alpha
                ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_diffuser_mini),
                    contentDescription = stringResource(R.string.cd_device_setup_dialog_mini_diffuser_image),
                    modifier = Modifier.fillMaxHeight(0.95f).zIndex(-1f).onGloballyPositioned {
                        // The position is stored only while not activated, so layout passes during
                        // the animation cannot shift the start point; skipping equal values avoids
                        // needless state writes.
                        val positionY = it.positionInRoot().y
                        if (!isActivated && positionY != diffuserOffsetY) {
                            diffuserOffsetY = positionY
                        }
                    }.graphicsLayer {
                        // At rest the tracker is zero, so no transform is applied and the image
                        // draws in its laid‑out place.
                        if (isActivated) {
                            translationY = DiffuserAnimation.translation(
                                screenHeightPx,
                                size.height,
                                diffuserOffsetY,
                                animationTracker.value
                            )
                            // One value is used for both axes, so the image keeps its aspect ratio
                            // while it scales.
                            val scale = DiffuserAnimation.scale(
                                screenWidthPx,
                                size.width,
                                0.7f,
                                animationTracker.value
                            )
                            scaleX = scale
                            scaleY = scale
                        }
                    },
                    contentScale = ContentScale.FillHeight
                )
            }
        }
        ScreenTextSection(
            header = header,
            body = body,
            modifier = Modifier.weight(0.32f).graphicsLayer {
                this.alpha = reverseAlpha
            })
        // When actionItem is null, no button is shown.
        ScreenButtonSection({
            actionItem?.let { item ->
                FilledButton(
                    onClick = {
                        coroutineScope.launch {
                            // animateTo suspends until the animation completes, and snapTo then
                            // holds the value at 1. item.action therefore runs only after the
                            // animation. If the scope is cancelled because the composable leaves,
                            // the action never runs.
                            animationTracker.animateTo(1f, DiffuserAnimation.defaultSpec())
                            animationTracker.snapTo(1f)
                            item.action()
                        }
                    },
                    modifier = Modifier.semantics {
                        // Falls back to the visible label when no separate content description is
                        // given.
                        contentDescription = item.contentDescription ?: item.label
                    }.graphicsLayer {
                        this.alpha = reverseAlpha
                    }
                ) {
                    ButtonText(item.label)
                }
            }
        }, null)
    }
}
