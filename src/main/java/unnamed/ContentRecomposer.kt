/*
 * Calling it from composition forwards its stored arrangement and holder to the owner's
 * CreateContentHolder.
 */
package unnamed

import androidx.compose.runtime.Composable

class ContentRecomposer(
    private val owner: CarouselTrait,
    private val arrangement: ArrangementHelper,
    private val holder: ContentHolderTrait.Holder
) {
    @Composable
    operator fun invoke() = owner.CreateContentHolder(
        arrangement = arrangement,
        holder = holder
    )
}
