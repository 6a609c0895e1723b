package unnamed

import com.daldevio.base.utility.DiffuserModel

/**
 * The home diffuser the auto-pairing component hands to the pairing sheet: its advertised name
 * ("Pura-" and the last four MAC digits), BLE MAC, model and advertised version code.
 */
data class HomeDiffuserPairingData(
    val name: String,
    val macId: String,
    val diffuserModel: DiffuserModel,
    val versionCode: Int?,
)
