/*
 * Composes one schedule row inside a ConstraintLayout scope: a name text, an enable switch or a
 * loading spinner, days and time texts on the left half, and a fragrance chip box on the right
 * half. Each child gets its position from a constraint block bound to a reference taken from the
 * scope, and a content description from string resources. After each composition a SideEffect
 * snapshots the scope's constraint state. It seeds start and end while either is null, and
 * otherwise sends the snapshot into the channel.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.designsystem.components.PuraSwitchDefaults
import com.daldevio.designsystem.components.PuraSwitchNew
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem

import kotlinx.coroutines.channels.Channel

import unnamed.ConstraintSetSnapshot
import com.daldevio.scheduling.R.dimen as DesignSystemDimens
import com.daldevio.scheduling.R.string as ScheduleStringIds
import com.daldevio.scheduling.R.dimen as SchedulingDimens

/**
 * Holds state shared with the caller: contentTracker and compositionSource are written here, start
 * and end are seeded here, and channel carries later constraint snapshots.
 */
public class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource?>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val scheduleItem: ScheduleItem,
    private val paddingSmall: Dp,
    private val paddingNormal: Dp,
    private val paddingXSmall: Dp,
    private val onScheduleStateToggleChanged: (ScheduleItem, Boolean) -> Unit,
    private val fragranceName: String,
    private val fragranceColor: Int,
    private val isAutoAlternateFragrancesDiffusionModeEnabled: Boolean,
) {
  @Composable
  public operator fun invoke(): Unit {
        contentTracker.value = Unit
        // Only an Unknown source is promoted to Content; any other recorded source is left as it
        // is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        scope.q()
        val refs = scope.u()
        val nameRef = refs.a()
        val toggleRef = refs.i()
        val daysRef = refs.j()
        val timeRef = refs.k()
        val chipRef = refs.l()
        // Each description is resolved during composition and handed to its own semantics block,
        // always with mergeDescendants set to false.
        val nameDescription = stringResource(ScheduleStringIds.cd_schedule_name)
        // The name is anchored to the toggle's reference with paddingSmall as the margin, so it
        // lays out beside the switch.
        ManageScheduleNameText(scheduleItem, scope.s(Modifier, nameRef,
            StartConstraintBlock(toggleRef, paddingSmall)).padding(bottom =
            paddingNormal).semantics(false, NameContentDescriptionBlock(nameDescription)))
        Box(modifier = scope.s(Modifier, toggleRef, StartEdgeConstraintBlock), contentAlignment =
            Alignment.TopStart) {
            // While the item is loading, the spinner takes the switch's place, so no toggle event
            // can fire until loading ends.
            if (scheduleItem.isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(dimensionResource(
                    DesignSystemDimens.progress_bar_size_xsmall)).padding(end = dimensionResource(
                    DesignSystemDimens.padding_small_plus)), color = PuraTheme.colors.onSurface,
                    strokeWidth = dimensionResource(DesignSystemDimens.progress_bar_thickness_medium))
            } else {
                val switchDescription = stringResource(ScheduleStringIds.cd_schedule_switch)
                // ScheduleToggleBlock is given both the callback and this scheduleItem, so a
                // toggle reports the item together with the new checked value.
                PuraSwitchNew(checked = scheduleItem.isEnabled, onToggleChanged =
                    ScheduleToggleBlock(onScheduleStateToggleChanged, scheduleItem), modifier = Modifier.semantics(false,
                    SwitchContentDescriptionBlock(switchDescription)), thumbSize = dimensionResource(
                    SchedulingDimens.manage_schedules_toggle_switch_thumb_size), thumbOffset =
                    PuraSwitchDefaults.DefaultThumbOffsetSmallNew, thumbHeight = dimensionResource(
                    SchedulingDimens.manage_schedules_toggle_switch_height), thumbWidth = dimensionResource(
                    SchedulingDimens.manage_schedules_toggle_switch_width))
            }
        }
        val daysDescription = stringResource(ScheduleStringIds.cd_schedule_days)
        // Days and time each fill half the width; the chip box takes the remaining half on the
        // right.
        ManageScheduleDaysText(scheduleItem.scheduleEntity.days, scope.s(Modifier, daysRef,
            DaysConstraintBlock(chipRef, paddingXSmall)).fillMaxWidth(fraction = 0.5F).padding(bottom =
            paddingXSmall).semantics(false, DaysContentDescriptionBlock(daysDescription)))
        val timeDescription = stringResource(ScheduleStringIds.cd_schedule_time)
        ManageScheduleTimeText(scheduleItem.scheduleEntity.startTime,
            scheduleItem.scheduleEntity.endTime, scope.s(Modifier, timeRef,
            TimeConstraintBlock(chipRef)).fillMaxWidth(0.5F).semantics(false,
            TimeContentDescriptionBlock(timeDescription)))
        // The bay index is formatted into the chip's description.
        val chipDescription = stringResource(ScheduleStringIds.cd_fragrance_name_chip_box,
            scheduleItem.scheduleEntity.bayType.bayIndex)
        // The chip is constrained against both daysRef and timeRef and fills the full height, so
        // it spans the two text rows.
        Box(modifier = scope.s(Modifier, chipRef, ChipConstraintBlock(daysRef, timeRef)).fillMaxWidth(fraction =
            0.5F).fillMaxHeight().semantics(false, ContentDescriptionBlock(chipDescription)), contentAlignment =
            Alignment.CenterEnd) {
            ManageScheduleFragranceNameChip(fragranceName, fragranceColor,
                isAutoAlternateFragrancesDiffusionModeEnabled)
        }
        // Groups the name, days and time references, then applies ParentEdgesConstraintBlock to
        // the group to tie its top and bottom to the parent.
        val chain = scope.n(nameRef, daysRef, timeRef)
        scope.d(chain, ParentEdgesConstraintBlock)
            // SideEffect runs only after a composition succeeds, so a snapshot is never taken from
            // a composition that was thrown away.
            SideEffect {
                // First composition seeds start and end; later ones queue the new set
                val snapshot = ConstraintSetSnapshot(scope.o().clone())
                // If either value is null, both are set to the same snapshot, so start and end
                // begin equal.
                if (start.value == null || end.value == null) {
                start.value = snapshot
                end.value = start.value
            } else {
                // trySend returns without suspending, which suits a SideEffect because it can't
                // call suspending functions.
                channel.trySend(snapshot)
            }
            }
        }
}
