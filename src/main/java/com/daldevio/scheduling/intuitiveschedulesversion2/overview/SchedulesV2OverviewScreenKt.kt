package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.scheduling.common.utility.slideFadeSpec
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewUiState
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewType
import unnamed.DrawableRes4
import unnamed.MenuItemModel
import unnamed.ScheduleStringIds
import unnamed.SchedulesMoreMenuSection

// Header of the schedules overview, with its back button, calendar view mode toggle and more menu.
@Composable
fun SchedulesOverviewHeader(
    modifier: Modifier = Modifier,
    contentUiState: SchedulesOverviewUiState.Content,
    selectedViewType: SchedulesOverviewViewType,
    currentSchedulesCalendarViewMode: SchedulesCalendarViewMode,
    onSelectedViewTypeChanged: (SchedulesOverviewViewType) -> Unit,
    onBackClick: () -> Unit,
    onDeleteAllSchedulesClick: () -> Unit,
    onAwayModeClick: () -> Unit,
    onUpdateSchedulesCalendarViewMode: () -> Unit,
    isOnboardingFlow: Boolean = false
) {
    val isCalendarView = selectedViewType == SchedulesOverviewViewType.CALENDAR
    val schedulesCount = contentUiState.schedulesCount
    val contentTitle = contentUiState.title
    val isAwayModeActive = contentUiState.awayMode.isActive
    val onSwitchViewType: () -> Unit = { switchSelectedViewType(onSelectedViewTypeChanged, selectedViewType) }
    val onBackButtonClick: () -> Unit = { handleHeaderBackClick(isCalendarView, onBackClick, onSwitchViewType) }
    // The calendar view shows the content title, the other views the manage schedules title
    val headerTitle: String = if (isCalendarView) {
        contentTitle
    } else {
        stringResource(ScheduleStringIds.schedules_overview_menu_item_manage_schedules)
    }
    val clickDebouncer = rememberClickDebouncer()
    // Outside the calendar view the menu has no main item, since the list view is already the
    // manage schedules screen.
    val mainMenuItem = if (isCalendarView) {
        MenuItemModel(stringResource(ScheduleStringIds.schedules_overview_menu_item_manage_schedules)) {
            handleManageSchedulesClick(onSwitchViewType)
        }
    } else {
        null
    }
    val listOfSubMenuItems = buildList {
        val awayModeTitle = if (isAwayModeActive) {
            stringResource(ScheduleStringIds.schedules_overview_menu_item_turn_off_away_mode)
        } else {
            stringResource(ScheduleStringIds.schedules_overview_menu_item_turn_on_away_mode)
        }
        add(MenuItemModel(awayModeTitle) { handleAwayModeClick(onAwayModeClick) })
        // Delete all is offered only when there is at least one schedule. Away mode is always the
        // first sub item.
        if (schedulesCount > 0) {
            add(
                MenuItemModel(
                    stringResource(ScheduleStringIds.schedules_overview_menu_item_delete_all_schedules),
                    onDeleteAllSchedulesClick
                )
            )
        }
    }
    ConstraintLayout(
        modifier = modifier
            .padding(top = PuraTheme.globalDimens.paddingXsmall)
            .padding(bottom = PuraTheme.globalDimens.paddingSmall)
            .fillMaxWidth()
    ) {
        val (backButtonRef, headerTitleRef, calendarViewModeButtonRef, moreMenuRef) = createRefs()
        // Both guidelines sit at 2% of the layout width from their edge, so the side insets scale
        // with width.
        val endGuideline = createGuidelineFromEnd(0.02f)
        val startGuideline = createGuidelineFromStart(0.02f)
        val headerTitleStartMargin = PuraTheme.globalDimens.paddingXxlarge
        // The more menu is not drawn during onboarding, so there the button anchors to the title
        // row and the end guideline instead of to moreMenuRef.
        val calendarViewModeButtonModifier = if (isOnboardingFlow) {
            Modifier.constrainAs(calendarViewModeButtonRef) {
                top.linkTo(headerTitleRef.top)
                bottom.linkTo(headerTitleRef.bottom)
                end.linkTo(endGuideline)
            }
        } else {
            Modifier
                .constrainAs(calendarViewModeButtonRef) {
                    top.linkTo(moreMenuRef.top)
                    bottom.linkTo(moreMenuRef.bottom)
                    end.linkTo(moreMenuRef.start)
                }
                .padding(end = PuraTheme.globalDimens.paddingLarge)
        }
        // This when covers all three modes, so any new mode needs its own icon here.
        val calendarViewModeIcon = when (currentSchedulesCalendarViewMode) {
            SchedulesCalendarViewMode.DAY_1 -> DrawableRes4.ic_schedules_calendar_view_1_day_icon
            SchedulesCalendarViewMode.DAY_3 -> DrawableRes4.ic_schedules_calendar_view_3_day_icon
            SchedulesCalendarViewMode.DAY_7 -> DrawableRes4.ic_schedules_calendar_view_7_day_icon
        }
        // Back taps go through the debouncer. The menu items and the view mode toggle call their
        // handlers directly.
        BackButton(
            { clickDebouncer.processClick(onBackButtonClick) },
            Modifier.constrainAs(backButtonRef) {
                start.linkTo(startGuideline)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
            PuraTheme.colors.onSurface
        )
        // The animation is keyed on the title string, so switching view types slides between the
        // two titles.
        AnimatedContent(
            targetState = headerTitle,
            modifier = Modifier.constrainAs(headerTitleRef) {
                // The title uses a fixed margin from the parent start rather than a link to the
                // back button.
                start.linkTo(parent.start, margin = headerTitleStartMargin)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
            transitionSpec = slideFadeSpec(),
            label = "header_title_animation"
        ) { targetTitle ->
            Text(text = targetTitle)
        }
        // The toggle needs both the calendar view and the remote flag. Its modifier and icon are
        // still computed when it is hidden.
        if (isCalendarView && FeatureFlags.Remote.isSchedulesVersion2M3Enabled()) {
            IconButton(
                onClick = { onUpdateSchedulesCalendarViewMode() },
                modifier = calendarViewModeButtonModifier
            ) {
                Icon(painter = painterResource(calendarViewModeIcon), contentDescription = null)
            }
        }
        // Skipped during onboarding, so moreMenuRef stays unconstrained. The calendar view mode
        // button avoids linking to it in that case.
        if (!isOnboardingFlow) {
            SchedulesMoreMenuSection(
                Modifier.constrainAs(moreMenuRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(endGuideline)
                },
                PuraTheme.colors.onSurface,
                mainMenuItem,
                listOfSubMenuItems
            )
        }
    }
}
