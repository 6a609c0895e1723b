/*
 * Wraps a screen so it can raise an exit-confirmation bottom sheet, and makes back presses close
 * that sheet while it is visible. The composable remembers a sheet state and a boolean flow. A
 * LaunchedEffect copies the sheet's visibility into the flow, and that flow both enables the
 * BackHandler and is given to descendants through LocalBackHandlerEnabledFlow. The wrapped screen
 * gets a show callback. The sheet's continue button and a back press both hide the sheet, and its
 * exit button calls onExitConfirmed.
 */
package com.daldevio.devicesetup.roomprofile.refresh.common

import androidx.activity.compose.BackHandler
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import com.daldevio.homeonboarding.homesetup.common.ExitSetupSheetContent

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ExitSetupConfirmationWrapper(
    onExitConfirmed: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    model: DiffuserModel?,
    flow: AnalyticsAppFlow,
    screen: @Composable (onShow: () -> Unit) -> Unit,
) {

    // Starts false, so back presses go to outer handlers until the sheet is first shown. It is
    // remembered, so descendants reading it through the composition local keep the same flow
    // across recompositions.
    val isBackHandlerEnabled: MutableStateFlow<Boolean> =
        remember { MutableStateFlow(false) }

    // Tied to this composition, so a pending show or hide is cancelled when the wrapper leaves
    // composition.
    val coroutineScope: CoroutineScope = rememberCoroutineScope()

    val sheetState: ModalBottomSheetStateWrapper = rememberModalBottomSheetStateWrapper(
        ModalBottomSheetValue.Hidden,
        true,
        true,
    )

    val onHide: () -> Unit = {
        hideBottomSheet(
            coroutineScope = coroutineScope,
            sheetState = sheetState,
        )
    }

    val onShow: () -> Unit = {
        showBottomSheet(
            coroutineScope = coroutineScope,
            sheetState = sheetState,
        )
    }

    // Keyed on visibility, so the effect reruns only when the sheet appears or disappears, keeping
    // the flow in step with the sheet.
    LaunchedEffect(key1 = sheetState.isVisible(), block = {
        isBackHandlerEnabled.value = sheetState.isVisible()
    })

    CompositionLocalProvider(
        LocalBackHandlerEnabledFlow provides isBackHandlerEnabled
    ) {
        val state: Boolean by isBackHandlerEnabled.collectAsState()
        // While the sheet is visible, back hides it instead of leaving the screen. When the sheet
        // is hidden, the handler is disabled and back passes through.
        BackHandler(enabled = state) { onHide() }

        ModalBottomSheetLayout(
            sheetContent = {
                // Only compose the sheet while it is shown or about to be shown
                if (sheetState.isVisible() ||
                    (sheetState.targetValue == ModalBottomSheetValue.Expanded) ||
                    (sheetState.targetValue == ModalBottomSheetValue.HalfExpanded)
                ) {
                    ExitSetupSheetContent(
                        onExitSetupClicked = onExitConfirmed,
                        onContinueWiFiSetupClicked = onHide,
                        logEvent = logEvent,
                    )
                }
            },
            sheetState = sheetState,
            sheetGesturesEnabled = true,
            content = {
                screen(onShow)
            })
    }
}

@OptIn(ExperimentalMaterialApi::class)
private fun hideBottomSheet(coroutineScope: CoroutineScope, sheetState: ModalBottomSheetStateWrapper) {
    coroutineScope.launch {
        sheetState.hide()
    }
}

@OptIn(ExperimentalMaterialApi::class)
private fun showBottomSheet(coroutineScope: CoroutineScope, sheetState: ModalBottomSheetStateWrapper) {
    coroutineScope.launch {
        sheetState.show()
    }
}

/**
 * Reading this outside ExitSetupConfirmationWrapper throws, because the default factory raises an
 * error.
 */
val LocalBackHandlerEnabledFlow: ProvidableCompositionLocal<Flow<Boolean>> =
    staticCompositionLocalOf {
        error("LocalBackHandlerEnabledFlow not provided")
    }
