/*
 * Wraps an optional description string as a callable semantics block that sets the receiver's
 * content description only when the string is non-null.
 */
package com.daldevio.designsystem.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

class ButtonContentDescription(private val contentDescription: String?) {
    operator fun invoke(scope: SemanticsPropertyReceiver) = scope.run {
        // The qualified this reads the constructor field rather than the receiver's
        // contentDescription property of the same name; a null field leaves the receiver
        // unchanged.
        this@ButtonContentDescription.contentDescription?.let { contentDescription ->
            this.contentDescription = contentDescription
        }
    }
}
