/*
 * Preview pieces for the car set-name screen: a bare edge-to-edge bottom bar, the title string,
 * and the content filled with fixed sample values.
 */
package com.daldevio.cardiffuseronboarding.diffusersetname.car.refresh

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ScaffoldBottomBarEdgeToEdge

import com.daldevio.base.R.string as GlobalStrings

val scaffoldBottomBarPreview: @Composable () -> Unit = {
  ScaffoldBottomBarEdgeToEdge()
}

val titlePreview: @Composable () -> Unit = {
  Text(text = stringResource(id = GlobalStrings.set_diffuser_name_title))
}

/**
 * Every callback is a no-op and the inputs give a valid name that is not loading, so the preview
 * draws one static state.
 */
val contentPreview: @Composable () -> Unit = {
  CarDiffuserSetNameContent(
    onBackClicked = {},
    onNextClicked = {},
    onSkipClicked = {},
    diffuserModel = DiffuserModel.PURA_CAR_PRO,
    diffuserName = "Pura Car",
    onNameChanged = {},
    isNextLoading = false,
    isNameValid = true
  )
}
