package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.mutableStateOf
import com.daldevio.base.utility.safeGetValue

@OptIn(ExperimentalMaterialApi::class)
class ModalBottomSheetStateWrapper(
    initialValue: ModalBottomSheetValue,
    val skipHalfExpanded: Boolean = true,
    val modalBottomSheetState: ModalBottomSheetState,
    allowCloseByOutsideClickInitial: Boolean
) {
    /**
     * This value is separate from modalBottomSheetState. show and hide change only this value,
     * never the material state.
     */
    private val currentValueState = mutableStateOf(initialValue)
    private val allowCloseState = mutableStateOf(allowCloseByOutsideClickInitial)
    val targetValue: ModalBottomSheetValue
        get() {
            // Reads the material state through safeGetValue, unlike currentValue, which reads the
            // local state.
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

    private var actionListener: ModalBottomSheetStateActionListener? = null

    fun isHidden(): Boolean {
        return currentState == ModalBottomSheetValue.Hidden
    }

    fun isVisible(): Boolean {
        return !isHidden()
    }

    fun show() {
        // Does nothing when already visible, so the listener fires once per transition.
        if (isHidden()) {
            // Called before the assignment, so the listener still sees isHidden() as true.
            actionListener?.invoke(ModalBottomSheetStateAction.SHOWING)
            // With skipHalfExpanded, which defaults to true, show goes straight to Expanded.
            currentState = if (skipHalfExpanded) {
                ModalBottomSheetValue.Expanded
            } else {
                ModalBottomSheetValue.HalfExpanded
            }
        }
    }

    fun hide() {
        if (!isHidden()) {
            actionListener?.invoke(ModalBottomSheetStateAction.HIDING)
            currentState = ModalBottomSheetValue.Hidden
        }
    }

    fun progress(from: ModalBottomSheetValue, to: ModalBottomSheetValue): Float {
        return modalBottomSheetState.progress(from, to)
    }

    /**
     * Replaces any previous listener rather than adding another one.
     */
    fun setActionListener(listener: ModalBottomSheetStateActionListener) {
        this.actionListener = listener
    }

    fun removeActionListener() {
        this.actionListener = null
    }
}
