/*
 * Streams the two bays and the name of one home diffuser as that diffuser's state changes. It
 * reads the repository's observable for the device ID, reshapes each update into a response, and
 * debounces bursts of updates. It then turns the result into a coroutine Flow whose upstream work
 * runs on the IO dispatcher.
 */
package com.daldevio.homeonboarding.common.usecase

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.homeonboarding.common.usecase.ObserveDeviceBaysUseCase.ObserveDeviceBaysRequestValues
import com.daldevio.homeonboarding.common.usecase.ObserveDeviceBaysUseCase.ObserveDeviceBaysResponseValues
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.rx2.asFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class ObserveDeviceBaysUseCase(
    @param:ScopeId(name = "userSessionId")
    private val deviceStateRepository: DeviceStateRepository
) : FlowUseCase<ObserveDeviceBaysRequestValues, ObserveDeviceBaysResponseValues>() {

    override fun executeUseCase(requestValues: ObserveDeviceBaysRequestValues?): Flow<ObserveDeviceBaysResponseValues> {
        // A missing request fails right away when executeUseCase is called, before any flow is
        // created, rather than later during collection.
        if (requestValues == null) throw NullPointerException("No request value passed to the UseCase")

        return deviceStateRepository.observeHomeDiffuser(requestValues.deviceId)
            .map { deviceEntity ->
                val diffuser: HomeDiffuser = deviceEntity.get()
                // The response map always has exactly the FIRST_BAY and SECOND_BAY keys. A bay
                // that the diffuser lacks appears with a null value instead of being left out.
                ObserveDeviceBaysResponseValues(
                    bays = mapOf(
                        DiffuserBayType.FIRST_BAY to diffuser.bays[DiffuserBayType.FIRST_BAY],
                        DiffuserBayType.SECOND_BAY to diffuser.bays[DiffuserBayType.SECOND_BAY]
                    ),
                    diffuserName = diffuser.diffuserName.name
                )
            }
            .debounce(100, TimeUnit.MILLISECONDS)
            .asFlow()
            .flowOn(LocalDispatchers.IO)
    }

    class ObserveDeviceBaysRequestValues(
        val deviceId: String
    ) : UseCase.RequestValues

    class ObserveDeviceBaysResponseValues(
        val bays: Map<DiffuserBayType, HomeDiffuserBay?>,
        val diffuserName: EmojiString
    ) : UseCase.ResponseValues

}
