/*
 * Sets light or dark status and navigation bar icons on the current activity's window and can hide
 * the navigation bars, undoing both when the effect leaves composition. With no activity it does
 * nothing.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import unnamed.LocalActivityKey

@Composable
fun SystemBarsAppearance(isLight: Boolean, hideNavigationBars: Boolean = true) {
    val activity = LocalActivityKey.current ?: return

    val window = activity.window
    val insetsController = WindowInsetsControllerCompat(window, window.decorView)

    // Keyed on both parameters, so a change disposes the old effect, restoring the bars, before
    // applying the new one.
    DisposableEffect(isLight, hideNavigationBars) {
        // These are read before applying so that onDispose restores the earlier appearance, not a
        // fixed default.
        val prevStatus = insetsController.isAppearanceLightStatusBars
        val prevNav = insetsController.isAppearanceLightNavigationBars

        // Apply new appearance
        insetsController.setAppearanceLightStatusBars(isLight)
        insetsController.setAppearanceLightNavigationBars(isLight)
        if (hideNavigationBars) {
            WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.navigationBars())
        }

        onDispose {
            insetsController.setAppearanceLightStatusBars(prevStatus)
            insetsController.setAppearanceLightNavigationBars(prevNav)
            // This uses the hideNavigationBars value the effect started with, so bars are shown
            // again only if this effect hid them.
            if (hideNavigationBars) {
                WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.navigationBars())
            }
        }
    }
}
