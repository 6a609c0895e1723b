package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.MutableState
import com.daldevio.base.utility.LocalDispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Settle the sheet [ModalBottomSheetValue.Hidden] and wait until it reach that state.
 *
 * Waits for confirmation from [ModalBottomSheetStateWrapper.progress] to ensure that the sheet is
 * (nearly) completely hidden.
 *
 * @param targetValue value which sheet is being animated too.
 * @param currentValue of the sheet before its current gesture
 * @param sheetState which is used for checking the progress of the current gesture
 * @param onDismiss invoked once the settlement is finished.
 * @param wasExpandedBeforeTargetedValueChangedToHidden flag which signifies whether the sheet had
 * the state [ModalBottomSheetValue.Expanded] or [ModalBottomSheetValue.HalfExpanded] before it was
 * settled down. This is used to decide whether [onDismiss] should be invoked or not.
 * @param wasExpandedStateTriggered flag which signifies whether the expanded state was triggered.
 */
@OptIn(ExperimentalMaterialApi::class)
internal suspend fun settleModalBottomSheet(
    targetValue: ModalBottomSheetValue,
    currentValue: ModalBottomSheetValue,
    sheetState: ModalBottomSheetStateWrapper,
    onDismiss: (() -> Unit)?,
    wasExpandedBeforeTargetedValueChangedToHidden: MutableState<Boolean>,
    wasExpandedStateTriggered: MutableState<Boolean>,
) {
    /**
     * Started an animateTo value hidden. Settle the sheet until its progress towards the hidden
     * value reaches 95%, polling every 50 ms.
     */
    if (targetValue == ModalBottomSheetValue.Hidden &&
        currentValue != ModalBottomSheetValue.Hidden
    ) {
        // Progress is always measured from Expanded to Hidden. If it never reaches 0.95 the loop
        // keeps polling; delay is a cancellation point, so cancelling the calling coroutine ends
        // the wait.
        while (
            sheetState.progress(
                ModalBottomSheetValue.Expanded, ModalBottomSheetValue.Hidden
            ) < 0.95
        ) {
            delay(50L)
            continue
        }
    }
    /**
     * Settling the sheet to its hidden state is done.
     *
     * - If the sheet is being hidden from [ModalBottomSheetValue.Expanded] or
     * [ModalBottomSheetValue.HalfExpanded], remember that and fire [onDismiss].
     * - Otherwise fire [onDismiss] only if the expanded state was triggered and the sheet was not
     * recorded as expanded before it was hidden.
     */
    withContext(LocalDispatchers.main) {
        // Only this branch sets the flag, so after one dismissal from Expanded or HalfExpanded,
        // later calls reach the else branch with the flag true and skip onDismiss.
        if ((currentValue == ModalBottomSheetValue.Expanded ||
                currentValue == ModalBottomSheetValue.HalfExpanded) &&
            targetValue == ModalBottomSheetValue.Hidden
        ) {
            wasExpandedBeforeTargetedValueChangedToHidden.value = true
            onDismiss?.invoke()
        } else if (wasExpandedStateTriggered.value &&
            !wasExpandedBeforeTargetedValueChangedToHidden.value
        ) {
            // Reached when this call is not a hide from Expanded or HalfExpanded; a null onDismiss
            // is simply skipped.
            onDismiss?.invoke()
        }
    }
}
