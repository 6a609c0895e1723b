/*
 * Stores one untyped value in an inline class and tells success, plain failure and closed failure
 * apart by the stored value's runtime type. The companion factories build each state; isSuccess,
 * isClosed, getOrNull and exceptionOrNull read it back.
 */
package unnamed

/**
 * A wrapper type to hold a successful value, a failed state, or a closed failure with an exception.
 */
@JvmInline
internal value class ResultWrapper<out T> @PublishedApi internal constructor(
    @PublishedApi
    internal val value: Any?
) {
    /**
     * Subclassing FailedState makes a closed result also count as failed in isSuccess and
     * getOrNull.
     */
    internal class ClosedFailure(
        @JvmField val cause: Throwable?
    ) : FailedState() {
        /**
         * Two closed failures are equal when their causes are equal, including when both causes
         * are null.
         */
        override fun equals(other: Any?): Boolean = other is ClosedFailure && cause == other.cause
        override fun hashCode(): Int = cause?.hashCode() ?: 0
        override fun toString(): String = "Closed($cause)"
    }

    internal open class FailedState() {
        override fun toString(): String = "Failed"
    }

    companion object {
        /**
         * Shared by every failed() call, so plain failures all wrap the same instance.
         */
        private val failedInstance = FailedState()

        fun <T> success(value: T): ResultWrapper<T> {
            return ResultWrapper(value)
        }

        fun <T> failed(): ResultWrapper<T> {
            return ResultWrapper(failedInstance)
        }

        fun <T> closed(cause: Throwable?): ResultWrapper<T> {
            return ResultWrapper(ClosedFailure(cause))
        }
    }

    fun isSuccess(): Boolean {
        // Any success value that is itself a FailedState instance also reads as failed here.
        return value !is FailedState
    }

    fun isClosed(): Boolean {
        return value is ClosedFailure
    }

    @Suppress("UNCHECKED_CAST")
    fun getOrNull(): T? {
        return if (value is FailedState) {
            null
        } else {
            value as T
        }
    }

    fun exceptionOrNull(): Throwable? {
        // Returns null for success and plain failure, and also for a closed failure built with a
        // null cause.
        return (value as? ClosedFailure)?.run { cause }
    }

    override fun toString(): String {
        return if (value is ClosedFailure) value.toString() else "Value($value)"
    }
}
