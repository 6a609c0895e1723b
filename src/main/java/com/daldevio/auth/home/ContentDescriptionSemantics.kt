/*
 * Sets the stored text as the content description each time a composable's semantics block runs
 * it.
 */
package com.daldevio.auth.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Semantics block that sets the given content description.
 */
class ContentDescriptionSemantics(
    private val description: String
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = description
    }
}
