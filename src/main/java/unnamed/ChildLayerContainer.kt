package unnamed

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewLayer

internal open class ChildLayerContainer(context: Context) : ViewGroup(context) {
    private var isDrawingChildren = false

    init {
        // This view measures zero by zero, so clipping stays off to let children draw outside it.
        clipChildren = false
        // Hides this view in the layout inspector.
        setTag(
            R.id.hide_in_inspector_tag,
            true
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are not laid out by this container.
    }

    /**
     * Draws one child directly through super.drawChild, without the needToRender check in
     * dispatchDraw.
     */
    fun drawChildWithLayer(canvas: LayerCanvas, child: View?, drawingTime: Long) {
        val androidCanvas = NativeCanvasConversions.toNativeCanvas(canvas)
        super.drawChild(androidCanvas, child, drawingTime)
    }

    /**
     * Reports no children outside dispatchDraw, so other ViewGroup traversals skip them; internal
     * loops use super.getChildCount().
     */
    override fun getChildCount(): Int =
        if (isDrawingChildren) super.getChildCount() else 0

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn only while at least one of them reports true.
        val needToRender = (0 until super.getChildCount())
            .any { index ->
                val child = getChildAt(index)
                (child as ViewLayer).u()
            }

        if (needToRender) {
            // finally resets the flag even if drawing throws, so getChildCount returns 0 again.
            isDrawingChildren = true
            try {
                super.dispatchDraw(canvas)
            } finally {
                isDrawingChildren = false
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Always zero by zero, whatever the specs.
        setMeasuredDimension(0, 0)
    }

    override fun requestLayout() {
        // Layout requests are ignored.
    }
}
