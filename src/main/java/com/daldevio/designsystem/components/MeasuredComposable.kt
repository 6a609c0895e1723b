/*
 * Both layouts measure one composable first and pass its size in Dp to a second composable, which
 * is the only one placed. SubcomposeLayout lets the content be composed after that measurement
 * within the same layout pass. The measured view is never placed, and the layout takes the
 * content's size.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Dp

// Measures viewToMeasure with unbounded height and hands its height to content.
@Composable
fun MeasuredHeightComposable(
    viewToMeasure: @Composable () -> Unit, content: @Composable (dpValue: Dp) -> Unit
) {
    SubcomposeLayout { constraints ->
        val viewHeight = subcompose(slotId = "viewToMeasure") {
            viewToMeasure()
        }[0].measure(constraints.copy(maxHeight = Int.MAX_VALUE)).height.toDp()
        // Content gets the incoming constraints unchanged, so its own height may differ from the
        // measured value.
        val contentPlaceable =
            subcompose(slotId = "content") { content(viewHeight) }[0].measure(constraints)
        layout(contentPlaceable.width, contentPlaceable.height) {
            contentPlaceable.place(0, 0)
        }
    }
}

// Measures viewToMeasure with unbounded width and hands its width to content.
@Composable
fun MeasuredWidthComposable(
    viewToMeasure: @Composable () -> Unit, content: @Composable (dpValue: Dp) -> Unit
) {
    SubcomposeLayout { constraints ->
        val viewWidth = subcompose(slotId = "viewToMeasure") {
            viewToMeasure()
        }[0].measure(constraints.copy(maxWidth = Int.MAX_VALUE)).width.toDp()
        val contentPlaceable =
            subcompose(slotId = "content") { content(viewWidth) }[0].measure(constraints)
        layout(contentPlaceable.width, contentPlaceable.height) {
            contentPlaceable.place(0, 0)
        }
    }
}
