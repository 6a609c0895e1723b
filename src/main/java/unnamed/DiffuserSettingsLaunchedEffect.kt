package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Effect body that stores the given value and then shows the hideable state. */
fun <T> showPendingEffect(
    job: T,
    hideable: HideableState,
    mutableFlag: MutableState<T?>,
): suspend CoroutineScope.() -> Unit = {
    mutableFlag.value = job
    hideable.show()
}
