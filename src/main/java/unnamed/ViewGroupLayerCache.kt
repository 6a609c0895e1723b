/*
 * Hands out drawing layers backed by a ViewGroup and picks the implementation by platform level.
 * On API 29 and above each layer is a RenderNodeLayer. Below that it tries a ViewLayer, and after
 * any failure it switches for good to a ViewFallbackLayer drawn through one FallbackLayerView,
 * which is added to the container once and then reused. obtainLayer and release run under the same
 * lock, and ensureFallbackView is only called from inside obtainLayer.
 */
package unnamed

import android.content.ComponentCallbacks2
import android.os.Build
import android.view.View
import android.view.ViewGroup

class ViewGroupLayerCache(val container: ViewGroup) : LayerCache {
    val lock = Any()
    var cachedLayerView: LayerContainer? = null

    val callbacks: ComponentCallbacks2? = null

    override fun obtainLayer(): LayerHandle {
        synchronized(lock) {
            val layerImpl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RenderNodeLayer(getDrawingId(container))
            } else if (useViewLayer) {
                try {
                    // This branch only runs below API 29, where getDrawingId returns -1. Both
                    // ViewLayer and ViewFallbackLayer therefore receive -1; only RenderNodeLayer
                    // gets a real drawing id.
                    ViewLayer(container, getDrawingId(container))
                } catch (e: Throwable) {
                    // If the view layer can't be created, stop using it and fall back to a
                    // layer drawn through a fallback view added to the container.
                    useViewLayer = false
                    val containerView = ensureFallbackView(container)
                    val drawingId = getDrawingId(container)
                    ViewFallbackLayer(containerView, drawingId)
                }
            } else {
                val containerView = ensureFallbackView(container)
                val drawingId = getDrawingId(container)
                ViewFallbackLayer(containerView, drawingId)
            }

            return LayerHandle(layerImpl, null)
        }
    }

    override fun release(layer: LayerHandle) {
        synchronized(lock) {
            // Destroying under the lock keeps it from interleaving with obtainLayer. The fallback
            // view stays in the container.
            layer.destroy()
        }
    }

    // Only called on API 29 and above.
    object ViewDrawingId {
        @JvmStatic
        fun uniqueDrawingId(view: View): Long = view.uniqueDrawingId
    }

    fun getDrawingId(view: View): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ViewDrawingId.uniqueDrawingId(view)
        } else {
            -1L
        }
    }

    /**
     * Creates the fallback view lazily the first time it is needed and caches it in
     * cachedLayerView. Repeated calls therefore add only one child to the container.
     */
    fun ensureFallbackView(container: ViewGroup): LayerContainer {
        var view = cachedLayerView
        if (view == null) {
            val context = container.context
            val v = FallbackLayerView(context)
            container.addView(v)
            view = v
            cachedLayerView = v
        }
        return view
    }

    /**
     * This state is shared by all instances. Once ViewLayer fails in any cache, useViewLayer stays
     * false for every cache in the process.
     */
    companion object {
        const val enableLayerPersistence = false

        /**
         * Whether [ViewLayer] may be used; cleared once it fails to initialize.
         */
        var useViewLayer = true
    }
}
