package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets

import androidx.compose.runtime.Composable

// Insert tips sheet with no-op callbacks
internal val insertFragranceTipsSheetContent: @Composable () -> Unit = {
    InsertFragranceTipsSheet(onCloseClicked = {

    }, onContactSupportClicked = {

    }) { event ->
    }
}
