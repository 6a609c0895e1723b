/*
 * Renders the immersive control screen for a diffuser: a scaffold whose top bar tabs and a
 * horizontal pager both track the selected bay, over a scrolling body of carousel, schedules,
 * auto-alternate and light rows and a fragrance explore section. Bay changes reach the action
 * handler from two paths, a tab tap and a pager page change. The lastClickedIndex state links the
 * two paths so that a page change caused by a tap is reported with isSelectedBySwipe false.
 * DiffuserMeasuredContent measures the schedules row before the carousel so the carousel can
 * receive that row's pixel height as an easing offset. The file also holds a composition-local
 * wrapper for the subscriptions flow and preview helpers.
 */
package com.daldevio.devicecontrol.immersive

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.launch
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.entity.diffuser.ScheduleController
import com.daldevio.designsystem.components.SystemBarsAppearance
import com.daldevio.designsystem.components.ZoomOverlayState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicecontrol.immersive.actions.AutoAlternateAction
import com.daldevio.devicecontrol.immersive.actions.BaySelectionAction
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlActionHandler
import com.daldevio.devicecontrol.immersive.actions.LightSettingsAction
import com.daldevio.devicecontrol.immersive.actions.NavigationAction
import com.daldevio.devicecontrol.immersive.actions.ScheduleAction
import com.daldevio.devicecontrol.immersive.actions.SheetTypeAction
import com.daldevio.devicecontrol.immersive.fragrances.ExploreFragrancesSection
import com.daldevio.subscriptions.SubscriptionsFlow
import dev.chrisbanes.haze.HazeState as BackdropState
import unnamed.DiffuserControlAutoAlternateRow
import unnamed.DiffuserControlLightRow
import unnamed.DiffuserControlSchedulesRow
import unnamed.DiffuserControlTopBar
import unnamed.FragrancesCarousel
import unnamed.ImmersiveUiState
import unnamed.R
import unnamed.SubscriptionsFlowLocal
import dev.chrisbanes.haze.hazeSource as backdropSource
import unnamed.bayList
import unnamed.fragrancesByBay
import unnamed.hasSchedules
import unnamed.isAutoAlternateAvailable
import unnamed.isCompactLayout
import unnamed.isLightAvailable
import unnamed.isMultiBay
import unnamed.selectedScheduleId

/**
 * Keeps only UI state of its own: pager, scroll, backdrop and the last tapped tab. Every user
 * interaction becomes an action object sent to actionHandler, and bay, schedule, light and
 * auto-alternate values are read from the parameters.
 */
@Composable
fun DiffuserControlContent(
    uiState: ImmersiveUiState,
    actionHandler: DiffuserControlActionHandler,
    selectedBay: DiffuserBayType,
    autoAlternateFragrancesDynamicState: AutoAlternateFragrances,
    showBottomNavigation: Boolean,
    zoomOverlayState: ZoomOverlayState,
    logEvent: (AnalyticsEvent) -> Unit
) {
    // One remembered instance is shared by the blur source on the body column and the top bar, so
    // both must receive this same object.
    val backdropState = remember { BackdropState() }
    // The bay list drives both the pager's page count and the top bar's tab count, so tabs and
    // pages stay equal in number.
    val bays = bayList(uiState)
    val fragrancesScroll = rememberScrollState()
    // The start page is bayIndex minus one, so a bayIndex of 1 opens page 0 and 2 opens page 1.
    // pageCount is a lambda, so the count follows bays.size when it changes.
    val pagerState = rememberPagerState(
        initialPage = selectedBay.bayIndex - 1,
        pageCount = { bays.size }
    )
    // The scope is tied to this composition, so a tab-driven scroll launched in it is cancelled if
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Holds the tab position the user last tapped until the pager reaches that page, so the
    // page-change effect can tell a tap-driven scroll from a swipe. Null means no tap is pending.
    var lastClickedIndex by remember { mutableStateOf<Int?>(null) }

    SystemBarsAppearance(isLight = false)

    // Listen to pager changes and notify the action handler
    LaunchedEffect(pagerState.currentPage) {
        // Page 0 maps to the first bay, page 1 to the second, and any other page to NONE. The tab
        // handler below repeats the same mapping, so both must change together.
        val currentBayType = when (pagerState.currentPage) {
            VIEW_PAGER_POSITION_1 -> DiffuserBayType.FIRST_BAY
            VIEW_PAGER_POSITION_2 -> DiffuserBayType.SECOND_BAY
            else -> DiffuserBayType.NONE
        }

        // Only handle if this is actually a page change
        if (currentBayType != selectedBay) {
            // Worked case: on page 0 the user taps tab 1, so lastClickedIndex becomes 1. When the
            // pager settles on page 1, the match clears the marker and yields false. With no
            // pending tap the result is true. A pending tap for another page also gives true but
            // leaves the marker in place for its target page.
            val initiatedByUser = lastClickedIndex?.let {
                // If user initiated tab selection then avoid another call to change the selected bay
                if (it == pagerState.currentPage) {
                    lastClickedIndex = null
                    false
                } else {
                    true
                }
            } ?: true
            // Sent only when the page's bay differs from selectedBay. If selectedBay has already
            // been switched after the tab handler's own action, this effect sends nothing for that
            // page.
            actionHandler.handleAction(
                BaySelectionAction.BaySelected(
                    bayType = currentBayType,
                    isSelectedBySwipe = initiatedByUser
                )
            )
        }
    }
    // The top bar is drawn above the body with zIndex 10 and gets the backdrop state. The body
    // scrolls beneath the bar, starting with a spacer the height of the top padding.
    Scaffold(
        topBar = {
            DiffuserControlTopBar(
                modifier = Modifier.zIndex(10f),
                onBackClick = { actionHandler.handleAction(NavigationAction.NavigationBack) },
                onCartClick = { actionHandler.handleAction(NavigationAction.NavigationDismiss) },
                machineName = uiState.name.value,
                selectedTabPosition = pagerState.currentPage,
                tabCount = bays.size,
                onTabSelected = { position ->
                    // Handle tab selection
                    lastClickedIndex = position
                    scope.launch {
                        // The scroll runs in the remembered coroutine scope because this callback
                        // is not a composable context. The bay action below is sent at once,
                        // before the animation ends.
                        pagerState.animateScrollToPage(position)
                    }
                    // Notify the action handler about tab selection
                    if (isMultiBay(uiState)) {
                        // The bay is reported here only for multi-bay diffusers. On other
                        // diffusers the tap just scrolls the pager, and any resulting page change
                        // goes through the effect above.
                        val bayType = when (position) {
                            VIEW_PAGER_POSITION_1 -> DiffuserBayType.FIRST_BAY
                            VIEW_PAGER_POSITION_2 -> DiffuserBayType.SECOND_BAY
                            else -> DiffuserBayType.NONE
                        }
                        actionHandler.handleAction(
                            BaySelectionAction.BaySelected(
                                bayType = bayType,
                                isSelectedBySwipe = false
                            )
                        )
                    }
                },
                backdropState = backdropState
            )
        },
        bottomBar = {},
        containerColor = PuraTheme.colors.background
    ) { contentPadding ->
        val additionalBottomSpaceForFocusEffect = 10
        // The scaffold's bottom padding keeps content above its bottom inset. The black background
        // shows below the rounded card and behind the gradient overlay.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .padding(bottom = contentPadding.calculateBottomPadding())
        ) {
            // Marks the whole body as the blur source for backdropState, so a component given the
            // same state can blur what scrolls beneath it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .backdropSource(backdropState)
            ) {
                // Weight 1 gives this box all the height left in the column, which bounds the
                // scroll column inside it.
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(state = fragrancesScroll)
                    ) {
                        // Pushes the first row below the top bar by the scaffold's top padding.
                        // The gap is filled with the card's background colour, so content
                        // scrolling under the bar looks continuous.
                        Spacer(
                            modifier = Modifier
                                .let {
                                    val height = contentPadding.calculateTopPadding()
                                    it
                                        .fillMaxWidth()
                                        .height(height)
                                        .background(colorResource(id = R.color.default_diffuser_control_bg_color))
                                }
                        )
                        // Only the bottom corners are rounded, so the card joins the top spacer
                        // flush and ends in a curve over the black background.
                        Column(
                            modifier = Modifier
                                .clip(
                                    RoundedCornerShape(
                                        topStart = 0.dp,
                                        topEnd = 0.dp,
                                        bottomStart = PuraTheme.globalDimens.cornerRadiusXXXlarge,
                                        bottomEnd = PuraTheme.globalDimens.cornerRadiusXXXlarge
                                    )
                                )
                                .background(colorResource(id = R.color.default_diffuser_control_bg_color))
                        ) {
                            // The schedules row is measured first and its height is handed to the carousel.
                            DiffuserMeasuredContent(
                                hasSchedules = hasSchedules(uiState),
                                schedules = {
                                    val hasSchedule = uiState.activeController is ScheduleController
                                    DiffuserControlSchedulesRow(
                                        scheduleId = selectedScheduleId(uiState) ?: 0,
                                        isDefaultSchedule = hasSchedule,
                                        onScheduleSelected = {
                                            actionHandler.handleAction(ScheduleAction.ScheduleOpen)
                                        }
                                    )
                                },
                                firstBottom = { leadingEaseStartOffsetPx ->
                                    val effectiveLeadingOffset = if (isCompactLayout()) {
                                        // In compact layouts the carousel gets the schedules row
                                        // height unchanged; otherwise it gets 10 px more, so a 120
                                        // px row gives 130.
                                        leadingEaseStartOffsetPx
                                    } else {
                                        leadingEaseStartOffsetPx + additionalBottomSpaceForFocusEffect
                                    }

                                    FragrancesCarousel(
                                        pagerState = pagerState,
                                        uiState = uiState,
                                        leadingEasingStartOffset = effectiveLeadingOffset,
                                        emit = { action -> actionHandler.handleAction(action) },
                                        zoomOverlayState = zoomOverlayState,
                                        logEvent = logEvent
                                    )
                                },
                                secondBottom = {
                                    if (isAutoAlternateAvailable(uiState)) {
                                        // The toggle's checked state comes from the separately
                                        // passed auto-alternate state, not from uiState. The
                                        // trailing lambda sends AutoAlternateClick, which is a
                                        // different action from Toggle.
                                        DiffuserControlAutoAlternateRow(
                                            onAutoAlternateToggle = { enabled ->
                                                actionHandler.handleAction(
                                                    AutoAlternateAction.Toggle(enabled)
                                                )
                                            },
                                            isAutoAlternateEnabled = autoAlternateFragrancesDynamicState.isDiffuserDiffusionModeOscillationMultiBay()
                                        ) {
                                            actionHandler.handleAction(AutoAlternateAction.AutoAlternateClick)
                                        }
                                    }

                                    if (isMultiBay(uiState) && isLightAvailable(uiState)) {
                                        val light = uiState
                                        // Shown only when both the multi-bay and light checks
                                        // pass. Each colour change is copied into a new
                                        // DiffuserLightSettings from its isActive, color and
                                        // brightness values before it is sent.
                                        DiffuserControlLightRow(
                                            isEnabledState = light.lightSettings.isActive,
                                            lightSettings = light.lightSettings,
                                            onSelectedColorChanged = { newSettings ->
                                                val lightSettings = DiffuserLightSettings(
                                                    newSettings.isActive,
                                                    newSettings.color,
                                                    newSettings.brightness
                                                )
                                                actionHandler.handleAction(
                                                    LightSettingsAction.SettingsChanged(lightSettings)
                                                )
                                            },
                                            onLightPickerVisibilityChanged = {
                                                actionHandler.handleAction(
                                                    LightSettingsAction.ChangePickerVisibility(it)
                                                )
                                            }
                                        )
                                    }

                                    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
                                }
                            )

                        }

                        // Compact layouts get the larger gap before the explore section; other
                        // layouts get the normal one.
                        if (isCompactLayout()) {
                            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
                        } else {
                            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
                        }

                        // Tapping a recommended fragrance sends SheetTypeAction.Open with the
                        // tapped item.
                        ExploreFragrancesSection(
                            fragrances = fragrancesByBay(uiState),
                            onRecommendedFragranceClicked = { actionHandler.handleAction(SheetTypeAction.Open(it)) },
                            zoomOverlayState = zoomOverlayState,
                            logEvent = logEvent
                        )

                        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding44))

                        AnimatedVisibility(
                            visible = showBottomNavigation
                        ) {
                            Spacer(Modifier.height(0.dp))
                        }
                    }
                }
            }

            // Bottom gradient overlay
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(PuraTheme.globalDimens.padding84)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black
                            )
                        )
                    )
            )
        }
    }
}

/**
 * Measures the schedules row first and passes its height to the carousel, then stacks
 * the carousel, the schedules row (only when [hasSchedules]) and the remaining rows.
 */
@Composable
private fun DiffuserMeasuredContent(
    hasSchedules: Boolean,
    schedules: @Composable () -> Unit,
    firstBottom: @Composable (Float) -> Unit,
    secondBottom: @Composable () -> Unit,
) {
    // Subcomposition is needed because the carousel's content depends on a height measured in the
    // same pass. Each slot is measured with minHeight 0, so it takes its natural height instead of
    // being stretched to the incoming minimum.
    SubcomposeLayout { constraints ->
        val schedulesMeasured = subcompose("schedules", schedules)
            .map { it.measure(constraints.copy(minHeight = 0)) }
        // An empty slot yields 0, and a slot with several nodes gives the tallest. This height is
        // handed to the carousel even when hasSchedules is false, because the row is always
        // measured.
        val schedulesHeight = schedulesMeasured.maxOfOrNull { it.height } ?: 0
        val schedulesHeightPx = schedulesHeight.toFloat()
        // The carousel is composed only after the schedules row is measured, so its lambda
        // receives that height in pixels as a Float.
        val firstBottomMeasured = subcompose("carousel") {
            firstBottom(schedulesHeightPx)
        }.map { it.measure(constraints.copy(minHeight = 0)) }

        val secondBottomMeasured = subcompose("rest", secondBottom)
            .map { it.measure(constraints.copy(minHeight = 0)) }

        val width = constraints.maxWidth
        val firstBottomHeight = firstBottomMeasured.maxOfOrNull { it.height } ?: 0
        // The schedules height counts toward the total only when the row will be placed, which
        // matches the placement step below.
        val schedulesHeightEffective = if (hasSchedules) schedulesHeight else 0
        // Example: a 600 px carousel, a 120 px schedules row and rest rows of 80 and 40 px give
        // 840, or 720 with no schedules.
        val contentHeight = firstBottomHeight +
                schedulesHeightEffective +
                secondBottomMeasured.sumOf { it.height }
        // The height is never smaller than the incoming minimum, and the width always takes the
        // maximum the parent allows.
        val height = maxOf(contentHeight, constraints.minHeight)
        layout(width, height) {
            // Children stack top to bottom from y 0 in the order carousel, schedules, rest. Each
            // sits at x 0, and y advances by each child's height.
            var runningY = 0
            firstBottomMeasured.forEach {
                it.place(0, runningY)
                runningY += it.height
            }
            if (hasSchedules) {
                schedulesMeasured.forEach {
                    it.place(0, runningY)
                    runningY += it.height
                }
            }
            secondBottomMeasured.forEach {
                it.place(0, runningY)
                runningY += it.height
            }
        }
    }
}

@Composable
fun WithEasyReplenishFlow(content: @Composable () -> Unit) {
    // Composables inside content that read SubscriptionsFlowLocal see EASY_REPLENISH. Outside this
    // block the local keeps whatever value it had.
    CompositionLocalProvider(
        SubscriptionsFlowLocal provides SubscriptionsFlow.EASY_REPLENISH
    ) {
        content()
    }
}

/**
 * Pager page indices for the two bays. Both the page-change effect and the tab handler use them.
 */
private const val VIEW_PAGER_POSITION_1 = 0

private const val VIEW_PAGER_POSITION_2 = 1

/**
 * Preview for DiffuserControlContent.
 */
@Preview(fontScale = 1.4f, showBackground = true)
@Preview(device = "id:pixel_4a", showBackground = true, showSystemUi = true)
@Composable
fun DiffuserControlContentPreview() {
    // The two annotations give two previews: one at font scale 1.4 and one in a full device frame
    // with system UI.
    PuraTheme {
        createDummyHomeDiffuser()
    }
}

/**
 * Builds a two-bay HomeDiffuser with fixed ids, a model code from DiffuserModel and a custom emoji
 * name. Its bays are keyed by FIRST_BAY and SECOND_BAY, with wearing times of 3600 and 7200.
 */
@Composable
private fun createDummyHomeDiffuser(): HomeDiffuser {
    // Dummy bay 1 - NDM fragrance (Volcano)
    val bay1 =
        HomeDiffuserBay(
            fragranceCode = "NDM",
            wearingTime = 3600L,
        )

    // Dummy bay 2 - UKN fragrance
    val bay2 =
        HomeDiffuserBay(
            fragranceCode = "UKN",
            wearingTime = 7200L,
        )

    // Dummy HomeDiffuser with both bays
    return HomeDiffuser(
        diffuserId = "dummy_home_diffuser_001",
        modelCode = DiffuserModel.PURA_4.modelCode.toString(),
        diffuserName =
            DiffuserNameData(
                name = EmojiString("Living Room 🏠"),
                type = DiffuserNameData.CUSTOM_NAME_TYPE,
            ),
        // Add both bays
        bays =
            mapOf(
                DiffuserBayType.FIRST_BAY to bay1,
                DiffuserBayType.SECOND_BAY to bay2,
            ),
    )
}
