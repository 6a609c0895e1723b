/*
 * Registers car diffuser control in Koin: a controller built per lookup from two
 * container-resolved arguments, and a connections manager held once per user session scope.
 */
package org.koin.ksp.generated

import com.daldevio.base.logging.Loggable
import com.daldevio.carbase.viewmodel.CarBaseViewModel
import com.daldevio.cardiffusercontrol.CarConnectionsManager
import com.daldevio.cardiffusercontrol.CarConnectionsManagerImpl
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.di.CarDiffuserControlKoinModule
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.binds
import org.koin.dsl.bind
import org.koin.dsl.module

val com_daldevio_cardiffusercontrol_di_CarDiffuserControlKoinModule: Module get() = module(false) {
		// Each lookup builds a new controller, and binds lets it be found as CarBaseViewModel or
		// Loggable as well as by its own class.
		factory { CarDiffuserController(get(), get()) } binds (arrayOf(CarBaseViewModel::class, Loggable::class))
	
		// Only a scope created with this qualifier resolves the manager, and each such scope keeps
		// one instance until it closes.
		this.scope(StringQualifier(value = "userSession")) {
				scoped { CarConnectionsManagerImpl() } bind CarConnectionsManager::class
	
    }
}

/**
 * Koin Helpers - CarDiffuserControlKoinModule
 */
fun CarDiffuserControlKoinModule.getModule(): Module = com_daldevio_cardiffusercontrol_di_CarDiffuserControlKoinModule
