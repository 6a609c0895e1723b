/*
 * Supplies a BLECarDiffuserManager on demand by resolving it from the given Koin scope on each
 * invoke, with the optional qualifier and parameters passed through.
 */
package unnamed

import com.daldevio.bleapi.car.BLECarDiffuserManager
import kotlin.jvm.functions.Function0
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class BleManagerProvider(
    private val koinScope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<BLECarDiffuserManager> {
    override fun invoke() = koinScope.get<BLECarDiffuserManager>(BLECarDiffuserManager::class, qualifier, parameters)
}
