/*
 * Builds a BLEDeviceOTAUpdateManager on demand. Each invoke looks it up in the Koin root scope,
 * using the stored qualifier and parameter supplier, so resolution is delayed until the function
 * is called.
 */
package com.daldevio.bleapi.base

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves the BLEDeviceOTAUpdateManager from the root Koin scope.
class BLEDeviceManagerImplOTAUpdateManagerInject(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<BLEDeviceOTAUpdateManager> {
    /**
     * The lookup always targets the root scope, whatever scope thisInject belongs to. If Koin has
     * no matching definition, the get call fails.
     */
    override fun invoke(): BLEDeviceOTAUpdateManager = thisInject.getKoin().scopeRegistry.rootScope.get(
        BLEDeviceOTAUpdateManager::class,
        qualifier,
        parameters
    )
}
