/*
 * Keeps shared composable lambdas that show the setup-complete content for the PURA_CAR and
 * PURA_CAR_PRO models, each with a no-op primary action. A RowScope lambda places the localized
 * global finish string into button text for use inside a row-based button.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ButtonText

import com.daldevio.base.R.string as GlobalStrings

@Suppress("ClassName")
internal object ComposableSingletonsCarDiffuserSetupCompleteScreenKt {
    //#region Content
    val setupCompleteCarLambda = @Composable {
        SetupCompleteContent(
            onPrimaryClick = {},
            diffuserModel = DiffuserModel.PURA_CAR,
        )
    }
    /**
     * Differs from the lambda above only in the model, so any visual difference comes from how
     * SetupCompleteContent handles diffuserModel.
     */
    val setupCompleteProCarLambda = @Composable {
        SetupCompleteContent(
            onPrimaryClick = {},
            diffuserModel = DiffuserModel.PURA_CAR_PRO,
        )
    }
    //#endregion

    // Label of the filled finish button
    val finishButtonTextLambda: @Composable RowScope.() -> Unit = {
        ButtonText(text = stringResource(GlobalStrings.global_finish))
    }
}
