/*
 * Gives BluetoothBaseKoinModule a getModule accessor for its Koin module.
 */
package org.koin.ksp.generated

import com.daldevio.bluetoothbase.di.BluetoothBaseKoinModule
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The block is empty, so loading this module registers no definitions.
 */
val com_daldevio_bluetoothbase_di_BluetoothBaseKoinModule: Module get() = module(false) {
}

/**
 * Koin Helpers - BluetoothBaseKoinModule
 */
fun BluetoothBaseKoinModule.getModule(): Module = com_daldevio_bluetoothbase_di_BluetoothBaseKoinModule
