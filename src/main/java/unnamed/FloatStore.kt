/*
 * Declares a closed family of mutable, indexed float containers that can be copied and cleared.
 */
package unnamed

sealed class FloatStore {
    abstract val size: Int
    abstract fun getValue(index: Int): Float
    abstract fun setValue(index: Int, value: Float)
    abstract fun copy(): FloatStore
    abstract fun clear()
}
