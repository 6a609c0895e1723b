/*
 * Turns a device's live state into overview data for scheduling screens. It subscribes to the
 * repository stream for one device id, drops empty emissions and unwraps the diffuser. For each
 * diffuser it builds a map from bay type to that bay's fragrance display fields. Callers must pass
 * a Request, and the flow keeps emitting for as long as the repository stream does.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.repositories.DeviceStateRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import unnamed.FragranceData

/**
 * Koin builds a new instance for each injection, and the repository comes from the scope named
 * userSessionId.
 */
@Factory
class ObserveSchedulesOverviewDataUseCase(
    @ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository
) : FlowUseCase<ObserveSchedulesOverviewDataUseCase.Request, ObserveSchedulesOverviewDataUseCase.Response>() {

    /**
     * A null request throws at the !! as soon as this method runs, before any subscription is
     * made.
     */
    override fun executeUseCase(requestValues: Request?): Flow<Response> {
        // Each collector starts its own subscription to the repository on RxSchedulers.io, and
        // every non-empty emission yields one Response.
        return deviceStateRepository.observeHomeDiffuser(requestValues!!.deviceId)
            .subscribeOn(RxSchedulers.io)
            .filter{ !it.isEmpty() }
            .map{ it.get() }
            .asFlow()
            .map{ diffuser ->
            // Bays without an attached fragrance (or with an empty id) are left out
            val fragranceAttachmentData = diffuser.bays
                .mapNotNull {
                    val scent = it.value.fragrance
                    if(scent == null || scent.id == "") {
                        null
                    } else {
                        // For example, bays A with a fragrance and B without one give a one-entry
                        // map keyed by A.
                        it.key to FragranceData(
                            scent.name,
                            scent.placeholderColor,
                            scent.fragranceVialCode
                        )
                    }
                }
                .toMap()
            Response(diffuser, fragranceAttachmentData)
        }
    }

    class Request(val deviceId: String) : UseCase.RequestValues
    class Response(val device: HomeDiffuser, val fragranceData: Map<DiffuserBayType, FragranceData>) : UseCase.ResponseValues
}
