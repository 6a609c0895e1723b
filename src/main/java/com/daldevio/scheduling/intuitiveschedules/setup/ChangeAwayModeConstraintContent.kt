/*
 * Composes the change-away-mode setup step inside a ConstraintLayout scope: a step number, a
 * switch, and a title and description chosen by isAwayModeEnabled. Each composition writes
 * contentTracker, marks the composition source, resets the scope and creates four refs, then
 * places each child with constrainAs. After composition applies, a SideEffect runs
 * ChangeAwayModeSnapshotCallback, which stores the constraint set in start and end or sends it
 * through channel.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.designsystem.components.PuraSwitchNew
import com.daldevio.designsystem.theme.PuraTheme

import kotlinx.coroutines.channels.Channel

import unnamed.ConstraintSetSnapshot
import com.daldevio.scheduling.R.string as ScheduleStringIds

internal class ChangeAwayModeConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val isAwayModeEnabled: Boolean,
    private val onAwayModeChangeStateClick: () -> Unit,
    private val stepNumber: Int,
    private val diffuserName: String,
    private val paddingSmallPlus: Float,
) {
    @Composable
    operator fun invoke() {
        // Written on every composition, before anything else in the body runs.
        contentTracker.value = Unit
        // Only Unknown is replaced; any other source already set is kept as it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Reset before createRefs so constraints recorded in the previous composition do not carry
        // into this one.
        scope.reset()

        val (stepNumberRef, switchRef, titleRef, descriptionRef) = scope.createRefs()

        val setLayoutScope = scope

        // Refs from createRefs can be named in constraints before the child that owns them is
        // declared, as titleRef is here; isChecked mirrors the same flag that picks the texts
        // below.
        PuraSwitchNew(
            modifier = with(setLayoutScope) {
                Modifier.constrainAs(
                    switchRef,
                    GuideConstraint(stepNumberRef, titleRef)
                )
            },
            isChecked = isAwayModeEnabled,
            onCheckedChange = ToggleCallback(onAwayModeChangeStateClick)
        )

        StepNumber(
            number = stepNumber,
            modifier = with(setLayoutScope) {
                Modifier.constrainAs(
                    stepNumberRef,
                    ConstrainStartTopToParent
                )
            }
        )

        // With isAwayModeEnabled true the enabled title and description show, with false the
        // disabled pair; both descriptions take diffuserName as their format argument.
        StepTitle(
            title = if (isAwayModeEnabled) stringResource(ScheduleStringIds.schedules_change_away_mode_enabled_title) else stringResource(
                ScheduleStringIds.schedules_change_away_mode_disabled_title
            ),
            modifier = with(setLayoutScope) {
                Modifier.constrainAs(
                    titleRef,
                    ConstrainToReferenceChained(stepNumberRef, switchRef)
                )
            }
        )
        Text(
            text = if (isAwayModeEnabled) stringResource(
                ScheduleStringIds.schedules_change_away_mode_enabled_description,
                diffuserName
            ) else stringResource(
                ScheduleStringIds.schedules_change_away_mode_disabled_description,
                diffuserName
            ),
            modifier = with(setLayoutScope) {
                Modifier.constrainAs(
                    descriptionRef,
                    ConstrainStartToReferenceWithMargin(titleRef, paddingSmallPlus)
                )
            },
            style = PuraTheme.typography.bodySmall
        )
        // Built on every composition and run by SideEffect only after this composition is applied,
        // so it captures the constraints made above.
        val callback = ChangeAwayModeSnapshotCallback(scope, start, end, channel)
        SideEffect(callback::invoke)
    }
}
