/*
 * Turns a flow of ManageOrderItemEvent values into a plain callback: each emitted event goes
 * straight to onEvent, and collection resumes once it returns.
 */
package com.daldevio.subscriptions.orderitem

import kotlinx.coroutines.flow.FlowCollector

class ManageOrderItemScreenCollector(
    private val onEvent: (newEvent: ManageOrderItemEvent) -> Unit,
) : FlowCollector<ManageOrderItemEvent> {

    override suspend fun emit(value: ManageOrderItemEvent) {
        onEvent(value)
    }
}
