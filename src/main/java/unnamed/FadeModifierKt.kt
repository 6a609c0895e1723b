/*
 * Chains a draw block, which draws the content within a rectangle starting at y = 0, with a layer
 * block that, when enabled and state.k() is false, sets two layer values from a clamped ratio of
 * state.i() to state.l().
 */
package unnamed

import androidx.compose.ui.Modifier

internal fun Modifier.applyFadeOutOverlay(
    state: c4d,
    enabled: Boolean,
): Modifier = androidx.compose.ui.graphics.b.a(
    androidx.compose.ui.draw.a.d(this) { scope: sq3 ->
        // Clips the content so nothing is drawn above the top edge.
        val clipOp = hd2.a.b()
        val drawContext = scope.c1()
        val previousSize = drawContext.b()
        drawContext.e().q()
        try {
            drawContext.d().b(-Float.MAX_VALUE, 0f, Float.MAX_VALUE, Float.MAX_VALUE, clipOp)
            scope.u1()
        } finally {
            drawContext.e().i()
            drawContext.f(previousSize)
        }
    }
) { layerScope: androidx.compose.ui.graphics.c ->
    layerScope.h(state.i() - kxf.g(layerScope.b()))
    if (enabled && !state.k()) {
        // The clamp applies after the ratio is mapped, so a mapped value of 1.3 becomes 1 and -0.2
        // becomes 0.
        val pct = bf6.f()
            .a(state.i() / state.l())
            .coerceIn(0f, 1f)
        layerScope.j(pct)
        layerScope.p(pct)
    }
}
