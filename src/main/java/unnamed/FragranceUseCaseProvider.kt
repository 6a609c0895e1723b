/*
 * Supplies a GetCarDiffuserFragranceDetailsUseCase on demand by resolving it from the root scope
 * of the component's Koin instance on each invoke, forwarding the optional qualifier and
 * parameters.
 */
package unnamed

import kotlin.jvm.functions.Function0
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class FragranceUseCaseProvider(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<GetCarDiffuserFragranceDetailsUseCase> {
    override fun invoke() = koinComponent.getKoin().scopeRegistry.rootScope.get<GetCarDiffuserFragranceDetailsUseCase>(GetCarDiffuserFragranceDetailsUseCase::class, qualifier, parameters)
}
