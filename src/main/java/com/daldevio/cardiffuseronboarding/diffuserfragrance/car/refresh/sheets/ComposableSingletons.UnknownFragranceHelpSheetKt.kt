package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets

import androidx.compose.runtime.Composable

// Unknown fragrance help sheet with no-op callbacks
internal val unknownFragranceHelpSheetContent: @Composable () -> Unit = {
    UnknownFragranceHelpSheet(onDismissAction = {

    }, onConfirmAction = {

    }) { event ->
    }
}
