/*
 * Tracks one zoomed item: expand stores its starting bounds and composable content, isExpanded
 * reports whether either is present, and collapse clears both along with the optional extra text.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/**
 * State holder for the zoom overlay.
 * Controls which content is expanded and at what coordinates.
 */
class ZoomOverlayState {
    var expandedContent: (@Composable () -> Unit)? by mutableStateOf(null)
    var startBounds : Rect? by mutableStateOf(null)
    var additionalInfo : String? by mutableStateOf(null)
        private set

    /**
     * This is true if either field is set, so assigning only one of the public setters also counts
     * as expanded.
     */
    val isExpanded : Boolean
        get() = expandedContent != null || startBounds != null

    /**
     * Neither expand nor this call resets the other fields, and only collapse clears the text
     * again.
     */
    fun configureAdditionalInfo(info: String) {
        this.additionalInfo = info
    }

    fun expand(bounds: Rect, content: @Composable () -> Unit) {
        this.startBounds = bounds
        this.expandedContent = content
    }

    fun collapse() {
        this.expandedContent = null
        this.startBounds = null
        this.additionalInfo = null
    }
}
