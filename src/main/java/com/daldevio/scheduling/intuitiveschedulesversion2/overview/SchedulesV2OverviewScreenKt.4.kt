package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.bottomsheet.BottomSheetSnapState
import com.daldevio.designsystem.components.bottomsheet.FourStepModalBottomSheet
import com.daldevio.designsystem.components.bottomsheet.FourStepModalBottomSheetStateWrapper
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.scheduling.intuitiveschedules.AwayModeLocationSetupState
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewUiState
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewModel

// Screen body: a padded box that shows either a loading placeholder or the overview content,
// followed by the four-step modal bottom sheet.
@Composable
private fun schedulesV2OverviewScreenBody(
    paddingValues: PaddingValues,
    bottomSheetState: FourStepModalBottomSheetStateWrapper,
    onDismissBottomSheet: () -> Unit,
    viewModel: SchedulesOverviewViewModel,
    setupState: AwayModeLocationSetupState,
    enabled: Boolean,
    onNavigate: (Any?) -> Unit,
    selectedName: String,
    bayType: DiffuserBayType,
    clickDebouncer: ClickDebouncer,
    onBayTypeSelected: (Any?) -> Unit,
    itemsState: State<*>,
    onItemAction: (Any?) -> Unit,
    onTypeAction: (DiffuserBayType) -> Unit,
    onInfoClick: () -> Unit,
    onAddClick: () -> Unit,
    onItemLongPress: (Any?) -> Unit,
    pendingSelectionState: MutableState<*>,
    onSelectionChange: (Any?, Any?) -> Unit,
    isExpanded: Boolean,
    onSnapStateChange: (Any?) -> Unit,
    onCalendarPrevious: () -> Unit,
    onCalendarNext: () -> Unit,
    onCalendarToday: () -> Unit,
    calendarViewModel: SchedulesCalendarViewModel,
    snackbarHostState: SnackbarHostState,
    uiStateHolder: State<*>,
    overMidnightWarningState: State<*>,
    viewTypeState: MutableState<*>,
    unsavedSetupState: MutableState<*>,
    calendarViewModeState: State<*>,
    selectedValueState: MutableState<*>,
    itemSelectionState: MutableState<*>,
    bottomSheetEntriesState: MutableState<*>,
    onSheetItemSelected: (Any?) -> Unit,
    sheetUiState: State<*>,
    onSheetConfirm: () -> Unit,
    onSheetValueChange: (Any?) -> Unit,
    onSheetItemChange: (Any?, Any?) -> Unit,
    sheetSelectionState: MutableState<*>,
    onSheetAction: (Any?) -> Unit,
) {
    // The scaffold padding sits on this box, so the placeholder and the content share the same
    // insets.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier.padding(paddingValues),
    ) {
        // Both a Loading state and a Content state whose isLoading flag is set show the
        // placeholder, so content never renders half-loaded.
        if (readUiState(uiStateHolder) is SchedulesOverviewUiState.Loading ||
            (readUiState(uiStateHolder) is SchedulesOverviewUiState.Content &&
                (readUiState(uiStateHolder) as SchedulesOverviewUiState.Content).isLoading)
        ) {
            ProgressPlaceholderSmall(Modifier.fillMaxSize())
        } else {
            // The else branch assumes every state that is not Loading is Content; any other
            // subtype of SchedulesOverviewUiState would make this cast throw.
            val content = readUiState(uiStateHolder) as SchedulesOverviewUiState.Content
            val overMidnightWarning = readOverMidnightWarning(overMidnightWarningState)
            // Method references are remembered per view model so the content receives the same
            // function instance across recompositions and is not handed a new lambda each time.
            val onScheduleToggled = remember(viewModel) { viewModel::onScheduleToggled }
            val onScheduleDeleted = remember(viewModel) { viewModel::onScheduleDeleted }
            val onScheduleDuplicated = remember(viewModel) { viewModel::onScheduleDuplicated }
            val viewType = readViewType(viewTypeState)
            val unsavedSetupData = readUnsavedScheduleSetupData(unsavedSetupState)
            val calendarViewMode = readCalendarViewMode(calendarViewModeState)
            val selectedValue = readSelectedValue(selectedValueState)
            // Reading the snap state's value here subscribes this branch to it, so moving the
            // sheet recomposes the overview content.
            val sheetSnapState = bottomSheetState.currentState.value
            val onCalendarItemMoved = remember(viewModel) { viewModel::onCalendarItemMoved }

            // Every value the handler captures is listed as a key, so the lambda is rebuilt when
            // any of them changes rather than calling the handler with stale values.
            val onBayTypeClick = remember(
                enabled,
                onNavigate,
                viewModel,
                selectedName,
                setupState,
                bayType,
                content,
                clickDebouncer,
                onBayTypeSelected,
            ) {
                { selectedType: DiffuserBayType ->
                    handleBayTypeClick(
                        enabled,
                        onNavigate,
                        viewModel,
                        selectedName,
                        setupState,
                        bayType,
                        content,
                        clickDebouncer,
                        onBayTypeSelected,
                        selectedType,
                    )
                }
            }
            // The State and MutableState holders are passed as holders rather than read values, so
            // the handler receives the holder objects instead of a snapshot taken at composition
            // time.
            val onScheduleItemClick = remember(enabled, itemsState, clickDebouncer, onItemAction) {
                { item: ScheduleItem ->
                    handleScheduleItemClick(
                        enabled,
                        onItemLongPress,
                        clickDebouncer,
                        itemsState,
                        viewTypeState,
                        onItemAction,
                        itemSelectionState,
                        item,
                    )
                }
            }
            val onBayTypeActionClick = remember(onTypeAction) {
                { type: DiffuserBayType -> handleBayTypeAction(onTypeAction, type) }
            }
            val onModelNavigation = remember(viewModel, onNavigate) {
                { runModelNavigation(viewModel, onNavigate) }
            }
            val onModelAction = remember(viewModel) {
                { runModelAction(viewModel) }
            }
            val onNavigationClick = remember(onNavigate) {
                { runNavigation(onNavigate) }
            }
            // Rebuilt when the selected name or content changes, so confirming a selection uses
            // the current content.
            val onConfirmSelection = remember(pendingSelectionState, onSelectionChange, selectedName, content) {
                { onSelectionConfirmed(pendingSelectionState, onSelectionChange, selectedName, content, viewTypeState) }
            }
            val onSecondaryModelAction = remember(viewModel) {
                { runSecondaryModelAction(viewModel) }
            }

            SchedulesOverviewContent(
                content,
                overMidnightWarning,
                setupState,
                onBayTypeClick,
                onScheduleItemClick,
                onBayTypeActionClick,
                onScheduleToggled,
                onModelNavigation,
                onModelAction,
                onInfoClick,
                onScheduleDeleted,
                onScheduleDuplicated,
                onAddClick,
                onNavigationClick,
                viewType,
                onItemLongPress,
                onConfirmSelection,
                isExpanded,
                unsavedSetupData,
                calendarViewMode,
                selectedValue,
                onSecondaryModelAction,
                sheetSnapState,
                onSnapStateChange,
                bayType,
                selectedName,
                onCalendarItemMoved,
                onCalendarPrevious,
                onCalendarNext,
                onCalendarToday,
                calendarViewModel,
                snackbarHostState,
                pendingSelectionState,
            )
        }
    }

    // Remembered so the sheet gets a stable dismiss callback that changes only when
    // onDismissBottomSheet does.
    val onSheetDismiss = remember(onDismissBottomSheet) {
        { runDismiss(onDismissBottomSheet) }
    }

    // The sheet is emitted outside the box and independently of the loading branch, so it stays in
    // the composition while the overview is loading.
    FourStepModalBottomSheet(
        bottomSheetState,
        entries = readBottomSheetEntries(bottomSheetEntriesState),
        allowedStates = listOf(
            BottomSheetSnapState.FullyExpanded,
            BottomSheetSnapState.HalfExpanded,
            BottomSheetSnapState.HalfCollapsed
        ),
        onDismiss = onSheetDismiss,
    ) {
        // The trailing argument passes the sheet content's receiver scope on to the content
        // function.
        schedulesV2OverviewScreenBottomSheetContent(
            itemsState,
            calendarViewModel,
            onDismissBottomSheet,
            bayType,
            selectedName,
            setupState,
            viewModel,
            onSheetItemSelected,
            sheetUiState,
            onTypeAction,
            onSheetConfirm,
            onSheetValueChange,
            onSheetItemChange,
            sheetSelectionState,
            bottomSheetEntriesState,
            itemSelectionState,
            onSheetAction,
            snackbarHostState,
            this,
        )
    }
}
