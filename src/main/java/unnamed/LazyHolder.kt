/*
 * Holds a LazyValue built from the given function; subclasses may override delegate and must
 * implement transform.
 */
package unnamed

import androidx.compose.runtime.Stable

@Stable
internal sealed class LazyHolder(function: () -> Any?) {
    open val delegate: guh = LazyValue(function)

    abstract fun transform(stability: ComposerStability, holder: guh): guh
}
