/*
 * Shows a connection-lost sheet offering to restart setup inside a full-screen dialog, and expands
 * it once when first composed. Sheet gestures and outside taps are disabled. Leaving calls
 * onLeaveSetup before hiding the sheet, and analytics events are forwarded through logEvent.
 */
package com.daldevio.cardiffuseronboarding.common.sheets

import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.designsystem.components.PuraFullScreenDialog
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper

import unnamed.ConnectionLostRestartSetupSheet

@Composable
internal fun RestartSetupErrorSheetDialog(onLeaveSetup: () -> Unit, logEvent: (AnalyticsEvent) -> Unit) {
	// Skipping the half-expanded state means show() opens the sheet fully in one step.
	val sheetState = rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)

	// open sheet once
	LaunchedEffect(Unit) { sheetState.show() }

	PuraFullScreenDialog ({  }) {
		ModalBottomSheetLayout(sheetContent = {
			ConnectionLostRestartSetupSheet(onLeaveSetup = {
				onLeaveSetup()
				sheetState.hide() }, logEvent = logEvent)
		}, sheetState = sheetState, sheetGesturesEnabled = false, dismissOnClickOutside = false) {}
	}
}
