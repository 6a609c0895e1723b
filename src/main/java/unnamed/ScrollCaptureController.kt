package unnamed

import android.graphics.Point
import android.os.Build
import android.view.ScrollCaptureTarget
import android.view.View
import androidx.annotation.RequiresApi
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.function.Consumer
import kotlin.coroutines.CoroutineContext

/**
 * isEnabled is Compose state, so readers recompose when a session starts or ends.
 */
internal class ScrollCaptureController : ScrollCaptureSession.Listener {

    var isEnabled: Boolean by mutableStateOf(false)

    /**
     * Collects the scroll capture candidates below [root], takes the last one after sorting
     * and passes a capture target for it to [onReady].
     */
    @RequiresApi(Build.VERSION_CODES.S)
    fun requestScrollCapture(
        owner: View,
        root: ScrollCaptureRoot,
        context: CoroutineContext,
        onReady: Consumer<ScrollCaptureTarget>
    ) {
        val points = VectorList(arrayOfNulls<ScrollNode>(16), 0)

        TreeWalker.walk(root.rootNode, onCandidate = points::add)

        // Sorted ascending by layer, then by height. The last element is the candidate on the
        // highest layer, tallest among equal layers.
        points.sortWith(compareBy({ point -> point.layer }, { point -> point.area.height }))

        // With no candidates the method returns and onReady is never called.
        val top = (if (!points.isEmpty()) points.content[points.size - 1] else null) ?: return

        val sessionScope = CoroutineRunner.createScope(context)

        val session = ScrollCaptureSession(top.node, top.area, sessionScope, this)

        val lm = LayoutBoundsMapper.boundsOf(top.coordinates)
        val offset = top.area.offset
        val rect = BoundsMapper.toRect(lm)

        val target = ScrollCaptureApi.request(
            owner,
            RectMapper.toAndroidRect(rect),
            Point(offset.x, offset.y),
            session.wrap()
        )

        // The scroll bounds use the candidate's own area, while the capture rect comes from its
        // layout coordinates.
        target.setScrollBounds(RectMapper.toAndroidRect(top.area))

        onReady.accept(target)
    }

    override fun onStart() {
        isEnabled = true
    }

    override fun onEnd() {
        isEnabled = false
    }
}
