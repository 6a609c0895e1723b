/*
 * Creates a Hideable that wraps a modal sheet state and keeps the two in step through a saveable
 * currentValue. When hideable.value changes, the first effect copies it into currentValue and then
 * hides the sheet for Hidden or shows it for any other value. The sheet's confirmValueChange
 * either records and accepts any target when skipPartiallyExpanded is set, or accepts only the
 * value already held in currentValue. Only in the skip mode does the second effect push
 * sheet-driven changes back into the hideable.
 */
package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf

@Composable
internal fun rememberModalBottomSheetStateWrapper(
    initialValue: ScreenVisibility,
    isDismissible: Boolean = true,
    skipPartiallyExpanded: Boolean = false,
    animationSpec: AnimationSpec<Float> = SpringSpec(),
): Hideable {
    val currentValue = rememberSaveable { mutableStateOf(initialValue) }
    // The lambda is rebuilt when either key changes. Without skip, a swipe toward any value other
    // than currentValue is refused; for example, dragging to Hidden while currentValue is not
    // Hidden returns false.
    val confirmValueChange = remember(skipPartiallyExpanded, currentValue) {
        { targetValue: ScreenVisibility ->
            if (skipPartiallyExpanded) {
                currentValue.value = targetValue
                true
            } else {
                currentValue.value == targetValue
            }
        }
    }
    val sheetState = rememberModalSheetState(
        initialValue = initialValue,
        animationSpec = animationSpec,
        confirmValueChange = confirmValueChange,
        isDismissible = isDismissible,
    )
    // There are no keys here, so later changes to initialValue or isDismissible do not rebuild the
    // Hideable.
    val hideable = remember { Hideable(initialValue, isDismissible, sheetState) }
    // currentValue is set before animating, so that in non-skip mode the confirm gate accepts the
    // move the sheet is about to make.
    LaunchedEffect(hideable.value) {
        currentValue.value = hideable.value
        when (currentValue.value) {
            ScreenVisibility.Hidden -> {
                sheetState.hide()
            }
            else -> {
                sheetState.show()
            }
        }
    }
    LaunchedEffect(currentValue.value) {
        if (skipPartiallyExpanded) {
            val targetValue = currentValue.value
            // Only the skip mode lets the sheet change currentValue, so only then is the value
            // echoed to hideable, which in turn restarts the first effect.
            if (targetValue != hideable.value) {
                hideable.value = targetValue
            }
        }
    }
    return hideable
}
