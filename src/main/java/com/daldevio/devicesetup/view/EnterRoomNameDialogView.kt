/*
 * View contract whose single callback delivers a room name result.
 */
package com.daldevio.devicesetup.view

import com.daldevio.base.utility.EmojiString
import com.daldevio.baseui.view.BaseView

interface EnterRoomNameDialogView: BaseView {
    fun sendResult(roomName: EmojiString)
}
