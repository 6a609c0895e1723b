/*
 * A function value that returns the holder's current pageCount on each call.
 */
package unnamed

class PageCountProvider(
    private val holder: ContentHolderTrait.Holder
) : () -> Int {
    override fun invoke(): Int = holder.pageCount
}
