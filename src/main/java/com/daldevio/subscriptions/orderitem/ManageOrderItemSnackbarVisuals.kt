/*
 * Snackbar showing only the given message, which stays on screen until the user closes it with its
 * dismiss action.
 */
package com.daldevio.subscriptions.orderitem

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

class ManageOrderItemSnackbarVisuals(override val message: String) : SnackbarVisuals {

    override val duration: SnackbarDuration = SnackbarDuration.Indefinite

    override val withDismissAction: Boolean = true

    /**
     * Mutable and null by default, so no action button shows unless a label is set.
     */
    override var actionLabel: String? = null
}
