/*
 * Builds three onboarding screens that teach the manual buttons of the Plus diffuser, and each
 * public screen hands its title, body, button label and light-overlay padding to one private
 * template. The template draws a cropped front image with a light overlay on top, then the text
 * and a Next button, all inside a modal bottom sheet layout that holds an exit confirmation. The
 * top bar's close button opens that sheet through a remembered coroutine scope. The sheet's
 * continue action hides it again, and its exit action calls the caller's exit callback. Only the
 * intensity screen pulses the light, and only the left-button screen logs an analytics screen
 * event.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.annotation.StringRes
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.topbar.TopNavigationTransparentBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.onboardingTopBarModifier
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.homeonboarding.homesetup.common.ExitSetupSheet

import com.daldevio.base.analytics.ScreenEvents.Onboarding

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.AnimationSpecs
import com.daldevio.homeonboarding.R
import unnamed.HomeSetupAnalyticsScreenLog
import unnamed.getHomeSetupScreenEvent

/** Space under the Plus front image, which is scaled up over the top of the screen. */
private val imageBottomPadding = 48.dp

/**
 * Intensity screen, and the only caller that sets pulseEnabled, so its light overlay fades in
 * steps for as long as it is shown; its button reads global_sounds_good instead of the default
 * next label.
 */
@Composable
fun ManualButtonIntensityEducationPlusScreen(
    onBackButtonClicked: () -> Unit,
    onNextButtonClicked: () -> Unit,
    onExitSetupConfirmed: () -> Unit
) {
    ManualControlEducationPlusScreenTemplate(
        onExitSetupConfirmed = onExitSetupConfirmed,
        onBackButtonClicked = onBackButtonClicked,
        onNextButtonClicked = onNextButtonClicked,
        titleRes = R.string.manual_control_education_title,
        bodyRes = R.string.manual_control_education_intensities_button_title,
        buttonRes = R.string.global_sounds_good,
        pulseEnabled = true,
        values = PaddingValues(end = PuraTheme.globalDimens.padding48, bottom = PuraTheme.globalDimens.padding38)
    )
}

/**
 * Only one of the three screens to report a screen event; the lambda builds it from the version
 * and flow values that getHomeSetupScreenEvent passes in.
 */
@Composable
fun ManualLeftButtonEducationPlusScreen(
    onBackButtonClicked: () -> Unit,
    onNextButtonClicked: () -> Unit,
    onExitSetupConfirmed: () -> Unit
) {
    HomeSetupAnalyticsScreenLog(getHomeSetupScreenEvent { version, flow ->
        Onboarding.ManualControlEducationScreenEvent(version, flow)
    })
    ManualControlEducationPlusScreenTemplate(
        onExitSetupConfirmed = onExitSetupConfirmed,
        onBackButtonClicked = onBackButtonClicked,
        onNextButtonClicked = onNextButtonClicked,
        titleRes = R.string.manual_control_education_title,
        bodyRes = R.string.manual_control_education_left_button_title,
        buttonRes = R.string.global_stepper_next,
        values = PaddingValues(end = PuraTheme.globalDimens.padding48, bottom = PuraTheme.globalDimens.padding38),
    )
}

/**
 * The rotate(180f) modifier reaches only the light overlay, because the template applies its
 * modifier parameter to that image alone, so the same left-light drawable is flipped to mark the
 * right button. Rotation is outermost in that chain and wraps the padding, so the top padding
 * given here lands at the bottom on screen.
 */
@Composable
fun ManualRightButtonEducationPlusScreen(
    onBackButtonClicked: () -> Unit,
    onNextButtonClicked: () -> Unit,
    onExitSetupConfirmed: () -> Unit
) {
    ManualControlEducationPlusScreenTemplate(
        modifier = Modifier.rotate(180f),
        onExitSetupConfirmed = onExitSetupConfirmed,
        onBackButtonClicked = onBackButtonClicked,
        onNextButtonClicked = onNextButtonClicked,
        titleRes = R.string.manual_control_education_title,
        bodyRes = R.string.manual_control_education_right_button_title,
        buttonRes = R.string.global_stepper_next,
        values = PaddingValues(top = PuraTheme.globalDimens.padding35, end = PuraTheme.globalDimens.padding48)
    )
}

/**
 * Shared layout for the education screens; modifier is applied only to the light overlay image,
 * and values pads that overlay to move it over the right spot on the diffuser image.
 */
@Composable
private fun ManualControlEducationPlusScreenTemplate(
    modifier: Modifier = Modifier,
    onExitSetupConfirmed: () -> Unit,
    onBackButtonClicked: () -> Unit,
    onNextButtonClicked: () -> Unit,
    @StringRes titleRes: Int,
    @StringRes bodyRes: Int,
    @StringRes buttonRes: Int = R.string.global_stepper_next,
    values: PaddingValues,
    pulseEnabled: Boolean = false
) {
    val coroutineScope = rememberCoroutineScope()

    // Starts hidden, and skipHalfExpanded makes show() go straight to the expanded state; a tap
    // outside the sheet closes it.
    val exitSheetState = rememberModalBottomSheetStateWrapper(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
        allowCloseByOutsideClick = true
    )

    // show() and hide() suspend, so plain click callbacks launch them in the composition's scope,
    // which is cancelled when the screen leaves composition.
    val hideSheet: () -> Unit = { coroutineScope.launch { exitSheetState.hide() } }
    val showSheet: () -> Unit = { coroutineScope.launch { exitSheetState.show() } }

    // Remembered so the current opacity survives recomposition; it starts at full opacity and
    // stays there when pulseEnabled is false.
    val alpha = remember { Animatable(1f) }
    if (pulseEnabled) {
        // Steps the light's alpha 1 -> 0.85 -> 0.75 -> 0 -> 1, pausing between steps
        LaunchedEffect(alpha) {
            // Keyed on the remembered Animatable, so the loop starts once and is cancelled only
            // when the screen leaves composition. Each pass runs one step and then waits half a
            // second; the branches compare floats exactly and rely on each finished animateTo
            // leaving the value equal to its target, so 1 leads to 0.85, then 0.75, then 0, and
            // back to 1.
            delay(0.5.seconds)
            while (true) {
                if (alpha.value == 1f) {
                    alpha.animateTo(0.85f, AnimationSpecs.bounceAnimationSpec())
                } else if (alpha.value == 0.85f) {
                    alpha.animateTo(0.75f, AnimationSpecs.bounceAnimationSpec())
                } else if (alpha.value == 0.75f) {
                    alpha.animateTo(0f, AnimationSpecs.bounceAnimationSpec())
                }
                else if (alpha.value == 0f) {
                    alpha.animateTo(1f, AnimationSpecs.bounceAnimationSpec())
                }
                delay(0.5.seconds)
            }
        }
    }

    // Sheet content is composed only while the sheet is visible or moving toward an open state, so
    // ExitSetupSheet is not built while the sheet sits hidden.
    ModalBottomSheetLayout(
        sheetState = exitSheetState,
        sheetContent = {
            if (exitSheetState.isVisible() ||
                exitSheetState.targetValue == ModalBottomSheetValue.Expanded ||
                exitSheetState.targetValue == ModalBottomSheetValue.HalfExpanded
            ) {
                // Continuing the setup only hides the sheet, while confirming the exit goes to the
                // caller's callback.
                ExitSetupSheet(
                    onExitSetupClicked = onExitSetupConfirmed,
                    onContinueWiFiSetupClicked = hideSheet
                )
            }
        }
    ) {
        Box(
            modifier = Modifier
                .background(color = PuraTheme.colors.background)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Image area covering the top 58% of the screen height; the column declared after it
            // draws on top of it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(.58f),
                contentAlignment = Alignment.TopStart
            ) {
                // Scaled up by 10% past its bounds and cropped, with the picture pinned
                // bottom-centre above a 48dp gap.
                Image(
                    painter = painterResource(R.drawable.ic_diffuser_front_plus),
                    contentDescription = stringResource(id = R.string.cd_global_plus_diffuser_image),
                    modifier = Modifier
                        .scale(1.1f)
                        .padding(bottom = imageBottomPadding)
                        .fillMaxWidth(),
                    alignment = Alignment.BottomCenter,
                    contentScale = ContentScale.Crop
                )
                // Light overlay pinned bottom-centre of the image area at largeIcon height. The
                // caller's padding shifts it onto a button, and its opacity follows the pulse
                // Animatable on each frame.
                Image(
                    painter = painterResource(id = R.drawable.ic_plus_light_left),
                    contentDescription = stringResource(id = R.string.cd_global_plus_diffuser_image),
                    modifier = modifier
                        .align(Alignment.BottomCenter)
                        .height(PuraTheme.globalDimens.largeIcon)
                        .padding(values)
                        .alpha(alpha.value),
                    contentScale = ContentScale.Crop
                )
            }
            // Transparent, full-width layer over the image, inset by the status and navigation bar
            // heights so the top bar and the button clear the system bars.
            Column(
                modifier = Modifier
                    .background(Color.Transparent)
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .padding(top = getStatusBarHeight())
                    .padding(bottom = getNavigationBarHeight()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Close opens the exit sheet instead of leaving at once; back goes straight to the
                // caller.
                TopNavigationTransparentBar(
                    modifier = Modifier.onboardingTopBarModifier(),
                    onCloseButtonClicked = showSheet,
                    onBackButtonClicked = onBackButtonClicked
                )
                // A non-filling weight takes up to the leftover height, which pushes the title,
                // body and button toward the bottom of the column.
                Spacer(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f, false)
                        .background(Color.Transparent)
                )
                Text(
                    text = stringResource(titleRes),
                    modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                    textAlign = TextAlign.Start,
                    style = PuraTheme.typography.bodyXLarge
                )
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                Text(
                    text = stringResource(bodyRes),
                    modifier = Modifier
                        .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                        .padding(bottom = PuraTheme.globalDimens.paddingLarge),
                    textAlign = TextAlign.Start,
                    style = PuraTheme.typography.body
                )
                // Next calls the caller's callback directly, with no state kept here.
                FilledButton(
                    modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding40).fillMaxWidth(),
                    onClick = onNextButtonClicked
                ) {
                    ButtonText(text = stringResource(buttonRes))
                }
            }
        }
    }
}

@Preview
@Composable
private fun ManualControlEducationPlusScreenPreview() {
    PuraTheme {
        // Previews the pulsing intensity screen with no-op callbacks inside the theme.
        ManualButtonIntensityEducationPlusScreen({}, {}, {})
    }
}

@Preview
@Composable
private fun ManualControlEducationPlusScreenPreviewRight() {
    PuraTheme {
        // Previews the right-button screen, where the flipped light overlay can be checked.
        ManualRightButtonEducationPlusScreen({}, {}, {})
    }
}
