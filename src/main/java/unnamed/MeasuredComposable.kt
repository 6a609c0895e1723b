package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Dp

@Composable
fun MeasuredHeightComposable(
    viewToMeasure: @Composable () -> Unit,
    content: @Composable (measuredHeight: Dp) -> Unit
) {

    // viewToMeasure is subcomposed and measured only to read its height. It is never placed, so it
    // never draws.
    SubcomposeLayout { constraints ->
        // Measure the height of viewToMeasure, with no limit on its height
        val contentHeight = subcompose("viewToMeasure", viewToMeasure)[0]
            .measure(constraints.copy(maxHeight = Int.MAX_VALUE)).height.toDp()

        // Measure the content, with constraints. This will control the size of the overall
        // content, so will be constrained by parent composables.
        subcompose("content"){
            // This height can exceed the incoming max height; only content's measured size sets
            // this layout's size.
            content(contentHeight)
        }[0].measure(constraints).run {
            layout(width, height) {
                place(0, 0)
            }
        }
    }
}
