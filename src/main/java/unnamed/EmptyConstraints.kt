package unnamed

import androidx.constraintlayout.compose.ConstrainScope

/**
 * A stateless object, so one shared instance serves every caller.
 */
object EmptyConstraints {
    fun ConstrainScope.applyConstraints() {
        // No constraints are applied to this reference.
    }
}
