/*
 * Holds the room-name form field, which checks that the name is not empty and fits an emoji-aware
 * length limit. On submit it either emits the trimmed name as a one-shot event or shows the
 * field's errors.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.n
import androidx.lifecycle.viewModelScope
import com.daldevio.base.R
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.toEmojiString

class RoomNameViewModel(application: Application) : BaseViewModel(application) {
    private val mutableEvent = EventLiveData<MessageInfo>()
    val event: n<MessageInfo> = mutableEvent

    val nameState = FormFieldState(viewModelScope).apply {
        addValidator(getString(RoomStrings.dialog_enter_room_name_error_room_empty)) { it.isNotEmpty() }
        // Room names may hold at most 25 characters, counting each emoji once
        addValidator(getString(R.string.empty_string)) { EmojiString(it).length() <= 25 }
    }

    fun submit() {
        if (nameState.isValid) {
            mutableEvent.post(MessageInfo(nameState.text.trim().toEmojiString()))
        } else {
            nameState.showErrors()
        }
    }

    /**
     * The field state was built on viewModelScope, so it is released here when the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        nameState.release()
        super.onCleared()
    }
}
