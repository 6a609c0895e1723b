/*
 * Shows the diffuser update screen, whose title, description and buttons follow uiState, with an
 * intro fade and a reverse fade on system back. On first entry a LaunchedEffect fades contentAlpha
 * from 1 to 0 and diffuserAlpha from 0 to 1, then clears the saved isAnimationInProgress flag.
 * Most of the screen reads diffuserAlpha in graphicsLayer blocks. The product image records its
 * resting y in progressProvider and derives translation and scale from it and contentAlpha. System
 * back waits for the flag to clear, plays the reverse fade, sets the flag again and calls
 * onBackClick.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Composable
internal fun OtaUpdatePlusScreen(
    onContinueWithUpToDate: () -> Unit,
    onContinueWithOtaInProgress: () -> Unit,
    onBackClick: () -> Unit,
    uiState: OtaUpdateState,
) {
    val paddingXSmall = dimensionResource(id = DimenResIds.padding_xsmall)
    val paddingSmall = dimensionResource(id = DimenResIds.padding_small)
    val paddingMedium = dimensionResource(id = DimenResIds.padding_normal)
    val paddingXLarge = dimensionResource(id = DimenResIds.padding_xlarge)

    // Shared by both Continue buttons; only their onClick differs.
    val continueText = stringResource(com.daldevio.base.R.string.global_continue)

    val currentDensity = LocalDensity.current
    // Screen size from the configuration in dp, turned into pixels with the current density, e.g.
    // 800 dp at density 2.75 gives 2200 px; both values feed FadeSpec for the image below.
    val screenHeightPx = with(currentDensity) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    val screenWidthPx = with(currentDensity) { LocalConfiguration.current.screenWidthDp.dp.toPx() }

    // Animation coroutine scope
    val coroutineScope = rememberCoroutineScope()

    // Animation states
    val isAnimationInProgress = rememberSaveable { mutableStateOf(true) }
    // Holds the image's last recorded root y; it stays 0 until a layout pass writes one, and while
    // it is 0 the image gets no translation or scale.
    val progressProvider = remember { mutableFloatStateOf(0f) }
    // Start values follow the saved flag: on first entry the diffuser layer starts at 0 and the
    // content at 1; if the flag was restored as false after recreation, both start at their end
    // values and no intro plays.
    val diffuserAlpha = remember { Animatable(if (isAnimationInProgress.value) 0f else 1f) }
    val contentAlpha = remember { Animatable(if (isAnimationInProgress.value) 1f else 0f) }

    // True whenever contentAlpha is not exactly 1, so it is false at the start of the intro and
    // stays true once content rests at 0; the snapTo calls in the fade helpers make the exact
    // comparison hold.
    val isContentAnimating = remember {
        derivedStateOf {
            contentAlpha.value != 1f
        }
    }

    // Remembered so BackHandler keeps the same lambda across recompositions; the keys rebuild it
    // if the scope, an Animatable, the flag or onBackClick changes. Each call launches its own
    // coroutine.
    val launchAnimationSequence: () -> Unit =
        remember(
            coroutineScope,
            diffuserAlpha,
            contentAlpha,
            onBackClick,
            isAnimationInProgress
        ) {
            {
                // snapshotFlow emits the current value first, so once the intro is over first
                // returns at once and the reverse fade starts without waiting.
                coroutineScope.launch {
                    // Waits until the intro has finished, so it cannot take over the same
                    // Animatables while the reverse fade plays.
                    snapshotFlow { isAnimationInProgress.value }.first { !it }
                    // Called inside launch, so its two child coroutines belong to this job and to
                    // the remembered scope, which is cancelled when the screen leaves composition.
                    // diffuserAlpha fades to 0 while contentAlpha returns to 1, then the flag goes
                    // back to true and onBackClick runs.
                    FadeAnimationSequence(
                        fadeOutAnimation = diffuserAlpha,
                        fadeInAnimation = contentAlpha,
                        onCompletion = onBackClick,
                        inProgress = isAnimationInProgress
                    )
                }
            }
        }

    val isChecking = uiState is OtaUpdateState.Checking
    val mainTitle: String
    val description: String
    val primaryButton: (@Composable () -> Unit)?
    val secondaryButton: (@Composable () -> Unit)?
    when {
        isChecking -> {
            mainTitle = stringResource(com.daldevio.base.R.string.diffuser_update_check_title)
            description = stringResource(com.daldevio.base.R.string.diffuser_update_check_body)
            primaryButton = null
            secondaryButton = null
        }
        // Checking is tested first, so this branch covers every state other than Checking,
        // Available and Idle; Available and Idle both fall to the else branch.
        uiState !is OtaUpdateState.Available && uiState != OtaUpdateState.Idle -> {
            mainTitle = stringResource(StringResIds.diffuser_up_to_date_title)
            description = stringResource(StringResIds.diffuser_up_to_date_body)
            // The button reads diffuserAlpha inside graphicsLayer, so it fades with the intro and
            // the reverse sequence without this composable reading the value during composition.
            primaryButton = {
                OtaUpdatePrimaryButton(
                    buttonConfig = ButtonConfig(
                        text = continueText,
                        onClick = onContinueWithUpToDate
                    ),
                    modifier = Modifier
                        .graphicsLayer { alpha = diffuserAlpha.value }
                )
            }
            secondaryButton = null
        }
        else -> {
            // Reached for Available and Idle: notification text, Continue going to
            // onContinueWithOtaInProgress, and a learn-more button as the secondary action.
            mainTitle = stringResource(com.daldevio.base.R.string.diffuser_update_notification_title)
            description = stringResource(StringResIds.diffuser_update_notification_description)
            primaryButton = {
                OtaUpdatePrimaryButton(
                    buttonConfig = ButtonConfig(
                        text = continueText,
                        onClick = onContinueWithOtaInProgress
                    ),
                    modifier = Modifier
                        .graphicsLayer { alpha = diffuserAlpha.value }
                )
            }
            secondaryButton = {
                learnMoreButtonWithComposer(modifier = Modifier.graphicsLayer { alpha = diffuserAlpha.value })
            }
        }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition; after a recreation
    // mid-intro the saved flag is still true and the intro restarts from the remembered start
    // values.
    LaunchedEffect(Unit) {
        if (isAnimationInProgress.value) {
            launch { DelayedFadeOutAnimation(contentAlpha) }
            // Only the fade-in is joined, so the flag clears when diffuserAlpha reaches 1, whether
            // or not the content fade-out has finished.
            launch { DelayedFadeInAnimation(diffuserAlpha) }.join()
            isAnimationInProgress.value = false
        }
    }

    // Takes over system back while the screen is composed; onBackClick runs only after the reverse
    // fade ends.
    BackHandler {
        launchAnimationSequence()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = AppTheme.colors.background),
    ) {
        // Its back arrow calls onBackClick directly, skipping the reverse fade that system back
        // plays.
        TopNavigationBar(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer { alpha = diffuserAlpha.value },
            onBackClick = onBackClick,
        )

        // The top bar and buttons keep their own height; the rest of the column is split 0.7 here
        // against 0.3 for the text block.
        Column(
            modifier = Modifier
                .weight(0.7f)
                .fillMaxSize()
                .defaultMinSize(minHeight = dimensionResource(id = DimenResIds.padding_156)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .weight(0.15f)
                    .padding(top = paddingMedium)
                    .graphicsLayer { alpha = diffuserAlpha.value },
                contentAlignment = Alignment.BottomCenter,
            ) {
                // Same condition as the up-to-date branch above, so the check mark shows exactly
                // when Continue goes to onContinueWithUpToDate.
                val isShowingSuccessIcon =
                    !isChecking && uiState !is OtaUpdateState.Available && uiState !is OtaUpdateState.Idle
                if (isShowingSuccessIcon) {
                    androidx.compose.foundation.Image(
                        painter = painterResource(IconDrawableIds.ic_check_mark),
                        contentDescription = stringResource(StringResIds.cd_device_setup_icon_image),
                        modifier = Modifier
                            .scale(1.3f),
                        contentScale = ContentScale.Fit,
                    )
                }
                // Shown only while Checking; it never appears with the check mark, since
                // isShowingSuccessIcon excludes Checking.
                if (isChecking) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(dimensionResource(id = DimenResIds.progress_bar_size_xsmall))
                            .scale(1.1f)
                            .offset(y = -paddingMedium),
                        color = AppTheme.colors.primary,
                        strokeWidth = dimensionResource(id = DimenResIds.progress_bar_thickness_medium)
                    )
                }
            }

            Spacer(modifier = Modifier.height(paddingSmall))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.85f)
                    .padding(top = paddingXSmall),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The product image is the only element here moved by contentAlpha rather than
                // faded by diffuserAlpha.
                androidx.compose.foundation.Image(
                    painter = painterResource(IconDrawableIds.ic_diffuser_plus),
                    contentDescription = stringResource(StringResIds.cd_device_setup_dialog_plus_diffuser_image),
                    modifier = Modifier
                        .fillMaxHeight()
                        .wrapContentWidth()
                        .padding(horizontal = paddingXLarge, vertical = paddingSmall)
                        .onGloballyPositioned { coordinates ->
                            // Keeps the image's resting vertical position once the content is fully shown
                            val y = coordinates.positionInRoot().y
                            // Records the resting y while contentAlpha is exactly 1 or once the intro
                            // has finished. Writing only on change avoids a state write on every
                            // layout pass.
                            if ((!isContentAnimating.value || !isAnimationInProgress.value) &&
                                y != progressProvider.floatValue
                            ) {
                                progressProvider.floatValue = y
                            }
                        }
                        .graphicsLayer {
                            // Skips the transform until a positive y is recorded, so before that
                            // the image draws unmoved and unscaled.
                            if (progressProvider.floatValue > 0f) {
                                // Takes the screen height, the image's own height, the recorded
                                // resting y and the current contentAlpha, and is re-evaluated as
                                // contentAlpha changes during either fade.
                                translationY = FadeSpec.translationFor(
                                    screenHeightPx,
                                    size.height,
                                    progressProvider.floatValue,
                                    contentAlpha.value
                                )
                                // One factor for both axes keeps the aspect ratio; 0.65f is passed
                                // as is, along with the screen width, image width and
                                // contentAlpha.
                                val scaleFactor = FadeSpec.scaleFor(
                                    screenWidthPx,
                                    size.width,
                                    0.65f,
                                    contentAlpha.value
                                )
                                scaleX = scaleFactor
                                scaleY = scaleFactor
                            }
                        },
                    contentScale = ContentScale.FillHeight,
                )
            }
        }

        // Using the pair as target state means a change to either string starts the transition.
        // The old text fades out over 0–90 ms and the new one fades in from 90 to 310 ms, so the
        // two never overlap.
        AnimatedContent(
            targetState = mainTitle to description,
            modifier = Modifier
                .weight(0.3f)
                .graphicsLayer { alpha = diffuserAlpha.value },
            transitionSpec = {
                fadeIn(
                    animationSpec = tween(
                        durationMillis = 220,
                        delayMillis = 90
                    ),
                    initialAlpha = 0f
                ).togetherWith(
                    fadeOut(
                        animationSpec = tween(
                            durationMillis = 90,
                            delayMillis = 0
                        ),
                        targetAlpha = 0f
                    )
                )
            },
            label = "textSectionAnim"
        ) { (title, desc) ->
            ScreenTextSection(
                title = title,
                description = desc,
            )
        }

        BottomButtonsSection(
            primaryButtonComposable = primaryButton,
            secondaryButtonComposable = secondaryButton,
        )
    }
}
