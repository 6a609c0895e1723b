/*
 * Keeps a text and, when applied to a SemanticsPropertyReceiver, sets it as the node's content
 * description, the label that screen readers can announce.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class ApplyContentDescription3(private val contentDescription: String) :
  (SemanticsPropertyReceiver) -> Unit {
  override fun invoke(modifier: SemanticsPropertyReceiver) {
    modifier.contentDescription = contentDescription
  }
}
