/*
 * Keeps the counter in Compose mutable state, so composables that read it recompose when the
 * setter assigns a new value.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf

class CounterState(
    initial: InputSourceType,
    val onChange: (Int) -> Unit,
) : CounterHolder {
    private val counterState = mutableStateOf(initial)

    override var counter: InputSourceType
        get() = counterState.value
        set(value) {
            counterState.value = value
        }
}
