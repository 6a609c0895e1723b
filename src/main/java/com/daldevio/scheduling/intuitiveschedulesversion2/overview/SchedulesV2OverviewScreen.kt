/*
 * Builds the version-two schedules overview screen in Compose: a header, a calendar or a list of
 * schedules, an add button or an onboarding prompt, a limit dialog and an over-midnight warning
 * banner. SchedulesOverviewContent collects the calendar view model's ui state and turns its
 * one-shot flags into effects: the multi-block sheet, the limit sheets, the delete snackbar and
 * the conflicting-schedules snackbar. Each effect shows something and then clears the flag in the
 * model. Snackbar outcomes go through handleSnackbarResult to an undo lambda or a confirm lambda,
 * and most paths end in model.resetUiState. The scaffold and sheet layout hand their states and
 * callbacks down unchanged, and the four-step sheet builds an ISScheduleSetupViewModel through
 * Koin to create or edit a schedule, but only while the calendar view model reports an internet
 * connection.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.scheduling.R.string as OnboardingStrings
import com.daldevio.scheduling.R.string as ScheduleStringIds
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.daldevio.designsystem.theme.apercuPro
import com.daldevio.scheduling.R.color as ColorRes2
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Divider
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent
import com.daldevio.base.analytics.ScreenEvents.SchedulesCalendarScreenEvent
import com.daldevio.base.analytics.ScreenEvents.SchedulesListScreenEvent
import com.daldevio.base.analytics.UndoDeleteScheduleTapped
import com.daldevio.base.analytics.UndoReplaceScheduleTapped
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.designsystem.components.bottomsheet.BottomSheetSnapState
import com.daldevio.scheduling.intuitiveschedules.IntuitiveSchedule
import com.daldevio.scheduling.intuitiveschedules.toFlowId
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesCalendarView
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewUiState
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewType
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewModel
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewV2
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate.Created
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate.Deleted
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate.ScheduleUpdateDetails
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem as ScheduleItemType
import unnamed.AddScheduleFloatingActionBar
import unnamed.OverMidnightWarningUiState
import unnamed.ScheduleSetupItemChange
import unnamed.SchedulesLimitDialog
import unnamed.toScheduleSetup
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.State
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.designsystem.components.bottomsheet.FourStepModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModel
import java.util.UUID
import androidx.compose.foundation.layout.ColumnScope
import com.daldevio.scheduling.common.utility.getFourStepBottomSheetSnapPoints
import com.daldevio.scheduling.intuitiveschedules.setup.ISScheduleSetupViewModel
import com.daldevio.scheduling.intuitiveschedulesversion2.setup.ScheduleSetupBottomSheet
import kotlin.reflect.KFunction1
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import unnamed.DiffuserScheduleMapper
import unnamed.UnSavedScheduleSetupData

/**
 * Bottom card for the over-midnight onboarding flow, with a filled button that finishes setup and
 * an underlined text button that adds another schedule. SchedulesOverviewContent shows it only
 * while isOverMidnight is true and at least one schedule exists.
 */
@Composable
fun OnboardingActionPrompt(
    onContinueSetupClick: () -> Unit,
    onAddAnotherScheduleClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val theme = PuraTheme

    // Only the top corners are rounded and the bottom corners are square, so the card sits flush
    // against the bottom edge it is placed on. All four card colors are the theme background,
    // enabled or disabled.
    Card(
        modifier = modifier,
        shape =
            RoundedCornerShape(
                topStart = theme.globalDimens.cornerRadiusXlarge,
                topEnd = theme.globalDimens.cornerRadiusXlarge,
                bottomStart = 0.dp,
                bottomEnd = 0.dp,
            ),
        colors =
            CardColors(
                containerColor = theme.colors.background,
                contentColor = theme.colors.background,
                disabledContainerColor = theme.colors.background,
                disabledContentColor = theme.colors.background,
            ),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = theme.globalDimens.elevation10),
    ) {
        // Only vertical padding is applied here, so any horizontal inset comes from the buttons
        // themselves or from the caller's modifier.
        Column(
            modifier =
                Modifier.padding(
                    vertical = theme.globalDimens.paddingLarge,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            FilledButton(
                onClick = onContinueSetupClick,
                content = { ButtonText(text = stringResource(OnboardingStrings.schedules_overview_onboarding_action_prompt_finish_setup)) },
            )
            // Separates the primary action from the secondary text action.
            Spacer(modifier = Modifier.height(theme.globalDimens.paddingSmallPlus))
            TextButton(
                onClick = onAddAnotherScheduleClick,
                content = { UnderlinedButtonTextNew(text = stringResource(OnboardingStrings.schedules_overview_onboarding_action_prompt_add_another_schedule)) },
            )
        }
    }
}

/**
 * Design-time preview with no-op callbacks, wrapped in PuraTheme because the card reads its
 * dimensions and colors from the theme.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
private fun OnboardingActionPromptPreview() {
    PuraTheme { OnboardingActionPrompt(onContinueSetupClick = {}, onAddAnotherScheduleClick = {}) }
}

/**
 * Full-screen web view of the schedules help article, opened from the over-midnight warning. The
 * URL comes from a remote feature flag, so it can change without a new build, and back navigation
 * calls onCloseClick.
 */
@Composable
fun OverMidnightScheduleSupportArticleBottomSheet(onCloseClick: () -> Unit) {
    InAppWebView(
        url = FeatureFlags.Remote.categorizedHelpArticleUrls.features.schedules,
        title =
            stringResource(
                ScheduleStringIds.schedules_overview_over_midnight_warning_help_center,
            ),
        onBack = onCloseClick,
    )
}

/**
 * Dark banner that warns about schedules crossing midnight, with a learn-more text and a dismiss
 * button. The caller decides visibility, and the banner itself keeps no dismissed state:
 * onDismissClick must lead to visible turning false.
 */
@Composable
fun OverMidnightScheduleWarning(
    visible: Boolean,
    onLearnMoreClick: () -> Unit,
    onDismissClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val dimens = PuraTheme.globalDimens

    // Entry waits 250 ms and then expands over 100 ms, while exit shrinks over 100 ms with no
    // delay. When the warning becomes required, it slides in shortly after the screen settles, and
    // it disappears at once when dismissed or when leaving the calendar.
    AnimatedVisibility(
        modifier = modifier,
        visible = visible,
        enter = expandVertically(
            animationSpec = tween(
                delayMillis = 250,
                durationMillis = 100,
            ),
        ),
        exit = shrinkVertically(
            animationSpec = tween(
                durationMillis = 100,
            ),
        ),
    ) {
        val warningText = stringResource(id = ScheduleStringIds.schedules_overview_over_midnight_warning_text)
        val learnMoreText = stringResource(
            id = ScheduleStringIds.schedules_overview_over_midnight_warning_learn_more,
        )
        // Both strings are set in one white caption span inside a paragraph style with caption
        // line height, so they share font and spacing. Only the learn-more part is underlined.
        val annotatedText = buildAnnotatedString {
            withStyle(
                style = ParagraphStyle(
                    textAlign = TextAlign.Start,
                    lineHeight = PuraTheme.globalDimens.lineHeightCaption
                ),
            ) {
                withStyle(
                    style = SpanStyle(
                        color = colorResource(id = ColorRes2.white),
                        fontSize = PuraTheme.globalDimens.fontSizeCaption,
                        fontWeight = FontWeight.Normal,
                        fontFamily = apercuPro,
                        letterSpacing = 0.sp,
                    ),
                ) {
                    append(warningText)
                    // The newline puts the learn-more link on its own line under the warning text.
                    append("\n")
                    withStyle(
                        style = SpanStyle(
                            textDecoration = TextDecoration.Underline,
                        ),
                    ) {
                        append(learnMoreText)
                    }
                }
            }
        }

        // The row uses the theme's onSurface color as its background, which is why the text and
        // button colors are forced to white.
        Row(
            modifier = Modifier
                .background(PuraTheme.colors.onSurface)
                .clickable(enabled = false) { }
                .padding(horizontal = dimens.paddingLarge, vertical = dimens.paddingNormal),
            horizontalArrangement = Arrangement.spacedBy(dimens.paddingSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The whole text is clickable, not only the underlined part, so tapping the warning
            // sentence also calls onLearnMoreClick. The weight lets the text take the remaining
            // width while the dismiss button keeps its natural size.
            Text(
                text = annotatedText,
                modifier = Modifier
                    .clickable { onLearnMoreClick() }
                    .weight(weight = 1f),
            )
            // The button label overrides the button typography color with white so it reads on the
            // dark background.
            TextButton(onClick = onDismissClick) {
                ButtonText(text = stringResource(OnboardingStrings.global_dismiss), style = PuraTheme.typography.button.copy(color = colorResource(id = ColorRes2.white)))
            }
        }
    }
}

/**
 * Preview with visible set to true, so the banner renders expanded rather than hidden.
 */
@Preview(
    showBackground = true,
    backgroundColor = 0xFFFFFF,
)
@Composable
fun OverMidnightScheduleWarningPreview() {
    PuraTheme {
        OverMidnightScheduleWarning(
            visible = true,
            onLearnMoreClick = {},
            onDismissClick = {},
        )
    }
}

/**
 * Body of the overview screen. It wires the calendar view model state to sheets, snackbars and
 * banners, and lays out the header, the calendar or list, and the overlays. It takes many
 * callbacks from the caller and keeps only local UI state: dialog flags, the warning toggle, and
 * the current analytics screen event. Most events are forwarded to the caller or to model; this
 * function holds no schedule data of its own.
 */
@Composable
private fun SchedulesOverviewContent(
    content: SchedulesOverviewUiState.Content,
    overMidnightWarningUiState: OverMidnightWarningUiState,
    schedulingFlow: IntuitiveSchedule,
    onOverviewResult: (DiffuserBayType) -> Unit,
    onItemClick: (ScheduleItemType) -> Unit,
    onBayTypeChange: (DiffuserBayType) -> Unit,
    onItemToggle: (ScheduleItemType, Boolean) -> Unit,
    onOverMidnightConfirm: () -> Unit,
    onOverMidnightDismiss: () -> Unit,
    onOverviewAction: () -> Unit,
    onScreenEvent: (ScheduleScreenEvent) -> Unit,
    onLogEvent: (AnalyticsEvent) -> Unit,
    onAddAnother: () -> Unit,
    onHeaderAction: () -> Unit,
    viewType: SchedulesOverviewViewType,
    onViewTypeChange: (SchedulesOverviewViewType) -> Unit,
    onHeaderClose: () -> Unit,
    isOverMidnight: Boolean = false,
    scheduleSetupChange: ScheduleSetupItemChange? = null,
    viewMode: SchedulesCalendarViewMode,
    filterText: String? = null,
    onClearFilter: () -> Unit,
    sheetState: BottomSheetSnapState,
    onScheduleTemplateIgnored: (ScheduleTemplate) -> Unit = {
        ignoreDefaultNames(it)
    },
    bayType: DiffuserBayType,
    deviceId: String,
    onScheduleUpdate: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
    onShowMultiBlocks: () -> Unit,
    onDismissLimit: () -> Unit,
    onDismissLongPress: () -> Unit,
    model: SchedulesCalendarViewModel,
    snackbarHostState: SnackbarHostState,
    isBackFromAwaySettings: MutableState<Boolean>
) {
    val systemInsets = rememberScrollState()
    val scrollModifier = rememberScrollState()

    // rememberSaveable keeps this flag and the warning toggle across configuration changes and
    // process recreation. limitDialogVisible below uses plain remember, so it resets to false when
    // the activity is recreated.
    val showLimitDialog = rememberSaveable { createFlagState() }
    val calendarViewState = model.uiState.collectAsState()
    val corouteScope = rememberCoroutineScope()
    val showOverMidnightWarning = rememberSaveable { createToggleState() }
    // Drives the SchedulesLimitDialog overlay. handleOverviewResult receives this state when the
    // add button is tapped, and the dialog's onDismiss clears it.
    val limitDialogVisible = remember { mutableStateOf(false) }
    // The analytics screen event that is currently active. It starts as the calendar event and is
    // replaced by the viewType effect. The undo snackbar logging, the onboarding prompt actions
    // and the V2 calendar all read it, so it must be updated before they log.
    val currentScreenEvent = remember{
        mutableStateOf<ScheduleScreenEvent>(SchedulesCalendarScreenEvent(schedulingFlow.toFlowId(), ScheduleVariantEvent.SCHEDULE_V2))
    }
    // Rebuilt whenever onOverviewResult or content changes, so the tap handler passes the latest
    // content, and its schedule count, to handleOverviewResult instead of a stale one.
    val onAddAnotherScheduleTapped = remember(onOverviewResult, content) {
        {
            handleOverviewResult(content, onOverviewResult, limitDialogVisible)
        }
    }
    // Wrapping onScreenEvent lets the effect below call the newest callback without restarting the
    // effect each time the caller passes a new lambda.
    val onViewChangeCallback = rememberUpdatedState(onScreenEvent)
    // Runs on first composition and again whenever viewType changes. It records which screen event
    // is current and reports it once per switch, so toggling calendar to list to calendar logs
    // three events.
    LaunchedEffect(viewType) {
        // Returning from the away settings forces the list view once and clears the flag so later
        // view switches are not overridden. This run keeps going with the viewType it started
        // with; any viewType change that follows starts a new run.
        if (isBackFromAwaySettings.value) {
            onViewTypeChange(SchedulesOverviewViewType.LIST)
            isBackFromAwaySettings.value = false
        }
        // Both branches first store the event and then invoke the callback with the stored value,
        // so the logged event and currentScreenEvent always match.
        if (SchedulesOverviewViewType.CALENDAR == viewType) {
            setCurrentScheduleScreenEvent(
                currentScreenEvent, SchedulesCalendarScreenEvent(
                    schedulingFlow.toFlowId(),
                    ScheduleVariantEvent.SCHEDULE_V2
                )
            )
            getOnViewChangeCallback(onViewChangeCallback).invoke(getCurrentScheduleScreenEvent(currentScreenEvent))
        } else {
            setCurrentScheduleScreenEvent(
                currentScreenEvent,
                SchedulesListScreenEvent(
                    schedulingFlow.toFlowId(),
                    ScheduleVariantEvent.SCHEDULE_V2
                )
            )
            getOnViewChangeCallback(onViewChangeCallback).invoke(getCurrentScheduleScreenEvent(currentScreenEvent))
        }
    }

    // The effect is keyed on the derived boolean, so it fires only on a false-to-true or
    // true-to-false change, not on every state emission.
    val showMultiBlocksSchedulesBottomSheet =
        getSchedulesViewState(calendarViewState).showMultiBlocksBottomSheet()
    LaunchedEffect(showMultiBlocksSchedulesBottomSheet) {
        val currentSchedulesView = getCurrentSchedulesView(calendarViewState)
        // The flag is read again from the current state rather than from the captured key, so a
        // change to false does nothing. Only the true case opens the sheet.
        if (currentSchedulesView.showMultiBlocksBottomSheet()) {
            onShowMultiBlocks()
            // Clearing the flag in the model right after opening lets a later true value trigger
            // the sheet again.
            model.updateShowBottomSheetMultiBlocksSchedules(false)
        }
    }

    // The regular limit sheet and the long-press limit sheet are separate flags with separate
    // callbacks. Each goes through ShowBottomSheetOnStateChange, which calls its callback and then
    // the matching model dismiss function.
    val showLimitScheduleBottomSheet =
        getSchedulesViewState(calendarViewState).showLimitSheet()
    ShowBottomSheetOnStateChange(
        shouldShow = showLimitScheduleBottomSheet,
        showBottomSheet = onDismissLimit,
        resetState = {
            dismissLimitScheduleSheet(model)
        })

    val showLongPressLimitScheduleBottomSheet =
        getSchedulesViewState(calendarViewState).showLongPressLimitSheet()

    ShowBottomSheetOnStateChange(
        shouldShow = showLongPressLimitScheduleBottomSheet,
        showBottomSheet = onDismissLongPress,
        resetState = {
            dismissLongPressLimitSheet(model)
        })

    // Recomputed when the warning state or the view type changes. The banner shows only in the
    // calendar view, when the warning is required and has not been dismissed. For example, a
    // required, undismissed warning in the list view gives false, and switching back to calendar
    // gives true.
    LaunchedEffect(overMidnightWarningUiState, viewType) {
        updateVisibleState(
            showOverMidnightWarning,
            viewType == SchedulesOverviewViewType.CALENDAR &&
                    !overMidnightWarningUiState.isDismissed() &&
                    overMidnightWarningUiState.isWarningRequired()
        )
    }


    // Both strings are resolved during composition because stringResource is composable and cannot
    // be called inside the LaunchedEffect coroutine.
    val deleteString = stringResource(ScheduleStringIds.snackbar_schedules_delete_text)
    val undoString = stringResource(ScheduleStringIds.snackbar_schedules_delete_undo)

    val showDeleteSnackbar = getSchedulesViewState(calendarViewState).showDeleteSnackbar()
    // Keyed on the delete flag, so the snackbar is shown once each time the flag rises. The
    // model's deleteSchedule is called only from the confirm lambda, after the snackbar has
    // finished.
    LaunchedEffect(showDeleteSnackbar) {
        if (getCurrentSchedulesView(calendarViewState).showDeleteSnackbar()) {
            // showSnackbar suspends until the snackbar is dismissed or its undo action is tapped,
            // and returns which of the two happened. It does not time out until the short duration
            // ends.
            val result = snackbarHostState.showSnackbar(
                message = deleteString,
                actionLabel = undoString,
                withDismissAction = false,
                duration = SnackbarDuration.Short
            )
            // The state is read again after the suspension because the user may have changed the
            // selection while the snackbar was up. Both lambdas then work from this snapshot.
            val currentWidget = getCurrentSchedulesView(calendarViewState)
            handleSnackbarResult(
                result,
                onUndo = {
                    onLogEvent.invoke(
                        UndoDeleteScheduleTapped(
                            getCurrentScheduleScreenEvent(currentScreenEvent),
                            undoString
                        )
                    )
                    currentWidget.selectedSchedule()?.let {
                        // Undo re-reports the selected schedule to the caller as created, so the
                        // caller's copy comes back without any call to the model's delete.
                        onScheduleUpdate.invoke(it, Created("0"))
                    }
                    model.resetUiState()
                },
                onConfirm = {
                    model.deleteSchedule(
                        deviceId,
                        currentWidget.selectedSchedule(),
                        onScheduleUpdate
                    )
                    model.resetUiState()
                }
            )
        }
    }

    val conflictString = stringResource(ScheduleStringIds.snackbar_conflict_schedules_text)
    val conflictingSchedules = getSchedulesViewState(calendarViewState).conflictingSchedules()
    // Keyed on the first conflicting schedule, so a new conflict set with a different first entry
    // shows the snackbar again, while an unchanged first entry does not.
    LaunchedEffect(conflictingSchedules.firstOrNull()) {

        // Reads the live state again; an empty list at effect time means the conflict was already
        // resolved, so nothing is shown.
        if (getCurrentSchedulesView(calendarViewState).conflictingSchedules().isNotEmpty()) {
            val result = snackbarHostState.showSnackbar(
                message = conflictString,
                actionLabel = undoString,
                withDismissAction = false,
                duration = SnackbarDuration.Short
            )

            val currentWidget = getCurrentSchedulesView(calendarViewState)
            // A non-null currentSchedule means an existing schedule was being changed. Null means
            // a new selected schedule caused the conflict. This value picks the branch in both
            // lambdas.
            val singleBlockScheduleUpdated = currentWidget.currentSchedule()
            // On undo, the conflicting schedules are recreated through model.createSchedules and
            // the caller is told about the change. On confirm, the pending change is committed
            // through one of three model calls, and model.resetUiState follows in every confirm
            // case.
            handleSnackbarResult(
                result,
                onUndo = {
                    onLogEvent.invoke(
                        UndoReplaceScheduleTapped(
                            getCurrentScheduleScreenEvent(currentScreenEvent),
                            undoString
                        )
                    )
                    if (singleBlockScheduleUpdated != null) {
                        // For a single-block edit, the original schedule is reported as deleted
                        // before the updated one is re-reported, so the caller does not keep both
                        // versions.
                        val originalSchedule = currentWidget.originalSchedule()
                        if (currentWidget.isSingleBlock() && originalSchedule != null) {
                            onScheduleUpdate.invoke(originalSchedule, Deleted(originalSchedule.scheduleName() ?: ""))
                        }
                        // A missing schedule name is reported as an empty string rather than
                        // skipping the update.
                        onScheduleUpdate.invoke(
                            singleBlockScheduleUpdated,
                            ScheduleUpdateDetails(singleBlockScheduleUpdated.scheduleName() ?: ""))

                        // Conflicting schedules are converted back to setup entities and
                        // recreated, and the UI state is reset only after createSchedules has been
                        // called.
                        currentWidget.conflictingSchedules()
                            .map {
                                it.toScheduleSetup()
                            }.also {
                                model.createSchedules(it, onScheduleUpdate)
                                model.resetUiState()
                            }

                    } else {
                        // With no selected schedule, the lambda returns early: nothing is
                        // reported, nothing is recreated and resetUiState is not called.
                        val selectedSchedule =
                            currentWidget.selectedSchedule() ?: return@handleSnackbarResult
                        onScheduleUpdate.invoke(selectedSchedule, Deleted(selectedSchedule.scheduleName() ?: ""))
                        // Same recreation step as the branch above, after the new selection has
                        // been reported as deleted.
                        currentWidget.conflictingSchedules().map {
                            it.toScheduleSetup()
                        }.also {
                            model.createSchedules(it, onScheduleUpdate)
                            model.resetUiState()
                        }
                    }
                },
                onConfirm = {
                    if (currentWidget.isSingleBlock()) {
                        // Single-block edits have their own model update, which takes only the
                        // device id and callback. Otherwise a null current schedule means a new
                        // schedule is created, and a non-null one means the edited schedule is
                        // saved as an update.
                        model.onUpdateScheduleSingleBlock(deviceId, onScheduleUpdate)
                    } else if (singleBlockScheduleUpdated == null) {
                        // Passes the selected schedule from the post-snackbar snapshot, which may
                        // be null. The model decides what happens then.
                        model.createSchedule(
                            currentWidget.selectedSchedule(),
                            onScheduleUpdate,
                            deviceId
                        )
                    } else {
                        // Uses editedSchedule, not currentSchedule, so the saved version is the
                        // user's edit.
                        model.updatedSchedule(
                            currentWidget.editedSchedule(),
                            deviceId,
                            onScheduleUpdate
                        )
                    }
                    model.resetUiState()
                }
            )
        }

    }

    // The outer Box lets the limit dialog and the over-midnight banner draw over the header and
    // content. Children declared later draw on top.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header also drives view switching through onViewTypeSelected, which feeds
            // viewType and restarts the viewType effect above.
            SchedulesOverviewHeader(
                content = content,
                selectedViewType = viewType,
                calendarViewState = viewMode,
                onViewTypeSelected = { onViewTypeSelected(onViewTypeChange, it) },
                addAnotherSchedule = onAddAnother,
                onHeaderAction = onHeaderAction,
                onClose = onHeaderClose,
                filterText = onClearFilter,
                isOverMidnightEnabled = isOverMidnight,
            )
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Main content area (calendar view or list view)
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Calendar mode builds its data from content: templates, blocks and device id.
                    // The same padding applies to both calendar implementations.
                    if (viewType == SchedulesOverviewViewType.CALENDAR) {
                        val scheduleMap = content.templatesMap()
                        val blockMap = content.blockMap()
                        val scheduleDeviceId = content.deviceId()
                        val scheduleContentPadding = PaddingValues(
                            start = PuraTheme.globalDimens.paddingSmall,
                            top = PuraTheme.globalDimens.paddingXlarge,
                            end = PuraTheme.globalDimens.paddingSmall,
                            bottom = PuraTheme.globalDimens.paddingLarge
                        )
                        // The older calendar is used only when both the M3 schedules flag and the
                        // gesture haptics flag are off. Turning on either flag selects
                        // SchedulesCalendarViewV2.
                        if (!FeatureFlags.Remote.isSchedulesVersion2M3Enabled() &&
                            !FeatureFlags.Remote.isGestureHapticsScheduleEnabled
                        ) {
                            // The older calendar gets only click and bay-type callbacks, with none
                            // of the sheet, filter, snackbar or analytics wiring passed to the V2
                            // view.
                            SchedulesCalendarView(
                                scheduleMap = scheduleMap,
                                blockMap = blockMap,
                                deviceId = scheduleDeviceId,
                                onEventClick = remember(onItemClick) {
                                    { item -> onScheduleItemSelected(onItemClick, item) }
                                },
                                onBayTypeChange = remember(onBayTypeChange) {
                                    { item -> onBayTypeSelected(onBayTypeChange, item) }
                                },
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = scheduleContentPadding
                            )
                        } else {
                            // The V2 calendar shares the screen's sheet state, snackbar host and
                            // current screen event, so edits and logs inside it line up with the
                            // effects above. showDialogBox is the negation of showLimitDialog, and
                            // onEditDialogShown sets that saveable state.
                            SchedulesCalendarViewV2(
                                scheduleMap,
                                blockMap,
                                scheduleDeviceId,
                                onEventClick = remember(onItemClick) {
                                    { item -> onScheduleItemClicked(onItemClick, item) }
                                },
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = scheduleContentPadding,
                                scheduleSetupItemChange = scheduleSetupChange,
                                viewMode = viewMode,
                                sheetState = sheetState,
                                systemInsets = systemInsets,
                                scrollModifier = scrollModifier,
                                showDialogBox = getFlagState(showLimitDialog)
                                    .not(),
                                filterText = filterText,
                                onScheduleTemplateIgnored = onScheduleTemplateIgnored,
                                onEditDialogShown = remember(showLimitDialog) {
                                    { activateToggleState(showLimitDialog) }
                                },
                                bayType = bayType,
                                deviceId = deviceId,
                                onScheduleUpdate = onScheduleUpdate,
                                currentScreenEvent = getScheduleScreenEventState(currentScreenEvent),
                                onLogEvent = onLogEvent,
                                snackbarHostState = snackbarHostState
                            )
                        }
                        // The add button is hidden while the calendar is busy with an update, a delete or a pending schedule
                        val calendarState = getSchedulesViewState(calendarViewState)
                        // The && terms bind before ||, giving two cases, both requiring that the
                        // calendar is not updating, not showing the delete snackbar and has no
                        // pending schedule. In the over-midnight flow the button appears only with
                        // zero schedules; outside it, the button appears regardless of count. With
                        // isOverMidnight true and a count of 2, the button is hidden and
                        // OnboardingActionPrompt takes its place.
                        if (!calendarState.isUpdating() &&
                            !calendarState.showDeleteSnackbar() &&
                            calendarState.pendingSchedule() == null &&
                            isOverMidnight &&
                            content.scheduleCount() == 0 ||
                            isOverMidnight.not() &&
                            !calendarState.isUpdating() &&
                            !calendarState.showDeleteSnackbar() &&
                            calendarState.pendingSchedule() == null
                        ) {
                            // Aligned to the bottom end of the weighted content box, offset by two
                            // separate bottom and end paddings. Taps go through the remembered
                            // handler, which can open the limit dialog.
                            AddScheduleFloatingActionBar(
                                onClick = onAddAnotherScheduleTapped,
                                modifier = Modifier
                                    .padding(
                                        bottom = PuraTheme.globalDimens.padding32
                                    )
                                    .padding(
                                        end = PuraTheme.globalDimens.padding35
                                    )
                                    .align(Alignment.BottomEnd)
                            )
                        }

                    } else {
                        // List mode draws a divider under the header before the list.
                        Divider(
                            color = colorResource(id = ColorRes2.global_border_color),
                            thickness = PuraTheme.globalDimens.dividerThickness
                        )
                        // The list is built with the current Android context, so it is rebuilt for
                        // the context in use at composition.
                        val scheduleList = content.scheduleMapFor(LocalContext.current)
                        // Tapping more options sends the item through the same onItemClick
                        // callback as a calendar tap, by way of onScheduleItemLongPressed. Toggle
                        // changes go straight to onItemToggle.
                        ManageSchedulesScreen(
                            schedules = scheduleList,
                            blockMap = content.blockMap(),
                            onMoreOptionsClick = remember(onItemClick) {
                                { item -> onScheduleItemLongPressed(onItemClick, item) }
                            },
                            onToggleChanged = onItemToggle,
                        )
                    }


                }

                // Action prompt shown during the over-midnight flow once schedules exist
                if (isOverMidnight && content.scheduleCount() > 0) {
                    // Both prompt handlers are remembered with their dependencies as keys. Each
                    // passes currentScreenEvent so its analytics uses the event current at tap
                    // time.
                    OnboardingActionPrompt(
                        onContinueSetupClick = remember(corouteScope, onLogEvent, onOverviewAction) {
                            {
                                launchOverviewAction(
                                    corouteScope,
                                    onLogEvent,
                                    onOverviewAction,
                                    currentScreenEvent
                                )
                            }
                        },
                        onAddAnotherScheduleClick = remember(onLogEvent, onAddAnotherScheduleTapped) {
                            {
                                logAddAnotherSchedule(
                                    onLogEvent,
                                    onAddAnotherScheduleTapped,
                                    currentScreenEvent
                                )
                            }
                        }
                    )
                }
            }

        }

        // Overlays
        if (getVisibleState(limitDialogVisible)) {
            // The dialog receives the current schedule count, and dismissing it clears
            // limitDialogVisible so the overlay leaves on the next recomposition.
            SchedulesLimitDialog(
                currentSchedulesCount = content.scheduleCount(),
                onDismiss = {
                    clearFlagState(limitDialogVisible)
                }
            )
        }
        // Always composed, with visibility from the saveable toggle, so its enter and exit
        // animations run. It is drawn last and aligned to the bottom center, above everything else
        // in the Box.
        OverMidnightScheduleWarning(
            visible = getToggleState(showOverMidnightWarning),
            onLearnMoreClick = onOverMidnightConfirm,
            onDismissClick = onOverMidnightDismiss,
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
}

/**
 * Scaffold wrapper for the overview. It hosts snackbars from the shared SnackbarHostState, has an
 * empty bottom bar, and hands every argument plus the scaffold's content padding to SheetContent.
 * It keeps no state and makes no decisions.
 */
@Composable
private fun SchedulesV2OverviewScaffold(
    snackbarHostState: SnackbarHostState,
    sheetState: ModalBottomSheetStateWrapper,
    sheetGesturesEnabled: Boolean,
    calendarViewModel: SchedulesCalendarViewModel,
    selectedDates: MutableState<*>,
    onDateSelected: (Nothing) -> Unit,
    templatesViewModel: SchedulesTemplatesViewModel,
    onBackClick: () -> Unit,
    onAddClick: () -> Unit,
    overviewViewModel: SchedulesOverviewViewModel,
    title: String,
    isFourStepSheetOpen: MutableState<Boolean>,
    fourStepSheetState: FourStepModalBottomSheetStateWrapper,
    onFourStepDismiss: () -> Unit,
    intuitiveSchedule: IntuitiveSchedule,
    isEditing: Boolean,
    onScheduleChange: (Nothing) -> Unit,
    diffuserBayType: DiffuserBayType,
    clickDebouncer: ClickDebouncer,
    onTemplateSelected: (Nothing) -> Unit,
    templateSelection: State<String?>,
    onTemplateClick: (Nothing) -> Unit,
    onRename: () -> Unit,
    onConfirm: (Nothing) -> Unit,
    scheduleEvent: MutableState<*>,
    onRenameSchedule: (String, List<UUID>) -> Unit,
    showToggle: Boolean,
    onToggleChange: (Int) -> Unit,
    onCloseSheet: () -> Unit,
    onDismissRequest: () -> Unit,
    onSheetOpen: () -> Unit,
    toggleState: State<List<Boolean>>,
    readRestError: State<*>,
    infoSheetState: MutableState<Boolean>,
    writeOk: MutableState<*>,
    headerState: State<*>,
    scheduleSelected: MutableState<Boolean>,
    scheduleEnabled: MutableState<Boolean>,
    activeToggle: MutableState<Boolean>,
    onScheduleSelected: (Boolean) -> Unit,
    uiState: State<*>,
    onConfirmDialog: () -> Unit,
    onEditClick: (Nothing) -> Unit,
    onScheduleSettingsSave: (Nothing, Nothing) -> Unit,
    pendingDeleteIndex: MutableState<Int?>,
    onEnableChange: (Boolean) -> Unit
) {
    // The same snackbarHostState goes to the host here and down into the content, so snackbars
    // raised below appear in this scaffold's host.
    Scaffold(
        // Keeps the content above the keyboard
        modifier = Modifier.windowInsetsPadding(WindowInsets.ime),
        bottomBar = {},
        snackbarHost = { SnackbarHostContent(snackbarHostState) },
        containerColor = PuraTheme.colors.background,
        content = { contentPadding ->
            SheetContent(
                sheetState = sheetState,
                sheetGesturesEnabled = sheetGesturesEnabled,
                calendarViewModel = calendarViewModel,
                selectedDates = selectedDates,
                onDateSelected = onDateSelected,
                templatesViewModel = templatesViewModel,
                onBackClick = onBackClick,
                onAddClick = onAddClick,
                overviewViewModel = overviewViewModel,
                title = title,
                isFourStepSheetOpen = isFourStepSheetOpen,
                fourStepSheetState = fourStepSheetState,
                onFourStepDismiss = onFourStepDismiss,
                intuitiveSchedule = intuitiveSchedule,
                isEditing = isEditing,
                onScheduleChange = onScheduleChange,
                diffuserBayType = diffuserBayType,
                clickDebouncer = clickDebouncer,
                onTemplateSelected = onTemplateSelected,
                templateSelection = templateSelection,
                onTemplateClick = onTemplateClick,
                onRename = onRename,
                onConfirm = onConfirm,
                scheduleEvent = scheduleEvent,
                onRenameSchedule = onRenameSchedule,
                showToggle = showToggle,
                onToggleChange = onToggleChange,
                onCloseSheet = onCloseSheet,
                onDismissRequest = onDismissRequest,
                onSheetOpen = onSheetOpen,
                snackbarHostState = snackbarHostState,
                toggleState = toggleState,
                readRestError = readRestError,
                infoSheetState = infoSheetState,
                writeOk = writeOk,
                headerState = headerState,
                scheduleSelected = scheduleSelected,
                scheduleEnabled = scheduleEnabled,
                activeToggle = activeToggle,
                onScheduleSelected = onScheduleSelected,
                uiState = uiState,
                onConfirmDialog = onConfirmDialog,
                onEditClick = onEditClick,
                onScheduleSettingsSave = onScheduleSettingsSave,
                pendingDeleteIndex = pendingDeleteIndex,
                onEnableChange = onEnableChange,
                contentPadding = contentPadding
            )
        }
    )
}

/**
 * Puts the schedule sheet and the body under one ModalBottomSheetLayout. The sheet gets a small
 * subset of the arguments; the body gets almost all of them plus the scaffold padding.
 */
@Composable
private fun SheetContent(
    sheetState: ModalBottomSheetStateWrapper,
    sheetGesturesEnabled: Boolean,
    calendarViewModel: SchedulesCalendarViewModel,
    selectedDates: MutableState<*>,
    onDateSelected: (Nothing) -> Unit,
    templatesViewModel: SchedulesTemplatesViewModel,
    onBackClick: () -> Unit,
    onAddClick: () -> Unit,
    overviewViewModel: SchedulesOverviewViewModel,
    title: String,
    isFourStepSheetOpen: MutableState<Boolean>,
    fourStepSheetState: FourStepModalBottomSheetStateWrapper,
    onFourStepDismiss: () -> Unit,
    intuitiveSchedule: IntuitiveSchedule,
    isEditing: Boolean,
    onScheduleChange: (Nothing) -> Unit,
    diffuserBayType: DiffuserBayType,
    clickDebouncer: ClickDebouncer,
    onTemplateSelected: (Nothing) -> Unit,
    templateSelection: State<String?>,
    onTemplateClick: (Nothing) -> Unit,
    onRename: () -> Unit,
    onConfirm: (Nothing) -> Unit,
    scheduleEvent: MutableState<*>,
    onRenameSchedule: (String, List<UUID>) -> Unit,
    showToggle: Boolean,
    onToggleChange: (Int) -> Unit,
    onCloseSheet: () -> Unit,
    onDismissRequest: () -> Unit,
    onSheetOpen: () -> Unit,
    snackbarHostState: SnackbarHostState,
    toggleState: State<List<Boolean>>,
    readRestError: State<*>,
    infoSheetState: MutableState<Boolean>,
    writeOk: MutableState<*>,
    headerState: State<*>,
    scheduleSelected: MutableState<Boolean>,
    scheduleEnabled: MutableState<Boolean>,
    activeToggle: MutableState<Boolean>,
    onScheduleSelected: (Boolean) -> Unit,
    uiState: State<*>,
    onConfirmDialog: () -> Unit,
    onEditClick: (Nothing) -> Unit,
    onScheduleSettingsSave: (Nothing, Nothing) -> Unit,
    pendingDeleteIndex: MutableState<Int?>,
    onEnableChange: (Boolean) -> Unit,
    contentPadding: PaddingValues
) {
    // The sheetGesturesEnabled flag controls both gesturesEnabled and dismissOnClickOutside, so
    // one flag decides both.
    ModalBottomSheetLayout(
        sheetContent = {
            ScheduleSheetContent(
                selectedDates = selectedDates,
                onDateSelected = onDateSelected,
                templatesViewModel = templatesViewModel,
                onBackClick = onBackClick,
                onAddClick = onAddClick,
                overviewViewModel = overviewViewModel,
                calendarViewModel = calendarViewModel,
                title = title,
                isFourStepSheetOpen = isFourStepSheetOpen
            )
        },
        sheetState = sheetState,
        gesturesEnabled = sheetGesturesEnabled,
        dismissOnClickOutside = sheetGesturesEnabled,
        content = {
            SheetBodyContent(
                contentPadding = contentPadding,
                fourStepSheetState = fourStepSheetState,
                onFourStepDismiss = onFourStepDismiss,
                overviewViewModel = overviewViewModel,
                intuitiveSchedule = intuitiveSchedule,
                isEditing = isEditing,
                onScheduleChange = onScheduleChange,
                title = title,
                diffuserBayType = diffuserBayType,
                clickDebouncer = clickDebouncer,
                onTemplateSelected = onTemplateSelected,
                templateSelection = templateSelection,
                onDateSelected = onDateSelected,
                onTemplateClick = onTemplateClick,
                onRename = onRename,
                onAddClick = onAddClick,
                onConfirm = onConfirm,
                scheduleEvent = scheduleEvent,
                onRenameSchedule = onRenameSchedule,
                showToggle = showToggle,
                onToggleChange = onToggleChange,
                onCloseSheet = onCloseSheet,
                onDismissRequest = onDismissRequest,
                onSheetOpen = onSheetOpen,
                calendarViewModel = calendarViewModel,
                snackbarHostState = snackbarHostState,
                toggleState = toggleState,
                readRestError = readRestError,
                infoSheetState = infoSheetState,
                writeOk = writeOk,
                headerState = headerState,
                scheduleSelected = scheduleSelected,
                scheduleEnabled = scheduleEnabled,
                activeToggle = activeToggle,
                onScheduleSelected = onScheduleSelected,
                uiState = uiState,
                onConfirmDialog = onConfirmDialog,
                onEditClick = onEditClick,
                onScheduleSettingsSave = onScheduleSettingsSave,
                pendingDeleteIndex = pendingDeleteIndex,
                onEnableChange = onEnableChange
            )
        }
    )
    // Composed after the layout and bound to the calendar view model, so it lives as long as this
    // content and works independently of which sheet is open.
    ViewModelBottomSheetMessageHandler(calendarViewModel)
}

/**
 * Uses Material3's default Snackbar for every message, including the undo action label set by
 * showSnackbar.
 */
@Composable
private fun SnackbarHostContent(snackbarHostState: SnackbarHostState) {
    SnackbarHost(hostState = snackbarHostState, snackbar = { data -> Snackbar(data) })
}

// Content of the four-step modal bottom sheet used to create or edit a schedule
@Composable
private fun ColumnScope.FourStepSheetContent(
    currentSheetData: State<ManageSchedulesBottomSheetType?>,
    schedulesCalendarViewModel: SchedulesCalendarViewModel,
    hideBottomSheet: () -> Unit,
    selectedBayType: DiffuserBayType,
    deviceId: String,
    intuitiveSchedule: IntuitiveSchedule,
    overviewViewModel: SchedulesOverviewViewModel,
    onExpandBottomSheet: (BottomSheetSnapState) -> Unit,
    onCreateOrEditSchedule: State<KFunction1<ManageSchedulesBottomSheetType, Unit>>,
    onScheduleEdited: (DiffuserBayType) -> Unit,
    emitZeroesOnScheduleDelete: () -> Unit,
    emitUnSavedScheduleSetupData: (UnSavedScheduleSetupData) -> Unit,
    updateOverriddenColorsMap: (MutableState<Map<String, Any>>, Map<String, Any>?) -> Unit,
    scheduleTemplates: MutableState<List<ScheduleTemplate>>,
    bottomSheetSnapPoints: MutableState<List<BottomSheetSnapState>>,
    overriddenColorsMap: MutableState<Map<String, Any>>,
    onUnSupportedFreeFormDayTypeSelected: (UnSavedScheduleSetupData) -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    // Nothing is composed while no sheet type is set. The internet check comes before the branch,
    // so neither the create nor the edit setup view model is obtained when offline.
    val uiType = currentSheetData.value
    if (uiType != null) {
        // This check runs on every recomposition of the sheet, so losing the connection while the
        // sheet is open moves it to the offline branch below.
        if (schedulesCalendarViewModel.isInternetConnectionAvailable()) {
            when (uiType) {
                is ManageSchedulesBottomSheetType.CreateSchedule -> {
                    // Create starts from a template and the currently selected bay type, which the
                    // mapper merges into a setup entity.
                    val scheduleTemplate = uiType.scheduleTemplate

                    val diffuserScheduleSetupEntityWithUpdatedTemplateType =
                        DiffuserScheduleMapper.fromScheduleTemplate(
                            scheduleTemplate,
                            selectedBayType
                        )

                    // No key is given, so the ViewModel store returns an existing
                    // ISScheduleSetupViewModel of this type if there is one, and the parameters
                    // apply only when it is first created. The edit branch passes an explicit key
                    // for that reason.
                    val scheduleSetupViewModel =
                        koinViewModel<ISScheduleSetupViewModel> {
                            parametersOf(deviceId, diffuserScheduleSetupEntityWithUpdatedTemplateType, scheduleTemplates.value)
                        }

                    // Snap points are recomputed from the sheet type, the entity and the flow's
                    // sheet config each time this branch composes. The sheet owner reads them
                    // through bottomSheetSnapPoints.
                    bottomSheetSnapPoints.value =
                        getFourStepBottomSheetSnapPoints(
                            uiType,
                            diffuserScheduleSetupEntityWithUpdatedTemplateType,
                            intuitiveSchedule.bottomSheetConfig
                        )
                    // Create passes the overview view model's createScheduleData as the handler;
                    // edit passes updateScheduleData.
                    val createTemplateHandler = overviewViewModel::createScheduleData
                    val currentOverriddenColorsMap = overriddenColorsMap.value
                    val currentScheduleTemplates = scheduleTemplates.value

                    // When offline, create shows the no-internet sheet and then hides this sheet.
                    // Both the open and the save cases behave the same way here.
                    val onInternetUnavailable: () -> Unit = {
                        schedulesCalendarViewModel.displayNoInternetConnectionSheet()
                        hideBottomSheet()
                    }
                    val onSaveInternetUnavailable: () -> Unit = {
                        schedulesCalendarViewModel.displayNoInternetConnectionSheet()
                        hideBottomSheet()
                    }
                    // Lets the setup sheet ask its host to expand fully.
                    val onFullyExpand: () -> Unit = { onExpandBottomSheet(BottomSheetSnapState.FullyExpanded) }
                    // Maps the edited entity back to a template and reports it through the
                    // callback held in the State, reading .value at call time to get the current
                    // function. It then notifies onScheduleEdited with the bay type.
                    val onCreateSchedule: (DiffuserBayType, ScheduleSetupEntity) -> Unit = { diffuserBayType, editedScheduleSetupEntity ->
                        val template = DiffuserScheduleMapper.toScheduleTemplate(editedScheduleSetupEntity)
                        onCreateOrEditSchedule.value(ManageSchedulesBottomSheetType.CreateSchedule(template))
                        onScheduleEdited(diffuserBayType)
                    }
                    val onUnSavedData: (UnSavedScheduleSetupData) -> Unit = { unSavedScheduleSetupData ->
                        onUnSupportedFreeFormDayTypeSelected(unSavedScheduleSetupData)
                    }
                    // A no-op when no snackbar is showing, because of the safe call on
                    // currentSnackbarData.
                    val dismissSnackbar: () -> Unit = { snackbarHostState.currentSnackbarData?.dismiss() }

                    // Arguments are positional, so their order must match
                    // ScheduleSetupBottomSheet's parameter list. The literal false here is true in
                    // the edit branch.
                    ScheduleSetupBottomSheet(
                        scheduleSetupViewModel,
                        diffuserScheduleSetupEntityWithUpdatedTemplateType,
                        onInternetUnavailable,
                        onSaveInternetUnavailable,
                        createTemplateHandler,
                        false,
                        onFullyExpand,
                        onCreateSchedule,
                        emitZeroesOnScheduleDelete,
                        currentOverriddenColorsMap,
                        currentScheduleTemplates,
                        onUnSavedData,
                        emitUnSavedScheduleSetupData,
                        updateOverriddenColorsMap,
                        dismissSnackbar,
                    )
                }
                is ManageSchedulesBottomSheetType.EditSchedule -> {
                    // Edit starts from an existing schedule item and does not apply the selected
                    // bay type.
                    val scheduleItem = uiType.scheduleItem

                    val diffuserScheduleSetupEntityWithUpdatedTemplateType =
                        DiffuserScheduleMapper.fromScheduleItem(scheduleItem)

                    val scheduleId = diffuserScheduleSetupEntityWithUpdatedTemplateType.scheduleId
                    // The key combines the entity's string form with its schedule id, so editing a
                    // different schedule, or the same one with different content, produces a
                    // separate view model instead of reusing a stale one.
                    val key = diffuserScheduleSetupEntityWithUpdatedTemplateType.toString() + "_" + scheduleId

                    // The parameters lambda runs only when a new view model is created for this
                    // key.
                    val scheduleSetupViewModel: ISScheduleSetupViewModel =
                        koinViewModel<ISScheduleSetupViewModel>(
                            key = key,
                            parameters = {
                                parametersOf(deviceId, diffuserScheduleSetupEntityWithUpdatedTemplateType, scheduleTemplates.value)
                            }
                        )

                    // Handed to the setup sheet in the same position as createScheduleData in the
                    // create branch.
                    val overviewScheduleUpdateData = overviewViewModel::updateScheduleData

                    bottomSheetSnapPoints.value =
                        getFourStepBottomSheetSnapPoints(
                            uiType,
                            diffuserScheduleSetupEntityWithUpdatedTemplateType,
                            intuitiveSchedule.bottomSheetConfig
                        )

                    val currentOverriddenColorsMap = overriddenColorsMap.value
                    val currentScheduleTemplates = scheduleTemplates.value

                    // Unlike create, losing the connection during an edit only hides the sheet and
                    // does not show the no-internet sheet.
                    val onInternetUnavailable: () -> Unit = { hideBottomSheet() }
                    val onSaveInternetUnavailable: () -> Unit = { hideBottomSheet() }
                    val onFullyExpand: () -> Unit = { onExpandBottomSheet(BottomSheetSnapState.FullyExpanded) }
                    // Same as onCreateSchedule, except that overriddenColorsMap is also emptied
                    // before onScheduleEdited runs.
                    val onEditSchedule: (DiffuserBayType, ScheduleSetupEntity) -> Unit = { diffuserBayType, editedScheduleSetupEntity ->
                        val template = DiffuserScheduleMapper.toScheduleTemplate(editedScheduleSetupEntity)
                        onCreateOrEditSchedule.value(ManageSchedulesBottomSheetType.CreateSchedule(template))
                        overriddenColorsMap.value = emptyMap()
                        onScheduleEdited(diffuserBayType)
                    }
                    val onUnSavedData: (UnSavedScheduleSetupData) -> Unit = { unSavedScheduleSetupData ->
                        onUnSupportedFreeFormDayTypeSelected(unSavedScheduleSetupData)
                    }
                    val dismissSnackbar: () -> Unit = { snackbarHostState.currentSnackbarData?.dismiss() }

                    // The literal true in sixth position is what differs from the create call,
                    // together with the update handler and the edit callback.
                    ScheduleSetupBottomSheet(
                        scheduleSetupViewModel,
                        diffuserScheduleSetupEntityWithUpdatedTemplateType,
                        onInternetUnavailable,
                        onSaveInternetUnavailable,
                        overviewScheduleUpdateData,
                        true,
                        onFullyExpand,
                        onEditSchedule,
                        emitZeroesOnScheduleDelete,
                        currentOverriddenColorsMap,
                        currentScheduleTemplates,
                        onUnSavedData,
                        emitUnSavedScheduleSetupData,
                        updateOverriddenColorsMap,
                        dismissSnackbar,
                    )
                }
            }
        } else {
            // Keyed on the sheet type, so the no-internet sheet is shown and this sheet hidden
            // once per requested sheet, not on every recomposition while offline.
            LaunchedEffect(uiType) {
                schedulesCalendarViewModel.displayNoInternetConnectionSheet()
                hideBottomSheet()
            }
        }
    }
}

// Shows the bottom sheet once the flag turns true, then resets the flag
@Composable
private fun ShowBottomSheetOnStateChange(
    shouldShow: Boolean,
    showBottomSheet: () -> Unit,
    resetState: () -> Unit,
) {
    // Keyed on the flag, so only a change restarts it, and nothing runs when it turns false.
    // resetState has to clear the flag at its source; otherwise the key stays true and the next
    // request would never re-trigger.
    LaunchedEffect(shouldShow) {
        if (shouldShow) {
            showBottomSheet()
            resetState()
        }
    }
}
