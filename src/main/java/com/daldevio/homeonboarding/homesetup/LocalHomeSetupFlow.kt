package com.daldevio.homeonboarding.homesetup

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The set-up flow HomeSetupFragment runs, for every screen of its navigation graph.
 */
val LocalHomeSetupFlow = staticCompositionLocalOf<HomeSetupFlow> { error("No HomeSetupFlow provided") }
