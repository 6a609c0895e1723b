/*
 * Composes the schedules overview header inside a ConstraintLayout scope: a top navigation bar,
 * the title with an add-schedule button beside it, and a calendar/list toggle. On each composition
 * it writes the shared content tracker, resets the scope, rebuilds references and chains, then
 * compares the scope's helper hash with the value taken before the reset to decide whether
 * onHelpersChanged must run. Constraint blocks are remembered and keyed on the values they
 * capture, so each is rebuilt only when one of those values changes.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.ToggleButton
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.scheduling.R.dimen as ScheduleDimenIds
import com.daldevio.scheduling.R.string as ScheduleStringIds
import unnamed.SchedulesOverviewComposableSingletons

@Suppress("ClassName", "KotlinConstantConditions")
internal class SchedulesOverviewHeaderContent(
    private val contentTracker: MutableState<Unit>,
    private val receiverScope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val onBackClick: () -> Unit,
    private val navigationTitle: String,
    private val paddingLarge: Dp,
    private val cornerRadius100: Dp,
    private val onAddNewScheduleClick: () -> Unit,
    private val selectedViewType: SchedulesOverviewViewType,
    private val onSelectedViewTypeChanged: (SchedulesOverviewViewType) -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Writing the tracker on every composition lets observers of this shared state see that
        // the content ran again; whether an equal value notifies depends on the state's mutation
        // policy.
        val tracker = contentTracker
        tracker.value = Unit

        // Taken before reset() so that the check at the end can tell whether this pass produced a
        // different set of helpers.
        val helpersHash = receiverScope.helpersHashCode
        // Clears what the scope recorded in the previous pass, so createRefs and the chains start
        // fresh.
        receiverScope.reset()

        with(receiverScope) {
            val (
                topBarRef,
                titleRef,
                addButtonRef,
                toggleRef,
            ) = createRefs()
            // With a packed style and bias 0, the bar, title and toggle stack tightly at the top;
            // the add button is outside this chain and gets its vertical place from its own
            // constraints.
            val verticalChain = createVerticalChain(
                topBarRef, titleRef, toggleRef, chainStyle = ChainStyle.Packed(0.0f)
            )
            constrain(verticalChain, remember { ParentSidesConstraint })
            TopNavigationBar(
                modifier = Modifier.constrainAs(topBarRef, remember { ParentEdgesConstraint }),
                onBackClick = onBackClick,
                displayText = navigationTitle,
            )
            val horizontalChain = createHorizontalChain(
                titleRef, addButtonRef, chainStyle = ChainStyle.Companion.d()
            )
            // Keyed on paddingLarge, so the margin constraint is rebuilt only when that padding
            // changes.
            val horizontalChainConstraints = remember(paddingLarge) {
                ParentEdgesWithMargin(paddingLarge)
            }
            constrain(horizontalChain, horizontalChainConstraints)
            Text(
                text = stringResource(ScheduleStringIds.schedules_overview_title),
                style = PuraTheme.typography.headerSmall,
                modifier = Modifier.constrainAs(titleRef, remember { EmptyConstraint }),
            )
            val addScheduleDescription = stringResource(ScheduleStringIds.cd_add_new_schedule)
            val buttonColors = PuraButtonDefaults.filledButtonColors()
            val buttonShape = RoundedCornerShape(cornerRadius100)
            // Keyed on titleRef, so the block is rebuilt if that reference changes.
            val addButtonConstraints = remember(titleRef) {
                ReferenceEdgesConstraint(titleRef)
            }
            // mergeDescendants is false, so the button keeps its own semantics node and only gains
            // the content description, which is remembered per localized string.
            val addButtonModifier = Modifier.constrainAs(addButtonRef, addButtonConstraints).semantics(
                mergeDescendants = false,
                properties = remember(addScheduleDescription) {
                    ContentDescriptionSetter(addScheduleDescription)
                },
            )
            Button(
                onClick = onAddNewScheduleClick,
                shape = buttonShape,
                colors = buttonColors,
                modifier = addButtonModifier,
                content = SchedulesOverviewComposableSingletons.addButtonContent,
            )
            // The index is the enum ordinal and the labels are fixed as calendar then list, so
            // SchedulesOverviewViewType must keep calendar at ordinal 0 and list at ordinal 1.
            ToggleButton(
                selectedIndex = selectedViewType.ordinal,
                onSelectedIndexChange = remember(onSelectedViewTypeChanged) {
                    ViewTypeIndexCallback(onSelectedViewTypeChanged)
                },
                optionLabels = Pair(
                    stringResource(ScheduleStringIds.schedules_overview_calendar),
                    stringResource(ScheduleStringIds.schedules_overview_list),
                ),
                modifier = Modifier.padding(
                    top = dimensionResource(ScheduleDimenIds.schedules_overview_toggle_top_padding)
                ).constrainAs(
                    toggleRef,
                    remember(paddingLarge) { CenterWithMarginConstraint(paddingLarge) })
            )
        }
        // Helpers added or changed during this pass need another layout pass
        if (receiverScope.helpersHashCode != helpersHash) {
            // SideEffect defers the callback until this composition is applied, so it never runs
            // during composition or for a discarded pass.
            SideEffect(onHelpersChanged)
        }
    }
}
