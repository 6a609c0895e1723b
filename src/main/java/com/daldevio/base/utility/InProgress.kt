/*
 * Use case event that FlowUseCase.run emits before the first result.
 */
package com.daldevio.base.utility

import com.daldevio.base.utility.UseCase.ResponseValues

class InProgress<K : ResponseValues> : UseCaseEvent<K>()
