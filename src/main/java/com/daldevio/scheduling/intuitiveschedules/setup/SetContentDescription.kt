/*
 * Semantics block that writes the stored text into contentDescription on each call. The same fixed
 * text is assigned every time, so each element it is applied to gets an identical accessibility
 * description.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

class SetContentDescription(
    private val description: String
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        setContentDescription(semantics)
    }

    private fun setContentDescription(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = description
    }
}
