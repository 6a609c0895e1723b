/*
 * Shows a setup step with a looping animation, a title, instructions and a continue button, placed
 * inside a modal bottom sheet that offers to leave setup. The top bar's close action opens the
 * sheet. The back action, from the system or from the top bar, calls onExitSetupClicked directly.
 * In the sheet, the exit action calls onCloseButtonClicked and the other action hides the sheet
 * again. The sheet starts hidden, and is opened and closed only through coroutines on a scope
 * remembered with this screen.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.v5

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.homeonboarding.homesetup.common.ExitSetupSheet
import kotlinx.coroutines.launch
import androidx.activity.compose.BackHandler as BackHandlerEffect
import unnamed.R

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ManualButtonsControlV5Screen(
    modifier: Modifier = Modifier,
    onExitSetupClicked: () -> Unit,
    onCloseButtonClicked: () -> Unit,
    onContinueButtonClicked: () -> Unit
) {

    /** Lottie Composition */
    val lottieComposition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(
            R.raw.manual_buttons_v5_animation
        ))

    // Tied to this composable's lifetime, so sheet animations launched from click lambdas stop if
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    val bottomSheetState = rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true, true)

    // Click callbacks are plain lambdas, so the sheet call is launched on scope rather than run
    // inline.
    val hideBottomSheet: () -> Unit = {
        scope.launch {
            bottomSheetState.hide()
        }
    }

    val showBottomSheet: () -> Unit = {
        scope.launch {
            bottomSheetState.show()
        }
    }

    // System back skips the sheet and goes the same way as the top bar's back button.
    BackHandlerEffect { onExitSetupClicked() }

    ModalBottomSheetLayout(
        sheetContent = {
            if (bottomSheetState.isVisible() || bottomSheetState.targetValue == ModalBottomSheetValue.Expanded || bottomSheetState.targetValue == ModalBottomSheetValue.HalfExpanded) {
                // Sheet content is composed only while the sheet is visible or heading toward
                // Expanded or HalfExpanded. Checking targetValue lets the content exist as soon as
                // showBottomSheet starts opening, and a fully hidden sheet composes nothing.
                ExitSetupSheet(
                    onExitSetupClicked = onCloseButtonClicked,
                    onContinueWiFiSetupClicked = hideBottomSheet
                )
            }
        },
        sheetState = bottomSheetState,
        sheetGesturesEnabled = true
    ) {
        // The caller's modifier comes first. Background is applied before the insets, so it fills
        // behind the status and navigation bars. The extra small and padding40 spacing then stacks
        // inside those insets.
        Column(modifier = modifier
            .fillMaxSize()
            .background(PuraTheme.colors.background)
            .padding(bottom = getNavigationBarHeight())
            .padding(top = getStatusBarHeight())
            .padding(
                top = PuraTheme.globalDimens.paddingSmall,
                bottom = PuraTheme.globalDimens.padding40
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start)
        {
            // Close opens the confirmation sheet instead of leaving at once, while back leaves
            // without asking.
            TopNavigationBar(
                onCloseClick = showBottomSheet,
                onBackClick = onExitSetupClicked
            )

            // weight(1f) gives the animation all height left after the bar, texts and button,
            // which pushes them to the bottom of the column.
            LottieAnimation(
                composition = lottieComposition,
                modifier = Modifier
                    .weight(1f)
                    .padding(PuraTheme.globalDimens.padding48),
                iterations = LottieConstants.IterateForever
            )

            /** Texts */
            Text(
                text = stringResource(R.string.manual_buttons_title),
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                    .padding(
                        top = PuraTheme.globalDimens.padding36,
                        bottom = PuraTheme.globalDimens.paddingSmall
                    ),
                style = PuraTheme.typography.bodyXLarge
            )

            // Has no vertical padding of its own, so its spacing comes from the title above and
            // the button below.
            Text(
                text = stringResource(R.string.manual_buttons_instructions),
                modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                style = PuraTheme.typography.body
            )

            /** Button */
            FilledButton(
                onClick = onContinueButtonClicked,
                modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingLarge)
            ) {
                Text(text = stringResource(R.string.continue_button))
            }
        }
    }
}

/**
 * Callbacks are no-ops, so the preview shows layout only.
 */
@Preview
@Composable
private fun ManualButtonsControlV5ScreenPreview(){
    // Wrapped in PuraTheme because the screen reads colors, dimensions and typography from it.
    PuraTheme {
        ManualButtonsControlV5Screen(
            onExitSetupClicked = {},
            onCloseButtonClicked = {},
            onContinueButtonClicked = {}
        )
    }
}
