/*
 * Validates a room name typed into a dialog and emits it as a trimmed EmojiString once it passes
 * every check. Two validators are registered at construction, one requiring non-blank text and one
 * capping the length at 25. On continue, a valid name is posted as a one-shot event, and an
 * invalid one triggers the field's error display.
 */
package com.daldevio.devicesetup.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData

import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.toEmojiString
import com.daldevio.baseui.utility.Event
import com.daldevio.baseui.utility.ValiTextField
import com.daldevio.baseui.viewmodel.BaseViewModel

import org.koin.android.annotation.KoinViewModel

import com.daldevio.base.R
import unnamed.LiveEvent
import androidx.lifecycle.viewModelScope

@KoinViewModel
class EnterRoomNameDialogViewModel(
    application: Application,
) : BaseViewModel(application) {
    /**
     * The field is tied to viewModelScope, and onCleared resets it before the scope ends.
     */
    val roomName = ValiTextField(viewModelScope)

    private val _nameResult = LiveEvent<EmojiString>()
    val nameResult: LiveData<Event<EmojiString>> = _nameResult

    init {
        // The validators see the untrimmed text, so the empty check ignores whitespace. Trimming happens only when the name is emitted.
        roomName.addValidator(getString(R.string.dialog_enter_room_name_error_room_empty)) {
            it.isNotBlank()
        }

        // Room names are limited to 25 emoji-aware characters
        roomName.addValidator(
            getString(R.string.empty_string),
        ) { text ->
            EmojiString(text).length <= 25
        }
    }

    override fun onCleared() {
        roomName.reset()
        super.onCleared()
    }

    fun onContinueClick() {
        if (roomName.isValid()) {
            // postValue delivers on the main thread, so the event can arrive after this call
            // returns. For example, "  Kitchen " is emitted as "Kitchen".
            _nameResult.postValue(Event(roomName.requireValue().trim().toEmojiString()))
        } else {
            // Nothing is emitted, and the field's error is shown instead.
            roomName.notifyErrorChanged()
        }
    }
}
