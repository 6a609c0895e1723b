/*
 * Registers two onboarding view models under the carOnboardingScope Koin scope, so each open scope
 * holds one of each. Both take one constructor argument resolved from the container, and both can
 * also be looked up as Loggable.
 */
package org.koin.ksp.generated

import com.daldevio.base.logging.Loggable
import com.daldevio.carbase.viewmodel.CarBaseViewModel
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.di.CarDiffuserOnboardingKoinModule
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.DiffuserSafetyViewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.binds
import org.koin.dsl.module

val com_daldevio_cardiffuseronboarding_di_CarDiffuserOnboardingKoinModule: Module get() = module(false) {
		// These definitions resolve only from a scope created with this qualifier.
		this.scope(StringQualifier(value = "carOnboardingScope")) {

				// Within one scope, lookups by its own class, CarBaseViewModel or Loggable all
				// return the same instance.
				scoped { DiffuserOnboardingCarViewModel(get()) } binds (arrayOf(CarBaseViewModel::class, Loggable::class))

				// It can also be resolved as Loggable, as well
				// as by its own class.
				scoped { DiffuserSafetyViewModel(get()) } binds (arrayOf(Loggable::class))
		
    }
}

/**
 * Koin Helpers - CarDiffuserOnboardingKoinModule
 */
fun CarDiffuserOnboardingKoinModule.getModule(): Module = com_daldevio_cardiffuseronboarding_di_CarDiffuserOnboardingKoinModule
