/*
 * Builds the "characters remaining" helper text for a name field from a plural string resource.
 */
package com.daldevio.designsystem.components.valitextinput

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource

import com.daldevio.base.utility.EMPTY
import com.daldevio.base.utility.toEmojiString

import com.daldevio.base.R

@Composable
fun getDiffuserNameSupportiveText(name: String?, maxLength: Int = 25, showWhenEmpty: Boolean = false) : String {
    // A null name counts as length 0. The count can go negative: a 30-character result with
    // maxLength 25 gives -5, which is used as both the quantity and the format argument.
    val remainingLength = maxLength - (name?.toEmojiString()?.length ?: 0)
    return if (!name.isNullOrEmpty() || showWhenEmpty) {
        pluralStringResource(id = R.plurals.input_text_remaining_characters, remainingLength, remainingLength)
    } else {
        String.EMPTY
    }
}
