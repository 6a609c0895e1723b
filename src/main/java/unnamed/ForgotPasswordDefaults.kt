/*
 * Provides a Float composition local that reads 1.0f wherever no value is provided.
 */
package unnamed

import androidx.compose.runtime.compositionLocalOf

internal object ForgotPasswordDefaults {
    @JvmField
    val DefaultFloatLocal = compositionLocalOf { 1.0f }

    fun getDefaults() = DefaultFloatLocal
}
