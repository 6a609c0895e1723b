package unnamed

import androidx.lifecycle.Observer
import com.daldevio.baseui.utility.Event

/**
 * Passes the content of an [Event] on only while it hasn't been handled yet.
 */
class UnhandledEventObserver<I>(
    private val onEventUnhandledContent: (I) -> Unit,
) : Observer<Event<I>> {
    /**
     * Content is forwarded only when getContentIfNotHandled returns non-null.
     */
    override fun onChanged(value: Event<I>) {
        value.contentIfNotHandled?.let(onEventUnhandledContent)
    }
}
