package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Detaches the observer from the owner's lifecycle when the effect leaves composition. */
fun DisposableEffectScope.removeObserverOnDispose(
    owner: LifecycleOwner,
    event: LifecycleEventObserver,
): DisposableEffectResult =
    onDispose {
        // Without removal, the observer would keep receiving this owner's lifecycle events after
        // disposal.
        owner.lifecycle.removeObserver(event)
    }
