package unnamed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Arguments of the "connect automatically" dialog: the saved network it offers and the fragment-result key its answer goes to.
 */
@Parcelize
data class ConnectAutomaticallyArgs(val ssid: String, val requestKey: String) : Parcelable
