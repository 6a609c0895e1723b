/*
 * Builds a Saver that turns a value into a list through save and requires each element to be null
 * or saveable. It stores the list as an ArrayList, and an empty list becomes null.
 */
package unnamed

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.util.fastForEach

public fun <T : Any> listSaver(
    save: SaverScope.(value: T) -> List<Any?>,
    restore: (list: List<Any?>) -> T?
): Saver<T, Any> = Saver(
    save = {
        val list = save(it)
        list.fastForEach { value ->
            require(value == null || canBeSaved(value)) {
                "item can't be saved"
            }
        }
        if (list.any()) {
            ArrayList(list)
        } else {
            null
        }
    },
    restore = @Suppress("UNCHECKED_CAST") (restore as (Any) -> T?)
)
