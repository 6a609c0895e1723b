/*
 * Turns the device repository's supported timezone ids into TimeZone objects and emits them once.
 * How many leading entries are dropped depends on a remote feature flag.
 */
package com.daldevio.devicesetup.usecase

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceStateRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import java.util.TimeZone

@Factory
class LoadTimezonesUseCase(
    @ScopeId(name = "userSessionId")
    private val deviceStateRepository: DeviceStateRepository
) : FlowUseCase<LoadTimezonesUseCase.LoadTimezonesRequest,
        LoadTimezonesUseCase.LoadTimezonesResponse>() {
    abstract class LoadTimezonesRequest : UseCase.RequestValues

    /**
     * The request is ignored, so passing null is allowed.
     */
    override fun executeUseCase(requestValues: LoadTimezonesRequest?): Flow<LoadTimezonesResponse> = flow {
        // The flag is read on each run. With five supported ids, showEuTimezone set to true leaves
        // four timezones (the first is dropped), and false leaves three (the first two are
        // dropped).
        emit(
            LoadTimezonesResponse(
                deviceStateRepository.getSupportedTimezones().map {
                    // For an id it does not recognise, TimeZone.getTimeZone returns GMT instead of
                    // failing.
                    TimeZone.getTimeZone(it)
                }.drop(if (FeatureFlags.Remote.showEuTimezone) 1 else 2)
            )
        )
    }

    class LoadTimezonesResponse(
        val timezones: List<TimeZone>
    ) : UseCase.ResponseValues

}
