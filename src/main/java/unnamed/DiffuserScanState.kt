/*
 * Models the diffuser scan as a closed set of states, so a `when` over it must handle idle,
 * scanning, found results, none found, Bluetooth off and error.
 */
package unnamed

import androidx.work.impl.model.WorkSpec

sealed class DiffuserScanState {
    data object Idle : DiffuserScanState()
    data object Scanning : DiffuserScanState()
    data class DiffusersFound(val nonOnboardedDiffusers: List<WorkSpec>) : DiffuserScanState()
    data object NoDiffusersFound : DiffuserScanState()
    data object BluetoothDisabled : DiffuserScanState()
    data class Error(val exception: Exception) : DiffuserScanState()
}
