/*
 * Draws its content through a blur renderer that can be swapped at runtime. Placement, remeasure
 * and global-position callbacks record the node's window-relative position and size in snapshot
 * state. Each draw checks whether the canvas is hardware accelerated, and when that flag changes
 * it calls updateEffect. updateEffect picks the renderer through updateBlurImpl and feeds it
 * state, style, position, density and layout direction. It invalidates drawing when the renderer
 * reports a change or was just swapped. onObservedReadsChanged runs updateEffect inside
 * observeReads, so any snapshot state it reads triggers it again.
 */
package unnamed

import android.os.Build
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import androidx.compose.ui.node.LayoutAwareModifierNode
import androidx.compose.ui.node.ObserverModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.observeReads
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.toSize
import dev.chrisbanes.haze.c

class HazeEffectNode(
    state: ModifierProvider,
    style: c
) : EffectNodeBase(state, style), DrawModifierNode, CompositionLocalConsumerModifierNode,
    LayoutAwareModifierNode, GlobalPositionAwareModifierNode, ObserverModifierNode {

    /**
     * Starts as EffectLayerRenderer, the fallback renderer. updateBlurImpl replaces it only on API
     * 32+ and only when fallback is not forced.
     */
    private var blurImpl: HazeBlurImpl = EffectLayerRenderer()

    /**
     * These are snapshot states, so when updateEffect reads position and hardwareAccelerated under
     * observeReads, a later change makes it run again.
     */
    private val positionState = mutableStateOf(Offset.Zero)
    private val sizeState = mutableStateOf(Size.Zero)
    /**
     * Starts false. On the first draw, a hardware-accelerated canvas causes a mismatch that runs
     * updateEffect; a software canvas causes no change there.
     */
    private val hardwareAcceleratedState = mutableStateOf(false)

    var position: Offset
        get() = positionState.value
        set(value) = positionState.let { it.value = value }

    var size: Size
        get() {
            return sizeState.value
        }
        private set(value) = sizeState.let { it.value = value }

    var hardwareAccelerated: Boolean
        get() = hardwareAcceleratedState.value
        set(value) = hardwareAcceleratedState.let { it.value = value }

    /**
     * Combines onPlaced and onGloballyPositioned into one place that updates position and size
     * together.
     */
    override fun onPlaced(coordinates: LayoutCoordinates) {
        // Position is relative to windowOffset(). For example, a window position of (100, 300)
        // with an offset of (0, 80) gives (100, 220).
        position = coordinates.positionInWindow() - windowOffset()
        size = coordinates.size.toSize()
    }

    /**
     * Registers read observation again by running updateEffect under observeReads.
     */
    override fun onReset() {
        onObservedReadsChanged()
    }

    /**
     * Updates only size; position is left for onPlaced to set.
     */
    override fun onRemeasured(size: IntSize) {
        this.size = size.toSize()
    }

    override fun onCacheUpdate() {
        updateEffect()
    }

    override fun ContentDrawScope.draw() {
        // Recreate the effect implementation whenever hardware acceleration changes
        drawContext.canvas
            .nativeCanvas
            .isHardwareAccelerated
            .let {
                // Compares before assigning, so the renderer is re-evaluated only when
                // acceleration changes, not on every frame.
                if (it != hardwareAccelerated) {
                    hardwareAccelerated = it
                    updateEffect()
                }
            }

        // Draws with whichever renderer is current, even if updateEffect has not run yet.
        blurImpl.draw(this)
    }

    override fun onObservedReadsChanged() {
        observeReads {
            updateEffect()
        }
    }

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        // Global moves go through the same path as placement, so position follows them.
        onPlaced(coordinates)
    }

    fun updateEffect() {
        // Fallback is forced when the canvas is not hardware accelerated or when
        // LocalForceFallback is true. A swap returns true and forces a redraw even when update
        // reports nothing new.
        val forceInvalidation = updateBlurImpl(forceFallback = !hardwareAccelerated || currentValueOf(LocalForceFallback))

        if (blurImpl.update(
                state = state,
                style = style,
                position = position,
                density = currentValueOf(LocalDensity),
                layoutDirection = currentValueOf(LocalLayoutDirection)
            ) || forceInvalidation
        ) {
            invalidateDraw()
        }
    }

    /**
     * Swaps the value of [blurImpl] depending on
     * [forceFallback].
     *
     * @return `true` if it was swapped.
     */
    fun updateBlurImpl(forceFallback: Boolean): Boolean {
        // On API 32+: forced with the platform renderer switches to fallback; not forced with
        // fallback switches to PlatformBlurRenderer; any other case keeps the current renderer and
        // returns false.
        if (Build.VERSION.SDK_INT >= 32) {
            if (forceFallback && blurImpl !is EffectLayerRenderer) {
                blurImpl = EffectLayerRenderer()
                return true
            } else if (!forceFallback && blurImpl is EffectLayerRenderer) {
                // LocalContext is read at swap time to build the platform renderer.
                blurImpl = PlatformBlurRenderer(currentValueOf(LocalContext))
                return true
            }
        } else if (blurImpl !is EffectLayerRenderer) {
            // On APIs < 32, we always use the fallback implementation
            blurImpl = EffectLayerRenderer()
            return true
        }

        return false
    }

    /**
     * The update result tells updateEffect whether drawing must be invalidated.
     */
    interface HazeBlurImpl {
        fun draw(scope: ContentDrawScope)

        fun update(
            state: ModifierProvider,
            style: c,
            position: Offset,
            density: Density,
            layoutDirection: LayoutDirection,
        ): Boolean
    }
}
