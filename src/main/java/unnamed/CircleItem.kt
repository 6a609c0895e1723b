/*
 * Wraps a Circle as a lifecycle item: taps call circle.tap(), while appear and disappear keep the
 * interface defaults.
 */
package unnamed

class CircleItem(val circle: Circle, var onCircleClick: (Circle) -> Unit) : ListenerLifecycle {
    override fun onAppear() = super.onAppear()
    override fun onDisappear() = super.onDisappear()

    override fun onTap() = circle.tap()
}
