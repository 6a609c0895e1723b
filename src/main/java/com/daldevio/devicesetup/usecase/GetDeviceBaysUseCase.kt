/*
 * Builds the map from bay type to bay state for one home diffuser and emits it once. The stored
 * diffuser is read from an Rx source and awaited inside the flow. If none is stored, both bays
 * come back unset. Otherwise the stored bays are returned as they are, or, when loadFragrances is
 * set, each bay is copied with a fragrance looked up from the caller-supplied code for that bay.
 */
package com.daldevio.devicesetup.usecase

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.FragranceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.await
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetDeviceBaysUseCase(
    @ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository,
    @ScopeId(name = "userSessionId") private val fragranceRepository: FragranceRepository
) :
    FlowUseCase<GetDeviceBaysUseCase.DeviceBaysRequest, GetDeviceBaysUseCase.DeviceBaysResponse>() {

    override fun executeUseCase(requestValues: DeviceBaysRequest?): Flow<DeviceBaysResponse> = flow {
        withRequestValues(requestValues) { request -> with(request) {
            val deviceState =
                deviceStateRepository.getHomeDiffuser(deviceId).await()
            val bays = when {
                // With no stored diffuser, this placeholder map still holds both bay type keys,
                // and no fragrance lookup happens even if loadFragrances is true.
                deviceState.isEmpty() -> {
                    mapOf(
                        DiffuserBayType.FIRST_BAY to HomeDiffuserBay.UNSET_BAY,
                        DiffuserBayType.SECOND_BAY to HomeDiffuserBay.UNSET_BAY
                    )
                }
                else -> {
                    deviceState.get().let { homeDiffuser ->
                        if (!loadFragrances) {
                            // Without loading, the caller's fragrance codes are ignored entirely.
                            homeDiffuser.bays
                        } else {
                            val bays = mutableMapOf<DiffuserBayType, HomeDiffuserBay>()
                            for (bayEntry in homeDiffuser.bays) {
                                // Any bay key other than FIRST_BAY takes the second code.
                                val fragranceCode = if (bayEntry.key == DiffuserBayType.FIRST_BAY)
                                    firstBayFragranceCode
                                else
                                    secondBayFragranceCode
                                // Fragrances are looked up by the first three characters of the code
                                val fragranceCodePrefix = fragranceCode?.take(3)
                                // copy keeps every other bay field. For a code such as "ABC123",
                                // the prefix is "ABC" and only the first emission of the fragrance
                                // flow is used (null if it completes empty). A shorter code like
                                // "AB" is used whole. A null code gives UNSET_FRAGRANCE.
                                bays[bayEntry.key] = bayEntry.value.copy(
                                    fragrance = if (fragranceCodePrefix != null)
                                        fragranceRepository.getHomeFragrance(fragranceCodePrefix)
                                            .firstOrNull()
                                    else
                                        DataFragranceEntity.UNSET_FRAGRANCE
                                )
                            }
                            // Only bays present on the stored diffuser appear here.
                            bays
                        }
                    }
                }
            }
            emit(DeviceBaysResponse(bays))
        } }
    }

    /**
     * Both fragrance codes are read only when loadFragrances is true.
     */
    class DeviceBaysRequest(
        val deviceId: String,
        val loadFragrances: Boolean,
        val firstBayFragranceCode: String?,
        val secondBayFragranceCode: String?
    ) :
        UseCase.RequestValues

    class DeviceBaysResponse(
        val bays: Map<DiffuserBayType, HomeDiffuserBay>
    ) : UseCase.ResponseValues
}
