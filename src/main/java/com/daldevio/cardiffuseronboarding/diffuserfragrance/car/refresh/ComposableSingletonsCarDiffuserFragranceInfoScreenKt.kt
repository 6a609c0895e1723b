/*
 * Keeps three composable lambdas as singleton vals: an edge-to-edge bottom bar, a full-size image
 * that stretches any painter it is given with FillBounds, and a render of
 * DiffuserFragranceInfoMainContent. That render fixes the InsertFragrance state and the PURA_CAR
 * model, and points both callbacks at private functions that do nothing, so it draws without any
 * caller wiring.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.DiffuserFragranceInfoCarScreenState
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets.CarFragranceSetupSheetType
import com.daldevio.designsystem.components.ScaffoldBottomBarEdgeToEdge

/**
 * Each val is built once with the object, so every access returns the same lambda instance.
 */
internal object ComposableSingletonsCarDiffuserFragranceInfoScreenKt {

    // region Lambda-1
    val `lambda-1`: @Composable (() -> Unit) = {
        ScaffoldBottomBarEdgeToEdge()
    }
    // endregion

    // region Lambda-2
    val `lambda-2`: @Composable ((Painter) -> Unit) = { imagePainter: Painter ->
        Image(
            painter = imagePainter,
            contentDescription = "",
            alignment = Alignment.Center,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
            colorFilter = null
        )
    }
    // endregion

    // region Lambda-3
    val `lambda-3`: @Composable (() -> Unit) = {
        DiffuserFragranceInfoMainContent(
            state = DiffuserFragranceInfoCarScreenState.InsertFragrance,
            onButtonClicked = ComposableSingletonsCarDiffuserFragranceInfoScreenKt::onButtonClickedNoOp,
            onSheetTypeSelected = ComposableSingletonsCarDiffuserFragranceInfoScreenKt::onSheetTypeSelectedNoOp,
            infoData = DiffuserFragranceInfoCarData(
                diffuserModel = DiffuserModel.PURA_CAR
            ),
            statusText = ""
        )
    }
    // endregion

    private fun onButtonClickedNoOp() = Unit

    /**
     * Takes the sheet type only to match the onSheetTypeSelected signature, then discards it.
     */
    private fun onSheetTypeSelectedNoOp(type: CarFragranceSetupSheetType) = Unit
}
