/*
 * Composes the schedules overview header inside a constraint layout scope. It shows a top bar with
 * a back action, a title, an add-schedule button and a two-option view toggle, and each gets a
 * modifier built from a scope reference and a constraint object. The references are grouped into
 * two chains before the composables that use them are emitted. The caller's tracker states are
 * written during composition. After each composition, a SideEffect either seeds the start and
 * constraint-set trackers or sends the captured state to the channel.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.e

import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.ToggleButton
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme

import kotlinx.coroutines.channels.Channel

import com.daldevio.scheduling.R.dimen as DimenRes2
import com.daldevio.scheduling.R.string as ScheduleStringIds
import unnamed.SchedulesOverviewComposableSingletons
import unnamed.zog

/**
 * Constraint layout content of the schedules overview header: top bar, title,
 * add schedule button and view type toggle.
 */
@Composable
fun SchedulesOverviewHeaderConstraintContent(
    contentTracker: MutableState<Unit>,
    compositionSourceTracker: Ref<CompositionSource>,
    constraintLayoutScope: ConstraintLayoutScope,
    channel: Channel<zog>,
    startTracker: MutableState<zog?>,
    constraintSetTracker: MutableState<zog?>,
    onBackClick: () -> Unit,
    navigationTitle: String,
    padding: Float,
    cornerRadius100: Float,
    onAddNewScheduleClick: () -> Unit,
    selectedViewType: SchedulesOverviewViewType,
    onSelectedViewTypeChanged: (SchedulesOverviewViewType) -> Unit,
) {
    // Track composition
    contentTracker.value = Unit

    // Only an Unknown source is replaced, so a source the caller has already recorded is kept
    // across recompositions.
    if (compositionSourceTracker.value == CompositionSource.Unknown) {
        compositionSourceTracker.value = CompositionSource.Content
    }
    constraintLayoutScope.q()
    // Obtain ConstraintReferences
    val backButtonConstructor = constraintLayoutScope.u()

    // The four references come from one constructor, so the chains and the modifiers below use the
    // same objects.
    val backButton = backButtonConstructor.a()
    val headerText = backButtonConstructor.i()
    val addNewScheduleButton = backButtonConstructor.j()
    val viewTypeToggleButton = backButtonConstructor.k()

    // The view toggle shares this chain with the back button and title, while the add-schedule
    // button is chained only with the title below.
    val outerChain =
        constraintLayoutScope.m(
            // Chain references
            arrayOf(
                backButton,
                headerText,
                viewTypeToggleButton,
            ),
            // Chain style
            e.Companion.a(0.0F),
        )

    constraintLayoutScope.d(outerChain, ParentSidesConstraint.instance)
    TopNavigationBar(
        modifier =
            constraintLayoutScope.s(
                Modifier,
                backButton,
                ParentEdgesConstraint.instance,
            ),
        onBackClick = onBackClick,
        title = navigationTitle,
    )

    val verticalChainId =
        constraintLayoutScope.l(
            // Chain references
            arrayOf(headerText, addNewScheduleButton),
            // Chain style
            e.Companion.d(),
        )
    // Apply chain to parent
    constraintLayoutScope.c(verticalChainId, ParentEdgesWithMargin(padding))

    Text(
        text = stringResource(id = ScheduleStringIds.schedules_overview_title),
        modifier =
            constraintLayoutScope.s(
                Modifier,
                headerText,
                EmptyConstraint.instance,
            ),
        style = PuraTheme.typography.headerSmall,
    )

    // The description is read here because stringResource is composable and cannot be called
    // inside the non-composable semantics block.
    val addNewScheduleDescription = stringResource(id = ScheduleStringIds.cd_add_new_schedule)
    Button(
        onClick = onAddNewScheduleClick,
        modifier =
            constraintLayoutScope.s(
                Modifier,
                addNewScheduleButton,
                ReferenceEdgesConstraint(headerText),
            ).semantics(mergeDescendants = false) {
                contentDescription = addNewScheduleDescription
            },
        colors = PuraButtonDefaults.filledButtonColors(),
        shape = RoundedCornerShape(cornerRadius100.dp),
        content = SchedulesOverviewComposableSingletons.INSTANCE.addScheduleButtonContent(),
    )

    // Selection travels as an index: the current type's ordinal goes in, and a tapped index maps
    // back through entries, so index 1 yields entries[1]. The label pair must follow the enum's
    // declaration order, and an index outside entries throws.
    ToggleButton(
        selectedViewType.ordinal,
        { index: Int -> onSelectedViewTypeChanged(SchedulesOverviewViewType.entries[index]) },
        Pair(
            stringResource(ScheduleStringIds.schedules_overview_calendar),
            stringResource(ScheduleStringIds.schedules_overview_list),
        ),
        constraintLayoutScope.s(
            Modifier.padding(
                top = dimensionResource(id = DimenRes2.schedules_overview_toggle_top_padding),
            ),
            viewTypeToggleButton,
            CenterWithMarginConstraint(padding),
        ),
    )

    // Runs after every successful composition, so it reads the state declared by the constraint
    // calls above.
    SideEffect {
        val realState = zog(constraintLayoutScope.o().clone())
        // On the first pass either tracker is still null, so both are set to the same captured
        // state; later passes send it to the channel instead.
        if (startTracker.value == null || constraintSetTracker.value == null) {
            startTracker.value = realState
            constraintSetTracker.value = startTracker.value
        } else {
            // trySend does not suspend; if the channel is full or closed, the send fails and its
            // result is ignored here.
            channel.trySend(realState)
        }
    }
}
