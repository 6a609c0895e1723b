/*
 * Semantics block that writes the given string as the content description, the same property
 * DescriptionSemantics sets.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

class LabelSemantics(
    private val description : String
) : (SemanticsPropertyReceiver) -> Unit{
    override fun invoke(it: SemanticsPropertyReceiver) {
        it.contentDescription = description
    }
}
