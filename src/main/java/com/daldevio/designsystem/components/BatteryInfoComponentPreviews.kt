/*
 * Shows battery info samples in one preview column, padded by the shared large padding dimension
 * and aligned top-start so the variants can be compared.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.daldevio.base.R.dimen as DimenRes

@DefaultPreviews
@Composable
fun batteryInfoPreview() {
    Column(
        modifier = Modifier
            .padding(dimensionResource(DimenRes.padding_large)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Enabled rows step the percentage down from 85 to 0, with the charge flag set only on the
        // 45 row; the last row keeps 75 but is disabled.
        BatteryInfoComponent(percentage = 85, isNeedToCharge = false, isEnabled = true)
        BatteryInfoComponent(percentage = 45, isNeedToCharge = true, isEnabled = true)
        BatteryInfoComponent(percentage = 15, isNeedToCharge = false, isEnabled = true)
        BatteryInfoComponent(percentage = 0, isNeedToCharge = false, isEnabled = true)
        BatteryInfoComponent(percentage = 75, isNeedToCharge = false, isEnabled = false)
    }
}
