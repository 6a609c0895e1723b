/*
 * Wraps any value in an @Immutable holder so Compose treats it as stable.
 */
package unnamed

import androidx.compose.runtime.Immutable

@Immutable
internal data class StableHolder<out T>(val value: T)
