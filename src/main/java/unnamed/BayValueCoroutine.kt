/*
 * Sets both bay slots to their starting values from the current device state, with no animation.
 * The bay that matches bayType takes its width and the other bay takes its height. If bayType
 * matches neither bay, both take their heights.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import com.daldevio.base.entities.DiffuserBayType
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.bayValueCoroutine(
    bayType: DiffuserBayType,
    slot0Flow: Animatable<Float, AnimationVector1D>,
    slot0Mirror: Animatable<Float, AnimationVector1D>,
    slot1Flow: Animatable<Float, AnimationVector1D>,
    slot1Mirror: Animatable<Float, AnimationVector1D>,
    deviceState: State<DeviceState>
) {
    var value0: Float = 0f
    var value1: Float = 0f

    if (bayType == DiffuserBayType.FIRST_BAY) {
        value0 = getBayWidthDp(DiffuserBayType.FIRST_BAY, deviceState.value, bayType)
    } else {
        value0 = getBayHeightDp(DiffuserBayType.FIRST_BAY, deviceState.value, bayType)
    }

    if (bayType == DiffuserBayType.SECOND_BAY) {
        value1 = getBayWidthDp(DiffuserBayType.SECOND_BAY, deviceState.value, bayType)
    } else {
        value1 = getBayHeightDp(DiffuserBayType.SECOND_BAY, deviceState.value, bayType)
    }

    // snapTo stops any running animation and sets the value at once. Each slot's Flow and Mirror
    // animatables therefore end up holding the same value.
    slot0Flow.snapTo(value0)
    slot0Mirror.snapTo(value0)
    slot1Flow.snapTo(value1)
    slot1Mirror.snapTo(value1)
}
