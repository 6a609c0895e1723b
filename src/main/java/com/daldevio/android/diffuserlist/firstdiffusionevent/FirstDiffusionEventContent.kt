/*
 * Shows a one-time diffusion bottom sheet for one diffuser bay and reports analytics around it.
 * The screen event is logged, and a sheet state is created hidden and then opened once on first
 * composition. When the bay has a fragrance, the sheet content is hosted; a view-timer tap or a
 * dismissal logs its event before the caller's callback runs.
 */
package com.daldevio.android.diffuserlist.firstdiffusionevent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.OneTimeDiffusionDismissed
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.OneTimeDiffusionScreenEvent
import com.daldevio.base.analytics.ViewTimerTapped
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper

import unnamed.FirstDiffusionSheetContent

@Composable
fun FirstDiffusionEventContent(
    diffuserId: String,
    bayPosition: Int,
    bayData: HomeDiffuserBay,
    logEvent: (AnalyticsEvent) -> Unit,
    onDismiss: () -> Unit,
    onViewTimer: () -> Unit
) {
    // This one screen event feeds both the screen log and the ViewTimerTapped event, so both carry
    // the one-time diffusion flow.
    val screenEvent = OneTimeDiffusionScreenEvent(AnalyticsAppFlow.ONE_TIME_DIFFUSION)
    // Screen logging is tied to the lifecycle owner of the current composition.
    AnalyticsScreenLog(screenEvent, LocalLifecycleOwner.current)

    // The state starts Hidden, and the effect below opens it.
    val modalBottomSheetStateWrapper =
        rememberModalBottomSheetStateWrapper(
            ModalBottomSheetValue.Hidden,
            true,
            true,
        )

    // Keyed on Unit, so show() runs once when this composable enters composition, not on each
    // recomposition, and it runs even when the bay has no fragrance.
    LaunchedEffect(Unit) {
        modalBottomSheetStateWrapper.show()
    }

    // The sheet is only shown when the bay has a fragrance
    bayData.fragrance?.let { fragrance ->
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Sheet gestures are off, so closing goes through cancel or an outside click into
            // onDismiss, which logs, hides the state and then notifies the caller; content is
            // empty, so only the sheet is drawn.
            ModalBottomSheetLayout(
                sheetContent = {
                    FirstDiffusionSheetContent(bayPosition, fragrance) {
                        // The tap is logged before onViewTimer runs.
                        logEvent(ViewTimerTapped(screenEvent))
                        onViewTimer()
                    }
                },
                sheetState = modalBottomSheetStateWrapper,
                onDismiss = {
                    logEvent(
                        OneTimeDiffusionDismissed(
                            diffuserId = diffuserId,
                            flow = AnalyticsAppFlow.ONE_TIME_DIFFUSION
                        )
                    )
                    modalBottomSheetStateWrapper.hide()
                    onDismiss()
                },
                sheetGesturesEnabled = false,
                isCancelable = true,
                dismissOnClickOutside = true,
                content = {}
            )
        }
    }
}
