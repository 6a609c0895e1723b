/*
 * Wraps another interceptor of the same kind. It passes each intercept call to that delegate
 * first, then wraps the delegate's result together with the timeout in a DelayedSpec. Two
 * instances are equal when both delegate and timeout match.
 */
package unnamed

class TimeoutInterceptor(
    private val delegate: kr,
    private val timeoutMillis: Long
) : kr {

    override fun intercept(converter: veh): hvh {
        val delegated = delegate.intercept(converter)

        return DelayedSpec(delegated, timeoutMillis)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is TimeoutInterceptor) {
            return false
        }
        return other.timeoutMillis == timeoutMillis && other.delegate == delegate
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals, so instances that compare equal also hash equally.
        return delegate.hashCode() * 31 + timeoutMillis.hashCode()
    }
}
