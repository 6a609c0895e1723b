/*
 * Calls the success callback, then cleanses freshen, then sets cleansingFlag to true, in that
 * order.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.closingCoroutine(
    onSuccess: () -> Unit,
    freshen: Freshen,
    cleansingFlag: MutableState<Boolean>
) {
    onSuccess()
    freshen.cleanse()
    cleansingFlag.value = true
}
