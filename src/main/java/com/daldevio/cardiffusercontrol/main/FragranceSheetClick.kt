/*
 * Handles a tap on the fragrance details. Unlike the runtime click, it checks no connectivity
 * state, so it acts the same whether connected or not, and it calls showSheet with the sheet type
 * only, where the other handlers also pass true.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.compose.runtime.State
import com.daldevio.cardiffusercontrol.utility.DiffuserControlMainCarScreenBottomSheetType
import com.daldevio.cardiffusercontrol.utility.SwapFragranceActionType
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

/**
 * When no fragrance is detected, the swap flow runs and the scent notes sheet is never
 * shown.
 */
class FragranceSheetClick(
    private val onSwapFragrance: (SwapFragranceActionType) -> Unit,
    private val bottomSheetHandler: BottomSheetHandler<DiffuserControlMainCarScreenBottomSheetType>,
    private val isNoFragranceDetected: State<Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
        if (isNoFragranceDetected.value) {
            onSwapFragrance(SwapFragranceActionType.INSERT_FRAGRANCE)
            return
        }
        bottomSheetHandler.showSheet(
            DiffuserControlMainCarScreenBottomSheetType.SCENT_NOTES
        )
    }
}
