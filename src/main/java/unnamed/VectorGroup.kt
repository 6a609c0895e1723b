/*
 * Draws its children under one transform matrix and optional clip path, each rebuilt on the next
 * draw after a setter marks it dirty. Every setter and insertChild calls invalidate; each inserted
 * child gets changeListener, so a child's change re-runs tint inheritance and reaches this group's
 * own invalidateListener. Tint tracking folds children's solid fills, strokes and subgroup tints
 * into one color; once colors differ or another brush appears, canInheritTint becomes false and
 * nothing here sets it back to true.
 */
package unnamed

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.graphics.vector.toPath
import androidx.compose.ui.util.fastForEach

/**
 * Holds a group of [VectorNode] (either [VectorPath] or nested [VectorGroup]) and uses
 * parameters for pivot, rotation, scale and translation to transform the tree.
 * Note that vector groups can be nested, i.e., a group node can have other group
 * nodes as children. Useful for quickly moving / rotating / scaling a set of paths.
 */

internal class VectorGroup : VectorNode() {
    /**
     * Drawn in list order, so later children paint over earlier ones.
     */
    private val children = mutableListOf<VectorNode>()

    override var invalidateListener: ((VectorNode) -> Unit)? = null

    // Tracks whether every child uses the same solid tint color.

    private var canInheritTint = true
    /**
     * Stays Unspecified until a child with a color is seen; meaningful only while canInheritTint
     * is true.
     */
    private var tint: ULong = Color.Unspecified.value

    private var clipPathData: List<PathNode> = emptyList()
    private var clipPathDirty = true
    private var clipPath: Path? = null

    private var rotation = 0f
    private var pivotX = 0f
    private var pivotY = 0f
    private var scaleX = 1f
    private var scaleY = 1f
    private var translationX = 0f
    private var translationY = 0f
    /**
     * Both dirty flags start true so the first draw builds the matrix and clip path.
     */
    private var matrixDirty = true
    private var matrix: Matrix? = null

    val childCount: Int
        get() = children.size

    fun isTintInherited(): Boolean = canInheritTint

    fun hasClipPath(): Boolean = clipPathData.isNotEmpty()

    /**
     * The group matrix is concatenated onto the current transform before children draw; restore in
     * finally undoes it and the clip, and the size is put back, even if a child throws.
     */
    override fun draw(drawScope: DrawScope) {
        if (matrixDirty) {
            updateMatrix()
            matrixDirty = false
        }

        if (clipPathDirty) {
            updateClipPath()
            clipPathDirty = false
        }

        val drawContext = drawScope.drawContext
        val previousSize = drawContext.size
        drawContext.canvas.save()
        try {
            val transform = drawContext.transform
            matrix?.let { transform.transform(it) }

            val targetClip = clipPath
            // hasClipPath is checked as well because clipPath keeps its old Path after the clip
            // data is set empty.
            if (hasClipPath() && targetClip != null) {
                transform.clipPath(targetClip)
            }

            children.fastForEach { node ->
                node.draw(drawScope)
            }
        } finally {
            drawContext.canvas.restore()
            drawContext.size = previousSize
        }
    }

    /**
     * Lets a changed child narrow this group's tint and passes the change on to this group's own
     * listener.
     */
    private val changeListener: (VectorNode) -> Unit = { node ->
        inheritTintFrom(node)
        invalidateListener?.invoke(node)
    }

    fun getTint(): ULong = tint

    /**
     * An index inside the list replaces that child without shifting the rest; any other index
     * appends. With three children, index 1 replaces the second and index 7 adds a fourth.
     */
    fun insertChild(index: Int, node: VectorNode) {
        if (index < childCount) {
            children[index] = node
        } else {
            children.add(node)
        }

        inheritTintFrom(node)
        node.invalidateListener = changeListener
        invalidate()
    }

    fun invalidateTint() {
        canInheritTint = false
        tint = Color.Unspecified.value
    }

    /**
     * Unspecified colors are ignored; the first color is adopted, and one that
     * ColorUtils.equalsColor reports as different disables inheritance.
     */
    fun applyTintColor(color: ULong) {
        if (!canInheritTint) return

        if (color != Color.Unspecified.value) {
            if (tint == Color.Unspecified.value) {
                tint = color // First encounter
            } else if (!ColorUtils.equalsColor(tint, color)) {
                invalidateTint() // Multiple tint colors
            }
        }
    }

    /**
     * A null brush adds nothing; a solid color counts as its color, and any other brush disables
     * inheritance.
     */
    fun applyBrush(brush: Brush?) {
        if (!canInheritTint) return
        brush?.let {
            if (brush is SolidColor) {
                applyTintColor(brush.value.value)
            } else {
                invalidateTint() // Mixed colors and brushes in a group
            }
        }
    }

    fun inheritTintFrom(node: VectorNode) {
        if (node is VectorPath) {
            applyBrush(node.fill)
            applyBrush(node.stroke)
        } else if (node is VectorGroup) {
            // A subgroup's tint is taken only if both it and this group still share one color.
            if (node.canInheritTint && canInheritTint) {
                applyTintColor(node.tint)
            } else {
                invalidateTint() // Group with multiple colors must defer to individual paths
            }
        }
    }

    fun setClipPathData(value: List<PathNode>) {
        this.clipPathData = value
        clipPathDirty = true
        invalidate()
    }

    var name: String = ""
        internal set(value) {
            field = value
            invalidate()
        }

    /**
     * Like every transform setter here, it only marks the matrix dirty; the matrix is rebuilt on
     * the next draw.
     */
    fun setRotation(value: Float) {
        rotation = value
        matrixDirty = true
        invalidate()
    }

    fun setScaleX(value: Float) {
        scaleX = value
        matrixDirty = true
        invalidate()
    }

    fun setScaleY(value: Float) {
        scaleY = value
        matrixDirty = true
        invalidate()
    }

    fun setTranslationX(value: Float) {
        translationX = value
        matrixDirty = true
        invalidate()
    }

    fun setTranslationY(value: Float) {
        translationY = value
        matrixDirty = true
        invalidate()
    }

    fun setPivotX(value: Float) {
        pivotX = value
        matrixDirty = true
        invalidate()
    }

    fun setPivotY(value: Float) {
        pivotY = value
        matrixDirty = true
        invalidate()
    }

    override fun toString(): String = buildString {
        append("VGroup: ").append(name)
        children.fastForEach { node ->
            append("\t")
            append(node.toString())
            append("\n")
        }
    }

    /**
     * Reuses one Path across updates; with empty data nothing is rebuilt.
     */
    private fun updateClipPath() {
        if (hasClipPath()) {
            val path = clipPath ?: Path().also { clipPath = it }
            clipPathData.toPath(path)
        }
    }

    /**
     * Rotation and scale are applied about the pivot, then translation shifts the result: with
     * pivot (10, 10), scale 2 and no translation, the point (10, 10) stays put.
     */
    private fun updateMatrix() {
        val mat = matrix?.also { it.reset() } ?: Matrix().also { matrix = it }

        mat.translate(pivotX + translationX, pivotY + translationY, 0f)
        mat.rotateZ(rotation)
        mat.scale(scaleX, scaleY, 1f)
        mat.translate(-pivotX, -pivotY, 0f)
    }
}
