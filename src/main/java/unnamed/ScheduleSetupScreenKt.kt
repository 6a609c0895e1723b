/*
 * Supports a Compose Material schedule setup screen: small wrappers read and write Compose state
 * for boolean flags, a pending sheet field and the last bottom sheet value. Click handlers decide
 * whether Continue proceeds directly or raises a confirmation dialog. They also log abandonment
 * and save or update a schedule through the view model, then clear the dialog flag.
 * onSheetValueChange records each new sheet value and drops the pending field when an expanded
 * sheet is hidden. The composables draw step headers and a row of day buttons whose selection is
 * kept as a list of DeviceScheduleDaysEnum ordinals.
 */
@file:Suppress("unused")
@file:OptIn(ExperimentalMaterialApi::class)

package unnamed

import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.daldevio.base.analytics.ScheduleSetupAbandoned
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.network.NetworkUtility
import com.daldevio.scheduling.intuitiveschedules.SchedulingFlow
import com.daldevio.scheduling.intuitiveschedules.toAnalyticsFlow
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import com.daldevio.scheduling.intuitiveschedules.setup.ISScheduleSetupViewModel
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupSheetType
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupUiState
import com.daldevio.scheduling.common.entity.ScheduleSetupType
import com.daldevio.scheduling.common.utility.getDisplayTime
import com.daldevio.datasources.utility.DeviceScheduleDaysEnum
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.theme.apercuPro
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.scheduling.intuitiveschedules.setup.SchedulesLimitReachedException
import java.time.LocalTime
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun getUiState(state: State<ScheduleSetupUiState>): ScheduleSetupUiState = state.value

private fun getOnContinueAction(state: State<() -> Unit>): () -> Unit = state.value

private fun getBooleanState(state: MutableState<Boolean>): Boolean = state.value

private fun setBooleanState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Each call makes a new state object starting at false; nothing here wraps it in remember, so the
 * caller decides how long it lives.
 */
private fun newBooleanState(): MutableState<Boolean> = mutableStateOf(false)

/**
 * Starts as null, the value that means no sheet field is pending.
 */
private fun newPendingFieldState(): MutableState<ScheduleSetupSheetType?> = mutableStateOf(null)

private fun setPendingField(state: MutableState<ScheduleSetupSheetType?>, field: ScheduleSetupSheetType?) {
    state.value = field
}

private fun getPendingField(state: MutableState<ScheduleSetupSheetType?>): ScheduleSetupSheetType? = state.value

private fun getCurrentSheetValue(state: MutableState<ModalBottomSheetValue>): ModalBottomSheetValue = state.value

private fun setCurrentSheetValue(state: MutableState<ModalBottomSheetValue>, value: ModalBottomSheetValue) {
    state.value = value
}

// Clears the pending field when the sheet goes from expanded to hidden.
private fun onSheetValueChange(
    sheetValueState: MutableState<ModalBottomSheetValue>,
    pendingFieldState: MutableState<ScheduleSetupSheetType?>,
    pendingState: ModalBottomSheetValue,
): Boolean {
    // Only the Expanded to Hidden step clears the field; for example HalfExpanded to Hidden, or
    // Hidden to Expanded, leaves it set.
    if (getCurrentSheetValue(sheetValueState) == ModalBottomSheetValue.Expanded && pendingState == ModalBottomSheetValue.Hidden) {
        setPendingField(pendingFieldState, null)
    }
    // The new value is stored on every call, so the next call compares against it.
    setCurrentSheetValue(sheetValueState, pendingState)
    // Always returns true, so no proposed sheet value is ever rejected.
    return true
}

private fun handleContinueClick(
    viewModel: ISScheduleSetupViewModel,
    onContinue: () -> Unit,
    uiState: State<ScheduleSetupUiState>,
    dialogState: MutableState<Boolean>,
) {
    // Creating a schedule always counts as a change, while editing counts only when the view model
    // reports edits.
    val hasChanges = viewModel.setupType == ScheduleSetupType.CREATE_SCHEDULE || viewModel.isEdited()
    // True only for an error state whose error is not SchedulesLimitReachedException, so a
    // limit-reached error still falls through to the dialog.
    val shouldSkipOfflineCheck = getUiState(uiState) is ScheduleSetupUiState.ErrorState &&
        (getUiState(uiState) as? ScheduleSetupUiState.ErrorState)?.error !is SchedulesLimitReachedException

    // Traced: an unedited edit goes straight to onContinue, as does being offline; an online
    // create with no error state opens the dialog instead.
    if (!hasChanges || !NetworkUtility.isOnline() || shouldSkipOfflineCheck) {
        onContinue()
    } else {
        setBooleanState(dialogState, true)
    }
}

/**
 * Same effect as dismissDialog; the two names only tell callers which flag they are clearing.
 */
private fun hideSheet(state: MutableState<Boolean>) = setBooleanState(state, false)

private fun dismissDialog(state: MutableState<Boolean>) = setBooleanState(state, false)

private fun launchScrollStateUpdate(scope: CoroutineScope, sheetState: ModalBottomSheetState) {
    // show suspends until the sheet animation ends, so it runs in a new coroutine and the caller
    // needs no suspend context.
    scope.launch { sheetState.show() }
}

private fun launchScrollStateAndSet(scope: CoroutineScope, sheetState: ModalBottomSheetState, state: MutableState<Boolean>) {
    // The flag is cleared only after hide returns; if the coroutine is cancelled during the
    // animation, the flag keeps its old value.
    scope.launch { sheetState.hide(); setBooleanState(state, false) }
}

private fun toggleSheet(sheetState: ModalBottomSheetState, whenVisible: () -> Unit, whenHidden: () -> Unit) {
    // isVisible is true for any sheet value other than Hidden, so a half-expanded sheet takes the
    // whenVisible branch.
    if (sheetState.isVisible) {
        whenVisible()
    } else {
        whenHidden()
    }
}

private fun onScheduleSetupAbandoned(
    viewModel: ISScheduleSetupViewModel,
    flow: SchedulingFlow,
    dialogState: MutableState<Boolean>,
    onAbandon: () -> Unit,
) {
    // The event is logged before the dialog flag is cleared and before onAbandon runs.
    viewModel.logEvent(ScheduleSetupAbandoned(viewModel.deviceId, flow.toAnalyticsFlow()))
    setBooleanState(dialogState, false)
    onAbandon()
}

private fun onEditSchedule(
    entity: ScheduleSetupEntity,
    viewModel: ISScheduleSetupViewModel,
    flow: SchedulingFlow,
    onScheduleSaved: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
    dialogState: MutableState<Boolean>,
) {
    // An invalid entity sends nothing to the view model, but the dialog is still closed below.
    if (entity.isValid) {
        viewModel.updateSchedule(entity, onScheduleSaved, emptyList())
    }
    setBooleanState(dialogState, false)
}

internal fun onConfirmScheduleClicked(
    entity: ScheduleSetupEntity,
    viewModel: ISScheduleSetupViewModel,
    flow: SchedulingFlow,
    onScheduleSaved: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
    state: MutableState<Boolean>,
) {
    viewModel.saveSchedule(entity, flow.toAnalyticsFlow(), onScheduleSaved)
    // The dialog flag is cleared right after saveSchedule returns, not from inside
    // onScheduleSaved.
    setBooleanState(state, false)
}

private fun toggleSelectedDay(selectedDays: List<Int>, day: DeviceScheduleDaysEnum, onSelectedDaysChanged: (List<Int>) -> Unit, checked: Boolean) {
    // Works on a copy, so the list passed in is never modified.
    val mutableDays = selectedDays.toMutableList()
    // Adding appends without sorting or checking for duplicates, and removing drops only the first
    // match; for example, [0, 4] checked at 1 gives [0, 4, 1], and unchecking 4 then gives [0, 1].
    if (checked) mutableDays += day.ordinal else mutableDays -= day.ordinal
    onSelectedDaysChanged(mutableDays)
}

@Composable
fun StepNumber(number: Int, modifier: Modifier = Modifier) {
    val textSize = fontDimenResource(R.dimen.schedule_setup_step_text_size)
    val style = TextStyle(
        color = PuraTheme.colors.textSecondary,
        fontSize = textSize,
        fontWeight = FontWeight.Light,
        fontFamily = apercuPro,
    )
    // Locale.ROOT keeps the uppercasing the same whatever the device language is, for example
    // avoiding Turkish dotted-i rules.
    Text(
        text = stringResource(R.string.schedule_setup_step, number).uppercase(Locale.ROOT),
        modifier = modifier,
        style = style,
    )
}

@Composable
fun StepTitle(title: String, modifier: Modifier = Modifier) {
    val textSize = fontDimenResource(R.dimen.schedule_setup_step_title_text_size)
    val style = TextStyle(
        color = colorResource(R.color.schedules_setup_step_title),
        fontSize = textSize,
        fontWeight = FontWeight.Light,
        fontFamily = apercuPro,
    )
    // Long titles are cut to a single line with an ellipsis rather than wrapping.
    Text(
        text = title,
        modifier = modifier.padding(vertical = PuraTheme.globalDimens.paddingXsmall),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = style,
    )
}

@Composable
fun TimeBoundaryText(modifier: Modifier = Modifier) {
    Text(
        text = LocalTime.of(0, 0).getDisplayTime("h a"),
        modifier = modifier,
        style = PuraTheme.typography.caption.copy(color = PuraTheme.colors.textSecondary),
    )
}

@Composable
fun ChooseDaysStep(
    selectedDays: List<Int>,
    disabledDays: Set<Int>?,
    onSelectedDaysChanged: (List<Int>) -> Unit,
    stepNumber: Int,
    modifier: Modifier = Modifier,
) {
    val verticalPadding = PuraTheme.globalDimens.paddingLarge
    val horizontalPadding = PuraTheme.globalDimens.paddingLarge
    val daysHorizontalPadding = dimensionResource(R.dimen.schedule_setup_days_horizontal_padding)
    Column(
        modifier = modifier.clearFocusOnTap().padding(vertical = verticalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        StepNumber(stepNumber, Modifier.padding(horizontal = horizontalPadding))
        StepTitle(stringResource(R.string.schedule_setup_choose_days), Modifier.padding(horizontal = horizontalPadding))
        Row(
            modifier = Modifier
                .padding(
                    start = daysHorizontalPadding,
                    top = verticalPadding,
                    end = daysHorizontalPadding,
                    bottom = PuraTheme.globalDimens.paddingLarge,
                )
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Days are stored by ordinal, so reordering DeviceScheduleDaysEnum entries changes
            // which stored values mean which day.
            for (day in DeviceScheduleDaysEnum.entries) {
                // Selection and disabling are checked separately, so a day can be both selected
                // and disabled.
                val selected = selectedDays.contains(day.ordinal)
                // A null set means no day is disabled.
                val disabled = disabledDays != null && disabledDays.contains(day.ordinal)
                // The lambda captures selectedDays from this composition, so each toggle builds on
                // the list last passed in.
                ScheduleDayButton(day, selected, disabled) { checked ->
                    toggleSelectedDay(selectedDays, day, onSelectedDaysChanged, checked)
                }
            }
        }
    }
}

@Composable
fun CurrentFragranceStep(
    fragranceData: ScheduleSetupFragranceData,
    modifier: Modifier = Modifier,
    type: DiffuserBayType = DiffuserBayType.NONE,
) {
    // Wraps the single fragrance in a one-entry map keyed by type, which defaults to NONE, and
    // passes an empty callback and null so the step only displays the current fragrance.
    SelectFragranceStep(mapOf(type to fragranceData), type, modifier, {}, null)
}
