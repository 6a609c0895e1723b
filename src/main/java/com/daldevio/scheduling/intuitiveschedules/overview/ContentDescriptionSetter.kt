package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * A semantic modifier that assigns a resolved [String] resource directly to the
 * [contentDescription] property of the Composable's semantics node.
 */
class ContentDescriptionSetter(private val description: String) :
    (SemanticsPropertyReceiver) -> Unit {
    /**
     * Replaces, rather than appends to, any contentDescription already set on this node.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = description
    }
}
