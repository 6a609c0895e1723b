/*
 * Brush that draws a sweep gradient rotated by a fixed angle. createShader resolves the center
 * against the draw size, builds the shader and rotates it through a local matrix, while equals and
 * hashCode compare brushes by value.
 */
package com.daldevio.designsystem.utility

import android.graphics.Matrix
import android.graphics.Shader
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.SweepGradient
import androidx.compose.ui.graphics.SweepGradientShader

internal class RotatedSweepGradient(
    private val center: Offset,
    private val rotation: Float,
    private val colors: List<Color>,
    private val stops: List<Float>? = null,
) : ShaderBrush() {
    override fun createShader(size: Size): Shader {
        // An unspecified center means the middle of the size, and an infinite coordinate snaps to
        // the far edge: for a 200x100 size, a center of (Infinity, 20) resolves to (200, 20).
        val resolvedCenter = if (center.isUnspecified) {
            size.center
        } else {
            Offset(
                x = if (center.x == Float.POSITIVE_INFINITY) size.width else center.x,
                y = if (center.y == Float.POSITIVE_INFINITY) size.height else center.y
            )
        }
        val sweepGradient = SweepGradientShader(
            resolvedCenter,
            colors, stops
        )

        val matrix = Matrix()
        // The rotation is in degrees and pivots on the resolved center, so the gradient turns in
        // place instead of around the origin.
        matrix.setRotate(rotation, resolvedCenter.x, resolvedCenter.y)

        sweepGradient.setLocalMatrix(matrix)

        return sweepGradient
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RotatedSweepGradient) return false

        return center == other.center &&
            rotation == other.rotation &&
            colors == other.colors &&
            stops == other.stops
    }

    override fun hashCode(): Int {
        // Rotation is not mixed into the hash, so brushes that differ only in rotation share a
        // hash, while equals still tells them apart.
        var result = center.hashCode()
        result = 31 * result + colors.hashCode()
        result = 31 * result + (stops?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val centerValue = if (center.isUnspecified) "" else "center=$center, "
        return "SweepGradient(" + centerValue + "colors=$colors, stops=$stops)"
    }
}
