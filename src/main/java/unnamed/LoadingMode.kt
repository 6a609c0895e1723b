/*
 * Wraps an Int as an inline loading mode with three named values, and any other Int prints as
 * Invalid.
 */
package unnamed

import androidx.compose.runtime.Immutable

@Immutable
@JvmInline
value class LoadingMode(val value: Int) {
    companion object {
        val Blocking = LoadingMode(0)
        val OptionalLocal = LoadingMode(1)
        val Async = LoadingMode(2)
    }

    override fun toString(): String =
        when (this) {
            Blocking -> "Blocking"
            // The label here differs from the property name OptionalLocal.
            OptionalLocal -> "Optional"
            Async -> "Async"
            else -> "Invalid(value=$value)"
        }
}
