// Stand-in for me.onebone toolbar-compose: a toolbar that stays expanded (progress 1), laid out above the body; it does not collapse on scroll.
package me.onebone.toolbar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

enum class ScrollStrategy { ExitUntilCollapsed }

@Stable
class CollapsingToolbarState internal constructor() {
    /** 1 when expanded, 0 when collapsed. */
    val progress: Float get() = 1f
}

@Stable
class CollapsingToolbarScaffoldState internal constructor(val toolbarState: CollapsingToolbarState)

@Composable
fun rememberCollapsingToolbarScaffoldState(): CollapsingToolbarScaffoldState =
    remember { CollapsingToolbarScaffoldState(CollapsingToolbarState()) }

class CollapsingToolbarScope internal constructor(private val box: BoxScope) {
    /** Keeps the child in place. */
    fun Modifier.pin(): Modifier = this

    /** Places the child at its expanded alignment (the toolbar stays expanded). */
    fun Modifier.road(whenCollapsed: Alignment, whenExpanded: Alignment): Modifier = with(box) { align(whenExpanded) }
}

class CollapsingToolbarScaffoldScope internal constructor()

@Composable
fun CollapsingToolbarScaffold(
    modifier: Modifier,
    state: CollapsingToolbarScaffoldState,
    scrollStrategy: ScrollStrategy,
    toolbar: @Composable CollapsingToolbarScope.() -> Unit,
    body: @Composable CollapsingToolbarScaffoldScope.() -> Unit
) {
    Column(modifier) {
        Box { CollapsingToolbarScope(this).toolbar() }
        Box(Modifier.weight(1f)) { CollapsingToolbarScaffoldScope().body() }
    }
}
