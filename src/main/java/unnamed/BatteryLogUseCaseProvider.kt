/*
 * Supplies a BatchEventUseCase on demand by resolving it from the Koin root scope on each invoke,
 * passing the optional qualifier and parameters through.
 */
package unnamed

import kotlin.jvm.functions.Function0
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class BatteryLogUseCaseProvider(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<BatchEventUseCase> {
    override fun invoke() = koinComponent.getKoin().scopeRegistry.rootScope.get<BatchEventUseCase>(BatchEventUseCase::class, qualifier, parameters)
}
