/*
 * Function object for semantics blocks. It writes the stored description as the receiver's content
 * description, so every receiver it is applied to gets the same text.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class ContentDescriptionSetter(
    private val description: String
) : (SemanticsPropertyReceiver) -> Unit {

    fun setDescription(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = description
    }

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        setDescription(receiver)
    }
}
