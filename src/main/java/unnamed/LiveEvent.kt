package unnamed

import android.os.Looper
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
        // Senders may run on a background dispatcher (request errors); there the event is posted to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) value = Event(content) else postValue(Event(content))
    }
}
