/*
 * Maps one tap of the immersive control screen to its effect. The when over DiffuserControlAction
 * sends each case to a navigation callback, to FragranceControlViewModel or
 * DiffusionModeViewModel, or to a bottom-sheet callback. The handler keeps no state. It acts on
 * selectedBayType unless the action carries its own bay, as the BayControlAction and BaySelected
 * cases do. uiStateBannerKey puts the online flag together with the selected bay's validation
 * error and unknown mark, so a change in any of the three gives an unequal key. When the selected
 * bay has no entry in bayStates, both bay parts of the key are null.
 */
package unnamed

import android.content.Context
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.shareFragrance
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.devicecontrol.immersive.actions.AutoAlternateAction
import com.daldevio.devicecontrol.immersive.actions.BayControlAction
import com.daldevio.devicecontrol.immersive.actions.BaySelectionAction
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlAction
import com.daldevio.devicecontrol.immersive.actions.FragranceAction
import com.daldevio.devicecontrol.immersive.actions.IntensityAction
import com.daldevio.devicecontrol.immersive.actions.LightSettingsAction
import com.daldevio.devicecontrol.immersive.actions.NavigationAction
import com.daldevio.devicecontrol.immersive.actions.RuntimeAction
import com.daldevio.devicecontrol.immersive.actions.ScentNotesAction
import com.daldevio.devicecontrol.immersive.actions.ScheduleAction
import com.daldevio.devicecontrol.immersive.actions.ShareAction
import com.daldevio.devicecontrol.immersive.actions.SheetTypeAction
import com.daldevio.devicecontrol.immersive.actions.SmartVialAction
import com.daldevio.devicecontrol.immersive.actions.StartStopAction
import com.daldevio.devicecontrol.immersive.actions.SwapFragranceAction
import com.daldevio.devicecontrol.immersive.actions.TimerAction
import com.daldevio.devicecontrol.immersive.actions.UnknownFragranceAction
import com.daldevio.devicesetup.diffusersettings.DiffusionModeViewModel

/** The banner inputs of the immersive state besides its own keys: online flag and the selected bay's marks. */
fun uiStateBannerKey(uiState: ImmersiveUiState): Any =
    Triple(uiState.isOnline, uiState.bayStates[uiState.selectedBayType]?.validationError, uiState.bayStates[uiState.selectedBayType]?.isUnknown)

/** Carries out one tap of the immersive control screen. */
fun handleDiffuserControlAction(
    action: DiffuserControlAction,
    onBackPressed: () -> Unit,
    openDiffuserSettings: () -> Unit,
    onOpenSchedules: (DiffuserBayType, Boolean) -> Unit,
    selectedBayType: DiffuserBayType,
    autoAlternateFragrancesDynamicState: AutoAlternateFragrances,
    viewModel: FragranceControlViewModel,
    diffuserId: String,
    diffuserModel: DiffuserModel,
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    uiState: ImmersiveUiState,
    onOpenSwapFragrance: (DiffuserBayType, DiffuserModel, String) -> Unit,
    openUnknownFragrance: (DiffuserBayType) -> Unit,
    context: Context,
    showBottomSheetAfterHide: (FragranceControlSheetType) -> Unit,
    diffusionModeViewModel: DiffusionModeViewModel,
) {
    // Branches are tried in order, and the when is used as a statement. Any FragranceAction that
    // no earlier branch matches falls to the last branch and does nothing.
    when (action) {
        // Back and dismiss both leave the screen through the same callback.
        NavigationAction.NavigationBack, NavigationAction.NavigationDismiss -> onBackPressed()
        NavigationAction.NavigationNext -> openDiffuserSettings()
        // The schedules screen gets the selected bay and whatever
        // isDiffuserDiffusionModeOscillationMultiBay reports for the auto-alternate state passed
        // in.
        ScheduleAction.ScheduleOpen ->
            onOpenSchedules(selectedBayType, autoAlternateFragrancesDynamicState.isDiffuserDiffusionModeOscillationMultiBay())
        // Tapping the auto-alternate row only opens its information sheet. A Toggle action, in the
        // next branch, asks DiffusionModeViewModel to change the mode. That branch does not read
        // the toggle's own value; it passes only the diffuser id, the view model's screen event
        // and the model.
        AutoAlternateAction.AutoAlternateClick -> showBottomSheet(FragranceControlSheetType.AutoAlternateFragrancesInformation)
        is AutoAlternateAction.Toggle ->
            diffusionModeViewModel.changeDiffuserDiffusionMode(diffuserId, viewModel.diffuserControlScreenEvent, diffuserModel)
        // Bay indices start at 1, pages at 0.
        is BaySelectionAction.BaySelected -> viewModel.updateSelectedBayPageAndRefreshStates(action.bayType.bayIndex - 1)
        is BayControlAction.StartStopClick -> viewModel.onToggleHeaterState(false, action.bayType)
        is BayControlAction.IntensityClick, IntensityAction.IntensityTap -> viewModel.onFragranceIntensityChanged()
        is BayControlAction.TimerClick, TimerAction.TimerTap -> showBottomSheet(FragranceControlSheetType.Timer)
        // Reset calls onToggleHeaterState without a bay. StartStopTap, just below, passes the
        // selected bay instead. Both pass false as the first argument.
        TimerAction.TimerReset -> viewModel.onToggleHeaterState(false)
        // The header start/stop acts on the selected bay. Carousel pages instead send
        // BayControlAction.StartStopClick with their own page's bay, handled above.
        StartStopAction.StartStopTap -> viewModel.onToggleHeaterState(false, selectedBayType)
        is LightSettingsAction.SettingsChanged -> viewModel.updateLightSettings(action.settings)
        is LightSettingsAction.ChangePickerVisibility -> viewModel.updateLightPickerVisibilityState(action.isVisible)
        // Each runtime tap builds a new FragranceRuntime sheet value.
        RuntimeAction.RuntimeTap -> showBottomSheet(FragranceControlSheetType.FragranceRuntime())
        // ScentNotes is passed as it stands, with no arguments.
        ScentNotesAction.ScentNotesOpen -> showBottomSheet(FragranceControlSheetType.ScentNotes)
        // Share does nothing when the selected bay has no entry in bayStates. Otherwise
        // shareFragrance gets the fragrance name and id, plus a callback that receives an event
        // generator. That event is logged only while the view model's screen event is non-null,
        // and null is always given as the generator's second argument.
        ShareAction.ShareTap -> uiState.bayStates[selectedBayType]?.let { fragrance ->
            shareFragrance(context, fragrance.name, fragrance.fragranceId) { generator ->
                viewModel.diffuserControlScreenEvent?.let { viewModel.logEvent(generator(it, null)) }
            }
        }
        // Swap and smart-vial taps open the same swap screen, with the selected bay, model and
        // diffuser id.
        SwapFragranceAction.SwapFragranceTap, SmartVialAction.SmartVialTap ->
            onOpenSwapFragrance(selectedBayType, diffuserModel, diffuserId)
        // The unknown-fragrance screen opens for the selected bay. SheetTypeAction.Open, next,
        // goes through showBottomSheetAfterHide rather than showBottomSheet, with the sheet type
        // that the action names.
        UnknownFragranceAction.UnknownFragranceTap -> openUnknownFragrance(selectedBayType)
        is SheetTypeAction.Open -> showBottomSheetAfterHide(action.sheetType)
        is FragranceAction -> Unit
    }
}
