/*
 * Builds a CBORHelper on demand. Each invoke looks it up in the Koin root scope, using the
 * qualifier and parameter supplier held from construction, so nothing is resolved until the
 * function is called.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.cbor.CBORHelper
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves the CBORHelper from the root Koin scope.
class BLEDeviceManagerImplCBORHelperInject(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<CBORHelper> {
    /**
     * The lookup always targets the root scope, whatever scope thisInject belongs to. If Koin has
     * no matching definition, the get call fails.
     */
    override fun invoke(): CBORHelper = thisInject.getKoin().scopeRegistry.rootScope.get(
        CBORHelper::class,
        qualifier,
        parameters
    )
}
