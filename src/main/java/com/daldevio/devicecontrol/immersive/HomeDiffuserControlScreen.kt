package com.daldevio.devicecontrol.immersive

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.daldevio.base.analytics.ButtonTappedEvents.BayChangeSource
import com.daldevio.base.analytics.ButtonTappedEvents.DiffuserControl
import com.daldevio.base.analytics.CancelTapped
import com.daldevio.base.analytics.ScreenEvents.TimerScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import unnamed.DiffuserGateway

internal fun changeFragranceIntensity(viewModel: FragranceControlViewModel): (DiffuserBayType) -> Unit {
    // The bay type is ignored; the intensity change is the same for every bay.
    return { _ ->
        viewModel.onFragranceIntensityChanged()
    }
}

internal fun onBayChanged(viewModel: FragranceControlViewModel, fragrance: String): (DiffuserBayType, Boolean) -> Unit {
    return { bayType, isSwipe ->
        val analytics = viewModel.diffuserControlScreenEvent
        // With no screen event the tap is not logged, but the page change below still happens.
        if (analytics != null) {
            val bayTypeEvent = bayType.toAnalyticsEvent()
            val source = if (isSwipe) {
                BayChangeSource.SCREEN_SWIPE
            } else {
                BayChangeSource.TOP_BAR_TOGGLE
            }
            viewModel.logEvent(
                DiffuserControl.BayChanged(analytics, "Bay Change", fragrance, source, bayTypeEvent)
            )
        }
        // Bay indices start at 1, pages at 0.
        viewModel.updateSelectedBayPageAndRefreshStates(bayType.bayIndex - 1)
    }
}

internal fun dismissSmartVialDetected(viewModel: FragranceControlViewModel): () -> Unit {
    return { viewModel.onDetectedSmartVialDismissed() }
}

internal fun cancelTimerAndHeater(viewModel: FragranceControlViewModel, analytics: TimerScreenEvent): () -> Unit {
    // The heater toggle is requested before the cancel event is logged, and the event carries the
    // view model's diffuserId.
    return {
        viewModel.onToggleHeaterState(false)
        viewModel.logEvent(CancelTapped(analytics, viewModel.diffuserId))
    }
}

internal fun changeDiffusionMode(diffuserId: String, viewModel: FragranceControlViewModel, model: DiffuserModel): (Boolean) -> Unit {
    // The toggle value is ignored. diffuserId both selects the device handler and is passed on to
    // it.
    return { _ ->
        DiffuserGateway.devices.forDevice(diffuserId).changeDiffuserDiffusionMode(
            diffuserId,
            viewModel.diffuserControlScreenEvent,
            model,
        )
    }
}

internal fun turnHeaterOff(viewModel: FragranceControlViewModel): (DiffuserBayType) -> Unit {
    return { bayType -> viewModel.onToggleHeaterState(false, bayType) }
}

internal fun noOp(): () -> Unit {
    return { }
}

internal fun requestSheetOpenAgain(onSheetRequested: (FragranceControlSheetType) -> Unit): () -> Unit {
    return { onSheetRequested(FragranceControlSheetType.SheetVisibility(true)) }
}

/**
 * The state is reset through updateStringState before action runs, so action always sees it
 * already cleared.
 */
internal fun MutableState<String?>.clearStateThen(action: () -> Unit): () -> Unit {
    return {
        updateStringState(this, null)
        action()
    }
}

internal fun dismissSheet(onSheetRequested: (FragranceControlSheetType) -> Unit): (DiffuserBayType) -> Unit {
    // The bay type is ignored; every bay dismisses the same sheet.
    return { _ -> onSheetRequested(FragranceControlSheetType.SheetDismissed) }
}

internal fun forwardSheetType(onSheetRequested: (FragranceControlSheetType) -> Unit): (FragranceControlSheetType) -> Unit {
    return { sheetType -> onSheetRequested(sheetType) }
}

internal fun emitBayConfigured(
    onSheetRequested: (FragranceControlSheetType) -> Unit,
    request: FragranceControlSheetType.BayConfigRequest,
): () -> Unit {
    return {
        onSheetRequested(
            FragranceControlSheetType.BayConfigSelection(
                request.details.cartridgeId,
                request.details.address.addressId,
                request.details.fragranceId,
                request.details.fragranceName,
                request.details.vialCategory,
                request.bayConfigureEvent,
            )
        )
    }
}

internal fun timerSheetParams(args: FragranceControlSheetType.TimerSheetArgs): () -> ParametersHolder {
    // Only listId is taken from args. A new parameter holder is built each time this factory is
    // called.
    return {
        parametersOf(ProductListDetailDestination.ProductListDetailDestinationArgs(args.listId, null))
    }
}

internal fun changeTimerDuration(viewModel: FragranceControlViewModel): (Long) -> Unit {
    return { duration -> viewModel.onChangeTimer(duration, false) }
}

internal fun requestSheetOpen(onSheetRequested: (FragranceControlSheetType) -> Unit): () -> Unit {
    return { onSheetRequested(FragranceControlSheetType.SheetVisibility(true)) }
}

internal fun invokeWithOscillationState(
    action: (DiffuserBayType, Boolean) -> Unit,
    bayTypeState: State<DiffuserBayType>,
    fragrancesState: State<AutoAlternateFragrances>,
): () -> Unit {
    // Both states are read each time the returned lambda runs, not when it is built, so the action
    // gets the bay type and oscillation mode current at tap time.
    return {
        action(
            readBayType(bayTypeState),
            readAutoAlternateFragrances(fragrancesState).isDiffuserDiffusionModeOscillationMultiBay(),
        )
    }
}
