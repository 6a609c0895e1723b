/*
 * Semantics block that gives a subtitle node the content description passed in at construction,
 * for accessibility services to read.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class SubtitleDescriptionSetter(private val description: String) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(properties: SemanticsPropertyReceiver) {
        properties.contentDescription = description
    }
}
