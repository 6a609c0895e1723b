/*
 * Renders the bottom sheet for creating or editing a diffuser schedule, driven by the uiState of
 * ISScheduleSetupViewModel. When the lifecycle owner is created, a lifecycle observer starts delta
 * observation and either pushes the entity or loads initial data, and it stops observation on
 * destroy. A LaunchedEffect reacts to each new uiState: it closes the sheet on error, save or
 * resolved conflicts, publishes a preview item, and asks for conflict validation. User edits go
 * straight to view-model update calls, which produce a new uiState and recompose the form, while
 * local flags track saving, deleting, open pickers and the current conflicts.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.SaveScheduleTapped
import com.daldevio.base.analytics.ScheduleLightToggleTapped
import com.daldevio.base.analytics.ScreenEvents.ScheduleScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleSetupEditScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleSetupNewScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.toEmojiString
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.topbar.TopNavigationBarWithTextButtonsAndProgressIndicator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.rememberKeyboardVisibility
import com.daldevio.scheduling.common.utility.adjustScheduleTimeConflicts
import com.daldevio.scheduling.common.utility.findConflictingSchedules
import com.daldevio.scheduling.common.utility.roundToMinutesInterval
import com.daldevio.scheduling.common.utility.toDiffuserSchedules
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleData
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedules.setup.ISScheduleSetupViewModel
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupConflicts
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupUiState
import com.daldevio.scheduling.intuitiveschedules.toScheduleSource

import java.time.LocalTime

import com.daldevio.scheduling.R.color as ColorRes
import unnamed.DeleteScheduleConfirmationDialog
import unnamed.FragranceData
import com.daldevio.scheduling.R.string as GlobalStrings
import unnamed.LocalIntuitiveSchedule
import unnamed.ScheduleSetupAutoAlternateFragrancesOnIndicatorSection
import unnamed.ScheduleSetupIntensitySelectionSection
import unnamed.ScheduleSetupItemChange
import unnamed.ScheduleSetupLightSelector
import unnamed.ScheduleSetupLightSettingsSection
import unnamed.ScheduleSetupManageSchedulesBanner
import unnamed.ScheduleSetupNameField
import unnamed.ScheduleSetupSelectDaySection
import unnamed.ScheduleSetupSelectFragranceBaySection
import unnamed.ScheduleSetupTimeSelectionSection
import unnamed.ScheduleSetupTimeWheelPicker
import com.daldevio.scheduling.R.string as ScheduleStringIds
import com.daldevio.scheduling.R.string as StringIds
import unnamed.toBayFragrances
import unnamed.toDiffuserSchedule

/**
 * Results leave the sheet only through the callbacks: finishing, cancelling, preview item changes,
 * snackbars, adding fragrances and opening overlapping or managed schedules. The layout is a
 * ConstraintLayout whose section anchors shift with the auto-alternate flag, edit mode and the
 * diffuser model.
 */
@Composable
fun ScheduleSetupBottomSheet(
    setupViewModel: ISScheduleSetupViewModel,
    scheduleSetupEntity: ScheduleSetupEntity,
    onFinishScheduleSetup: () -> Unit,
    onCancelScheduleClick: () -> Unit,
    overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleData) -> Unit,
    isEditSchedule: Boolean = false,
    onKeyboardOpenSnapSheetStateToExpand: () -> Unit,
    onAddFragrance: (DiffuserBayType, ScheduleSetupEntity) -> Unit,
    onManageSchedulesClick: () -> Unit,
    fragranceData: Map<DiffuserBayType, FragranceData>?,
    allSchedulesList: List<ScheduleItem> = emptyList(),
    onScheduleSetupItemChange: (ScheduleSetupItemChange) -> Unit = {},
    onSeeOverlappingScheduleClicked: (String) -> Unit,
    onShowSnackbar: (ScheduleSetupEntity, List<DiffuserSchedule>?) -> Unit = { _, _ -> },
    onSaveScheduleClicked: () -> Unit = {},
) {

    // Collected with lifecycle awareness; every effect and branch below reacts to this value, and
    // only ContentState draws the form, so any other state leaves the outer Box empty.
    val uiState by setupViewModel.uiState.collectAsStateWithLifecycle()

    val lifecycleOwner = LocalLifecycleOwner.current

    val intuitiveSchedule = LocalIntuitiveSchedule.current

    val focusManager = LocalFocusManager.current

    // Observed by the keyboard effect further down, which expands the sheet when this turns true.
    val isKeyboardOpen by rememberKeyboardVisibility()

    val logEvent = setupViewModel::logEvent

    val resetUIState = setupViewModel::resetUIState

    val clearFocus = { focusManager.clearFocus() }

    val isAutoAlternateFragranceOn = intuitiveSchedule.isAutoAlternateFragranceOn

    // Controls the delete confirmation overlay. The delete button sets it, and it is cleared by
    // cancel, by tapping the dimmed backdrop, or when a save or resolved state closes the sheet.
    var showDeleteDialog by remember { mutableStateOf(false) }

    // Set when deletion is confirmed and passed to the dialog. It is cleared only when the error
    // dialog is dismissed, and while true it also keeps the generic loading overlay hidden.
    var isDeletingSchedule by remember { mutableStateOf(false) }

    // True from the tap on save until the effect sees a saved or resolved state or a content
    // error. While true, the top bar shows progress, a touch blocker covers the sheet, preview
    // updates are withheld and checkShowSnackbar may fire.
    var isSavingSchedule by remember { mutableStateOf(false) }

    // Ids of the schedules held in scheduleConflict; the ids drawn from the list below are what
    // saveSchedule and the overlapping-schedules callback receive.
    var scheduleConflictIds by remember { mutableStateOf(emptyList<String>()) }

    // Filled from the latest ScheduleOverLaps result by the effect and emptied for any other
    // conflict value; saveSchedule receives the list unchanged.
    var scheduleConflict by remember { mutableStateOf(emptyList<DiffuserSchedule>()) }

    // Keyed remember plus derivedStateOf, so the value is rebuilt whenever a key changes. It is
    // true only for a loading ContentState when neither a delete nor a save is running, because
    // those show their own progress. Example: isLoading true with isSavingSchedule true gives
    // false.
    val showLoadingOverlay by remember(uiState, isDeletingSchedule, isSavingSchedule) {
        derivedStateOf {
            (uiState as? ScheduleSetupUiState.ContentState)?.isLoading == true &&
                !isDeletingSchedule && !isSavingSchedule
        }
    }

    // Last entity shown in the sheet, used to look up conflicts once a save completes
    var lastSetupEntity by remember {
        // Null until the form is first composed, rewritten on each composition of the form, and
        // cleared again by resetAfterScheduleSave.
        mutableStateOf<ScheduleSetupEntity?>(null)
    }

    // Resets the view-model UI state before telling the host that the sheet was cancelled.
    val onCancelClick = {
        resetUIState()
        onCancelScheduleClick()
    }

    val onCancelDeleteClicked = { showDeleteDialog = false }

    val onDeleteClicked = { showDeleteDialog = true }

    // Marks deletion in progress before calling deleteSchedule, so the loading overlay stays
    // hidden and the dialog can show its busy state; the outcome arrives as a new uiState.
    val onConfirmDeleteClicked = {
        isDeletingSchedule = true
        setupViewModel.deleteSchedule()
    }

    // Clears the preview by sending a change whose two values are null, ends the saving flag and
    // forgets the last entity. It must run after checkShowSnackbar, which reads both
    // isSavingSchedule and lastSetupEntity.
    val resetAfterScheduleSave = {
        onScheduleSetupItemChange(ScheduleSetupItemChange(null, null))
        isSavingSchedule = false
        lastSetupEntity = null
    }

    // Acts only when the gesture-haptics flag is on and a save was started from this sheet.
    // Conflicts are found by converting lastSetupEntity to a DiffuserSchedule and checking it
    // against every schedule in allSchedulesList; with no last entity the list passed on is null.
    // The snackbar receives a copy of the scheduleSetupEntity parameter with its scheduleId
    // replaced, not the edited entity.
    val checkShowSnackbar = {
        if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled && isSavingSchedule) {
            val conflictingSchedules = lastSetupEntity?.toDiffuserSchedule()?.findConflictingSchedules(
                allSchedulesList.toDiffuserSchedules()
            )
            onShowSnackbar(scheduleSetupEntity.copy(scheduleId = "0"), conflictingSchedules)
        }
    }

    // remember has no keys, so the edit or new event is chosen once at first composition, and a
    // later change to isEditSchedule does not switch it. The same instance is reused for screen
    // logging, light-toggle analytics and save analytics.
    val screenEvent: ScheduleScreenEvent = remember {
        if (isEditSchedule) {
            ScheduleSetupEditScreenEvent(
                intuitiveSchedule.toScheduleSource(),
                ScheduleVariantEvent.SCHEDULE_V2
            )
        } else {
            ScheduleSetupNewScreenEvent(
                intuitiveSchedule.toScheduleSource(),
                ScheduleVariantEvent.SCHEDULE_V2
            )
        }
    }

    // Hands the chosen screen event and the current lifecycle owner to the shared screen logger.
    AnalyticsScreenLog(screenEvent, LocalLifecycleOwner.current)

    // Keyed on lifecycleOwner: if the owner changes, onDispose removes the old observer and a new
    // one is registered. A Lifecycle replays missed events to a newly added observer, so ON_CREATE
    // arrives at registration even when the owner is already created or started.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    // Starts delta observation before any loading and passes the overview
                    // callback, so the view model can report schedule changes to the host.
                    setupViewModel.startObservingScheduleDeltas(overviewScheduleUpdateData)
                    // uiState is read when the event arrives, not when the effect was set up. A
                    // ContentState left from earlier receives the entity passed in, ResetState
                    // triggers a full initial load, and any other state does nothing here.
                    if (uiState is ScheduleSetupUiState.ContentState) {
                        setupViewModel.updateSetupEntity(scheduleSetupEntity)
                    } else if (uiState is ScheduleSetupUiState.ResetState) {
                        setupViewModel.getInitialData(scheduleSetupEntity)
                    }
                }
                Lifecycle.Event.ON_DESTROY -> {
                    // Pairs with startObservingScheduleDeltas above and ends that observation when
                    // the owner is destroyed.
                    setupViewModel.stopObservation()
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Runs again, cancelling the previous run, whenever uiState or fragranceData changes. Exit
    // conditions come first, so a completed save returns before any preview update or new
    // validation request is made.
    LaunchedEffect(uiState, fragranceData) {
        val contentUiState = uiState as? ScheduleSetupUiState.ContentState
        val setupEntity = contentUiState?.setupEntity
        val setupConflicts = contentUiState?.conflicts

        // An error closes the sheet. There is no return here, but contentUiState is null for
        // ErrorState, so the run stops at the null-entity check below.
        if (uiState is ScheduleSetupUiState.ErrorState) {
            resetUIState()
            onCancelScheduleClick()
        }

        // A resolved conflict is handled exactly like a successful save. The order matters: the
        // delete overlay is dismissed, the host finishes, the snackbar check reads the saving flag
        // and last entity, and only then are those cleared.
        if (uiState is ScheduleSetupUiState.SavedState || setupConflicts is ScheduleSetupConflicts.Resolved) {
            resetUIState()
            onCancelDeleteClicked()
            onFinishScheduleSetup()
            checkShowSnackbar()
            resetAfterScheduleSave()
            return@LaunchedEffect
        }

        // A content error ends the saving flag, which removes the top-bar progress and the touch
        // blocker so the error dialog can be used.
        if (contentUiState != null && contentUiState.hasError) {
            isSavingSchedule = false
        }

        // Without an entity there is nothing to preview or validate, as for ResetState or
        // ErrorState.
        if (setupEntity == null) {
            return@LaunchedEffect
        }

        // Publishes the current form as a preview ScheduleItem, together with the fragrance for
        // its selected bay; that lookup is null when fragranceData has no entry for the bay. No
        // preview updates are sent while a save is in flight.
        if (fragranceData != null && !isSavingSchedule) {
            val scheduleItem = ScheduleItem(setupEntity.toDiffuserSchedule(), false)
            onScheduleSetupItemChange(ScheduleSetupItemChange(scheduleItem, fragranceData[setupEntity.bayType]))
        }

        // Validation is requested on every pass that has an entity, against the full schedule
        // list. Its result comes back as the conflicts in a later uiState, which this effect then
        // reads.
        setupViewModel.validateForConflictingSchedules(allSchedulesList, setupEntity)

        // Only ScheduleOverLaps yields schedules; Resolved already returned above, and any other
        // value clears the list. mapNotNull drops schedules without a scheduleId, so three
        // overlaps where one id is null give two ids.
        scheduleConflict = (setupConflicts as? ScheduleSetupConflicts.ScheduleOverLaps)?.schedules ?: emptyList()
        scheduleConflictIds = scheduleConflict.mapNotNull { it.scheduleId }
    }

    // Acts only when the keyboard opens; closing it leaves the sheet state unchanged.
    LaunchedEffect(isKeyboardOpen) {
        if (isKeyboardOpen) {
            onKeyboardOpenSnapSheetStateToExpand()
        }
    }

    Box(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // uiState is a delegated local, so Kotlin cannot smart-cast it, which is why the state is
        // cast again explicitly on the next lines.
        if (uiState is ScheduleSetupUiState.ContentState) {
            // The auto-alternate layout needs both the intuitive schedule's setting and the remote
            // flag. When true, the fragrance bay and intensity sections are left out and the
            // anchors below shift to match.
            val isAutoAlternateFragranceToggledOn =
                isAutoAlternateFragranceOn && FeatureFlags.Remote.isAutoAlternateFragrancesEnabled
            val contentUiState = uiState as ScheduleSetupUiState.ContentState
            val setupEntity = contentUiState.setupEntity
            // Recorded on every composition of the form, so the entity last shown survives into
            // the effect's save-completion branch, where uiState may no longer carry it.
            lastSetupEntity = setupEntity

            val lightSettings = setupEntity.lightSettings

            // Null unless the conflicts are ScheduleOverLaps; otherwise the overlaps that apply to
            // this entity. It drives the save button title and the time section.
            val scheduleConflicts = (contentUiState.conflicts as? ScheduleSetupConflicts.ScheduleOverLaps)
                ?.conflictsFor(setupEntity)

            // Runs during composition on every recomposition of the form while the flag is on. It
            // hands the current conflicts to adjustScheduleTimeConflicts with a callback that
            // forwards a start and end time to updateTime.
            if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled) {
                setupEntity.adjustScheduleTimeConflicts(scheduleConflicts) { startTime, endTime ->
                    setupViewModel.updateTime(startTime, endTime)
                }
            }

            // These remembers sit inside the ContentState branch, so they reset to their defaults
            // whenever uiState leaves ContentState and comes back. An empty message means there is
            // no time validation error.
            var setTimeErrorMessage by remember { mutableStateOf("") }
            var showFloatingLightSelector by remember { mutableStateOf(false) }
            var showFloatingStartTimeSelectionWheel by remember { mutableStateOf(false) }
            var showFloatingEndTimeSelectionWheel by remember { mutableStateOf(false) }

            val updateShowFloatingLightSelector: (Boolean) -> Unit = { showFloatingLightSelector = it }

            // Logs the light toggle with its new on or off value before forwarding the settings to
            // the view model.
            val onLightSettingsChanged = { newLightSettings: DiffuserLightSettings ->
                logEvent(
                    ScheduleLightToggleTapped(
                        scheduleScreenEvent = screenEvent,
                        isLightOn = newLightSettings.isActive,
                        scheduleVariantEvent = ScheduleVariantEvent.SCHEDULE_V2
                    )
                )
                setupViewModel.updateLightSettings(newLightSettings)
            }

            val onUpdateTime = { startTime: LocalTime, endTime: LocalTime ->
                setupViewModel.updateTime(startTime, endTime)
            }

            // The start wheel, and the end wheel's comparison value, use the start rounded to a
            // 5-minute interval, while the end time is used as stored. onUpdateEndTime below still
            // sends the entity's unrounded start.
            val startTime = setupEntity.startTime.roundToMinutesInterval(5)
            val endTime = setupEntity.endTime

            // Keeps the current end time when only the start changes.
            val onUpdateStartTime = { newStartTime: LocalTime ->
                onUpdateTime(newStartTime, endTime)
            }

            // Reads the flags after the toggles below have written them, so focus is cleared only
            // when a tap leaves both wheels closed.
            val clearFocusIfTimeWheelsClosed = {
                if (!showFloatingEndTimeSelectionWheel && !showFloatingStartTimeSelectionWheel) {
                    focusManager.clearFocus()
                }
            }

            val onUpdateEndTime = { newEndTime: LocalTime ->
                onUpdateTime(setupEntity.startTime, newEndTime)
            }

            // Opening one wheel closes the other and the light selector. Trace: with end open and
            // start closed, tapping start sets end false and start true and keeps focus; tapping
            // start again closes it, both wheels are shut and focus is cleared. It also serves as
            // the wheel's onDone.
            val updateShowStartTimeWheelPicker = {
                if (showFloatingEndTimeSelectionWheel) {
                    showFloatingEndTimeSelectionWheel = false
                }
                showFloatingStartTimeSelectionWheel = !showFloatingStartTimeSelectionWheel
                updateShowFloatingLightSelector(false)
                clearFocusIfTimeWheelsClosed()
            }

            // Mirror of the start toggle, used for the end wheel and its onDone.
            val updateShowEndTimeWheelPicker = {
                if (showFloatingStartTimeSelectionWheel) {
                    showFloatingStartTimeSelectionWheel = false
                }
                showFloatingEndTimeSelectionWheel = !showFloatingEndTimeSelectionWheel
                updateShowFloatingLightSelector(false)
                clearFocusIfTimeWheelsClosed()
            }

            // Shared by both wheel pickers. A non-empty message disables save and shrinks the
            // spacer under the time section.
            val onValidationSetTimeErrorMessageChange = { message: String ->
                setTimeErrorMessage = message
            }

            // Read here because a CompositionLocal cannot be read inside the click lambda below.
            val haptic = LocalHapticFeedback.current

            // Sets the saving flag first, so the next effect runs treat a save as in flight. It
            // passes the edited entity, the schedule source, the overview callback and both
            // conflict lists, so one action serves both plain saves and save-and-replace.
            val onSaveAndReplaceScheduleClicked = {
                isSavingSchedule = true
                onSaveScheduleClicked()
                if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled) {
                    haptic.performHapticFeedback(HapticFeedbackType.ContextClick)
                }
                setupViewModel.saveSchedule(
                    setupEntity,
                    intuitiveSchedule.toScheduleSource(),
                    overviewScheduleUpdateData,
                    scheduleConflictIds,
                    scheduleConflict
                )
            }

            // && binds tighter than ||, so this reads as (editing and edited) or new. Examples: a
            // valid new schedule with no time error is enabled; an edit with no changes is
            // disabled; any time error message disables it.
            val isSaveEnabled = setupEntity.isValid && setTimeErrorMessage.isEmpty() &&
                (isEditSchedule && setupViewModel.isEdited() || !isEditSchedule)

            val isFloatingTimePickerVisible =
                showFloatingStartTimeSelectionWheel || showFloatingEndTimeSelectionWheel

            // Only the title depends on conflicts: any overlap for this entity gives the
            // save-and-replace label, otherwise the generic save label, and both use the same
            // handler. The title shown is also what SaveScheduleTapped logs.
            val (saveButtonTitle, onSaveButtonClick) = if (!scheduleConflicts.isNullOrEmpty()) {
                stringResource(ScheduleStringIds.schedule_setup_v2_save_and_replace_schedules_button) to
                    onSaveAndReplaceScheduleClicked
            } else {
                stringResource(GlobalStrings.global_save) to onSaveAndReplaceScheduleClicked
            }

            val paddingLarge = PuraTheme.globalDimens.paddingLarge
            val paddingSmall = PuraTheme.globalDimens.paddingSmall
            val paddingNormal = PuraTheme.globalDimens.padding18
            val padding40 = PuraTheme.globalDimens.padding40
            val padding22 = PuraTheme.globalDimens.padding22
            val padding32 = PuraTheme.globalDimens.padding32
            val padding12 = PuraTheme.globalDimens.padding12

            Column {
                // The left button resets and cancels. The right button runs the save and then logs
                // the tap with its visible title. Progress shows for the whole time the saving
                // flag is set.
                TopNavigationBarWithTextButtonsAndProgressIndicator(
                    leftButton = ButtonDetails(
                        title = stringResource(GlobalStrings.global_cancel),
                        onClick = onCancelClick,
                        contentDescription = stringResource(StringIds.cd_global_btn_close)
                    ),
                    rightButton = ButtonDetails(
                        title = saveButtonTitle,
                        onClick = {
                            onSaveButtonClick()
                            logEvent(
                                SaveScheduleTapped(
                                    screenEvent,
                                    saveButtonTitle,
                                    ScheduleVariantEvent.SCHEDULE_V2
                                )
                            )
                        },
                        contentDescription = stringResource(StringIds.cd_global_btn_save),
                        isEnabled = isSaveEnabled
                    ),
                    showProgressIndicator = isSavingSchedule
                )

                // A tap gesture on empty space anywhere in the scrolling form clears text focus.
                ConstraintLayout(
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                        .pointerInput(Unit) {
                            detectTapGestures(onTap = { clearFocus() })
                        }
                        .verticalScroll(rememberScrollState())
                ) {
                    // Every reference is created on each composition, even for sections skipped in
                    // the current configuration.
                    val (
                        timePickerScrim, autoAlternateIndicator, manageSchedulesBanner, nameSection,
                        fragranceBaySection, daySection, startTimeWheel, endTimeWheel, timeSection,
                        intensitySection, lightSelector, lightSettingsSection, deleteSection
                    ) = createRefs()

                    // Present only while a wheel is open. zIndex 1 lifts it over the form, while
                    // the wheels at zIndex 2 stay above it, so taps on a wheel reach the wheel.
                    if (isFloatingTimePickerVisible) {
                        // Transparent layer that closes the open time wheel when tapping outside of it
                        Box(
                            modifier = Modifier
                                .constrainAs(timePickerScrim) {
                                    top.linkTo(parent.top)
                                    bottom.linkTo(parent.bottom)
                                    start.linkTo(parent.start)
                                    end.linkTo(parent.end)
                                    width = Dimension.fillToConstraints
                                    height = Dimension.fillToConstraints
                                }
                                .zIndex(1f)
                                .background(Color.Transparent)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) {
                                    // Closes both wheels directly instead of toggling them, so the
                                    // light selector's state is left alone.
                                    clearFocus()
                                    showFloatingStartTimeSelectionWheel = false
                                    showFloatingEndTimeSelectionWheel = false
                                }
                        )
                    }

                    // Shown only when auto-alternate is enabled and this schedule is itself
                    // auto-alternate.
                    if (isAutoAlternateFragranceToggledOn && setupEntity.isAutoAlternateSchedule) {
                        ScheduleSetupAutoAlternateFragrancesOnIndicatorSection(
                            Modifier.constrainAs(autoAlternateIndicator) {
                                top.linkTo(parent.top)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                            }
                        )
                    }

                    // Shown for any schedule that isn't auto-alternate, whatever the flag; its
                    // width follows the name section.
                    if (!setupEntity.isAutoAlternateSchedule) {
                        ScheduleSetupManageSchedulesBanner(
                            Modifier.constrainAs(manageSchedulesBanner) {
                                top.linkTo(parent.top)
                                start.linkTo(nameSection.start)
                                end.linkTo(nameSection.end)
                            },
                            onManageSchedulesClick
                        )
                    }

                    Column(
                        modifier = Modifier.constrainAs(nameSection) {
                            // The anchor follows whichever header was composed. Trace: flag on
                            // with an auto-alternate schedule anchors to the indicator; any
                            // non-auto-alternate schedule anchors to the banner; an auto-alternate
                            // schedule with the flag off has neither header, so it anchors to the
                            // parent top.
                            val topAnchor = when {
                                isAutoAlternateFragranceToggledOn && setupEntity.isAutoAlternateSchedule ->
                                    autoAlternateIndicator.bottom
                                !setupEntity.isAutoAlternateSchedule -> manageSchedulesBanner.bottom
                                else -> parent.top
                            }
                            top.linkTo(topAnchor, margin = paddingSmall)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        }
                    ) {
                        ScheduleSetupNameField(
                            name = setupEntity.name ?: "".toEmojiString(),
                            onNameChange = { setupViewModel.updateName(it) }
                        )
                        Spacer(modifier = Modifier.height(paddingSmall))
                        ScheduleSetupDivider()
                    }

                    // Bay selection is left out in the auto-alternate layout, and the day section
                    // re-anchors to the name section.
                    if (!isAutoAlternateFragranceToggledOn) {
                        Column(
                            modifier = Modifier.constrainAs(fragranceBaySection) {
                                top.linkTo(nameSection.bottom, margin = padding32)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                            }
                        ) {
                            // Prefers the host's fragranceData converted to bay fragrances and
                            // falls back to the view model's list when the host passes null.
                            // Adding a fragrance hands both the bay and the current entity to the
                            // host.
                            ScheduleSetupSelectFragranceBaySection(
                                fragrances = fragranceData?.toBayFragrances() ?: contentUiState.fragrances,
                                selectedBayType = contentUiState.setupEntity.bayType,
                                onBaySelected = {
                                    clearFocus()
                                    setupViewModel.updateBayType(it)
                                },
                                onAddFragrance = { bayType -> onAddFragrance(bayType, setupEntity) },
                                diffuserModel = contentUiState.diffuserModel
                            )
                            Spacer(modifier = Modifier.height(padding32))
                            ScheduleSetupDivider()
                        }
                    }

                    Column(
                        modifier = Modifier.constrainAs(daySection) {
                            // Follows the fragrance bay section when it is shown, otherwise the
                            // name section directly.
                            top.linkTo(
                                if (isAutoAlternateFragranceToggledOn) nameSection.bottom else fragranceBaySection.bottom,
                                margin = padding32
                            )
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        }
                    ) {
                        ScheduleSetupSelectDaySection(
                            selectedDays = setupEntity.days,
                            onDaysChange = {
                                clearFocus()
                                setupViewModel.updateDays(it)
                            }
                        )
                        Spacer(modifier = Modifier.height(paddingLarge))
                    }

                    // Both wheels hang from the bottom of the time section and float over the
                    // sections below it; zIndex 2 keeps them above the scrim.
                    AnimatedFloatingContainer(
                        Modifier
                            .zIndex(2f)
                            .padding(horizontal = paddingLarge)
                            .constrainAs(startTimeWheel) {
                                top.linkTo(timeSection.bottom)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                            }
                            .wrapContentHeight(),
                        showFloatingStartTimeSelectionWheel
                    ) {
                        // otherTime gives the opposite boundary for validation, and any error text
                        // goes to setTimeErrorMessage.
                        ScheduleSetupTimeWheelPicker(
                            time = startTime,
                            onTimeChange = onUpdateStartTime,
                            onValidationErrorMessageChange = onValidationSetTimeErrorMessageChange,
                            onDone = updateShowStartTimeWheelPicker,
                            otherTime = endTime
                        )
                    }

                    AnimatedFloatingContainer(
                        Modifier
                            .zIndex(2f)
                            .padding(horizontal = paddingLarge)
                            .constrainAs(endTimeWheel) {
                                top.linkTo(timeSection.bottom)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                            }
                            .wrapContentHeight(),
                        showFloatingEndTimeSelectionWheel
                    ) {
                        ScheduleSetupTimeWheelPicker(
                            time = endTime,
                            onTimeChange = onUpdateEndTime,
                            onValidationErrorMessageChange = onValidationSetTimeErrorMessageChange,
                            onDone = updateShowEndTimeWheelPicker,
                            otherTime = startTime
                        )
                    }

                    Column(
                        modifier = Modifier.constrainAs(timeSection) {
                            top.linkTo(daySection.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        }
                    ) {
                        // Receives the conflicts, the entity, both wheel toggles, the save action
                        // and an overlap link. The link joins the conflict ids with commas, so ids
                        // a and b give "a,b".
                        ScheduleSetupTimeSelectionSection(
                            scheduleConflicts,
                            setupEntity,
                            updateShowStartTimeWheelPicker,
                            updateShowEndTimeWheelPicker,
                            onSaveAndReplaceScheduleClicked,
                            { onSeeOverlappingScheduleClicked(scheduleConflictIds.joinToString(",")) },
                            setTimeErrorMessage
                        )
                        // Shrinks from padding32 to padding12 while a time error message is shown.
                        Spacer(
                            modifier = Modifier.height(
                                if (setTimeErrorMessage.isNotEmpty()) padding12 else padding32
                            )
                        )
                        ScheduleSetupDivider()
                    }

                    // Intensity is left out in the auto-alternate layout; the light and delete
                    // sections then anchor to the time section.
                    if (!isAutoAlternateFragranceToggledOn) {
                        Column(
                            modifier = Modifier.constrainAs(intensitySection) {
                                top.linkTo(timeSection.bottom, margin = padding32)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                            }
                        ) {
                            ScheduleSetupIntensitySelectionSection(
                                intensity = setupEntity.intensity,
                                onIntensityChange = {
                                    clearFocus()
                                    setupViewModel.updateIntensity(it)
                                }
                            )
                            Spacer(modifier = Modifier.height(padding40))
                            ScheduleSetupDivider()
                        }
                    }

                    // The bottom of the selector sits on the top of the light settings section, so
                    // it opens upward over the sections above. It has no zIndex of its own, and
                    // its dismiss callback closes it.
                    AnimatedFloatingContainer(
                        Modifier
                            .constrainAs(lightSelector) {
                                bottom.linkTo(lightSettingsSection.top)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                            }
                            .wrapContentHeight(),
                        showFloatingLightSelector
                    ) {
                        ScheduleSetupLightSelector(
                            lightSettings = lightSettings,
                            onLightSettingsChanged = onLightSettingsChanged,
                            onDismiss = { showFloatingLightSelector = false }
                        )
                    }

                    // The light settings section is omitted for DiffuserModel.PURA_PLUS; in that
                    // case the delete section anchors elsewhere.
                    if (contentUiState.diffuserModel != DiffuserModel.PURA_PLUS) {
                        ScheduleSetupLightSettingsSection(
                            Modifier.constrainAs(lightSettingsSection) {
                                top.linkTo(
                                    if (isAutoAlternateFragranceToggledOn) timeSection.bottom else intensitySection.bottom,
                                    margin = padding22
                                )
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                                // In edit mode the section sits above the delete section; for a
                                // new schedule it ends the layout with padding40 below.
                                if (isEditSchedule) {
                                    bottom.linkTo(deleteSection.top, margin = paddingNormal)
                                } else {
                                    bottom.linkTo(parent.bottom, margin = padding40)
                                }
                            },
                            showFloatingLightSelector,
                            lightSettings,
                            onLightSettingsChanged,
                            {
                                // Each visibility change that the section requests for the
                                // floating selector also clears focus first.
                                clearFocus()
                                updateShowFloatingLightSelector(it)
                            }
                        )
                    }

                    // Only existing schedules can be deleted, so the section appears only in edit
                    // mode.
                    if (isEditSchedule) {
                        Column(
                            modifier = Modifier.constrainAs(deleteSection) {
                                // Trace: any model other than PURA_PLUS goes below the light
                                // settings; PURA_PLUS with auto-alternate on goes below the time
                                // section; PURA_PLUS otherwise goes below intensity.
                                val topAnchor = when {
                                    contentUiState.diffuserModel != DiffuserModel.PURA_PLUS -> lightSettingsSection.bottom
                                    isAutoAlternateFragranceToggledOn -> timeSection.bottom
                                    else -> intensitySection.bottom
                                }
                                top.linkTo(topAnchor)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                            }
                        ) {
                            ScheduleSetupDivider()
                            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
                            TextButton(onClick = { onDeleteClicked() }) {
                                Text(text = stringResource(ScheduleStringIds.schedule_setup_delete_schedule))
                            }
                            Spacer(modifier = Modifier.height(padding40))
                        }
                    }
                }
            }

            // A 40% black backdrop covers the whole sheet, and tapping it cancels. The dialog
            // receives the confirm and cancel actions and the deleting flag.
            if (showDeleteDialog) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clickable { onCancelDeleteClicked() }
                        .background(colorResource(id = ColorRes.primary_black).copy(alpha = 0.4f)),
                    contentAlignment = Alignment.Center
                ) {
                    DeleteScheduleConfirmationDialog(onConfirmDeleteClicked, onCancelDeleteClicked, isDeletingSchedule)
                }
            }

            // Drawn at zIndex 3, above the floating pickers, with a 12% black dim and a centred
            // small progress indicator.
            if (showLoadingOverlay) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .zIndex(3f)
                        .background(Color.Black.copy(alpha = 0.12f)),
                    contentAlignment = Alignment.Center
                ) {
                    ProgressPlaceholderSmall()
                }
            }

            // The empty click handler consumes taps, and matchParentSize covers the whole sheet
            // including the top bar.
            if (isSavingSchedule) {
                // Blocks touches on the sheet while the schedule is being saved
                Box(
                    modifier = Modifier
                        .clickable(enabled = isSavingSchedule, onClick = {})
                        .matchParentSize()
                        .zIndex(3f)
                )
            }

            // Shown only when the error carries a retry action. Try again invokes that action;
            // Cancel and dismissing the dialog both clear the deleting flag and call
            // resetErrorState.
            if (contentUiState.hasError && contentUiState.retryAction != null) {
                val onDismissErrorDialog = {
                    if (isDeletingSchedule) {
                        isDeletingSchedule = false
                    }
                    setupViewModel.resetErrorState()
                }
                PuraDialog(
                    stringResource(GlobalStrings.rest_error_dialog_generic_title),
                    stringResource(GlobalStrings.rest_error_unexpected),
                    ButtonDetails(
                        title = stringResource(GlobalStrings.global_try_again),
                        onClick = { contentUiState.retryAction?.invoke() }
                    ),
                    ButtonDetails(
                        title = stringResource(GlobalStrings.global_cancel),
                        onClick = { onDismissErrorDialog() }
                    ),
                    { onDismissErrorDialog() },
                    TextAlign.Start
                )
            }
        }
    }
}

/**
 * Draws the themed divider placed between form sections; the caller's modifier is passed straight
 * through.
 */
@Composable
fun ScheduleSetupDivider(modifier: Modifier = Modifier) {
    Divider(
        modifier = modifier,
        color = colorResource(id = ColorRes.global_border_color),
        thickness = PuraTheme.globalDimens.dividerThickness
    )
}

/**
 * Emits the text and a small spacer as two separate children, so both land in the caller's layout.
 * The text is cut with an ellipsis beyond maxLines, which defaults to one line.
 */
@Composable
fun ScheduleSetupStepTitle(
    title: String,
    maxLines: Int = 1,
    modifier: Modifier = Modifier
) {
    Text(
        modifier = modifier,
        text = title,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        style = PuraTheme.typography.bodySmall.copy(
            color = colorResource(id = ColorRes.schedules_primary_text_color),
            fontWeight = FontWeight.Normal
        ),
    )
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
}

/**
 * Gives the time wheels and the light selector one shared enter and exit animation. The caller's
 * modifier, carrying constraints and zIndex, goes on the animated container.
 */
@Composable
fun AnimatedFloatingContainer(
    modifier: Modifier,
    isVisible: Boolean,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    // Enter runs over 280 ms on one cubic curve: the content slides up from 12% of its height
    // below, fades in and grows from 96% scale. Example: 500 px tall content starts 60 px low;
    // toInt truncates, so 333 px gives 39.
    val enter = slideInVertically(
        animationSpec = tween(280, easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)),
        initialOffsetY = { fullHeight -> (fullHeight * .12f).toInt() }
    ) + fadeIn(
        animationSpec = tween(280, easing = CubicBezierEasing(0.2f, 0f, 0f, 1f))
    ) + scaleIn(
        animationSpec = tween(280, easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)),
        initialScale = 0.96f
    )
    // Exit is shorter, 200 ms with FastOutLinearInEasing, and reverses the same 12% offset and 96%
    // scale.
    val exit = slideOutVertically(
        animationSpec = tween(200, easing = FastOutLinearInEasing),
        targetOffsetY = { fullHeight -> (fullHeight * .12f).toInt() }
    ) + fadeOut(
        animationSpec = tween(200, easing = FastOutLinearInEasing)
    ) + scaleOut(
        animationSpec = tween(200, easing = FastOutLinearInEasing),
        targetScale = 0.96f
    )
    // The content runs inside AnimatedVisibilityScope and is removed from composition once the
    // exit animation finishes.
    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier,
        enter = enter,
        exit = exit,
        content = content
    )
}
