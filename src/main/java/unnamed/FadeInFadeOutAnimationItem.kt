/*
 * Pairs a content key with the transition used to fade it.
 */
package unnamed

internal data class FadeInFadeOutAnimationItem(
    val key: Any?,
    val transition: ContentTransition
)
