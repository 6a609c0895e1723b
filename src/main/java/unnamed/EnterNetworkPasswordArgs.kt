package unnamed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Arguments of the network password step: the chosen network and its channel, read back by SetupPasswordViewModel.
 */
@Parcelize
data class EnterNetworkPasswordArgs(val networkName: String, val channelId: String?) : Parcelable
