/*
 * Routes each upcoming-orders use-case event to a newly built handler: progress to
 * UpcomingOrdersProgressHandler, a value to UpcomingOrdersValueHandler and a failure to
 * UpcomingOrdersFailedHandler. fragranceCode and diffuserType are held only to pass to the value
 * handler, which uses them to choose an order and request product data.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.subscriptions.upcomingorders.GetUpcomingOrdersUseCase

internal class UpcomingOrdersEventHandler(
    private val viewModel: FragranceRuntimeViewModel,
    private val fragranceCode: String,
    private val diffuserType: DiffuserType,
) : suspend (UseCaseEvent<GetUpcomingOrdersUseCase.UpcomingOrdersResponse>) -> Unit {
    override suspend operator fun invoke(
        event: UseCaseEvent<GetUpcomingOrdersUseCase.UpcomingOrdersResponse>,
    ) {
        event
            .onProgress { UpcomingOrdersProgressHandler(viewModel)() }
            .onValue { UpcomingOrdersValueHandler(viewModel, fragranceCode, diffuserType)(it) }
            .onFail { UpcomingOrdersFailedHandler(viewModel)(it) }
    }
}
