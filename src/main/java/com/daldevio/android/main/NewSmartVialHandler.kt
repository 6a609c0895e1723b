/*
 * Shows a one-time prompt for a newly detected smart vial and reports it to analytics. The
 * incoming vial data is copied into local state, so a dismissal can clear it and hide the prompt
 * without waiting for the caller, while a new input value fills it again. While that state is
 * non-null, a fragrance-added event is logged and one of two prompts is shown: the
 * unknown-fragrance prompt when the code is "UKN", or the new-fragrance dialog otherwise. Every
 * exit path clears the state before calling onDismissed, whose flag is true only when the user
 * chose to scan.
 */
package com.daldevio.android.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.daldevio.base.analytics.AnalyticsComponent
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.CloseTapped
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.DiffuserListScreenEvent
import com.daldevio.base.analytics.ScreenEvents.FragranceSetup
import com.daldevio.base.analytics.UnknownFragrance
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.designsystem.components.AnalyticsScreenLog

import unnamed.DiffuserAnalyticsMapper
import unnamed.NewFragranceDetectedDialog
import unnamed.UnknownFragranceHandler

@Composable
fun NewSmartVialHandler(
    dataForInjectedSmartVial: DetectedSmartVialData?,
    onScanUnknownFragranceClick: (deviceId: String, bayType: DiffuserBayType) -> Unit,
    onDismissed: (Boolean) -> Unit,
    logEvent: (AnalyticsEvent) -> Unit
) {
    // Keying remember on the input means a new detected vial replaces any cleared state. If the
    // parent keeps passing the same input, the prompt stays dismissed after the user closes it.
    val newSmartVialData = remember(
        dataForInjectedSmartVial
    ) { mutableStateOf(dataForInjectedSmartVial) }

    // Clearing the state first hides both prompts on the next recomposition, even if the parent
    // never resets dataForInjectedSmartVial.
    val onDismissSmartVialDialog: (isSmartVialSetupStarted: Boolean) -> Unit = { isSmartVialSetupStarted ->
        newSmartVialData.value = null
        onDismissed.invoke(isSmartVialSetupStarted)
    }

    val smartVialData = newSmartVialData.value

    // Keyed on the current value, the effect reruns only when the state changes, and the rerun on
    // null after a dismissal logs nothing. Vials coded "UKN" are logged here too, with "UKN" as
    // their code. A missing device type is reported as PURA_4, and a missing code or name as an
    // empty string.
    LaunchedEffect(key1 = smartVialData) {
        smartVialData?.run {
            FragranceAdded(
                source = DiffuserListScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2),
                diffuser = DiffuserData(
                    id = this.deviceId,
                    diffuserType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(this.deviceType ?: DiffuserModel.PURA_4)
                ),
                bay = this.bayType.toAnalyticsEvent(),
                fragranceCode = this.fragranceCode ?: "",
                fragranceName = this.fragranceName ?: "",
                insertionMethod = FragranceInsertionMethod.SMART_VIAL,
                eventType = EventType.APP,
            ).run { logEvent(this) }
        }
    }

    // "UKN" marks a vial whose fragrance could not be identified
    if (smartVialData != null && smartVialData.fragranceCode == "UKN") {
        val unknownFragranceScanScreenAnalytics =
            FragranceSetup.UnknownFragranceScanScreen(
                null,
                AnalyticsAppFlow.DIFFUSER_LIST_V2
            )

        AnalyticsScreenLog(
            screenEvent = unknownFragranceScanScreenAnalytics,
            lifecycleOwner = LocalLifecycleOwner.current
        )

        UnknownFragranceHandler(
            roomName = smartVialData.roomName,
            onScanFragranceClick = {
                logEvent.invoke(UnknownFragrance.ScanFragranceCodeTapped(unknownFragranceScanScreenAnalytics))
                onScanUnknownFragranceClick.invoke(smartVialData.deviceId, smartVialData.bayType)
                onDismissSmartVialDialog.invoke(true)
            },
            onCloseClick = {
                logEvent.invoke(
                    CloseTapped(
                        source = unknownFragranceScanScreenAnalytics,
                        component = AnalyticsComponent.UNKNOWN_FRAGRANCE_PROMPT
                    )
                )
                onDismissSmartVialDialog.invoke(false)
            },
            bayType = smartVialData.bayType
        )
    } else if (smartVialData != null) {
        // Any vial whose code is not "UKN" lands here, including one with a null code.
        NewFragranceDetectedDialog(
            roomName = smartVialData.roomName.value,
            fragranceName = smartVialData.fragranceName ?: "",
            fragranceVialUrl = smartVialData.vialUrl ?: "",
            onDismiss = { onDismissSmartVialDialog.invoke(false) }
        )
    }
}
