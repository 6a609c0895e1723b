/*
 * Builds marker info-window views from Compose content: each override looks up the marker's node
 * through markerNodeFinder and takes one of its content lambdas. It wraps that lambda in a
 * ComposeView on the map view's context and passes the view to renderComposeView. Each override
 * returns null when there is no node or no content.
 */
package unnamed

import android.view.View
import androidx.compose.ui.platform.ComposeView

class MarkerInfoWindowAdapter(
    private val mapView: wja,
    private val markerNodeFinder: (ska) -> jma?
) : a58.b {

    override fun a(marker: ska): View? =
        markerNodeFinder(marker)?.let { markerNode ->
            markerNode.f()?.let { contents ->
                ComposeView(mapView.context).also {
                    it.setContent {
                        contents(marker)
                    }
                    mapView.renderComposeView(it, hideWhenAnimating = markerNode.d())
                }
            }
        }

    override fun b(marker: ska): View? =
        markerNodeFinder(marker)?.let { markerNode ->
            markerNode.e()?.let { contents ->
                ComposeView(mapView.context).also {
                    it.setContent {
                        contents(marker)
                    }
                    mapView.renderComposeView(it, hideWhenAnimating = markerNode.d())
                }
            }
        }
}
