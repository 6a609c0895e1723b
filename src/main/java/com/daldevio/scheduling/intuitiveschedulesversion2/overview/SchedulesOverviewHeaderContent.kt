/*
 * Lays out the schedules overview header inside a ConstraintLayout scope: a back button, an
 * animated title, an optional calendar view mode button and, outside onboarding, an overflow menu.
 * Each element's modifier comes from scope references and guidelines plus remembered constraint
 * blocks. After every successful composition, a snapshot of the scope's constraint state is taken.
 * The first snapshot seeds both the start and end states, and later ones are sent through the
 * channel.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.scheduling.common.utility.slideFadeSpec
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot
import com.daldevio.scheduling.R.drawable as DrawableIds
import unnamed.HeaderTitleComposables
import unnamed.MainMenuItem
import unnamed.SchedulesMoreMenuSection
import unnamed.SubMenuItem

@Composable
private fun SchedulesOverviewHeaderContent(
    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    scopeBackported: ConstraintLayoutScope,
    channel: Channel<ConstraintSetSnapshot>,
    startConstraintSetState: MutableState<ConstraintSetSnapshot?>,
    endConstraintSetState: MutableState<ConstraintSetSnapshot?>,
    isOnboardingFlow: Boolean,
    currentSchedulesCalendarViewMode: SchedulesCalendarViewMode,
    clickDebouncer: ClickDebouncer,
    onBackButtonClick: () -> Unit,
    headerTitle: String,
    isCalendarView: Boolean,
    onUpdateSchedulesCalendarViewMode: () -> Unit,
    mainMenuItem: MainMenuItem,
    listOfSubMenuItems: List<SubMenuItem>,
) {
        // Code to React to recomposition, we make sure measuring happens
        contentTracker.value = Unit
        // Only an Unknown source is switched to Content; any value already set is kept.
        if (compositionSource.value == CompositionSource.Unknown) compositionSource.value =
            CompositionSource.Content
        scopeBackported.q()

        val references1 = scopeBackported.u()
        val navBack = references1.a()
        val headerTitleReference = references1.i()
        val calendarViewModeButton = references1.j()
        val overflowIcon = references1.k()
        // Both guidelines use the same 0.02f fraction.
        val verticalGuideLineTitleStart = scopeBackported.f(.02f)
        val verticalGuideLineForBackButton = scopeBackported.h(.02f)

        // Calendar view mode button: placed next to the title during onboarding, before the overflow menu otherwise
        val calendarViewModeModifier = if (isOnboardingFlow) {
            // The remember keys are the captured title reference and guideline, so the constraint
            // block is rebuilt only when one of them changes.
            val boundedGuideline = verticalGuideLineTitleStart
            val title = headerTitleReference
            scopeBackported.s((Modifier),
                calendarViewModeButton,
                remember(title, boundedGuideline) { ConstrainBetweenAnchors(title, boundedGuideline)
                })
        } else {
            val overflowIcon = overflowIcon
            // The end padding follows the constraint modifier and exists only in the
            // non-onboarding layout.
            scopeBackported.s((Modifier),
                calendarViewModeButton,
                remember(overflowIcon) { ConstrainWithVisibility(overflowIcon)})
                .padding(end = PuraTheme.globalDimens.paddingLarge)
        }

        // The when is an expression over every mode, so adding a SchedulesCalendarViewMode value
        // forces a new branch here; for example, DAY_3 picks the 3-day icon.
        val calendarViewIcon1 =
            when (currentSchedulesCalendarViewMode) {
                SchedulesCalendarViewMode.DAY_1 -> DrawableIds.ic_schedules_calendar_view_1_day_icon
                SchedulesCalendarViewMode.DAY_3 -> DrawableIds.ic_schedules_calendar_view_3_day_icon
                SchedulesCalendarViewMode.DAY_7 -> DrawableIds.ic_schedules_calendar_view_7_day_icon
            }

        val boundedGuideline1 = verticalGuideLineForBackButton
        val constrainHeader =
            navBack
        // Keyed on the guideline, so the same constraint object is reused across recompositions.
        val navBackConstraints = remember(boundedGuideline1) {
            ConstrainToAnchor(boundedGuideline1)
        }
        val modifier1 = scopeBackported.s((Modifier),
            constrainHeader,
            navBackConstraints)

        val colorFilter = PuraTheme.colors.onSurface
        // The back callback is wrapped in DebouncedClick with clickDebouncer, and the wrapper is
        // recreated only when either the debouncer or the callback changes.
        BackButton(
            remember(clickDebouncer, onBackButtonClick) {
                DebouncedClick(clickDebouncer, onBackButtonClick)
            },
            modifier1,
            colorFilter
        )

        val paddingXxlarge = PuraTheme.globalDimens.paddingXxlarge
        val constrainHeader1 =
            headerTitleReference
        // Keyed on the padding value, so a change to the theme dimension rebuilds the title
        // constraints.
        val modifier2 =
            remember(paddingXxlarge) { ConstrainWithMargin(paddingXxlarge)
            }
        val modifier3 = scopeBackported.s((Modifier),
            constrainHeader1,
            modifier2)

        val transitionSpec = slideFadeSpec()
        // A new headerTitle string starts a slideFadeSpec transition; the label identifies this
        // animation.
        AnimatedContent(targetState = headerTitle,
            modifier = modifier3,
            transitionSpec = transitionSpec,
            label = "header_title_animation",
            content = HeaderTitleComposables.headerTitleContent()
        )

        // The button needs both the calendar view and the remote flag, although its modifier is
        // computed above in every case.
        if (isCalendarView && FeatureFlags.Remote.isSchedulesVersion2M3Enabled()) {
            IconButton(
                onClick = remember(onUpdateSchedulesCalendarViewMode) {
                    // Remembered per callback, so the click lambda stays stable while
                    // onUpdateSchedulesCalendarViewMode is unchanged.
                    InvokeCallback(onUpdateSchedulesCalendarViewMode)
                },
                modifier = calendarViewModeModifier,
                content = ViewModeIconContent(calendarViewIcon1)
            )
        }

        // During onboarding the menu is left out, and the calendar button is then anchored to the
        // title instead of overflowIcon.
        if (!isOnboardingFlow) {
            // add overflowMenu
            SchedulesMoreMenuSection(
                scopeBackported.s((Modifier),
                    overflowIcon,
                    remember(verticalGuideLineTitleStart) {
                        // Uses the same start guideline that the onboarding branch gives the
                        // calendar button.
                        ConstrainToOtherAnchor(verticalGuideLineTitleStart)
                    }),
                PuraTheme.colors.onSurface,
                mainMenuItem,
                listOfSubMenuItems
            )
        }

        // Runs after each successful composition, so the snapshot reflects constraints declared in
        // this pass.
        SideEffect {
            val snapshot = ConstraintSetSnapshot(scopeBackported.o()
                .clone())
            // If either state is null, both are set to the same snapshot. For example, on the
            // first pass start = end = S1; on the second pass S2 goes to the channel and both
            // states stay S1.
            if (startConstraintSetState.value == null || endConstraintSetState.value == null) {
                startConstraintSetState.value = snapshot
                endConstraintSetState.value = startConstraintSetState.value
            } else {
                // trySend does not suspend; if the channel cannot take the snapshot, it is dropped
                // and the result is ignored.
                channel.trySend(snapshot)
            }
        }
    }
