/*
 * Acts as a DisposableEffect result. When Compose disposes the effect, the observer is removed
 * from the owner's lifecycle, so it receives no further lifecycle events.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Removes [observer] from the owner's lifecycle when disposed.
 */
internal class LifecycleObserverDisposable(
  private val owner: LifecycleOwner,
  private val observer: LifecycleObserver,
) : DisposableEffectResult {
  override fun dispose() {
    owner.lifecycle.removeObserver(observer)
  }
}
