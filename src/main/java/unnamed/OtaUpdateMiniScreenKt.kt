/*
 * Shows the update screen and picks its title, body, icon and buttons from uiState. Two shared
 * Animatables drive the visuals: outerAlpha sets the alpha of the nav bar, icon box, text section
 * and buttons, and textAlpha drives the device image's translation and scale. On first show, a
 * one-time intro fades textAlpha to 0 while outerAlpha fades in, then sets the saveable
 * otaInProgress to false. A back press waits for that flag, plays the reverse through
 * continueAnimationJob, and ends in onBackClick. The order is fixed: intro, then flag false, then
 * reverse, then flag true again.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable as AnimatedFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.daldevio.base.R as BaseR
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Composable
fun OtaUpdateMiniScreen(
    onContinueWithUpToDate: () -> Unit,
    onContinueWithOtaInProgress: () -> Unit,
    onBackClick: () -> Unit,
    uiState: OtaUpdateState,
) {
    val paddingSmall = dimensionResource(R.dimen.padding_small)
    val paddingSmallPlus = dimensionResource(R.dimen.padding_small_plus)
    val paddingNormal = dimensionResource(R.dimen.padding_normal)
    val paddingXlarge = dimensionResource(R.dimen.padding_xlarge)

    val continueText = stringResource(BaseR.string.global_continue)

    // Screen size is converted to pixels because graphicsLayer translation and scale work in
    // pixels; both values are passed to the AnimationSpecs helpers below.
    val screenHeight = with(LocalDensity.current) {
        LocalConfiguration.current.screenHeightDp.dp.toPx()
    }
    val screenWidth = with(LocalDensity.current) {
        LocalConfiguration.current.screenWidthDp.dp.toPx()
    }

    val scope = rememberCoroutineScope()
    // Saveable, so it survives recreation. It starts true so the intro plays; the intro sets it to
    // false, and continueAnimationJob sets it back to true.
    val otaInProgressState = rememberSaveable { mutableStateOf(true) }
    var otaInProgress by otaInProgressState
    var iconAlpha by remember { mutableFloatStateOf(0f) }
    // Start values depend on the flag. When it is true (intro pending), outerAlpha is 0 and
    // textAlpha is 1. After recreation it restores as false, so outerAlpha is 1 and textAlpha is
    // 0, and the screen opens in its end state without replaying the intro.
    val outerAlpha = remember { AnimatedFloat(if (otaInProgress) 0f else 1f) }
    val textAlpha = remember { AnimatedFloat(if (otaInProgress) 1f else 0f) }

    // True whenever textAlpha is not exactly 1, for example 0.4 mid-intro or 0 afterwards;
    // derivedStateOf lets readers react only when this boolean flips.
    val isScreendAlphaed by remember { derivedStateOf { textAlpha.value != 1f } }

    // continueAnimationJob launches its own children in scope and returns at once. It is given
    // onBackClick as the callback it runs after the text fade, not onContinueWithOtaInProgress.
    val onContinue = {
        scope.launch {
            // Waits until the intro has finished, so it cannot take over the same Animatables
            // while the reverse fade plays.
            snapshotFlow { otaInProgress }.first { !it }
            continueAnimationJob(scope, outerAlpha, textAlpha, onBackClick, otaInProgressState)
        }
    }

    val isInProgress = uiState is OtaUpdateState.Progress
    // Also true for Progress, since only Notification and Idle are excluded. Every check therefore
    // tests isInProgress first: Progress gives isInProgress = true and isUpToDate = true, and the
    // branch order picks the progress strings.
    val isUpToDate = uiState !is OtaUpdateState.Notification && uiState != OtaUpdateState.Idle

    val title = when {
        isInProgress -> stringResource(BaseR.string.diffuser_update_check_title)
        isUpToDate -> stringResource(R.string.diffuser_up_to_date_title)
        else -> stringResource(BaseR.string.diffuser_update_notification_title)
    }
    val description =
        when {
            isInProgress -> stringResource(BaseR.string.diffuser_update_check_body)
            isUpToDate -> stringResource(R.string.diffuser_up_to_date_body)
            else -> stringResource(R.string.diffuser_update_notification_description)
        }

    // Each branch below assigns both values exactly once. Progress shows no buttons. Up-to-date
    // states show only a button wired to onContinueWithUpToDate. Notification and Idle show a
    // button for onContinueWithOtaInProgress plus the hint.
    val primaryButton: (@Composable () -> Unit)?
    val secondaryContent: (@Composable () -> Unit)?
    when {
        isInProgress -> {
            primaryButton = null
            secondaryContent = null
        }
        isUpToDate -> {
            primaryButton = {
                PrimaryButton(
                    ButtonUiModel(continueText, onContinueWithUpToDate),
                    Modifier.graphicsLayer { alpha = outerAlpha.value }
                )
            }
            secondaryContent = null
        }
        else -> {
            primaryButton = {
                PrimaryButton(
                    ButtonUiModel(continueText, onContinueWithOtaInProgress),
                    Modifier.graphicsLayer { alpha = outerAlpha.value }
                )
            }
            secondaryContent = {
                OtaUpdateHint(Modifier.graphicsLayer { alpha = outerAlpha.value })
            }
        }
    }

    // Intro animation, played once when the screen is first shown
    LaunchedEffect(Unit) {
        // Runs only when the saved flag is true, so a restored screen skips the intro;
        // LaunchedEffect(Unit) starts it once per entry into composition.
        if (otaInProgress) {
            // The text fade-out (300 ms delay) and the outer fade-in (500 ms delay) run in
            // parallel; only the fade-in is joined before the intro counts as done.
            launch {
                fadeOutBlinkStep(textAlpha)
            }
            var blinkJob = launch {
                fadeInBlinkStep(outerAlpha)
            }
            blinkJob.join()
            // Releases any onContinue waiting in snapshotFlow and lets onGloballyPositioned record
            // the image position again.
            otaInProgress = false
        }
    }

    // Back presses play the reverse fade first, and navigation happens through onBackClick when it
    // ends. The top bar's own back action calls onBackClick directly, without the fade.
    BackHandler {
        onContinue()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Alpha is read inside the graphicsLayer block, so each animation frame only redraws the
        // layer instead of recomposing.
        TopNavigationBar(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer { alpha = outerAlpha.value },
            onBackClick = onBackClick
        )
        // The top bar and the bottom buttons are measured first; the remaining height is split
        // 0.68 to this column and 0.32 to the text section.
        Column(
            modifier = Modifier
                .weight(0.68f)
                .fillMaxSize()
                .defaultMinSize(minHeight = dimensionResource(R.dimen.padding_156)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Splits this column's leftover height 0.17 to the icon box and 0.83 to the image
            // column, after the fixed spacer.
            Box(
                modifier = Modifier
                    .weight(0.17f)
                    .padding(top = paddingNormal)
                    .graphicsLayer { alpha = outerAlpha.value },
                contentAlignment = Alignment.BottomCenter
            ) {
                // The check mark needs !isInProgress because isUpToDate is also true during
                // Progress, which shows the spinner instead.
                if (!isInProgress && isUpToDate) {
                    Image(
                        painter = painterResource(R.drawable.ic_check_mark),
                        contentDescription = stringResource(R.string.cd_device_setup_icon_image),
                        modifier = Modifier
                            .scale(1.25f)
                            .offset(y = paddingSmallPlus),
                        contentScale = ContentScale.Fit,
                    )
                }
                if (isInProgress) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(dimensionResource(R.dimen.progress_bar_size_xsmall)),
                        color = MaterialTheme.colorScheme.secondary,
                        strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium),
                    )
                }
            }
            Spacer(modifier = Modifier.height(paddingSmall))
            Column(
                modifier = Modifier
                    .weight(0.83f)
                    .padding(top = dimensionResource(R.dimen.padding_22)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This image is never alpha-faded; textAlpha moves and scales it instead.
                Image(
                    painter = painterResource(R.drawable.ic_diffuser_mini),
                    contentDescription = stringResource(R.string.cd_device_setup_dialog_wall_diffuser_image),
                    modifier = Modifier
                        .padding(horizontal = paddingXlarge, vertical = paddingSmall)
                        .onGloballyPositioned {
                            // iconAlpha stores this Y position in root pixels and feeds
                            // translationFor below.
                            val positionY = it.positionInRoot().y
                            // Only track the resting position, not while the image is moving
                            // during the intro
                            if ((!isScreendAlphaed || !otaInProgress) && positionY != iconAlpha) {
                                iconAlpha = positionY
                            }
                        }
                        .graphicsLayer {
                            // iconAlpha starts at 0, so no transform is applied until a layout has
                            // recorded a positive Y.
                            if (iconAlpha > 0f) {
                                translationY = AnimationSpecs.translationFor(
                                    screenHeight,
                                    size.height,
                                    iconAlpha,
                                    textAlpha.value
                                )
                                // The same scale goes to both axes, so the image keeps its aspect
                                // ratio as textAlpha changes.
                                val scale = AnimationSpecs.scaleFor(
                                    screenWidth,
                                    size.width,
                                    0.7f,
                                    textAlpha.value
                                )
                                scaleX = scale
                                scaleY = scale
                            }
                        },
                    contentScale = ContentScale.Fit,
                )
            }
        }
        // The title and body are keyed as one pair. When either changes, the new text fades in
        // over 220 ms after a 90 ms delay, while the old text fades out within those first 90 ms.
        AnimatedContent(
            targetState = title to description,
            modifier = Modifier
                .weight(0.32f)
                .graphicsLayer { alpha = outerAlpha.value },
            transitionSpec = {
                fadeIn(animationSpec = tween(220, delayMillis = 90)) togetherWith
                    fadeOut(animationSpec = tween(90))
            },
            label = "textSectionAnim",
        ) { texts ->
            ScreenTextSection(
                title = texts.first,
                description = texts.second
            )
        }

        // Both slots are null while in Progress, so no button is shown during the check.
        BottomButtonsSection(
            primary = primaryButton,
            secondary = secondaryContent
        )
    }
}
