/*
 * Appends to a Modifier chain two modifiers built from a BoxWithConstraintsScopeImpl's bounds: one
 * from its min and max width, then one from its min and max height.
 */
package unnamed

import androidx.compose.ui.Modifier

internal object BoxConstraintsModifiers {
    fun Modifier.applyBoxConstraints(boxConstraints: BoxWithConstraintsScopeImpl): Modifier =
        this.then(
            androidx.compose.foundation.layout.g.w(
                Modifier,
                boxConstraints.minWidth,
                boxConstraints.maxWidth,
            )
        )
            .then(
                androidx.compose.foundation.layout.g.j(
                    Modifier,
                    boxConstraints.minHeight,
                    boxConstraints.maxHeight,
                )
            )
}
