/*
 * Registers a Koin view-model factory that builds FragranceViewModel from the injected
 * Application, and exposes it as FragranceFeature's module.
 */
package unnamed

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val fragranceModule = module {
    viewModel {
        FragranceViewModel(
            application = get()
        )
    }
}

val FragranceFeature.koinModule: Module
    get() = fragranceModule
