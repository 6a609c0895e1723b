/*
 * Captures one string so that, when invoked on a semantics receiver, it becomes that node's
 * content description for accessibility services to announce.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class ApplyContentDescription2(private val contentDescription: String) :
  (SemanticsPropertyReceiver) -> Unit {
  override fun invoke(modifier: SemanticsPropertyReceiver) {
    modifier.contentDescription = contentDescription
  }
}
