package unnamed

import androidx.compose.runtime.State
import com.daldevio.base.entities.DiffuserBayType
import kotlinx.coroutines.CoroutineScope

/**
 * Moves the pager to the page of the given bay and then runs the callback held in [state].
 */
internal class BayIndexResetLambda(
  private val viewModel: FragranceControlViewModel,
  private val bayType: DiffuserBayType,
  private val state: State<*>,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    // The pager has only pages 0 and 1. bayIndex 1 gives page 0, 2 or more gives page 1, and
    // anything below 1 gives page 0.
    viewModel.onFragrancePagerChanged((bayType.bayIndex - 1).coerceIn(0, 1))
    (state.value as () -> Unit)()
  }
}
