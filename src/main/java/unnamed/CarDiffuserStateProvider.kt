/*
 * Resolves a CarDataMediator from the supplied Koin scope whenever invoke is called, forwarding
 * the optional qualifier and parameters unchanged.
 */
package unnamed

import kotlin.jvm.functions.Function0
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CarDiffuserStateProvider(
    private val koinScope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<CarDataMediator> {
    override fun invoke() = koinScope.get<CarDataMediator>(CarDataMediator::class, qualifier, parameters)
}
