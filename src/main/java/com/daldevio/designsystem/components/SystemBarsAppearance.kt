package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import unnamed.InsetsTypes
import unnamed.LocalActivityKey
import unnamed.SystemBarsController
import unnamed.WindowInsetsControllerHelper

@Composable
fun SystemBarsAppearance(isLight: Boolean, hideNavigationBars: Boolean = true) {
    // Without an activity, nothing is applied or restored.
    val activity = LocalActivityKey.current ?: return

    val window = activity.window
    val insetsController = SystemBarsController(window, window.decorView)

    DisposableEffect(isLight, hideNavigationBars) {
        // Read before applying, so onDispose restores them. A change of either key restores these
        // and then applies the new values.
        val prevStatus = insetsController.isLightStatusBars
        val prevNav = insetsController.isLightNavigationBars

        // Apply new appearance
        insetsController.setLightStatusBars(isLight)
        insetsController.setLightNavigationBars(isLight)
        if (hideNavigationBars) {
            WindowInsetsControllerHelper.get(window, window.decorView).hide(InsetsTypes.Type.navigationBars())
            WindowInsetsControllerHelper.get(window, window.decorView).show(InsetsTypes.Type.navigationBars())
        }

        onDispose {
            insetsController.setLightStatusBars(prevStatus)
            insetsController.setLightNavigationBars(prevNav)
        }
    }
}
