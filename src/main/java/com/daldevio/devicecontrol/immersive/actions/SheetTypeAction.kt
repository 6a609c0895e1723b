package com.daldevio.devicecontrol.immersive.actions

import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType

sealed interface SheetTypeAction : DiffuserControlAction {
    /**
     * Asks the screen to open the given sheet.
     */
    data class Open(val sheetType: FragranceControlSheetType) : SheetTypeAction
}
