/*
 * Koin module registering two view models, exposed through a ModuleHolder extension property.
 */
package unnamed

import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.dsl.module

private val viewModelsModule = module {
    viewModelOf(::CarDiffuserOnboardingViewModel)
    viewModelOf(::DiffuserSafetyViewModel)
}

val ModuleHolder.viewModelModule
    get() = viewModelsModule
