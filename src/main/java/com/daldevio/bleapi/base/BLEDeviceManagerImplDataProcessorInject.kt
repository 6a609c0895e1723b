/*
 * Builds a BLEDeviceDataProcessor on demand. Each invoke looks it up in the Koin root scope, using
 * the qualifier and parameter supplier held from construction, so nothing is resolved until
 * called.
 */
package com.daldevio.bleapi.base

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves the BLEDeviceDataProcessor from the root Koin scope.
internal class BLEDeviceManagerImplDataProcessorInject(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<BLEDeviceDataProcessor> {
    /**
     * The lookup always targets the root scope, whatever scope thisInject belongs to. If Koin has
     * no matching definition, the get call fails.
     */
    override fun invoke(): BLEDeviceDataProcessor = thisInject.getKoin().scopeRegistry.rootScope.get(
        BLEDeviceDataProcessor::class,
        qualifier,
        parameters
    )
}
