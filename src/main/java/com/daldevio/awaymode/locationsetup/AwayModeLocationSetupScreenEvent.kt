package com.daldevio.awaymode.locationsetup

/**
 * Sealed: implementations must share this module and package, letting when-expressions be
 * exhaustive.
 */
sealed interface AwayModeLocationSetupScreenEvent
