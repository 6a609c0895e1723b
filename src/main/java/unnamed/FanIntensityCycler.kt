/*
 * Click handler that steps the diffuser fan to its next intensity level and sends the matching
 * fragrance-intensity command. It does nothing while the fragrance-swap flag is set, when the
 * connection callback or the connectivity state reports no connection, or when the next level has
 * no command value. Each callback is read from its State holder at click time.
 */
package unnamed

import androidx.compose.runtime.State
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.services.SetFragranceIntensityCommandInfo.FragranceIntensity
import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity
import com.daldevio.bleapi.car.utility.getNextBLECarDiffuserFanIntensity

class FanIntensityCycler(
    private val fragranceSwapFlag: State<Boolean>,
    private val fanIntensityState: State<BLECarDiffuserFanIntensity>,
    private val isConnectedRef: State<() -> Boolean>,
    private val connectivityState: State<BLEDeviceConnectivityState>,
    private val fanIntensityRef: State<(BLECarDiffuserFanIntensity) -> Unit>,
    private val setIntensityRef: State<(BLEDeviceConnectivityState.Connected, FragranceIntensity) -> Unit>
) : () -> Unit {
    override fun invoke() {
        if (!fragranceSwapFlag.value) {
            // Maps the next fan level to the command's intensity value
            val intensityType = when (getNextBLECarDiffuserFanIntensity(fanIntensityState.value)) {
                // For example, a current level whose next level is STRONG gives THREE; any next
                // level outside these four gives NONE, and the update below is skipped.
                BLECarDiffuserFanIntensity.OFF -> FragranceIntensity.ZERO
                BLECarDiffuserFanIntensity.SUBTLE -> FragranceIntensity.ONE
                BLECarDiffuserFanIntensity.MEDIUM -> FragranceIntensity.TWO
                BLECarDiffuserFanIntensity.STRONG -> FragranceIntensity.THREE
                else -> FragranceIntensity.NONE
            }
            // Both the callback check and the Connected state type are required before anything is
            // sent.
            if (isConnectedRef.value.invoke() &&
                connectivityState.value is BLEDeviceConnectivityState.Connected &&
                intensityType != FragranceIntensity.NONE
            ) {
                // The next level is computed again from the current state rather than reused from
                // the when; the local fan state is updated before the command goes out.
                fanIntensityRef.value.invoke(
                    getNextBLECarDiffuserFanIntensity(
                        fanIntensityState.value
                    )
                )
                setIntensityRef.value.invoke(
                    connectivityState.value as BLEDeviceConnectivityState.Connected,
                    intensityType
                )
            }
        }
    }
}
