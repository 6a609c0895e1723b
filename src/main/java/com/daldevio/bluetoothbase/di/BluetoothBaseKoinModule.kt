package com.daldevio.bluetoothbase.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

/**
 * Koin picks up annotated definitions anywhere under com.daldevio.bluetoothbase, subpackages
 * included.
 */
@Module
@ComponentScan("com.daldevio.bluetoothbase")
class BluetoothBaseKoinModule
