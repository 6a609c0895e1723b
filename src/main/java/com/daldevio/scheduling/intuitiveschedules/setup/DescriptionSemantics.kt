/*
 * Supplies a semantics block that sets the node's content description to the given string, which
 * accessibility services announce.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

class DescriptionSemantics(
    private val description : String
) : (SemanticsPropertyReceiver) -> Unit{
    override fun invoke(it: SemanticsPropertyReceiver) {
            it.contentDescription = description
    }
}
