/*
 * Disposal result that removes the given observer from lifecycleOwner's lifecycle when disposed.
 */
package unnamed

import androidx.lifecycle.k

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: k
) : DisposableEffectResult {
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
