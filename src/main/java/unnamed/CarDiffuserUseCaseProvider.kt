/*
 * Supplies a GetCarOnboardedDiffusersUseCase on demand. Each invoke reaches the Koin instance
 * through the component and resolves the use case from its root scope, not from a narrower scope.
 */
package unnamed

import kotlin.jvm.functions.Function0
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CarDiffuserUseCaseProvider(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<GetCarOnboardedDiffusersUseCase> {
    override fun invoke() = koinComponent.getKoin().scopeRegistry.rootScope.get<GetCarOnboardedDiffusersUseCase>(GetCarOnboardedDiffusersUseCase::class, qualifier, parameters)
}
