package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import com.daldevio.baseui.viewmodel.BaseViewModel

/**
 * The "connect automatically" dialog's view model: the saved network it offers and the key its answer is sent under.
 */
class ConnectAutomaticallyViewModel(application: Application) : BaseViewModel(application) {
    var ssid: String = ""
        private set
    var requestKey: String = ""
        private set

    override fun handleArguments(arguments: Bundle?) {
        val args = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("com.daldevio.android.key.bundle_args", ConnectAutomaticallyArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("com.daldevio.android.key.bundle_args")
        }
        args?.let {
            ssid = it.ssid
            requestKey = it.requestKey
        }
    }
}
