package com.daldevio.base.utility

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * Sets the accessibility label that screen readers announce for this element.
 */
fun Modifier.contentDescription(text: String): Modifier =
    this.semantics { contentDescription = text }
