package unnamed

import java.util.ArrayList

/**
 * Holds no element (null), a single element stored directly, or an [ArrayList] of elements.
 */
@JvmInline
value class InlineList<E>(private val holder: Any? = null) {

    @Suppress("UNCHECKED_CAST")
    operator fun plus(element: E): InlineList<E> {
        return when (holder) {
            null -> InlineList(element)
            is ArrayList<*> -> {
                (holder as ArrayList<E>).add(element)
                InlineList(holder)
            }
            else -> {
                // A second element turns the single stored value into a list, keeping the original
                // order.
                val list = ArrayList<E>(4)
                list.add(holder as E)
                list.add(element)
                InlineList(list)
            }
        }
    }
}
