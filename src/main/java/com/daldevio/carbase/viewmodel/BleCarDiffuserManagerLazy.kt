/*
 * Looks up a BLECarDiffuserManager in the held Koin scope on every call, forwarding the optional
 * qualifier and parameters; callers must cast the Any? result.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.bleapi.car.BLECarDiffuserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class BleCarDiffuserManagerLazy(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : () -> Any? {

    override fun invoke(): Any? {
        return scope.get(BLECarDiffuserManager::class, qualifier, function)
    }
}
