package com.daldevio.devicesetup.di

import androidx.compose.runtime.internal.StabilityInferred
import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module
import org.koin.core.component.KoinComponent

/**
 * Koin scans com.daldevio.devicesetup and its subpackages for annotated definitions.
 */
@Module
@ComponentScan("com.daldevio.devicesetup")
@StabilityInferred(parameters = 1)
class DeviceSetupKoinModule : KoinComponent
