package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Sets [description] as the content description of the semantics node.
 * */
class ContentDescriptionSetter(
    private val description: String,
) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Accessibility services read this string for the node instead of deriving one from its
        // content.
        receiver.contentDescription = description
    }
}
