/*
 * Drives a modal sheet wrapper together with the back stack. Showing hides any open sheet, waits
 * until it settles, then pushes and shows. Going back either swaps to the previous item or closes
 * the sheet. Waits between steps use a fixed 50 ms delay.
 */
@file:JvmName("BottomSheetBackStackKt")

package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

@Composable
fun <T> rememberBottomSheetBackStack(): BottomSheetBackStack<T> {
    return remember { BottomSheetBackStack<T>() }
}

/**
 * 直接关闭bottomsheet
 */
@OptIn(ExperimentalMaterialApi::class)
suspend fun <T> BottomSheetBackStack<T>.hideSheet(
    bottomSheetStateWrapper: ModalBottomSheetStateWrapper
) {
    if (bottomSheetStateWrapper.isVisible()) {
        bottomSheetStateWrapper.hide()
        // The stack is cleared only after the wait, so the current item stays set while hiding
        // starts.
        delay(BOTTOM_SHEET_TRANSITION_DELAY)
    }
    clear()
}

/**
 * 显示bottomsheet
 *
 * @param isReplacing 是否取代
 */
@OptIn(ExperimentalMaterialApi::class)
suspend fun <T> BottomSheetBackStack<T>.showSheet(
    bottomSheetStateWrapper: ModalBottomSheetStateWrapper, sheetType: T, isReplacing: Boolean = false
) {
    if (bottomSheetStateWrapper.isVisible()) {
        bottomSheetStateWrapper.hide()
    }

    // Polls up to six times, 50 ms apart (300 ms at most), and stops early once the state reports
    // Hidden. It continues even if Hidden is never reached.
    for (i in 0..5) {
        delay(BOTTOM_SHEET_TRANSITION_DELAY)
        if (bottomSheetStateWrapper.modalBottomSheetState.currentValue == ModalBottomSheetValue.Hidden) {
            break
        }
    }

    // Replacing drops the old history, so going back from the new sheet closes it.
    if (isReplacing) {
        clear()
    }
    push(sheetType)
    bottomSheetStateWrapper.show()
}

/**
 * 回退到上一个bottomsheet，没有上一个时直接关闭
 *
 * @return bottomsheet未显示时返回false
 */
@OptIn(ExperimentalMaterialApi::class)
suspend fun <T> BottomSheetBackStack<T>.goBack(
    bottomSheetStateWrapper: ModalBottomSheetStateWrapper
): Boolean {
    if (!bottomSheetStateWrapper.isVisible()) {
        return false
    }
    // A size above 1 means a previous item exists. With one item, going back closes the sheet and
    // empties the stack.
    if (size > 1) {
        bottomSheetStateWrapper.hide()
        delay(BOTTOM_SHEET_TRANSITION_DELAY)
        pop()
        bottomSheetStateWrapper.show()
    } else {
        hideSheet(bottomSheetStateWrapper)
    }
    return true
}

private const val BOTTOM_SHEET_TRANSITION_DELAY = 50L
