package unnamed

import androidx.compose.runtime.Composer

/**
 * Inline wrapper around a [Composer].
 */
@JvmInline
value class SkippableUpdater<T>(
    @PublishedApi
    internal val composer: Composer,
)
