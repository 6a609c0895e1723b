/*
 * A function object that returns the shared default foreground style each time it is invoked.
 */
package unnamed

object DefaultTextStyleGetter : () -> TextForegroundStyle {
    override fun invoke(): TextForegroundStyle {
        return getDefaultTextStyle()
    }
}
