/*
 * Use case event carrying the exception that FlowUseCase.run caught.
 */
package com.daldevio.base.utility

import com.daldevio.base.utility.UseCase.ResponseValues

class Fail<K : ResponseValues>(val throwable: Throwable) : UseCaseEvent<K>()
