/*
 * Chains a PaddingModifier with the given values and exposes those values to inspector tooling as
 * paddingValues.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.debugInspectorInfo

fun Modifier.addPadding(
    paddingValues: PaddingValues
): Modifier = this.then(
    PaddingModifier(paddingValues, debugInspectorInfo { properties["paddingValues"] = paddingValues })
)
