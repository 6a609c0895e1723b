package unnamed

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the callback held in [state].
 */
internal class InvokeCallbackLambda(
  private val state: State<*>,
) {
  /**
   * The state must hold a () -> Unit; the cast throws for any other value, including null.
   */
  suspend operator fun invoke(scope: CoroutineScope) {
    (state.value as () -> Unit)()
  }
}
