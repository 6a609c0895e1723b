/*
 * Assigns the stored text as the content description of the receiver whenever the block runs, just
 * like ContentDescriptionSemantics.
 */
package com.daldevio.auth.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Semantics block that sets the given content description.
 */
class DescriptionSemantics(
    private val description: String
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = description
    }
}
