/*
 * Holds an outcome as either a value or an optional failure reason.
 */
package unnamed

sealed class OperationResult<out T : Any?> {
    data class Success<T>(val  value: T) : OperationResult<T>()

    data class Failure<E : Any?>(val  reason: E?) : OperationResult<Nothing>()
}
