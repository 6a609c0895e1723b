package unnamed

/**
 * Wrapper around a function that takes milliseconds (Long) and returns a result (R).
 * When invoked with a value in nanoseconds, the value is converted to milliseconds
 * before it is passed to the wrapped lambda.
 * Implements the function interface, allowing it to be called directly
 * with a Long value representing nanoseconds.
 * @param R The return type of the wrapped lambda function.
 * @property block The lambda function that processes nanoseconds converted to milliseconds.
 */
class NanosToMillisFunction<out R>(val block: (Long) -> R) : (Long) -> R {
    /**
     * Converts nanoseconds to milliseconds and invokes the wrapped lambda function.
     *
     * @param nanos The nanosecond value to be converted to milliseconds.
     * @return The result of invoking the wrapped function with the converted value.
     */
    fun mapNanosToMillis(nanos: Long): R = block(nanos / 1_000_000L)

    /**
     * The argument is in nanoseconds. Integer division truncates toward zero, so 1_999_999 becomes
     * 1 ms and -1_999_999 becomes -1 ms.
     */
    override fun invoke(p1: Long): R = mapNanosToMillis(p1)
}
