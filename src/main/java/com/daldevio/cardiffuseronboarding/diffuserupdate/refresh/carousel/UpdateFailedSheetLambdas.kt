/*
 * Defines private composable lambdas for an update-failed sheet. Two are RowScope button labels
 * for retry and skip, read from string resources, and one builds the sheet with two no-op
 * callbacks.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.base.R

private val tryAgainButtonLambda: @Composable (RowScope.() -> Unit) = {
    ButtonText(
        stringResource(id = R.string.car_pro_try_updating_again_btn_label)
    )
}

/**
 * Uses the underlined text style, unlike the retry label's plain ButtonText.
 */
private val skipButtonLambda: @Composable (RowScope.() -> Unit) = {
    UnderlinedButtonTextNew(
        stringResource(id = R.string.car_pro_skip_btn_label)
    )
}

private val updateFailedSheetLambda: @Composable () -> Unit = {
    UpdateFailedSheet(
        { },
        { }
    )
}
