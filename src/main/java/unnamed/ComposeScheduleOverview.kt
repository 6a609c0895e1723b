/*
 * Shows a device's schedules in a screen with two modes: a week calendar and a list grouped by
 * bay. SchedulesOverviewScreen starts observing the view model on lifecycle start, stops on stop,
 * and renders nothing until the UI state is Content. SchedulesOverviewContent then lays out a
 * two-page pager under an overlapping header toggle, and an optional onboarding prompt at the
 * bottom, through SchedulesOverviewContentLayout. The header toggle is the only way to change
 * pages, and each distinct page reports a screen analytics event. An over-midnight warning can
 * appear over the calendar page, and it opens a help article in a modal bottom sheet.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.analytics.AddAnotherScheduleTapped
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ContinueSetupTapped
import com.daldevio.base.analytics.ScheduleScreenEvent
import com.daldevio.base.analytics.ScheduleVariantEvent
import com.daldevio.base.analytics.SchedulesCalendarScreenEvent
import com.daldevio.base.analytics.SchedulesListScreenEvent
import com.daldevio.base.analytics.SchedulesVariant
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.scheduling.R
import com.daldevio.scheduling.intuitiveschedules.SchedulingFlow
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewContentIds
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewType
import com.daldevio.scheduling.intuitiveschedules.toAnalyticsFlow
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.ToggleButton
import com.daldevio.designsystem.components.topbar.TopNavigationBarWithActions
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.theme.apercuPro
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleListView
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesCalendarView
import kotlinx.coroutines.launch

// Schedule overview composables: entry screen, calendar/list modes, limit warnings, and prompts.

@Composable
fun SchedulesOverviewScreen(
    deviceId: String,
    onBackClick: () -> Unit,
    onAddNewScheduleClick: (DiffuserBayType) -> Unit,
    onEditScheduleClick: (String) -> Unit,
    onAddFragrance: (DiffuserBayType) -> Unit,
    onContinueOnboardingSetupClick: () -> Unit,
    type: DiffuserBayType = DiffuserBayType.FIRST_BAY,
    viewModel: SchedulesOverviewViewModel = viewModel(),
) {
    // Recomposes whenever the view model publishes a new UI state, and collects only while the
    // lifecycle is at least STARTED.
    val uiState by viewModel.uiStateFlow.collectAsStateWithLifecycle()
    // Holds the dismissed flag and the overnight flag that decide whether the over-midnight
    // warning may appear.
    val overMidnightWarningState by viewModel.overviewStateFlow.collectAsStateWithLifecycle()
    val schedulingFlow = LocalSchedulingFlow.current
    // The method references are wrapped in rememberUpdatedState, so the lifecycle observer, which
    // is built once per lifecycleOwner, always calls the current view model's functions.
    val startDataObservation by rememberUpdatedState(viewModel::observeDevice)
    val stopDataObservation by rememberUpdatedState(viewModel::disposeTasks)
    val scope = rememberCoroutineScope()
    // Because confirmValueChange always returns false, the sheet vetoes state changes it is asked
    // to confirm, such as those from gestures. Opening and closing go through the show() and
    // hide() calls launched from the callbacks below.
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        confirmValueChange = { false },
        skipHalfExpanded = true,
    )
    val lifecycleOwner = LocalLifecycleOwner.current

    // Data is only observed while the screen is started.
    DisposableEffect(lifecycleOwner) {
        // deviceId and the onboarding flag are captured when this effect starts, and the effect
        // restarts only when lifecycleOwner changes. A later deviceId is not picked up unless the
        // owner changes too.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                // The second argument is true only when the scheduling flow maps to the onboarding
                // analytics flow.
                startDataObservation(
                    deviceId,
                    schedulingFlow.toAnalyticsFlow() == AnalyticsAppFlow.ONBOARDING,
                )
            }
            if (event == Lifecycle.Event.ON_STOP) {
                stopDataObservation()
            }
        }
        // A lifecycle registry replays events up to its current state to a new observer. If the
        // screen is already started, ON_START arrives at once and observation begins.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // Without this removal, the observer would stay on the lifecycle after the composable
            // leaves, and it would keep starting and stopping observation.
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Intercepts the system back press and routes it through the same callback as the top bar's
    // back button.
    BackHandler {
        onBackClick()
    }

    PuraTheme {
        // The sheet hosts the help article. Its content is composed even while hidden, and it is
        // only revealed by the "learn more" tap.
        ModalBottomSheetLayout(
            sheetContent = {
                OverMidnightScheduleSupportArticleBottomSheet(
                    onCloseClick = { scope.launch { sheetState.hide() } },
                )
            },
            sheetState = sheetState,
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // This local copy allows a smart cast. Until the state is Content, nothing is shown.
                val state = uiState
                if (state is ContentState.Content) {
                    // onAddNewScheduleClick always opens the editor for the screen's type
                    // parameter, which is FIRST_BAY by default, and it ignores the event argument.
                    // Schedule taps drop the bay and pass only the id.
                    SchedulesOverviewContent(
                        uiState = state,
                        overMidnightWarningState = overMidnightWarningState,
                        schedulingFlow = schedulingFlow,
                        onAddNewScheduleClick = { onAddNewScheduleClick(type) },
                        onScheduleClick = { scheduleId, _ -> onEditScheduleClick(scheduleId) },
                        onAddFragrance = onAddFragrance,
                        onScheduleEnabledChange = viewModel::setScheduleEnabled,
                        onLearnMoreClick = { scope.launch { sheetState.show() } },
                        onDismissOverMidnightWarning = viewModel::dismissOverMidnightWarning,
                        onContinueSetupClick = onContinueOnboardingSetupClick,
                        onScreenEvent = viewModel::logScreenEvent,
                        onTrackEvent = viewModel::logEvent,
                        onBackClick = onBackClick,
                    )
                }
            }
        }
    }
}

/**
 * Header card with rounded bottom corners and elevation. It holds a top bar with back and add
 * actions, and a two-option toggle below it, offset by contentSpacing. Its elevation lets it draw
 * a shadow over the pager it overlaps.
 */
@Composable
fun SchedulesOverviewHeader(
    selectedViewType: SchedulesOverviewViewType,
    onSelectedViewTypeChanged: (SchedulesOverviewViewType) -> Unit,
    onBackClick: () -> Unit,
    onAddNewScheduleClick: () -> Unit,
    navigationTitle: String,
    modifier: Modifier = Modifier,
) {
    val contentSpacing = PuraTheme.globalDimens.paddingLarge
    val cornerRadius = PuraTheme.globalDimens.cornerRadiusLarge
    val horizontalPadding = PuraTheme.globalDimens.paddingLarge

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(bottomStart = cornerRadius, bottomEnd = cornerRadius),
        color = PuraTheme.colors.surface,
        elevation = dimensionResource(R.dimen.elevation_8),
    ) {
        ConstraintLayout(modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingLarge)) {
            val (topBar, viewTypeSelector) = createRefs()

            TopNavigationBarWithActions(
                modifier = Modifier.constrainAs(topBar) {
                    top.linkTo(parent.top)
                },
                navBarTitleText = navigationTitle,
                leftActionButtonIcon = R.drawable.ic_back,
                onLeftActionButtonClicked = onBackClick,
                rightActionButtonIcon = R.drawable.ic_add,
                onRightActionButtonClicked = onAddNewScheduleClick,
            )

            // The toggle's first label is calendar and its second is list. The order of
            // SchedulesOverviewViewType.entries must match, because an index is mapped both ways
            // through entries.
            val selectedIndex = SchedulesOverviewViewType.entries.indexOf(selectedViewType)

            ToggleButton(
                modifier = Modifier
                    .constrainAs(viewTypeSelector) {
                        top.linkTo(topBar.bottom, margin = contentSpacing)
                    }
                    .padding(horizontal = horizontalPadding)
                    .fillMaxWidth(),
                texts = Pair(
                    stringResource(id = R.string.schedules_overview_calendar),
                    stringResource(id = R.string.schedules_overview_list),
                ),
                selectedIndex = selectedIndex,
                onSelectionChanged = { index ->
                    onSelectedViewTypeChanged(SchedulesOverviewViewType.entries[index])
                }
            )
        }
    }
}

/**
 * Bottom card with rounded top corners and two actions: a filled continue-setup button above a
 * text button to add another schedule. The caller decides what each action tracks and does.
 */
@Composable
fun OnboardingActionPrompt(
    onContinueSetupClick: () -> Unit,
    onAddAnotherScheduleClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cornerRadius = PuraTheme.globalDimens.cornerRadiusLarge

    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius),
        color = PuraTheme.colors.background,
        contentColor = PuraTheme.colors.onSurface,
        elevation = PuraTheme.globalDimens.elevation10,
    ) {
        Column(
            modifier = Modifier.padding(vertical = PuraTheme.globalDimens.paddingLarge),
        ) {
            FilledButton(onClick = onContinueSetupClick) {
                Text(
                    text = stringResource(id = R.string.schedules_overview_onboarding_action_prompt_action_continue_setup_button_text),
                )
            }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))
            TextButton(onClick = onAddAnotherScheduleClick) {
                Text(
                    text = stringResource(id = R.string.schedules_overview_onboarding_action_prompt_action_add_schedule_button_text),
                )
            }
        }
    }
}

/**
 * Full in-app web view of the schedules help article. Its URL is read from the remote feature
 * flag's categorized help article URLs on each composition.
 */
@Composable
fun OverMidnightScheduleSupportArticleBottomSheet(
    onCloseClick: () -> Unit,
) {
    InAppWebView(
        urlToLoad = FeatureFlags.Remote.categorizedHelpArticleUrls.features.schedules,
        onCloseButtonClicked = onCloseClick,
        topBarTitle = stringResource(id = R.string.schedules_overview_over_midnight_warning_help_center)
    )
}

/**
 * Warning banner that expands in after a 250 ms delay over 100 ms, and shrinks out in 100 ms with
 * no delay. The whole text area is one tap target for "learn more", and a close icon dismisses the
 * banner.
 */
@Composable
fun OverMidnightScheduleWarning(
    visible: Boolean,
    onLearnMoreClick: () -> Unit,
    onDismissClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val itemSpacing = PuraTheme.globalDimens.paddingSmall
    val verticalPadding = PuraTheme.globalDimens.paddingNormal
    val horizontalPadding = PuraTheme.globalDimens.paddingLarge

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = expandVertically(
            animationSpec = tween(durationMillis = 100, delayMillis = 250)
        ),
        exit = shrinkVertically(
            animationSpec = tween(durationMillis = 100)
        )
    ) {
        val warningText = stringResource(id = R.string.schedules_overview_over_midnight_warning_text)
        val learnMoreText = stringResource(id = R.string.schedules_overview_over_midnight_warning_learn_more)

        // Read here: the withStyle blocks below are not composable.
        val warningTextColor = colorResource(id = R.color.white)
        val warningFontSize = PuraTheme.globalDimens.fontSizeCaption
        // The text is built as one paragraph with caption line height. The warning and "learn
        // more" share the white medium style, and a line break puts "learn more" on its own line,
        // underlined.
        val text = buildAnnotatedString {
            withStyle(
                ParagraphStyle(
                    textAlign = TextAlign.Start,
                    lineHeight = PuraTheme.globalDimens.lineHeightCaption,
                )
            ) {
                withStyle(
                    SpanStyle(
                        color = warningTextColor,
                        fontSize = warningFontSize,
                        fontWeight = FontWeight.Medium,
                        fontFamily = apercuPro,
                        letterSpacing = 0.sp,
                    )
                ) {
                    append(warningText)
                    append("\n")
                    withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) {
                        append(learnMoreText)
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .background(PuraTheme.colors.onSurface)
                .clickable(enabled = false, onClick = {})
                .padding(horizontal = horizontalPadding, vertical = verticalPadding),
            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A weight of 1f lets the text take the width the close button leaves, so long
            // translations wrap rather than push the icon out.
            Text(
                text = text,
                modifier = Modifier
                    .clickable { onLearnMoreClick() }
                    .weight(1f),
            )
            // The icon has no content description, so screen readers get no label for the dismiss
            // action.
            IconButton(onClick = onDismissClick) {
                Icon(
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = null,
                )
            }
        }
    }
}

/**
 * Coordinates the pager, header, onboarding prompt, limit dialog and warning for one Content
 * state. Local state holds whether the warning and the limit dialog are shown, and the current
 * screen event used by the analytics calls.
 */
@Composable
private fun SchedulesOverviewContent(
    uiState: ContentState.Content,
    overMidnightWarningState: OverviewState,
    schedulingFlow: SchedulingFlow,
    onAddNewScheduleClick: (ScheduleScreenEvent?) -> Unit,
    onScheduleClick: (String, DiffuserBayType) -> Unit,
    onAddFragrance: (DiffuserBayType) -> Unit,
    onScheduleEnabledChange: (ScheduleItem, Boolean) -> Unit,
    onLearnMoreClick: () -> Unit,
    onDismissOverMidnightWarning: () -> Unit,
    onContinueSetupClick: () -> Unit,
    onScreenEvent: (ScheduleScreenEvent) -> Unit,
    onTrackEvent: (AnalyticsEvent) -> Unit,
    onBackClick: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // There is one page per view mode, so a page index always equals a SchedulesOverviewViewType ordinal.
    val pagerState = rememberPagerState(pageCount = { SchedulesOverviewViewType.entries.size })
    // The pager's current page is exposed as its own State, which the warning effect below uses as
    // a key.
    val currentPage by remember { derivedStateOf { pagerState.currentPage } }
    // rememberSaveable keeps the flag across activity recreation, but the effect below recomputes
    // it whenever it launches.
    var showOverMidnightWarning by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so an open limit dialog is closed again after activity recreation.
    var showScheduleLimitDialog by remember { mutableStateOf(false) }

    // Used by the header's add button and the onboarding prompt. At the limit, they show the
    // dialog instead of navigating. The list page's own add action calls onAddNewScheduleClick
    // directly and does not check the limit.
    val onAddScheduleClick: () -> Unit = {
        if (uiState.isSchedulesLimitReached) {
            showScheduleLimitDialog = true
        } else {
            onAddNewScheduleClick(null)
        }
    }

    // Starts as the calendar event. Each page change replaces it with that page's event. The
    // onboarding prompt also reports it.
    var screenEvent: ScheduleScreenEvent by remember {
        // The initial value is only read if the onboarding prompt is tapped before the page
        // collector below has assigned an event.
        mutableStateOf(
            SchedulesCalendarScreenEvent(
                schedulingFlow.toAnalyticsFlow(),
                ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1,
            )
        )
    }
    // The page collector is launched once, so it reads the callback through this updated state to
    // reach the latest lambda.
    val currentOnScreenEvent by rememberUpdatedState(onScreenEvent)

    // Observe page changes to trigger analytics tracking
    LaunchedEffect(pagerState) {
        // snapshotFlow emits the current page when collection starts, then once for each distinct
        // change. The first composition therefore logs the calendar event for page 0, and each
        // toggle switch logs one more event.
        snapshotFlow { pagerState.currentPage }
            .collect { page ->
                if (page == SchedulesOverviewViewType.CALENDAR.ordinal) {
                    screenEvent = SchedulesCalendarScreenEvent(
                        schedulingFlow.toAnalyticsFlow(),
                        ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1,
                    )
                } else {
                    screenEvent = SchedulesListScreenEvent(
                        schedulingFlow.toAnalyticsFlow(),
                        ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1,
                    )
                }
                currentOnScreenEvent(screenEvent)
            }
    }

    // Re-runs when the warning state or the page changes. For example, on the list page the flag
    // becomes false. Back on the calendar, it becomes true only if the warning is not dismissed
    // and an overnight schedule exists.
    LaunchedEffect(overMidnightWarningState, currentPage) {
        showOverMidnightWarning = currentPage == SchedulesOverviewViewType.CALENDAR.ordinal &&
            !overMidnightWarningState.isDismissed &&
            overMidnightWarningState.hasOvernight
    }

    Box(modifier = Modifier.fillMaxSize()) {
        SchedulesOverviewContentLayout {
            // User swiping is off, so the page changes only through animateScrollToPage from the
            // header toggle.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .layoutId(SchedulesOverviewContentIds.PAGER_ID)
                    .fillMaxSize(),
                userScrollEnabled = false,
            ) { page ->
                SchedulesOverviewPage(
                    viewType = SchedulesOverviewViewType.fromIndex(page),
                    uiState = uiState,
                    onScheduleClick = onScheduleClick,
                    onAddFragrance = onAddFragrance,
                    onAddNewScheduleClick = onAddNewScheduleClick,
                    onScheduleEnabledChange = onScheduleEnabledChange,
                )
            }

            // The header is composed after the pager, and the custom layout places it after the
            // pager too, so it draws on top of the pager's top edge.
            SchedulesOverviewHeader(
                selectedViewType = SchedulesOverviewViewType.fromIndex(pagerState.currentPage),
                onSelectedViewTypeChanged = { viewType ->
                    scope.launch {
                        // Animates to the page whose index equals the chosen view type's ordinal.
                        // currentPage then updates, which drives both analytics and the warning.
                        pagerState.animateScrollToPage(viewType.ordinal)
                    }
                },
                onBackClick = onBackClick,
                onAddNewScheduleClick = onAddScheduleClick,
                navigationTitle = uiState.deviceName,
                modifier = Modifier.layoutId(SchedulesOverviewContentIds.HEADER_ID),
            )

            // The prompt exists only in the diffuser setup flow. When it is absent, the layout
            // reserves no height for it.
            if (schedulingFlow is SchedulingFlow.DiffuserSetup) {
                OnboardingActionPrompt(
                    onContinueSetupClick = {
                        scope.launch {
                            // The continue tap is tracked before the continue callback runs.
                            onTrackEvent(
                                ContinueSetupTapped(
                                    screenEvent,
                                    SchedulesVariant.INTUITIVE_V1.serializedName,
                                )
                            )
                            onContinueSetupClick()
                        }
                    },
                    onAddAnotherScheduleClick = {
                        onTrackEvent(
                            AddAnotherScheduleTapped(
                                screenEvent,
                                SchedulesVariant.INTUITIVE_V1.serializedName,
                            )
                        )
                        onAddScheduleClick()
                    },
                    modifier = Modifier.layoutId(SchedulesOverviewContentIds.ONBOARDING_ACTION_PROMPT_ID),
                )
            }
        }

        // The dialog shows the current schedule count. Its exit button only clears the flag, and
        // nothing else closes it.
        if (showScheduleLimitDialog) {
            SchedulesLimitDialog(
                numOfSchedules = uiState.scheduleCount,
                onExitClicked = { showScheduleLimitDialog = false },
            )
        }

        // It is composed last in the Box and aligned to the bottom, so the banner draws over the
        // pager and the onboarding prompt.
        OverMidnightScheduleWarning(
            visible = showOverMidnightWarning,
            onLearnMoreClick = onLearnMoreClick,
            onDismissClick = onDismissOverMidnightWarning,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * One page of the overview pager: the week calendar or the schedules listed by bay. A tap on a
 * schedule reports its id and bay.
 */
@Composable
private fun SchedulesOverviewPage(
    viewType: SchedulesOverviewViewType,
    uiState: ContentState.Content,
    onScheduleClick: (String, DiffuserBayType) -> Unit,
    onAddFragrance: (DiffuserBayType) -> Unit,
    onAddNewScheduleClick: (ScheduleScreenEvent?) -> Unit,
    onScheduleEnabledChange: (ScheduleItem, Boolean) -> Unit,
) {
    // A schedule with a null id is reported with an empty string as its id, together with the
    // schedule's bay.
    val onEditScheduleClick: (ScheduleItem) -> Unit = {
        onScheduleClick(it.scheduleEntity.scheduleId.orEmpty(), it.scheduleEntity.bayType)
    }
    when (viewType) {
        // The calendar receives schedules grouped by weekday and the diffuser's timezone id. Its
        // add-fragrance callback gets a schedule item and passes on that schedule's bay.
        SchedulesOverviewViewType.CALENDAR -> SchedulesCalendarView(
            daySchedules = uiState.groupByWeekday(),
            fragranceData = uiState.fragranceData,
            diffuserTimezoneId = uiState.timezoneId,
            onEditScheduleClick = onEditScheduleClick,
            onAddFragrance = { onAddFragrance(it.scheduleEntity.bayType) },
        )

        // The list receives schedules grouped by bay, built with the current Android context. It
        // passes add-fragrance bay callbacks and enabled toggles straight through. Its add action
        // sends a null event.
        SchedulesOverviewViewType.LIST -> ScheduleListView(
            analyticsScreen = SchedulesListScreenEvent(
                LocalSchedulingFlow.current.toAnalyticsFlow(),
                ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1,
            ),
            baySchedules = uiState.groupByDiffuserBayType(LocalContext.current),
            fragranceData = uiState.fragranceData,
            onAddScheduleClick = { onAddNewScheduleClick(null) },
            onEditScheduleClick = onEditScheduleClick,
            onAddFragrance = onAddFragrance,
            onScheduleStateToggleChanged = onScheduleEnabledChange,
            diffuserModel = uiState.deviceType,
        )
    }
}

/**
 * Custom layout for the overview's children, which are matched by layoutId. Children with the
 * pager ID and the header ID are required, because the non-null assertions throw if either is
 * missing. The onboarding prompt ID is optional.
 */
@Composable
fun SchedulesOverviewContentLayout(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current

    // The header overlaps the pager and the onboarding prompt sits at the bottom;
    // the pager gets the height that is left between them.
    Layout(
        content = content,
        modifier = modifier
    ) { measurables, constraints ->
        val pagerMeasurable =
            measurables.find { it.layoutId == SchedulesOverviewContentIds.PAGER_ID }!!

        // Lookups compare each child's layoutId to the IDs in SchedulesOverviewContentIds. Any
        // other child is neither measured nor placed.
        val headerMeasurable =
            measurables.find { it.layoutId == SchedulesOverviewContentIds.HEADER_ID }!!

        val onboardingActionPromptMeasurable =
            measurables.find { it.layoutId == SchedulesOverviewContentIds.ONBOARDING_ACTION_PROMPT_ID }

        // The header and the prompt are measured with the parent's full constraints, and the pager
        // is measured last, with the space they leave.
        val headerPlaceable = headerMeasurable.measure(constraints)

        val onboardingActionPromptPlaceable = onboardingActionPromptMeasurable?.measure(constraints)

        // The resource dimension is converted to pixels and truncated to an int. It is the amount
        // by which the header's bottom overlaps the pager.
        val headerNegativeTopPadding =
            context.resources.getDimension(R.dimen.schedules_overview_header_negative_top_padding)
                .toInt()

        // For example, a 300 px header with a 40 px overlap gives 260, which is also the pager's
        // top y.
        val headerHeight = headerPlaceable.height - headerNegativeTopPadding

        val onboardingActionPromptNegativeTopPadding =
            context.resources.getDimension(R.dimen.schedules_overview_onboarding_action_prompt_negative_top_padding)
                .toInt()

        // A missing prompt contributes 0. A 200 px prompt with a 30 px overlap contributes 170.
        val onboardingActionPromptHeight =
            onboardingActionPromptPlaceable?.height?.minus(onboardingActionPromptNegativeTopPadding)
                ?: 0

        // With maxHeight 2000 and the figures above, the pager's maximum height is 2000 - 260 -
        // 170 = 1570. maxOf keeps it from dropping below minHeight when header and prompt together
        // exceed the space.
        val childConstraints = constraints.copy(
            maxHeight = maxOf(
                constraints.minHeight,
                constraints.maxHeight - headerHeight - onboardingActionPromptHeight
            )
        )

        val pagerPlaceable = pagerMeasurable.measure(childConstraints)

        // The layout always takes the full maximum width and height, whatever the children's
        // sizes.
        layout(constraints.maxWidth, constraints.maxHeight) {
            // Continuing the example, the pager spans 260 to 1830. The header covers y 0 to 300,
            // so its last 40 px sit over the pager.
            pagerPlaceable.place(
                x = 0,
                y = headerHeight
            )

            // Children placed later draw on top, so the header is placed after the pager to cover
            // its top edge.
            headerPlaceable.place(
                x = 0,
                y = 0
            )

            // The prompt is pinned to the bottom. With a 200 px prompt it starts at 1800 and
            // covers the pager's last 30 px.
            onboardingActionPromptPlaceable?.place(
                x = 0,
                y = constraints.maxHeight - onboardingActionPromptPlaceable.height
            )
        }
    }
}
