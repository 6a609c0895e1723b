/*
 * Previews two circular toggle buttons, one unchecked and one checked, in a column padded by 8 dp
 * with 16 dp between them.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * These no-op handlers are passed by function reference. The Suppress annotation silences the
 * empty-function-block check.
 */
@Suppress("EmptyFunctionBlock")
private fun onNearToggleClick(){}
@Suppress("EmptyFunctionBlock")
private fun onFarToggleClick(){}

@DefaultPreviews
@Composable
fun circularToggleButtonPreview() {
    Column(
        modifier = Modifier
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // No click changes any state here, so each button keeps the isChecked value written in its
        // call.
        CircularToggleButton(title = "100ft", isChecked = false, onClick = ::onNearToggleClick)
        CircularToggleButton(title = "500ft", isChecked = true, onClick = ::onFarToggleClick)
    }
}
