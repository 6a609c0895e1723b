/*
 * Exposes a composition local for the lifecycle owner, looked up by reflection when this value is
 * first initialised. If the lookup fails or is rejected, it falls back to a local of its own that
 * throws when read without a provider.
 */
package unnamed

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.LifecycleOwner

// Reuses the compose-ui LocalLifecycleOwner when it is available and not deprecated.
val localLifecycleOwner: ProvidableCompositionLocal<LifecycleOwner> =
    runCatching {
        // A missing class or method throws here, and runCatching turns that into the fallback.
        val classLoader = LifecycleOwner::class.java.classLoader!!
        val method = classLoader
            .loadClass("androidx.compose.ui.platform.AndroidCompositionLocals_androidKt")
            .getMethod("getLocalLifecycleOwner")
        if (method.annotations.any { it is Deprecated }) {
            null
        } else {
            // A result that is not a ProvidableCompositionLocal becomes null, so the fallback is
            // used.
            method.invoke(null) as? ProvidableCompositionLocal<LifecycleOwner>
        }
    }.getOrNull()
        ?: staticCompositionLocalOf { throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present") }
