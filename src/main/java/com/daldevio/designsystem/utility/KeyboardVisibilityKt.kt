/*
 * Reports as Compose state whether the soft keyboard seems to be open. The composable keeps one
 * Boolean state and attaches a global layout listener to the hosting view while it stays in
 * composition. Each layout pass runs the private helper, which compares the visible window frame
 * with the root view height.
 */
package com.daldevio.designsystem.utility

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

@Composable
fun rememberKeyboardVisibility(): State<Boolean> {
    val keyboardVisible = remember { mutableStateOf(false) }
    val view = LocalView.current

    // Keyed on the view, so a different host view drops the old listener and registers a new one.
    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            updateKeyboardVisibility(view, keyboardVisible)
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)

        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }

    return keyboardVisible
}

private fun updateKeyboardVisibility(view: View, keyboardVisible: MutableState<Boolean>) {
    val rect = Rect()
    view.getWindowVisibleDisplayFrame(rect)

    val screenHeight = view.rootView.height
    val displayHeight = rect.bottom
    // Example: a root height of 2000 px and a visible frame bottom of 1200 px give a difference of
    // 800, which is above 300, so the keyboard counts as visible.
    val heightDifference = screenHeight - displayHeight
    // the keyboard is considered visible when it covers more than 15% of the root view
    keyboardVisible.value = heightDifference > screenHeight * 0.15
}
