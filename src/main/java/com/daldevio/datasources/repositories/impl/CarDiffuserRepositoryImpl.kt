/*
 * Implements CarDiffuserRepository over the REST services from ApiProvider, and turns each call
 * into Success or Failure through handleRestResponse helpers tagged with a call-type string.
 * Batched events use a custom error wrapper, so a failed response becomes a
 * BatchEventErrorException that carries a message and, when present, a mapped CarDiffuser.
 * Responses that hold diffuser data go through CarDiffuserMapper with the injected
 * ResourceProvider. Failure handling differs per call: forgetting returns false, while onboarding,
 * the OTA lookup and batch logging throw.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.datasources.entity.BatchEventErrorException
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.entity.toOnboardCarDiffuserRequestEntity
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.CarDiffuserOTAData
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.datasources.utility.CarDiffuserMapper
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.exception.RetrofitBatchEventError
import com.daldevio.rest.services.cardiffusersetup.BatchEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.CarBatchedEventsResponseEntity
import com.daldevio.rest.services.cardiffusersetup.CarCommonBatchEventsRequestEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse
import com.daldevio.rest.utility.handleRestResponseWith

import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

import timber.log.Timber
import unnamed.toCarDiffuserOTAData

/**
 * Koin creates one instance per userSession scope and exposes it under the CarDiffuserRepository
 * type.
 */
@Scope(name = "userSession")
@Scoped(binds = [CarDiffuserRepository::class])
class CarDiffuserRepositoryImpl(
    private val apiProvider: ApiProvider,
    private val resourceProvider: ResourceProvider,
) : CarDiffuserRepository, Loggable {

    /**
     * Required by Loggable, and the instance itself is handed to Timber.i in the calls below.
     */
    override val domain: Domain
        get() = Domain.DATASOURCES
    override val fileName: String
        get() = "CarDiffuserRepository"

    /**
     * Extracts and maps a BatchEvent error from a [Throwable].
     * Throws a [BatchEventErrorException] with the appropriate error message and optional [CarDiffuser].
     *
     * @throws Throwable if [throwable] is not a [RetrofitBatchEventError]
     */
    private fun handleBatchEventError(throwable: Throwable) {
        if (throwable !is RetrofitBatchEventError) throw throwable

        // The cast assumes the wrapped error is a CarBatchedEventsResponseEntity, and any other
        // type makes it throw ClassCastException instead of BatchEventErrorException.
        val errorEntity = throwable.error as CarBatchedEventsResponseEntity
        val carDiffuser = errorEntity.carDiffuser?.let { CarDiffuserMapper.toCarDiffuser(it, resourceProvider) }
        val errorMessage = errorEntity.message

        throw BatchEventErrorException(
            errorMessage ?: "Unknown Error",
            carDiffuser
        )
    }

    override suspend fun logBatchedEvents(
        deviceId: String,
        batchedEvents: List<BatchEventRequestEntity>
    ): CarDiffuser? {
        // The events list is wrapped as-is in the request body, with no empty-list check here.
        val batchEvents = apiProvider.carDiffuserSetUpService.batchEventsAsync(
            deviceId = deviceId,
            request = CarCommonBatchEventsRequestEntity(
                events = batchedEvents
            ),
        )

        // The lambda builds the RetrofitBatchEventError that handleBatchEventError unpacks, and
        // any other failure throwable is rethrown there unchanged.
        val result = batchEvents.handleRestResponseWith("car_diffuser_batched_event_call_type") {
            RetrofitBatchEventError(it)
        }

        // Every path through handleBatchEventError ends in a throw, so a Failure never makes this
        // method return normally.
        when (result) {
            is Success -> {
                // Yields null when the body or its carDiffuser is null and the mapped diffuser
                // otherwise; for example, a successful batch whose body has no diffuser returns
                // null.
                return result.value?.carDiffuser?.let { CarDiffuserMapper.toCarDiffuser(it, resourceProvider) }
            }

            is Failure -> {
                // Handling retrofit seperately to handle specific process error
                handleBatchEventError(result.throwable)

            }
        }
        return null
    }

    override suspend fun forgetCarDiffuser(deviceId: String): Boolean {
        val onboardCarDiffuserResponse =
            apiProvider.deviceSetupService.unclaimDeviceAsync(deviceId)

        return when (val result = onboardCarDiffuserResponse.handleRestResponse("car_diffuser_forget_onboarded_diffuser_call_type")) {
            is Success -> {
                Timber.i(this, "Forget Onboarded Car Diffuser was successful: $result")
                // On Success the value is the response's own isSuccessful flag, not a constant
                // true.
                onboardCarDiffuserResponse.isSuccessful
            }

            is Failure -> {
                Timber.i(this, "Forget Onboarded Car Diffuser was failure: $result")
                // Unlike onboarding, a failed unclaim is reported as false rather than thrown.
                false
            }
        }
    }

    override suspend fun onboardCarDiffuser(diffuser: OnboardCarDiffuser): Boolean {
        val onboardCarDiffuserResponse =
            apiProvider.carDiffuserSetUpService.postCarOnboardAsyncV2(
                deviceId = diffuser.deviceId,
                request = diffuser.toOnboardCarDiffuserRequestEntity()
            )

        return when (val result = onboardCarDiffuserResponse.handleRestResponse("car_diffuser_setup_onboard_call_type")) {
            is Success -> {
                Timber.i(this, "Car Diffuser Onboard was successful: $result")
                onboardCarDiffuserResponse.isSuccessful
            }

            is Failure -> {
                Timber.i(this, "Car Diffuser Onboard was failure: ${result.throwable}")
                // The failure throwable propagates to the caller, and only Success yields a
                // Boolean.
                throw result.throwable
            }
        }
    }

    override suspend fun getCarDiffuserOTAConfig(
        deviceId: String,
        deviceVersion: String
    ): CarDiffuserOTAData? {
        // deviceModel is fixed at 2 for every request, a null body on Success gives null, and
        // Failure rethrows its throwable.
        return when (val result = apiProvider.carDiffuserSetUpService.getCarDiffuserOTAConfig(
                deviceId = deviceId,
                deviceModel = 2,
                versionName = deviceVersion
            ).handleRestResponse("car_diffuser_get_ota_config_call_type")) {
            is Success -> result.value?.toCarDiffuserOTAData()
            is Failure -> throw result.throwable
        }
    }
}
