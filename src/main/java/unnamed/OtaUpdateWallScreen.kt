/*
 * Shows a full-screen diffuser update-status wall whose title, body, status icon and buttons are
 * picked from an OtaUpdateState. Two Animatables drive it: contentAlpha is fed as progress into
 * OtaImageTransition to move and scale the diffuser image, and buttonsAlpha fades the top bar,
 * status icon, text and buttons. hasAnimated is saved across recreation and marks that the entry
 * animation still has to run. The entry effect clears it when it finishes, and the exit waits for
 * that before playing and then calling onBackClick. System back and the top bar's back button both
 * go through the same debounced exit.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.daldevio.base.R as BaseR
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// region OtaUpdateWallScreen

@Composable
fun OtaUpdateWallScreen(
    onContinueWithUpToDate: () -> Unit,
    onContinueWithOtaInProgress: () -> Unit,
    onBackClick: () -> Unit,
    diffuserImage : Int = R.drawable.ic_diffuser_front_v4,
    uiState: OtaUpdateState,
) {
    val backgroundColor = AppTheme.colors.background

    val mediumPadding = dimensionResource(R.dimen.padding_small)
    val smallPadding = dimensionResource(R.dimen.padding_small_plus)
    val normalPadding = dimensionResource(R.dimen.padding_normal)
    val xLargePadding = dimensionResource(R.dimen.padding_xlarge)

    val continueLabel = stringResource(BaseR.string.global_continue)
    // Screen height and width are converted from dp to pixels with the current density, so they
    // share units with the measured image size given to OtaImageTransition.
    val imageHeight = with(LocalDensity.current) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    val screenWidth = with(LocalDensity.current) { LocalConfiguration.current.screenWidthDp.dp.toPx() }

    val coroutineScope = rememberCoroutineScope()

    // One debouncer, with a clickWaitTime of 2500, gates both back paths, so a system back press
    // and a top bar tap go through the same processClick.
    val modifiedClick = rememberClickDebouncer(clickWaitTime = 2500)

    // True while the entry animation still has to run
    var hasAnimated by rememberSaveable { mutableStateOf(true) }
    // Root-space top of the diffuser image. It stays 0 until the image is first positioned, and
    // the image's graphicsLayer applies no transform while it is 0.
    var imagePosition by remember { mutableFloatStateOf(0f) }
    // When the entry is pending, the buttons start hidden (0) and the content starts at 1. After a
    // recreation that followed a finished entry, both start at their final values (1 and 0), so
    // nothing replays.
    val buttonsAlpha = remember { Animatable(if (hasAnimated) 0f else 1f) }
    val contentAlpha = remember { Animatable(if (hasAnimated) 1f else 0f) }
    // This is true whenever contentAlpha is anything but exactly 1. The snapTo calls that end each
    // animation make the values exact, so this check can flip back.
    val isVisible by remember { derivedStateOf { contentAlpha.value != 1f } }

    // Plays the exit animation, then navigates back
    val startAnimation: () -> Unit = {
        modifiedClick.processClick {
            coroutineScope.launch {
                // Waits until the entry animation has finished, so it cannot take over the same
                // Animatables while the exit plays.
                snapshotFlow { hasAnimated }.first { !it }
                // The buttons fade out first. The following snapTo pins the exact end value in
                // case the animation stops short of it.
                launch {
                    buttonsAlpha.animateTo(0f, animationSpec = OtaImageTransition.animationSpec())
                    buttonsAlpha.snapTo(0f)
                }
                launch {
                    // The content animation starts 200 later than the buttons, so the image moves
                    // back while the buttons are still fading.
                    delay(200)
                    contentAlpha.animateTo(1f, animationSpec = OtaImageTransition.animationSpec())
                    contentAlpha.snapTo(1f)
                }.invokeOnCompletion {
                    // Restores the pre-entry state. Any later call to startAnimation waits at the
                    // snapshotFlow gate until an entry run clears this flag again.
                    hasAnimated = true
                    onBackClick()
                }
            }
        }
    }

    val isChecking = uiState is OtaUpdateState.Checking
    val primaryButtonTitle: (@Composable () -> Unit)?
    val name: String
    val description: String
    val secondaryButtonTitle: (@Composable () -> Unit)?
    when {
        // While checking, there are no buttons, and the status box shows a progress indicator.
        isChecking -> {
            name = stringResource(BaseR.string.diffuser_update_check_title)
            description = stringResource(BaseR.string.diffuser_update_check_body)
            primaryButtonTitle = null
            secondaryButtonTitle = null
        }

        // InProgress is matched by type and UpdateAvailable by equality. Both send Continue to
        // onContinueWithOtaInProgress.
        uiState is OtaUpdateState.InProgress || uiState == OtaUpdateState.UpdateAvailable -> {
            name = stringResource(BaseR.string.diffuser_update_notification_title)
            description = stringResource(R.string.diffuser_update_notification_description)
            // Each button reads buttonsAlpha.value inside graphicsLayer, so the fade is applied
            // while drawing rather than by recomposing this screen.
            primaryButtonTitle = {
                OtaUpdatePrimaryButton(
                    buttonItem = ButtonConfig(
                        buttonTitle = continueLabel,
                        onClick = onContinueWithOtaInProgress,
                    ),
                    modifier = Modifier.graphicsLayer { alpha = buttonsAlpha.value }
                )
            }
            secondaryButtonTitle = {
                LearnMoreAboutUpdateButton(
                    modifier = Modifier.graphicsLayer { alpha = buttonsAlpha.value }
                )
            }
        }

        // A failed check still offers Continue, routed to onContinueWithUpToDate like the
        // up-to-date case, plus the learn-more button.
        uiState is OtaUpdateState.Failed -> {
            name = stringResource(BaseR.string.diffuser_update_unable_to_check_title)
            description = stringResource(BaseR.string.diffuser_update_unable_to_check_body)
            primaryButtonTitle = {
                OtaUpdatePrimaryButton(
                    buttonItem = ButtonConfig(
                        buttonTitle = continueLabel,
                        onClick = onContinueWithUpToDate,
                    ),
                    modifier = Modifier.graphicsLayer { alpha = buttonsAlpha.value }
                )
            }
            secondaryButtonTitle = {
                LearnMoreAboutUpdateButton(
                    modifier = Modifier.graphicsLayer { alpha = buttonsAlpha.value }
                )
            }
        }

        else -> {
            // Any state not matched above is shown as up to date, with a single Continue button
            // and no secondary button.
            name = stringResource(R.string.diffuser_up_to_date_title)
            description = stringResource(R.string.diffuser_up_to_date_body)
            primaryButtonTitle = {
                OtaUpdatePrimaryButton(
                    buttonItem = ButtonConfig(
                        buttonTitle = continueLabel,
                        onClick = onContinueWithUpToDate,
                    ),
                    modifier = Modifier.graphicsLayer { alpha = buttonsAlpha.value }
                )
            }
            secondaryButtonTitle = null
        }
    }

    // Entry animation: image moves into place, then the buttons fade in
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs each time this screen enters composition. When the saved flag
        // says the entry already ran, it does nothing.
        if (hasAnimated) {
            launch {
                // The content animates from 1 to 0 starting at 300, and the buttons from 0 to 1
                // starting at 500. Both use the same spec, so the content job starts 200 earlier.
                delay(300)
                contentAlpha.animateTo(0f, animationSpec = OtaImageTransition.animationSpec())
                contentAlpha.snapTo(0f)
            }
            launch {
                delay(500)
                buttonsAlpha.animateTo(1f, animationSpec = OtaImageTransition.animationSpec())
                buttonsAlpha.snapTo(1f)
            }.join()
            hasAnimated = false
        }
    }

    // System back runs the same debounced exit as the top bar, instead of leaving immediately.
    BackHandler { startAnimation() }

    Column (
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
    ){
        OnboardingTopBar(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer { alpha = buttonsAlpha.value },
            onBackClick = startAnimation,
        )
        // Weights 0.68 and 0.32 split the outer column's height between the image area and the
        // text. Inside, 0.17 goes to the status icon and 0.83 to the image.
        Column(
            modifier = Modifier
                .weight(0.68f)
                .fillMaxSize()
                .defaultMinSize(minHeight = dimensionResource(R.dimen.padding_156)),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .weight(0.17f)
                    .padding(top = normalPadding)
                    .graphicsLayer { alpha = buttonsAlpha.value },
                contentAlignment = Alignment.BottomCenter,
            ) {
                // This condition picks out the same states as the else branch above, so the
                // checkmark only appears with the up-to-date text.
                if (!isChecking &&
                    uiState !is OtaUpdateState.InProgress &&
                    uiState !is OtaUpdateState.UpdateAvailable &&
                    uiState !is OtaUpdateState.Failed
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_check_mark),
                        contentDescription = stringResource(R.string.cd_device_setup_icon_image),
                        modifier = Modifier
                            .scale(1.25f)
                            .offset(y = smallPadding),
                        contentScale = ContentScale.Fit,
                    )
                }
                if (isChecking) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(dimensionResource(R.dimen.progress_bar_size_xsmall)),
                        color = AppTheme.colors.primary,
                        strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium),
                    )
                }
            }
            Spacer(modifier = Modifier.height(mediumPadding))
            Column(
                modifier = Modifier
                    .weight(0.83f)
                    .padding(top = dimensionResource(R.dimen.padding_22)),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(diffuserImage),
                    contentDescription = stringResource(R.string.cd_device_setup_dialog_wall_diffuser_image),
                    modifier = Modifier
                        .padding(horizontal = xLargePadding, vertical = mediumPadding)
                        .onGloballyPositioned {
                            // The position is recorded only while contentAlpha is exactly 1. It
                            // therefore freezes once the entry animation moves away from 1. If the
                            // screen is restored with contentAlpha at 0, no position is recorded
                            // and the image stays untransformed.
                            val top = it.positionInRoot().y
                            if (!isVisible && top != imagePosition) {
                                imagePosition = top
                            }
                        }
                        .graphicsLayer {
                            if (imagePosition > 0f) {
                                // The offset comes from the screen height, the drawn image height,
                                // the recorded top and the current contentAlpha, so it changes on
                                // every animation frame.
                                translationY = OtaImageTransition.imageTranslationY(
                                    imageHeight,
                                    size.height,
                                    imagePosition,
                                    contentAlpha.value
                                )
                                // The scale comes from the screen width, the drawn width, 0.9f and
                                // contentAlpha. The same value is used for both axes, so the image
                                // keeps its aspect ratio.
                                val imageScale = OtaImageTransition.imageScale(
                                    screenWidth,
                                    size.width,
                                    0.9f,
                                    contentAlpha.value
                                )
                                scaleX = imageScale
                                scaleY = imageScale
                            }
                        },
                    contentScale = ContentScale.Fit,
                )
            }
        }
        // The content is keyed by the title and body pair, so a state change crossfades the text.
        // The old text fades out over 90 ms, and the new text waits 90 ms and then fades in over
        // 220 ms, about 310 ms in all.
        AnimatedContent(
            targetState = name to description,
            modifier = Modifier
                .weight(0.32f)
                .graphicsLayer { alpha = buttonsAlpha.value },
            transitionSpec = {
                fadeIn(animationSpec = tween(220, 90)) togetherWith fadeOut(animationSpec = tween(90))
            },
            label = "textSectionAnim",
        ) { (title, body) ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = title, textAlign = TextAlign.Center)
                Text(text = body, textAlign = TextAlign.Center)
            }
        }
        // A null slot means no button. Both slots are null while checking, and the secondary slot
        // is null in the up-to-date case.
        OtaUpdateButtonSection(primaryButtonTitle, secondaryButtonTitle)
    }
}
// endregion
