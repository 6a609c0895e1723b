package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.compose.runtime.Composable
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall.FragranceSetupWallScreen
import unnamed.FragranceSetupMainScreenUIData

/**
 * The Plus's fragrance set-up screen: the two-bay layout of the wall screen, drawn with the Plus art
 * (the art follows the set-up flow's model).
 */
@Composable
fun FragranceSetupPlusScreen(
    uiData: FragranceSetupMainScreenUIData,
    onNotDetectingFragrance: () -> Unit,
    model: FragranceSetupMainWallViewModel
) {
    FragranceSetupWallScreen(uiData, onNotDetectingFragrance, false, LocalHomeSetupFlow.current, model)
}
