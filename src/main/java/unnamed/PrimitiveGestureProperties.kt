/*
 * Bundles the state a gesture needs: an optional action per gesture type plus interaction,
 * indication, enabled and role settings; copy() shares the same mutable map.
 */
package unnamed

import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.semantics.Role

internal data class PrimitiveGestureProperties(
    val actionsDelegate: ActionsDelegate,
    val actions: MutableMap<GestureType, JsonAction?>,
    val interactionSource: MutableInteractionSource,
    val indication: Indication?,
    val enabled: Boolean,
    val role: Role,
)
