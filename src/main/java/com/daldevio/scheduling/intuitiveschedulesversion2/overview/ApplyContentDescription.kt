/*
 * Holds a fixed text and, when run as a semantics block, assigns it as the receiver's content
 * description, which accessibility services such as screen readers can announce.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class ApplyContentDescription(private val contentDescription: String) :
  (SemanticsPropertyReceiver) -> Unit {
  override fun invoke(modifier: SemanticsPropertyReceiver) {
    modifier.contentDescription = contentDescription
  }
}
