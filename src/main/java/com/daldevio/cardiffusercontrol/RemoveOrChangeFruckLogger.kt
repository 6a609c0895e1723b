/*
 * Logs that a fragrance cartridge was removed or changed, sending its code, wear time and
 * cartridge id. Every event of the resulting flow goes to a FruckEventCollector.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.RemoveOrChangeCarDiffuserFruckBatchEvent

internal class RemoveOrChangeFruckLogger(
    private val deviceId: String,
    private val fragranceCode: String?,
    private val fragranceWearTime: Long,
    private val fragranceCartridgeId: String?,
    private val controller: CarDiffuserController
) {
    suspend operator fun invoke() {
        val request = LogCarDiffuserBatchEventUseCase.Request(
            RemoveOrChangeCarDiffuserFruckBatchEvent(
                deviceId = deviceId,
                fragranceCode = fragranceCode,
                fragranceWearTime = fragranceWearTime,
                fragranceCartridgeId = fragranceCartridgeId
            )
        )
        // Uses collect rather than collectLatest, so each event is handled in full before the next
        // one. The same fragrance code is passed to the collector, which uses it to pick the
        // inserted or removed wording.
        controller.logCarDiffuserBatchEventUseCase.run(request).collect(
            FruckEventCollector(
                controller = controller,
                fragranceCode = fragranceCode
            )
        )
    }
}
