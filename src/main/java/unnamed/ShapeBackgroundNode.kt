/*
 * Draws a color fill and an optional brush fill as a node's background. A rectangle fast path is
 * used when the shape is the exact mmd.a() instance; any other shape goes through a cached
 * outline. The cache is keyed on size, layout direction and shape, and l0 clears it.
 */
package unnamed

import androidx.compose.ui.Modifier

class ShapeBackgroundNode(
    var color: uf2,
    var brush: mh1?,
    var alpha: Float,
    var shape: qpf
) : Modifier.c(), oa6, ryb {

    var cachedOutline: p7c? = null
    var cachedSize: kxf = kxf.b.a()
    var cachedShape: qpf? = null
    var layoutDirection: mo9? = null

    fun getOrCreateOutline(drawScope: sq3): p7c {
        var outline: p7c? = null
        // The cached outline is reused only when size, layout direction and shape all match the
        // last build. Any change causes a rebuild.
        if (drawScope.b() == cachedSize &&
            drawScope.layoutDirection == layoutDirection &&
            cachedShape == shape
        ) {
            outline = cachedOutline!!
        } else {
            // Build the outline while observing the state reads of the shape
            syb.a(this) {
                outline = shape.a(drawScope.b(), drawScope.layoutDirection, drawScope)
            }
        }
        // The cache fields are updated after both branches, so the next call compares against this
        // draw.
        cachedOutline = outline
        cachedSize = drawScope.b()
        layoutDirection = drawScope.layoutDirection
        cachedShape = shape
        return outline!!
    }

    fun drawOutlineBackground(drawScope: sq3) {
        val outline = getOrCreateOutline(drawScope)
        // The color fill is skipped when color equals uf2.b.i(). The brush still draws if it is
        // present.
        if (this.color != uf2.b.i()) {
            q7c.e(drawScope, outline, this.color)
        }
        brush?.let {
            q7c.c(
                drawScope,
                outline,
                it,
                alpha
            )
        }
    }

    fun drawRectBackground(drawScope: sq3) {
        if (color != uf2.b.i()) {
            ra6.p(drawScope, color)
        }
        brush?.let {
            ra6.o(drawScope, it, alpha = alpha)
        }
    }

    override fun d(drawScope: sq3) {
        if (shape === mmd.a()) {
            drawRectBackground(drawScope)
        } else {
            drawOutlineBackground(drawScope)
        }
        drawScope.u1()
    }

    override fun l0() {
        cachedSize = kxf.b.a()
        layoutDirection = null
        cachedOutline = null
        cachedShape = null
        pa6.a(this)
    }
}
