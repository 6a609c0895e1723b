/*
 * Caches a 4x4 matrix as a 16-float array filled by the supplied calculation, along with its
 * inverse, and recomputes each only after invalidate() marks them dirty.
 */
package unnamed

import android.graphics.Matrix
import androidx.compose.ui.graphics.setFrom
import androidx.compose.ui.graphics.Matrix as ComposeMatrix

// Caches the computed matrix values and their inverse until invalidate() is called.
class MatrixValueCache(
    private val calculation: (Any?, Matrix) -> Unit,
) {
    private var values: FloatArray? = null
    private var inverseValues: FloatArray? = null

    /**
     * Two Matrix objects alternate: the calculation writes into matrix while cachedMatrix keeps
     * the last result, so an unchanged result skips the copy into values.
     */
    private var matrix: Matrix? = null
    private var cachedMatrix: Matrix? = null

    private var valuesDirty = true
    private var inverseDirty = true
    private var inverseValid = true

    fun values(node: Any?): FloatArray {
        val values = this.values ?: ComposeMatrix().values.also { this.values = it }
        if (!valuesDirty) {
            return values
        }
        val matrix = this.matrix ?: Matrix().also { this.matrix = it }
        calculation(node, matrix)
        val cachedMatrix = this.cachedMatrix
        if (cachedMatrix == null || matrix != cachedMatrix) {
            ComposeMatrix(values).setFrom(matrix)

            // Swapping turns the previous result's object into the next scratch matrix, so
            // recomputing allocates no new Matrix.
            this.matrix = cachedMatrix
            this.cachedMatrix = matrix
        }
        valuesDirty = false
        return values
    }

    fun inverse(node: Any?): FloatArray? {
        val res = this.inverseValues ?: ComposeMatrix().values.also { this.inverseValues = it }
        if (inverseDirty) {
            // invertTo returns false for a singular matrix, which inverse() reports as null until
            // the next invalidate().
            inverseValid = ComposeMatrix(values(node)).invertTo(ComposeMatrix(res))
            inverseDirty = false
        }
        return if (inverseValid) res else null
    }

    fun invalidate() {
        valuesDirty = true
        inverseDirty = true
    }
}
