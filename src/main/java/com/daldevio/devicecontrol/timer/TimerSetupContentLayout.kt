/*
 * Composes the timer setup content inside a ConstraintLayoutScope: a selection box, the time
 * picker and one, two and four hour toggle buttons, each placed through scope.s with a ref and a
 * constrain block. Time changes from the picker and from the buttons all end in
 * onTimePickerDataChanged, while selectedShortcutButton holds the shortcut in effect and sets each
 * button's checked state. After every composition a snapshot of scope.o() is either stored into
 * start and end or sent on channel.
 */
package com.daldevio.devicecontrol.timer

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.e
import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.q
import androidx.constraintlayout.compose.w
import com.daldevio.designsystem.components.CircularToggleButton
import com.daldevio.designsystem.components.ListItemPickerSelectionBox
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot
import unnamed.TimePickerDefaults

// Content of the timer setup layout: the time picker and the one, two and four hour shortcut buttons.
class TimerSetupContentLayout(
    private val contentTracker: MutableState<Any?>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val timePickerData: TimerTimePickerData,
    private val selectedShortcutButton: MutableState<TimeShortcutButtonType?>,
    private val onTimePickerDataChanged: (TimerTimePickerData) -> Unit,
) {
    @Composable
    operator fun invoke() {
        contentTracker.value = Unit
        // Only an Unknown source is replaced; a value already set is left as it is.
        if (compositionSource.value === CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        scope.q()
        val refs = scope.u()

        val upperRef = refs.a()

        val timePickerStartBarrier = refs.i()
        val timePickerEndBarrier = refs.j()
        val timePickerCenterBarrier = refs.k()
        val bottomBarrier = refs.l()

        val centerVerticalChainHelper = scope.m(
            arrayOf<q>(timePickerStartBarrier, timePickerEndBarrier),
            e.Companion.b(),
        )
        // The helper over the picker start and end refs is constrained by ParentEdgeConstrainer,
        // so its top and bottom are tied to the parent.
        scope.d(centerVerticalChainHelper, ParentEdgeConstrainer)

        // Keyed on the three refs, so recomposition reuses this lambda unless a ref changes; it
        // ties upperRef's box to timePickerStartBarrier, timePickerEndBarrier and bottomBarrier.
        val timePickerValidator: (f) -> Unit =
            remember(timePickerStartBarrier, timePickerEndBarrier, bottomBarrier) {
                { constrainAs ->
                    n.a(constrainAs.f(), timePickerStartBarrier.f(), 0.0f, 0.0f, 6, null)
                    n.a(constrainAs.a(), timePickerStartBarrier.c(), 0.0f, 0.0f, 6, null)
                    w.b(constrainAs.e(), timePickerEndBarrier.e(), 0.0f, 0.0f, 6, null)
                    w.b(constrainAs.c(), bottomBarrier.d(), 0.0f, 0.0f, 6, null)
                    constrainAs.n(l.Companion.a())
                }
            }

        val lambdaModifier1 = scope.s(
            Modifier,
            upperRef,
            timePickerValidator,
        )
        ListItemPickerSelectionBox(lambdaModifier1)

        // Any manual change clears the selected shortcut unless it still matches that shortcut's time.
        val onTimePickerChanged = remember(selectedShortcutButton, onTimePickerDataChanged) {
            { data: TimerTimePickerData ->
                if (data != getSelectedShortcut(selectedShortcutButton)?.timePickerData) {
                    // Example: with TWO_HOURS selected, a picker value equal to
                    // TWO_HOURS.timePickerData does nothing at all; any other value clears the
                    // selection first and is then forwarded. With nothing selected the comparison
                    // is against null, so every value is forwarded.
                    setSelectedShortcut(selectedShortcutButton, null)
                    onTimePickerDataChanged(data)
                }
            }
        }

        // The picker reports edits through onTimePickerChanged rather than the raw callback, and
        // gets TimePickerDefaults.minTimeData() as its minimum.
        TimerTimePicker(
            timePickerData,
            onTimePickerChanged,
            TimePickerDefaults.minTimeData(),
            scope.s(Modifier, timePickerStartBarrier, CenterChainConstrainer),
        )

        val horizontalChainHelper = scope.l(
            arrayOf<q>(timePickerEndBarrier, timePickerCenterBarrier, bottomBarrier),
            e.Companion.c(),
        )

        val shortcutButtonValidator1 = BottomChainConstrainer
        // The second helper spans the three button refs and is constrained by
        // BottomChainConstrainer, which ties its start and end to the parent.
        scope.c(horizontalChainHelper, shortcutButtonValidator1)

        val oneHour = TimeShortcutButtonType.ONE_HOUR
        CircularToggleButton(
            text = stringResource(oneHour.textRes),
            isChecked = getSelectedShortcut(selectedShortcutButton) == oneHour,
            onClick = remember(selectedShortcutButton, onTimePickerDataChanged) {
                OneHourShortcutAction(onTimePickerDataChanged, selectedShortcutButton)
            },
            scope.s(Modifier, timePickerEndBarrier, OneHourButtonConstrainer).padding(
                top = PuraTheme.getGlobalDimens().paddingXlarge,
            ),
        )

        val twoHours = TimeShortcutButtonType.TWO_HOURS
        CircularToggleButton(
            text = stringResource(twoHours.textRes),
            isChecked = getSelectedShortcut(selectedShortcutButton) == twoHours,
            onClick = remember(selectedShortcutButton, onTimePickerDataChanged) {
                TwoHourShortcutAction(onTimePickerDataChanged, selectedShortcutButton)
            },
            scope.s(
                Modifier,
                timePickerCenterBarrier,
                remember(timePickerEndBarrier) { TwoHourButtonConstrainer(timePickerEndBarrier) },
            ).padding(top = PuraTheme.getGlobalDimens().paddingXlarge),
        )

        val fourHours = TimeShortcutButtonType.FOUR_HOURS
        CircularToggleButton(
            text = stringResource(fourHours.textRes),
            isChecked = getSelectedShortcut(selectedShortcutButton) == fourHours,
            onClick = remember(selectedShortcutButton, onTimePickerDataChanged) {
                {
                    // The selection is set before the callback, so if the new time comes back
                    // through onTimePickerChanged it equals FOUR_HOURS.timePickerData and the
                    // selection stays.
                    val type = TimeShortcutButtonType.FOUR_HOURS
                    setSelectedShortcut(selectedShortcutButton, type)
                    onTimePickerDataChanged(type.timePickerData)
                }
            },
            modifier = scope.s(
                Modifier,
                bottomBarrier,
                remember<(f) -> Unit>(timePickerEndBarrier) {
                    { constrainAs ->
                        n.a(constrainAs.f(), timePickerEndBarrier.f(), 0.0f, 0.0f, 6, null)
                        // Unlike the other buttons, this block is written inline and keyed only on
                        // timePickerEndBarrier.
                        n.a(constrainAs.a(), timePickerEndBarrier.c(), 0.0f, 0.0f, 6, null)
                    }
                },
            ).padding(top = PuraTheme.getGlobalDimens().paddingXlarge),
        )

        // The first composition seeds both start and end; later layouts are sent for animation.
        SideEffect {
            // SideEffect runs after each successful composition, once every item above has been
            // declared in the scope.
            val updatedSnapshot = ConstraintSetSnapshot(scope.o().clone())
            if (start.value == null || end.value == null) {
                start.value = updatedSnapshot
                // end takes start's value, so on the first pass both hold the very same snapshot.
                end.value = start.value
                return@SideEffect
            }
            // trySend never suspends; if the channel cannot accept the snapshot, it is dropped and
            // the returned result is ignored.
            channel.trySend(updatedSnapshot)
        }
    }
}
