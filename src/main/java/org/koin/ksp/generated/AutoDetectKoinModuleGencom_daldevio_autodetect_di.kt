/*
 * Builds a Koin module for auto-detection. It holds a BLE scan use case and a pairing view model
 * as factories, so each request creates a new instance. Two scan processors and a scanning
 * coordinator are scoped, so each scope under the userSession qualifier holds one copy of each.
 */
package org.koin.ksp.generated

import android.app.Application
import android.content.Context

import com.daldevio.autodetect.AutoPairingViewModel
import com.daldevio.autodetect.di.AutoDetectKoinModule

import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Individual Module generated for com.daldevio.autodetect.di.AutoDetectKoinModule
 */
public val com_daldevio_autodetect_di_AutoDetectKoinModule: Module get() = module {
	// The use case can also be resolved through FlowUseCase and Loggable.
	factory {
		com.daldevio.autodetect.usecases.ScanAllBleDiffusersUseCase(get(Context::class))
	} binds(arrayOf(
		com.daldevio.base.utility.FlowUseCase::class,
		com.daldevio.base.logging.Loggable::class))
	factory {
		AutoPairingViewModel(get(Application::class))
	}
	// Scoped entries resolve only inside a scope created for this qualifier.
	scope(StringQualifier("userSession")) {
		scoped {
			com.daldevio.autodetect.scaning.processors.AutoPairingProcessor()
		} bind com.daldevio.autodetect.scaning.processors.BleScanProcessor::class
		// Both processors register under the same secondary type, BleScanProcessor.
		scoped {
			com.daldevio.autodetect.scaning.processors.CarProAutoConnectProcessor()
		} bind com.daldevio.autodetect.scaning.processors.BleScanProcessor::class
		scoped {
			com.daldevio.autodetect.scaning.BleScanningCoordinatorImpl(get(Context::class))
		} bind com.daldevio.autodetect.scaning.BleScanningCoordinator::class
	}
}

/**
 * The backing property is a getter, so every read builds a fresh Module.
 */
public val AutoDetectKoinModule.module: Module get() = com_daldevio_autodetect_di_AutoDetectKoinModule
