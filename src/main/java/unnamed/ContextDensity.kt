/*
 * Provides a Density whose factor is read from the context's display metrics each time it is
 * accessed.
 */
package unnamed

import android.content.Context

class ContextDensity(
    private val context: Context,
) : Density {
    override val density: Float
        get() = context.resources.displayMetrics.density
}
