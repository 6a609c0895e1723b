package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.designsystem.components.autoalternatefragrances.AutoAlternateFragrancesBanner
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.diffusersettings.DiffusionModeViewModel
import dev.chrisbanes.haze.b
import unnamed.BackdropState
import unnamed.BayFragranceState
import unnamed.ColorRes
import unnamed.ControlScheduleButton
import unnamed.FragranceLifeState
import unnamed.IntensityButtonState
import unnamed.ScheduleButtonState
import unnamed.SwitchButtonState
import unnamed.TimerButtonState

@Preview
@Composable
private fun FragranceControlContentPreview() {
    PuraTheme {
        Surface(modifier = Modifier.fillMaxSize()) {}
    }
}

// Controls shown for one bay: schedule button, optional auto-alternate banner and the fragrance buttons.
@Composable
private fun FragranceBayControls(
    uiState: FragranceControlScreenUiState.Loaded,
    type: DiffuserBayType,
    isOscillationState: State<Boolean>,
    onScheduleClick: (DiffuserBayType, AutoAlternateFragrances) -> Unit,
    autoAlternateState: State<AutoAlternateFragrances>,
    backdropState: BackdropState,
    bayStates: Map<DiffuserBayType, BayFragranceState>,
    onAddFragranceClick: () -> Unit,
    onFragranceClick: () -> Unit,
    onIntensityClick: () -> Unit,
    onTimerClick: () -> Unit,
    onSwitchToggle: () -> Unit,
    showBannerState: State<Boolean>,
    onAutoAlternateInfoClick: () -> Unit,
    diffusionModeViewModel: DiffusionModeViewModel,
    event: DefaultScreenViewedEvent,
    deviceId: String,
    diffuserModel: DiffuserModel,
    switchCheckedState: MutableState<Boolean>,
) {
    Column(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
        val schedules = listOf(
            uiState.scheduleFor(DiffuserBayType.FIRST_BAY),
            uiState.scheduleFor(DiffuserBayType.SECOND_BAY)
        )
        // Bays are checked in order, so the first bay's schedule wins when both are running.
        val runningSchedule = listOf(DiffuserBayType.FIRST_BAY, DiffuserBayType.SECOND_BAY)
            .mapNotNull { uiState.scheduleFor(it) }
            .firstOrNull { it.isRunning(uiState.diffuserState.timezone) }
        val isAnyScheduleRunning = schedules.any { it?.isRunning(uiState.diffuserState.timezone) ?: false }
        val baySchedule = uiState.scheduleFor(type)
        val isBayScheduleRunning = baySchedule?.isRunning(uiState.diffuserState.timezone) ?: false

        // In oscillation mode the button follows whichever schedule is running. The bay now
        // diffusing shows that schedule. Another bay shows only its own schedule, and only while
        // it is not running. With nothing running, no bay gets a button. Outside oscillation, each
        // bay shows its own schedule.
        val scheduleButtonState = if (isOscillationState.value) {
            if (runningSchedule != null) {
                if (autoAlternateState.value.currentlyDiffusingBayIndex == type.bayIndex) {
                    ScheduleButtonState(runningSchedule, isAnyScheduleRunning, uiState.diffuserState.timezone)
                } else if (baySchedule != null && !isBayScheduleRunning) {
                    ScheduleButtonState(baySchedule, isBayScheduleRunning, uiState.diffuserState.timezone)
                } else {
                    null
                }
            } else {
                null
            }
        } else if (baySchedule != null) {
            ScheduleButtonState(baySchedule, isBayScheduleRunning, uiState.diffuserState.timezone)
        } else {
            null
        }

        val panelColor = colorResource(ColorRes.black_alpha_25)
        val shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXXlarge)

        ControlScheduleButton(
            type,
            scheduleButtonState,
            { onScheduleClick(type, autoAlternateState.value) },
            Modifier
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.paddingNormal)
                .clip(shape)
                .b(backdropState),
            panelColor
        )
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))

        // The banner shares the panel colour, clip shape and backdrop with the buttons, so all the
        // panels look alike.
        if (showBannerState.value) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = PuraTheme.globalDimens.paddingNormal)
                    .padding(bottom = PuraTheme.globalDimens.paddingSmall)
                    .clip(shape)
                    .b(backdropState)
                    .background(panelColor)
            ) {
                val bannerColor = colorResource(ColorRes.white)
                val bannerModifier = Modifier
                    .fillMaxWidth()
                    .padding(start = PuraTheme.globalDimens.padding20)
                    .padding(end = PuraTheme.globalDimens.padding18)
                    .padding(vertical = PuraTheme.globalDimens.paddingNormal)
                val isMultiBay = autoAlternateState.value.isDiffuserDiffusionModeOscillationMultiBay
                AutoAlternateFragrancesBanner(
                    {
                        onAutoAlternateInfoClick()
                        diffusionModeViewModel.trackAutoAlternateInfo(event)
                    },
                    bannerColor,
                    true,
                    bannerModifier,
                    { enabled ->
                        diffusionModeViewModel.setAutoAlternateFragrances(deviceId, enabled, event, diffuserModel)
                    },
                    isMultiBay
                )
            }
        }

        val bayState = bayStates[type]
        val usage = bayState?.fragranceUsage ?: 0L
        // In oscillation mode, intensity comes from the oscillation entry whose bay index matches
        // this bay, not from the bay state. first() expects such an entry whenever states is
        // non-null. A null oscillation or null states falls back to MEDIUM.
        val intensity = if (isOscillationState.value) {
            autoAlternateState.value.diffuserOscillation?.states
                ?.first { it.bay.bayIndex == type.bayIndex }
                ?.intensity ?: FragranceIntensity.MEDIUM
        } else {
            bayState?.intensity ?: FragranceIntensity.MEDIUM
        }

        // In oscillation mode a timer counts only when the oscillation's controlling feature is
        // "timer". It is shown on the bay now diffusing, whatever bay the timer names.
        val timerButtonState = if (isOscillationState.value &&
            autoAlternateState.value.diffuserOscillation?.state?.controllingFeature == "timer"
        ) {
            val timer = uiState.timer
            if (timer != null && autoAlternateState.value.currentlyDiffusingBayIndex == type.bayIndex) {
                TimerButtonState(timer.startTime, timer.endTime, uiState.isControlEnabled, uiState.timerConfig, onTimerClick)
            } else {
                null
            }
        } else {
            // Outside oscillation, the timer shows only if this bay has a timer, the controller is
            // a TimerController and the timer names this bay.
            val timer = if (bayState?.hasTimer == true && uiState.controller is TimerController) uiState.timer else null
            if (timer != null && timer.bayType == type) {
                TimerButtonState(timer.startTime, timer.endTime, uiState.isControlEnabled, uiState.timerConfig, onTimerClick)
            } else {
                null
            }
        }

        // Intensity, the fallback timer and the switch are all enabled only when the device is
        // online, control is allowed and a fragrance is set.
        val isIntensityEnabled = uiState.isDeviceOnline && uiState.isControlEnabled &&
            bayState?.fragrance?.isFragranceSet == true
        val isFragranceMissing = bayState?.fragrance?.isFragranceSet != true
        val expectedLifeHours = bayState?.fragrance?.expectedLifeHours ?: 0
        val isDeviceOnline = uiState.isDeviceOnline
        // A bay with no fragrance set counts as empty even if refill is not flagged.
        val isEmpty = isFragranceMissing || bayState?.needsRefill == true
        val fragranceLevel = bayState?.fragranceLevel
        // A missing bay state gives zero usage and zero expected life. Tapping routes to the add
        // flow when no fragrance is set, otherwise to the fragrance flow.
        val fragranceLifeState = FragranceLifeState(
            usage,
            expectedLifeHours,
            isEmpty,
            isDeviceOnline,
            fragranceLevel,
            { if (isFragranceMissing) onAddFragranceClick() else onFragranceClick() }
        )

        val isBayActive = bayStates[type]?.isActive ?: false
        val intensityButtonState = IntensityButtonState(
            intensity,
            isIntensityEnabled,
            isFragranceMissing,
            isBayActive,
            isBayScheduleRunning,
            onClick = { onIntensityClick() }
        )
        // When no timer applies, a zero start and end stand in, so the button row always gets a
        // timer state.
        val timerState = timerButtonState
            ?: TimerButtonState(0L, 0L, isIntensityEnabled, uiState.timerConfig, onTimerClick)

        val isSwitchChecked = switchCheckedState.value
        val isSwitchActive = bayStates[type]?.isActive ?: false

        FragranceControlButtons(
            type,
            fragranceLifeState,
            intensityButtonState,
            timerState,
            SwitchButtonState(isSwitchChecked, isIntensityEnabled, isSwitchActive, { _ -> onSwitchToggle() }),
            Modifier
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.paddingNormal)
                .clip(shape)
                .b(backdropState),
            panelColor
        )
    }
}
