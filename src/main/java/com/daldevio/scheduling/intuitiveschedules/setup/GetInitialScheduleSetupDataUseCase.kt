/*
 * Builds the starting data for a schedule setup screen from one diffuser's stored state.
 * executeUseCase fetches the device from DeviceStateRepository, collects the fragrance fitted in
 * each bay and reads the scheduling slot values. It then emits a single InitialSetupResponse.
 * getAvailableScheduleNumber finds the lowest number not yet taken by an active schedule named in
 * the form "Schedule N", so a new schedule can get a default name.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.repositories.DeviceStateRepository
import kotlin.math.min
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.await
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import unnamed.ScheduleSetupFragranceData as FragranceInfo

@Factory
class GetInitialScheduleSetupDataUseCase(
    @ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository,
) : FlowUseCase<GetInitialScheduleSetupDataUseCase.InitialSetupRequest, GetInitialScheduleSetupDataUseCase.InitialSetupResponse>() {

    class InitialSetupRequest(val deviceId: String) : UseCase.RequestValues
    class InitialSetupResponse(
        val fragranceData: Map<DiffuserBayType, FragranceInfo>,
        val freeSlotIndex: Int?,
        val allSchedulesCount: Int,
        val availableScheduleNumber: Int,
        val deviceType: DiffuserModel
    ) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: InitialSetupRequest?): Flow<InitialSetupResponse> = flow<InitialSetupResponse> {
        withRequestValues(requestValues) { request ->
            val device = deviceStateRepository.getHomeDiffuser(request.deviceId).await()
            if (device.isEmpty()) {
                // Thrown inside the flow builder, so nothing is emitted and the collector sees
                // this as the flow's error.
                throw IllegalStateException("Device not found")
            }

            val diffuser = device.get()
            val deviceType = diffuser.diffuserModel
            val deviceFragrances = mutableMapOf<DiffuserBayType, FragranceInfo>()
            for ((bayType, bay) in diffuser.bays) {
                val fragrance = bay.fragrance
                // Bays with no fragrance or with the UNSET sentinel are left out of the map, and a
                // missing brand or image URL becomes an empty string.
                if (fragrance != null && fragrance != DataFragranceEntity.UNSET_FRAGRANCE) {
                    deviceFragrances[bayType] = FragranceInfo(
                        fragrance.name,
                        fragrance.brand ?: "",
                        fragrance.fragranceVialCode,
                        fragrance.placeholderColor,
                        fragrance.squareImageUrl ?: ""
                    )
                }
            }

            val freeSlotIndex = diffuser.scheduling.freeSlotIndex
            val availableScheduleNumber = getAvailableScheduleNumber(diffuser.scheduling.activeSchedules.values)
            val maximumSchedules = diffuser.scheduling.allSchedulesCount

            emit(InitialSetupResponse(deviceFragrances, freeSlotIndex, maximumSchedules, availableScheduleNumber, deviceType))
        }
    }

    internal fun getAvailableScheduleNumber(schedules: Collection<DiffuserSchedule>): Int {
        // Regex to extract the number
        val regex = Regex("Schedule\\s(?<number>\\d+)")
        // A name must match entirely, with exactly one whitespace character between the word and
        // the digits. Null names, other names and digit runs too large for an Int are dropped, and
        // duplicates collapse after sorting.
        val scheduleNumbers = schedules
            .mapNotNull {
                regex.matchEntire(it.scheduleName?.value ?: "")
            }
            .mapNotNull { matchResult ->
                matchResult.groups["number"]?.value?.toIntOrNull()
            }
            // Order by the number, lowest first
            .sorted()
            .distinct()
        // Count up through the consecutive run of numbers at the start of the list
        var availableNumber = min(1, scheduleNumbers.firstOrNull() ?: 1)
        // Example: [1, 2, 4] starts at 1, steps to 2 and then 3, and stops at 4, returning 3. [2,
        // 3] returns 1 at once, and an empty list also returns 1.
        for (scheduleNumber in scheduleNumbers) {
            if (scheduleNumber != availableNumber) break
            availableNumber++
        }
        return availableNumber
    }
}
