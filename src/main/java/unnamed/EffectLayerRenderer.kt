/*
 * Paints tinted overlays for the areas of a ModifierProvider. updateBlur rebuilds the effects
 * list: it recycles the previous paths through the path cache and creates one outline path per
 * area that passes the filter and has bounds. draw then paints the content, followed by each path
 * at its area's position, so overlays appear only after updateBlur has run.
 */
package unnamed

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal class EffectLayerRenderer : HazeEffectNode.HazeBlurImpl {

    private var effects: kotlin.collections.List<Effect> = kotlin.collections.emptyList()

    /**
     * Scales alpha by 1 + factor / 72 and caps the result at 1: alpha 0.5 with factor 36 gives
     * 0.75, while alpha 0.6 with factor 72 would give 1.2 and is capped to 1.
     */
    private fun Color.computeTint(factor: Float): Color {
        return copy(
            alpha = (alpha * (1 + factor / 72f)).coerceAtMost(1f)
        )
    }

    override fun ContentDrawScope.draw() {
        drawContent()
        effects.forEach { effect ->
            val (x, y) = effect.bounds.topLeft
            // Outlines are created from the area size only, so each path sits at the origin and
            // must be shifted to its bounds' top-left.
            translate(x, y) {
                drawPath(effect.path, effect.tint)
            }
        }
    }

    override fun updateBlur(
        state: ModifierProvider,
        defaultStyle: dev.chrisbanes.haze.c,
        inset: Long,
        density: Density,
        layoutDirection: LayoutDirection,
    ): Boolean {
        // Release paths
        effects.map { it.path }.forEach {
            // Old paths go back to the cache before new ones are requested, so the same Path
            // objects can be reused for the new effects.
            obtainPathCache().resetAndStore(it)
        }

        effects = state.areas.asSequence()
            .filter { it.e() }
            .mapNotNull { area ->
                val bounds = areaBounds(area, inset) ?: return@mapNotNull null
                val style = areaStyle(defaultStyle, area.d())
                val path = obtainPathCache().getOrCreatePath()
                path.addOutline(
                    area.b().createOutline(bounds.size, layoutDirection, density)
                )
                Effect(
                    tint = style.d().computeTint(style.b()),
                    bounds = bounds,
                    path = path,
                )
            }
            .toList()

        return true
    }

    internal data class Effect(
        val tint: Color,
        val bounds: Rect,
        val path: Path,
    )
}
