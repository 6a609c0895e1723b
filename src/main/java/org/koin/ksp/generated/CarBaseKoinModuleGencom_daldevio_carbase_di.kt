/*
 * Wires car logging into Koin. A use case and a log view model are built fresh on each lookup,
 * while each user session scope holds one shared batched event logger.
 */
package org.koin.ksp.generated

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.carbase.BatchEventLoggerImpl
import com.daldevio.carbase.BatchedEventLogger
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.di.CarBaseKoinModule
import com.daldevio.carbase.viewmodel.CarBaseLogViewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.bind
import org.koin.dsl.module

val com_daldevio_carbase_di_CarBaseKoinModule: Module get() = module(false) {
		// getScope looks up a scope by this exact id, so that scope must already be open when the
		// factory runs.
		factory { LogCarDiffuserBatchEventUseCase(getScope("userSessionId").get()) } bind FlowUseCase::class
	
		factory { CarBaseLogViewModel(get()) }
	
		// Only a scope created with this qualifier can resolve the logger, and each such scope
		// holds its own single instance.
		this.scope(StringQualifier(value = "userSession")) {
				scoped { BatchEventLoggerImpl() } bind BatchedEventLogger::class
	
    }
}

/**
 * Koin Helpers - CarBaseKoinModule
 */
fun CarBaseKoinModule.getModule(): Module = com_daldevio_carbase_di_CarBaseKoinModule
