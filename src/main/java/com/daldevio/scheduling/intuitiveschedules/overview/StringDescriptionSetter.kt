package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * A semantics property setter that assigns a directly resolved [String] resource to the
 * [contentDescription] property of the Composable's semantics node.
 *
 * @property description The string resource to be applied.
 *
 * @see [SemanticsPropertyReceiver.contentDescription] for the underlying metadata property.
 */
class StringDescriptionSetter(private val description: String) :
    (SemanticsPropertyReceiver) -> Unit {

    /**
     * The description is fixed at construction, so a changed string needs a new instance.
     * Otherwise this behaves the same as ContentDescriptionSetter.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = description
    }
}
