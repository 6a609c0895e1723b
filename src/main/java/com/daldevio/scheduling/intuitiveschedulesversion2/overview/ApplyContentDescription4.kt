/*
 * Wraps a string as a semantics block: invoking it on a receiver writes that string into the
 * receiver's content description, exposing it to accessibility services.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class ApplyContentDescription4(private val contentDescription: String) :
  (SemanticsPropertyReceiver) -> Unit {
  override fun invoke(modifier: SemanticsPropertyReceiver) {
    modifier.contentDescription = contentDescription
  }
}
