package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Sets the node's content description to the given text for accessibility services.
 */
internal class ContentDescriptionSetter(private val description: String) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semanticsPropertyReceiver: SemanticsPropertyReceiver) {
        semanticsPropertyReceiver.run {
            contentDescription = description
        }
    }
}
