/*
 * Describes a drawable layer whose transform, shadow, alpha, blend, clipping and render-effect
 * settings are read and written as properties. Content is drawn into it by record, which runs a
 * DrawScope block with the given density, layout direction and optional handle. setPosition places
 * the layer at an offset with a packed size, and discardDisplayList drops what was recorded. The
 * Defaults companion supplies a ready-made drawing block.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.Outline

interface GraphicsLayer {

    var translationX: Float

    var translationY: Float

    var scaleX: Float

    var scaleY: Float

    var rotationX: Float

    var rotationY: Float

    var rotationZ: Float

    var cameraDistance: Float

    fun setPivotOffset(pivotOffset: Long)

    var ambientShadowColor: Long

    var spotShadowColor: Long

    var blendMode: Int

    var alpha: Float

    var shadowElevation: Float

    var clip: Boolean

    var shape: Shape

    fun setRenderEffect(renderEffect: RenderEffect?)

    val canvasHolder: CanvasHolder

    val matrix: Matrix

    fun record(
        density: Density,
        layoutDirection: LayoutDirection,
        layerHandle: LayerHandle?,
        block: DrawScope.() -> Unit
    )

    fun discardDisplayList()

    fun setPosition(x: Int, y: Int, size: Long)

    fun setOutline(outline: Outline?)

    var isVisible: Boolean

    val compositingStrategy: Int

    companion object Defaults {
        /**
         * Default block for record, which fills the draw scope with Color.Transparent.
         */
        val drawBackground: DrawScope.() -> Unit = { drawRect(Color.Transparent) }
    }
}
