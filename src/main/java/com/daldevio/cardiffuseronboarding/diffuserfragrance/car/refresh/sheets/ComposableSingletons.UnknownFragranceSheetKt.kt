package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets

import androidx.compose.runtime.Composable

// Unknown fragrance sheet with no-op callbacks
internal val unknownFragranceSheetContent: @Composable () -> Unit = {
    UnknownFragranceSheet(onDismissAction = {

    }, onConfirmAction = {

    }) { event ->
    }
}
