/*
 * Click handler that emits a fragrance screen action only while connected: INSERT_SWAP_FRAGRANCE
 * when the fragrance flag is set, FRAGRANCE_RUNTIME_INFO otherwise. When the connectivity state is
 * anything other than Connected, the tap is ignored.
 */
package unnamed

import androidx.compose.runtime.State
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState

class FragranceRuntimeAction(
    private val onAction: (action: DiffuserScreenAction) -> Unit,
    private val connectivityState: State<BLEDeviceConnectivityState>,
    private val fragranceFlag: State<Boolean>
) : () -> Unit {
    override fun invoke() {
        (connectivityState.value is BLEDeviceConnectivityState.Connected).let { isConnected ->
            if (isConnected) {
                if (fragranceFlag.value) onAction(DiffuserScreenAction.INSERT_SWAP_FRAGRANCE)
                else onAction(DiffuserScreenAction.FRAGRANCE_RUNTIME_INFO)
            }
        }
    }
}
