/*
 * Draw callback that draws nothing and leaves the DrawScope untouched.
 */
package unnamed

internal object EmptyProgressIndicatorConfig : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) = Unit
}
