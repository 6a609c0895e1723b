/*
 * Acts as a no-argument function that resolves a CarDataMediator from the held Koin scope on every
 * call, passing the qualifier and the optional parameters supplier to scope.get.
 */
package com.daldevio.carbase.viewmodel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import unnamed.CarDataMediator

class KoinScopeGetter(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : () -> CarDataMediator {
    override fun invoke(): CarDataMediator = scope.get(
        qualifier = qualifier,
        parameters = function
    )
}
