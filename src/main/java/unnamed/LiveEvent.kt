package unnamed

import androidx.lifecycle.MutableLiveData
import com.daldevio.baseui.utility.Event

/**
 * LiveData of one-shot events: every value sent is wrapped in an Event, so an observer handles it
 * once. A non-null initial value is held as the first event.
 */
open class LiveEvent<T>(initial: T? = null) : MutableLiveData<Event<T>>() {
    init {
        if (initial != null) value = Event(initial)
    }

    fun send(content: T) {
        value = Event(content)
    }
}
