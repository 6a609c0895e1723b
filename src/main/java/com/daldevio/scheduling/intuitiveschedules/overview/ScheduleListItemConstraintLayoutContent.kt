/*
 * Composes one schedule row inside a constraint layout: a name text, an enable switch or loading
 * spinner, a days text, a time text and a fragrance chip, each with a content description read
 * from string resources. Each child's modifier comes from scope.s with a constraint block, and
 * every reference those blocks use comes from the single refs value fetched at the start of
 * invoke. The start, end and channel values are shared with the caller: a SideEffect seeds start
 * and end and then pushes later results into channel.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.foundation.layout.Box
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
import androidx.constraintlayout.compose.i
import androidx.constraintlayout.compose.q
import com.daldevio.designsystem.components.PuraSwitchDefaults
import com.daldevio.designsystem.components.PuraSwitchNew
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.channels.Channel
import com.daldevio.scheduling.R.dimen as DimenRes
import com.daldevio.scheduling.R.string as ScheduleStringIds
import unnamed.zog

/**
 * Invoked as a composable lambda; the item, paddings, fragrance name and color and the toggle
 * callback are kept as private properties, while the layout parameters are copied into fields in
 * init.
 */
class ScheduleListItemConstraintLayoutContent(
    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    scope: ConstraintLayoutScope,
    channel: Channel<zog>,
    start: MutableState<zog?>,
    end: MutableState<zog?>,
    private val scheduleItem: ScheduleItem,
    private val paddingSmall: Dp,
    private val paddingXSmall: Dp,
    private val onScheduleStateToggleChanged: (scheduleItem: ScheduleItem, toggle: Boolean) -> Unit,
    private val fragranceName: String,
    private val fragranceColor: Int
) : @Composable () -> Unit {
    /**
     * These six vals have no initializer, so Kotlin requires each to be assigned exactly once in
     * init, and none can be reassigned afterwards.
     */
    private val scope: ConstraintLayoutScope
    private val channel: Channel<zog>
    private val start: MutableState<zog?>
    private val end: MutableState<zog?>
    private val compositionSource: Ref<CompositionSource>
    private val contentTracker: MutableState<Unit>

    init {
        this.contentTracker = contentTracker
        this.compositionSource = compositionSource
        this.scope = scope
        this.channel = channel
        this.start = start
        this.end = end
    }

    @Composable
    override fun invoke() {
        // Writes contentTracker on every composition of this content, before any child is emitted.
        contentTracker.value = Unit
        // Only an Unknown source becomes Content; any other source already recorded is left as it
        // is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        scope.q()
        // The five references below all come from this one refs value, so the anchors passed to
        // sibling constraint blocks are the same objects the siblings themselves use.
        val refs = scope.u()
        val scheduleName = refs.a()
        val scheduleSwitch = refs.i()
        val scheduleDays = refs.j()
        val scheduleTime = refs.k()
        val fragranceNameChip = refs.l()
        val scheduleNameContentDescription = stringResource(ScheduleStringIds.cd_schedule_name)
        ScheduleNameText(
            scheduleItem,
            modifier = scope.s(
                Modifier,
                scheduleName,
                TopAnchorConstraint(scheduleSwitch, paddingSmall)
            )
                .padding(bottom = paddingSmall)
                .semantics(
                    false,
                    StringDescriptionSetter(
                        scheduleNameContentDescription
                    )
                )
        )
        Box(
            modifier = scope.s(
                Modifier,
                scheduleSwitch,
                TopAnchorConstraints
            ),
            contentAlignment = Alignment.TopStart
        ) {
            // While the item is loading, a progress indicator takes the switch's place, so the
            // switch and its description are not composed and the row cannot be toggled.
            if (scheduleItem.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(dimensionResource(DimenRes.progress_bar_size_xsmall))
                        .padding(end = dimensionResource(DimenRes.padding_small_plus)),
                    color = PuraTheme.colors.onSurface,
                    strokeWidth = dimensionResource(DimenRes.progress_bar_thickness_medium)
                )
            } else {
                val scheduleSwitchContentDescription = stringResource(ScheduleStringIds.cd_schedule_switch)
                // The checked state mirrors scheduleItem.isEnabled; changes go through a
                // ToggleCallbackAdapter built from the callback and this same item.
                PuraSwitchNew(
                    checked = scheduleItem.isEnabled,
                    onCheckChange = ToggleCallbackAdapter(onScheduleStateToggleChanged, scheduleItem),
                    modifier = Modifier.semantics(
                        false,
                        SwitchDescriptionSetter(scheduleSwitchContentDescription)
                    ),
                    thumbSize = PuraSwitchDefaults.defaultThumbSizeSmallNew,
                    thumbOffset = PuraSwitchDefaults.defaultThumbOffsetSmallNew,
                    trackHeight = PuraSwitchDefaults.defaultTrackHeightSmallNew,
                    trackWidth = PuraSwitchDefaults.defaultTrackWidthSmallNew
                )
            }
        }
        val scheduleDaysContentDescription = stringResource(ScheduleStringIds.cd_schedule_days)
        // Days text and chip each use fillMaxWidth(0.5f), so with 320dp available each gets at
        // most 160dp.
        ScheduleDaysText(
            scheduleItem.scheduleEntity.days,
            modifier = scope.s(
                Modifier,
                scheduleDays,
                ConstrainBelowWithMargin(
                    fragranceNameChip,
                    paddingXSmall
                )
            )
                .fillMaxWidth(0.5f)
                .padding(bottom = paddingXSmall)
                .semantics(
                    false,
                    TitleDescriptionSetter(
                        scheduleDaysContentDescription
                    )
                )
        )
        val scheduleTimeContentDescription = stringResource(ScheduleStringIds.cd_schedule_time)
        ScheduleTimeText(
            scheduleItem.scheduleEntity.startTime,
            scheduleItem.scheduleEntity.endTime,
            modifier = scope.s(
                Modifier,
                scheduleTime,
                BottomAnchorConstraints
            )
                .semantics(
                    false,
                    SubtitleDescriptionSetter(
                        scheduleTimeContentDescription
                    )
                )
        )
        // The chip description is formatted with the item's bay index, so rows for different bays
        // get different descriptions.
        val fragranceNameChipContentDescription = stringResource(
            ScheduleStringIds.cd_fragrance_name_chip_box,
            scheduleItem.scheduleEntity.bayType.bayIndex
        )
        Box(
            modifier = scope.s(
                Modifier,
                fragranceNameChip,
                RowChainConstraints(
                    scheduleDays,
                    scheduleTime
                )
            )
                .fillMaxWidth(0.5f)
                .semantics(
                    false,
                    ContentDescriptionSetter(
                        fragranceNameChipContentDescription
                    )
                ),
            contentAlignment = Alignment.CenterEnd
        ) {
            ScheduleFragranceNameChip(fragranceName, fragranceColor)
        }
        // Passes scheduleName, scheduleDays and scheduleTime as one array to i.n and hands the
        // result to scope.d together with HorizontalEdgeConstraints.
        scope.d(
            i.n(scope, arrayOf<q>(scheduleName, scheduleDays, scheduleTime), null, 2, null),
            HorizontalEdgeConstraints
        )
        // Runs after each successful composition of this content.
        SideEffect {
            // A fresh zog wrapping a clone of scope.o() is built on every pass.
            val descSet = zog(scope.o().clone())
            // While either start or end is null, both are set to the same descSet and nothing is
            // sent.
            if (start.value == null || end.value == null) {
                start.value = descSet
                end.value = start.value
                return@SideEffect
            }
            // trySend does not suspend; if the channel is full or closed it returns a failed
            // result, which is ignored here, so that descSet is dropped.
            channel.trySend(descSet)
        }
    }
}
