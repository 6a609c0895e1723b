/*
 * Carries the painter and content description that SubcomposeAsyncImageScope exposes, along with
 * the drawing settings, and forwards every BoxScope call, such as align, to the wrapped
 * parentScope by delegation.
 */
package unnamed

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale

data class RealSubcomposeAsyncImageScope(
    private val parentScope: BoxScope,
    override val painter: Painter,
    override val contentDescription: String?,
    private val alignment: Alignment,
    private val contentScale: ContentScale,
    private val alpha: Float,
    private val colorFilter: ColorFilter?,
    private val clipToBounds: Boolean,
) : SubcomposeAsyncImageScope, BoxScope by parentScope
