/*
 * Registers a factory that builds a FragranceControlViewModel. It takes the Application from the
 * scope and the diffuser MAC, model and bay type from the parameters given at creation.
 * diffuserViewModelModule exposes the same module through a FeatureModules extension.
 */
package unnamed

import android.app.Application

val diffuserModule = module { declareDefinitions(this) }

val FeatureModules.diffuserViewModelModule: Module
    get() = diffuserModule

private fun declareDefinitions(module: Module) {
    module.factory {
        createDiffuserViewModel(this, it)
    }
}

private fun createDiffuserViewModel(scope: Scope, params: ParametersHolder): FragranceControlViewModel {
    return FragranceControlViewModel(
        application = scope.get<Application>(),
        diffuserMac = params.get(),
        model = params.get(),
        diffuserBayType = params.get()
    )
}
