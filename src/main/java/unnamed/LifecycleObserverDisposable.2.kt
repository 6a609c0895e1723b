/*
 * Ends a registration made by observeLifecycleOnCreate whenever the DisposableEffect leaves
 * composition or restarts.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.daldevio.homeonboarding.homesetup.api.ServiceCommand
import com.daldevio.homeonboarding.homesetup.api.ServiceLauncher

// Stops the wifi configuration and detaches the lifecycle observer.
class LifecycleObserverDisposable(val lifecycleOwner: LifecycleOwner, val observer: LifecycleEventObserver, val state: State<*>) : DisposableEffectResult {
    override fun dispose() {
        // The Context is read through the State at disposal time, so it is the most recent value
        // set by rememberUpdatedState.
        ServiceLauncher.sendCommand(getContextForRegister(state), ServiceCommand.StopCommand)
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
