/*
 * Supplies two item-content lambdas for lazy lists; each receives a zero-based index and shows it
 * one-based, so index 0 reads "1" or "Item 1".
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsScrollbar {
  val indexLabelLambda: @Composable LazyItemScope.(Int) -> Unit = @Composable {
    Text(text = "${it + 1}", modifier = Modifier.padding(horizontal = 8.dp, vertical = 16.dp))
  }

  /**
   * Unlike indexLabelLambda, fills the row width and pads 16dp on every side.
   */
  val itemLabelLambda: @Composable LazyItemScope.(Int) -> Unit = @Composable {
    Text(text = "Item ${it + 1}", modifier = Modifier.fillMaxWidth().padding(16.dp))
  }
}
