package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Effect body that clears the hideable state and drops the stored value. */
fun <T> clearPendingEffect(
    hideable: HideableState,
    mutableFlag: MutableState<T?>,
): suspend CoroutineScope.() -> Unit = {
    hideable.clear()
    mutableFlag.value = null
}
