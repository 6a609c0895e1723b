/*
 * Koin annotation module whose component scan covers the com.daldevio.bluetoothapi package.
 */
package com.daldevio.bluetoothapi.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@ComponentScan(value = ["com.daldevio.bluetoothapi"])
@Module
class BluetoothApiKoinModule
