/*
 * Routes an order-history use-case event: progress starts the order spinner, and a value is
 * matched against the runtime data to choose an order.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.usecase.GetShopifyOrderHistoryUseCase
import com.daldevio.designsystem.components.FragranceRuntimeData

internal suspend fun FragranceRuntimeViewModel.handleInitialDataEvent(
    event: UseCaseEvent<GetShopifyOrderHistoryUseCase.OrderHistoryResponse>,
    fragranceRuntimeData: FragranceRuntimeData
) {
    event.onProgress { handleInitialDataProgress() }.onValue {
        handleInitialDataValue(it, fragranceRuntimeData)
    }.onFail { handleInitialDataError(fragranceRuntimeData) }
}
