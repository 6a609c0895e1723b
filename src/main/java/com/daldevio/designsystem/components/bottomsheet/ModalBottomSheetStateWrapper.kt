/*
 * Keeps a modal bottom sheet's intended value in snapshot state and syncs it both ways with a
 * Material ModalBottomSheetState. show and hide change only the wrapper's current state and notify
 * one optional listener. The remember function's effects then save that value and drive the
 * Material sheet to hide or show. A confirm callback gates the sheet's own value changes, and
 * while closing is allowed the sheet's value is copied back into the wrapper.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.mutableStateOf
import com.daldevio.base.utility.safeGetValue
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable

@OptIn(ExperimentalMaterialApi::class)
class ModalBottomSheetStateWrapper(
    initialValue: ModalBottomSheetValue,
    val skipHalfExpanded: Boolean = true,
    val modalBottomSheetState: ModalBottomSheetState,
    allowCloseByOutsideClickInitial: Boolean
) {
    /**
     * Snapshot state, so composables and effect keys that read currentState see each change.
     */
    private val currentValueState = mutableStateOf(initialValue)
    private val allowCloseState = mutableStateOf(allowCloseByOutsideClickInitial)
    val targetValue: ModalBottomSheetValue?
        get() {
            return safeGetValue {
                modalBottomSheetState.targetValue
            }
        }

    var allowCloseByOutsideClick: Boolean
        get() {
            return allowCloseState.value
        }
        set(value) {
            allowCloseState.value = value
        }

    internal var currentState: ModalBottomSheetValue
        get() {
            return currentValueState.value
        }
        set(value) {
            currentValueState.value = value
        }

    val currentValue: ModalBottomSheetValue
        get() {
            return currentState
        }

    /**
     * Only one listener is held; setting another replaces it.
     */
    private var actionListener: ModalBottomSheetStateActionListener? = null

    fun isHidden(): Boolean {
        return currentState == ModalBottomSheetValue.Hidden
    }

    fun isVisible(): Boolean {
        return !isHidden()
    }

    /**
     * Does nothing unless the sheet is hidden. The listener hears SHOWING before the state
     * changes, and skipHalfExpanded picks Expanded over HalfExpanded as the target.
     */
    fun show() {
        if (isHidden()) {
            actionListener?.invoke(ModalBottomSheetStateAction.SHOWING)
            currentState = if (skipHalfExpanded) {
                ModalBottomSheetValue.Expanded
            } else {
                ModalBottomSheetValue.HalfExpanded
            }
        }
    }

    /**
     * Does nothing when already hidden; HIDING is reported before the state becomes Hidden.
     */
    fun hide() {
        if (!isHidden()) {
            actionListener?.invoke(ModalBottomSheetStateAction.HIDING)
            currentState = ModalBottomSheetValue.Hidden
        }
    }

    fun progress(from: ModalBottomSheetValue, to: ModalBottomSheetValue): Float {
        return modalBottomSheetState.progress(from, to)
    }

    fun setActionListener(listener: ModalBottomSheetStateActionListener) {
        this.actionListener = listener
    }

    fun removeActionListener() {
        this.actionListener = null
    }
}

// Remembers a ModalBottomSheetStateWrapper whose current state property drives the underlying modal bottom sheet state.

fun createSheetValueState(value: ModalBottomSheetValue): MutableState<ModalBottomSheetValue> = mutableStateOf(value)
fun readSheetValue(state: MutableState<ModalBottomSheetValue>): ModalBottomSheetValue = state.value
fun writeSheetValue(state: MutableState<ModalBottomSheetValue>, value: ModalBottomSheetValue) { state.value = value }

fun createFlagState(flag: Boolean): MutableState<Boolean> = mutableStateOf(flag)
fun readFlag(state: MutableState<Boolean>): Boolean = state.value
fun writeFlag(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

// Accepts any sheet value change while closing by outside click is allowed;
// otherwise only a change to the desired value is accepted.
fun confirmSheetValueChange(
    allowCloseState: MutableState<Boolean>,
    sheetValueState: MutableState<ModalBottomSheetValue>,
    it: ModalBottomSheetValue
): Boolean = if (readFlag(allowCloseState)) {
    writeSheetValue(sheetValueState, it)
    true
} else {
    // Example: with Expanded saved and a swipe asking for Hidden, this returns false and the sheet
    // stays open.
    readSheetValue(sheetValueState) == it
}

@Composable
@ExperimentalMaterialApi
fun rememberModalBottomSheetStateWrapper(
    initialValue: ModalBottomSheetValue,
    skipHalfExpanded: Boolean = true,
    allowCloseByOutsideClick: Boolean = false,
    animationSpec: AnimationSpec<Float> = SpringSpec()
): ModalBottomSheetStateWrapper {
    // Both values are held with rememberSaveable, so the saved sheet value and flag survive
    // recreation and seed a new wrapper.
    val sheetValueState = rememberSaveable { createSheetValueState(initialValue) }
    val allowCloseState = rememberSaveable { createFlagState(allowCloseByOutsideClick) }
    val sheetState = rememberModalBottomSheetState(
        initialValue,
        animationSpec,
        { confirmSheetValueChange(allowCloseState, sheetValueState, it) },
        skipHalfExpanded
    )
    // Remembered without keys, so the wrapper and the sheetState it holds are built once; later
    // argument changes do not reach it.
    val wrapper = remember {
        ModalBottomSheetStateWrapper(
            readSheetValue(sheetValueState),
            skipHalfExpanded,
            sheetState,
            readFlag(allowCloseState)
        )
    }
    LaunchedEffect(wrapper.currentState) {
        // The saved value is written before hide or show, so if the confirm callback is asked
        // about this target it matches the saved value and is accepted even when closing is not
        // allowed.
        writeSheetValue(sheetValueState, wrapper.currentState)
        when (readSheetValue(sheetValueState)) {
            ModalBottomSheetValue.Hidden -> sheetState.hide()
            else -> sheetState.show()
        }
    }
    LaunchedEffect(wrapper.allowCloseByOutsideClick) {
        // Mirrors the wrapper's flag into the state that the confirm callback reads.
        writeFlag(allowCloseState, wrapper.allowCloseByOutsideClick)
    }
    LaunchedEffect(readSheetValue(sheetValueState), readFlag(allowCloseState)) {
        // Copies a sheet-driven change back into the wrapper only when closing is allowed. This
        // bypasses show and hide, so the listener hears nothing, and it restarts the first effect
        // with the same value.
        if (readFlag(allowCloseState) && readSheetValue(sheetValueState) != wrapper.currentState) {
            wrapper.currentState = readSheetValue(sheetValueState)
        }
    }
    return wrapper
}
