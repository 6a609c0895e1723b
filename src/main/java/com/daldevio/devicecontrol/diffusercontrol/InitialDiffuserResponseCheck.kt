/*
 * Returns true once an observation event carries an outcome, either a Value or a Fail. It returns
 * false for InProgress or any other event.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.datasources.usecase.ObserveDiffuserUseCase

internal class InitialDiffuserResponseCheck {
  suspend operator fun invoke(
    event: UseCaseEvent<ObserveDiffuserUseCase.DiffuserResponse>
  ): Boolean =
    event is Value || event is Fail
}
