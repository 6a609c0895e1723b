/*
 * Base for holders that pair a Compose-observable boolean flag with an abstract value, snapshot
 * and listener attach/detach contract that subclasses implement.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf

internal sealed class AbstractHolder {

    private val flag = mutableStateOf(false)

    fun isFlag(): Boolean = flag.value
    fun setFlag(newValue: Boolean) {
        flag.value = newValue
    }

    abstract fun getValue(): Any?
    abstract fun getSnapshot(): Any?
    abstract fun setValue(value: Any?)
    abstract fun attach(listener: StateListener)
    abstract fun detach()
}
