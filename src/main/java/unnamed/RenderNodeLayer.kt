/*
 * Backs a drawing layer with an android.view.RenderNode made for the owning AndroidComposeView.
 * Transform, clip, alpha, elevation and shadow settings go straight to the node. Bounds are kept
 * twice, in four Int fields and in the node, so setPosition and the offset methods update both.
 * Width and height come from the fields. drawLayer records content by pointing the holder's canvas
 * at the node's recording canvas, and drawInto replays the node later. Companion flags make the
 * first instance call every node method once.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Outline
import android.os.Build
import android.view.DisplayListCanvas
import android.view.RenderNode
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.platform.AndroidComposeView

class RenderNodeLayer(
    val ownerView: AndroidComposeView
) : LayerRenderNode {
    /**
     * Every setter and most getters in this class go to this one node.
     */
    private val renderNode = RenderNode.create("Compose", ownerView)
    /**
     * getClipToBounds reads this copy and not the node, so setClipToBounds has to write both.
     */
    private var clipToBounds = false
    private var compositingStrategy: CompositingStrategy = CompositingStrategy.Auto
    private var left = 0
    private var top = 0
    private var right = 0
    private var bottom = 0

    init {
        // Touch every render node method once so that a missing platform method fails early
        if (needsSetup) {
            // Each setter gets the node's current value back, so the pass leaves the node as it
            // was. Clip-to-bounds becomes false, which matches the field. The bounds become zero.
            renderNode.setScaleX(renderNode.scaleX)
            renderNode.setScaleY(renderNode.scaleY)
            renderNode.setTranslationX(renderNode.translationX)
            renderNode.setTranslationY(renderNode.translationY)
            renderNode.setElevation(renderNode.elevation)
            renderNode.setRotation(renderNode.rotation)
            renderNode.setRotationX(renderNode.rotationX)
            renderNode.setRotationY(renderNode.rotationY)
            renderNode.setCameraDistance(renderNode.cameraDistance)
            renderNode.setPivotX(renderNode.pivotX)
            renderNode.setPivotY(renderNode.pivotY)
            renderNode.setClipToOutline(renderNode.clipToOutline)
            renderNode.setClipToBounds(false)
            renderNode.setAlpha(renderNode.alpha)
            renderNode.isValid()
            renderNode.setLeftTopRightBottom(0, 0, 0, 0)
            renderNode.offsetLeftAndRight(0)
            renderNode.offsetTopAndBottom(0)
            // Calls through the version-gated helpers, so the shadow-color and display-list paths
            // for the running API level are exercised too.
            applyShadowColors(renderNode)
            configureRenderNode()
            renderNode.setLayerType(0)
            renderNode.setHasOverlappingRendering(renderNode.hasOverlappingRendering())
            // Cleared on the companion, so only the first constructed layer runs this pass.
            needsSetup = false
        }
        // This check runs on every construction, including instances that skipped setup.
        if (loadFailed) {
            throw NoClassDefFoundError()
        }
    }

    override fun getMatrix(matrix: Matrix) {
        renderNode.getMatrix(matrix)
    }

    override fun drawLayer(canvas: LayerCanvasHolder, clipPath: LayerPath?, block: Function1<WrappedAndroidCanvas, Unit>) {
        // Records at the cached width and height, so with bounds never set the recording is 0 by
        // 0.
        val renderNodeCanvas = renderNode.start(getWidth(), getHeight())
        // The holder's canvas is saved so it can be put back. While the node's canvas is swapped
        // in, everything block draws goes into the node.
        val androidCanvas = canvas.androidCanvas().getInternalCanvas()
        canvas.androidCanvas().setInternalCanvas(renderNodeCanvas)
        val internalDrawScope = canvas.androidCanvas()
        // save and restore around the clip keep it limited to what block draws.
        if (clipPath != null) {
            internalDrawScope.save()
            internalDrawScope.clipPath(clipPath)
        }
        block.invoke(internalDrawScope)
        if (clipPath != null) {
            internalDrawScope.restore()
        }
        // The original canvas goes back before end, and end receives the canvas that start
        // returned.
        canvas.androidCanvas().setInternalCanvas(androidCanvas)
        renderNode.end(renderNodeCanvas)
    }

    companion object {
        /**
         * Both flags are shared by every instance; needsSetup starts true.
         */
        var needsSetup = true
        var loadFailed = false
    }

    override fun updateLayerProperties(parameters: LayerProperties) {
    }

    override fun isValid(): Boolean {
        return this.renderNode.isValid
    }

    /**
     * The cached bounds are updated first so getWidth and getHeight agree with the node. For
     * example, (10, 20, 110, 70) gives width 100 and height 50. The node's own result is returned.
     */
    override fun setPosition(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        setLeft(left)
        setTop(top)
        setRight(right)
        setBottom(bottom)
        return this.renderNode.setLeftTopRightBottom(left, top, right, bottom)
    }

    /**
     * Both edges move, so the height stays the same: top 20 and bottom 70 with offset 5 become 25
     * and 75, and the height is still 50.
     */
    override fun offsetTopAndBottom(offset: Int) {
        setTop(top + offset)
        setBottom(bottom + offset)
        this.renderNode.offsetTopAndBottom(offset)
    }

    override fun setAlpha(alpha: Float) {
        this.renderNode.setAlpha(alpha)
    }

    override fun setHasOverlappingRendering(hasOverlappingRendering: Boolean): Boolean {
        return renderNode.setHasOverlappingRendering(hasOverlappingRendering)
    }

    override fun setTranslationX(translationX: Float) {
        renderNode.setTranslationX(translationX)
    }

    override fun setScaleX(scaleX: Float) {
        renderNode.setScaleX(scaleX)
    }

    override fun getAlpha(): Float {
        return renderNode.alpha
    }

    /**
     * Same as the vertical offset, so the width stays the same.
     */
    override fun offsetLeftAndRight(offset: Int) {
        setLeft(left + offset)
        setRight(right + offset)
        renderNode.offsetLeftAndRight(offset)
    }

    /**
     * Frees the recorded content through configureRenderNode.
     */
    override fun discard() {
        configureRenderNode()
    }

    override fun setRotationX(rotationX: Float) {
        renderNode.setRotationX(rotationX)
    }

    override fun setClipToOutline(clipToOutline: Boolean) {
        renderNode.setClipToOutline(clipToOutline)
    }

    /**
     * Offscreen uses layer type 2 with overlapping rendering on. ModulateAlpha uses type 0 with it
     * off. Every other strategy, including Auto, uses type 0 with it on.
     */
    override fun setCompositingStrategy(strategy: CompositingStrategy) {
        if (strategy == CompositingStrategy.Offscreen) {
            renderNode.setLayerType(2)
            renderNode.setHasOverlappingRendering(true)
        } else if (strategy == CompositingStrategy.ModulateAlpha) {
            renderNode.setLayerType(0)
            renderNode.setHasOverlappingRendering(false)
        } else {
            renderNode.setLayerType(0)
            renderNode.setHasOverlappingRendering(true)
        }
        compositingStrategy = strategy
    }

    override fun setPivotY(pivotY: Float) {
        renderNode.setPivotY(pivotY)
    }

    override fun setElevation(elevation: Float) {
        renderNode.setElevation(elevation)
    }

    override fun setClipToBounds(clipToBounds: Boolean) {
        this.clipToBounds = clipToBounds
        renderNode.setClipToBounds(clipToBounds)
    }

    /**
     * The node gets the negated value; for example, 8 is stored as -8.
     */
    override fun setCameraDistance(distance: Float) {
        renderNode.setCameraDistance(-distance)
    }

    override fun setPivotX(pivotX: Float) {
        renderNode.setPivotX(pivotX)
    }

    override fun setTranslationY(translationY: Float) {
        renderNode.setTranslationY(translationY)
    }

    override fun getBottom(): Int {
        return bottom
    }

    override fun getRight(): Int {
        return right
    }

    override fun getTop(): Int {
        return top
    }

    override fun getLeft(): Int {
        return left
    }

    override fun getHeight(): Int {
        return bottom - top
    }

    override fun getWidth(): Int {
        return right - left
    }

    override fun getElevation(): Float {
        return renderNode.elevation
    }

    override fun getClipToOutline(): Boolean {
        return renderNode.clipToOutline
    }

    /**
     * Answered from the cached field, while getClipToOutline and getElevation query the node.
     */
    override fun getClipToBounds(): Boolean {
        return clipToBounds
    }

    /**
     * Below API 28, shadow color calls do nothing.
     */
    override fun setSpotShadowColor(color: Int) {
        if (Build.VERSION.SDK_INT >= 28) {
            ShadowColorHelper.setSpotShadowColor(renderNode, color)
        }
    }

    override fun setRotationY(rotationY: Float) {
        renderNode.setRotationY(rotationY)
    }

    override fun setRotation(rotation: Float) {
        renderNode.setRotation(rotation)
    }

    override fun setScaleY(scaleY: Float) {
        renderNode.setScaleY(scaleY)
    }

    override fun setAmbientShadowColor(color: Int) {
        if (Build.VERSION.SDK_INT >= 28) {
            ShadowColorHelper
                .setAmbientShadowColor(renderNode, color)
        }
    }

    /**
     * Throws away the node's display list, using the API 24+ helper or, below 24, the older
     * destroy call. Both discard and the setup pass call it.
     */
    fun configureRenderNode() {
        if (Build.VERSION.SDK_INT >= 24) {
            DisplayListHelper24.discardDisplayList(renderNode)
        } else {
            DisplayListHelper23.destroyDisplayListData(renderNode)
        }
    }

    /**
     * These four setters change only the cached fields, so the methods that move the node call
     * them alongside the node update.
     */
    fun setLeft(left: Int) {
        this.left = left
    }

    fun setTop(top: Int) {
        this.top = top
    }

    fun setRight(right: Int) {
        this.right = right
    }

    fun setBottom(bottom: Int) {
        this.bottom = bottom
    }

    /**
     * Reads each shadow color and writes it back unchanged, only on API 28+.
     */
    fun applyShadowColors(node: RenderNode) {
        if (Build.VERSION.SDK_INT >= 28) {
            val helper = ShadowColorHelper
            helper.setAmbientShadowColor(node, helper.getAmbientShadowColor(node))
            helper.setSpotShadowColor(node, helper.getSpotShadowColor(node))
        }
    }

    override fun setOutline(outline: Outline) {
        renderNode.setOutline(outline)
    }

    /**
     * Replays the recorded node; a canvas that is not a DisplayListCanvas makes the cast throw
     * ClassCastException.
     */
    override fun drawInto(canvas: Canvas) {
        (canvas as DisplayListCanvas).drawRenderNode(renderNode)
    }
}
