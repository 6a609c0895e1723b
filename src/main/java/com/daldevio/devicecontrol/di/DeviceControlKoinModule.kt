/*
 * Koin module that component-scans the `com.daldevio.devicecontrol` package for annotated
 * definitions.
 */
package com.daldevio.devicecontrol.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@Module
@ComponentScan("com.daldevio.devicecontrol")
class DeviceControlKoinModule
