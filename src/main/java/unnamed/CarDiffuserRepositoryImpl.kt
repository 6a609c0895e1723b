/*
 * Sends car diffuser requests through ApiProvider's services and turns each response into a result
 * or an exception. Every method passes the raw response to ApiCallHelper and branches on whether
 * it comes back as CallSuccess or ErrorState. Batched-event failures are wrapped as
 * RetrofitBatchEventError and rethrown as BatchEventErrorException, carrying any diffuser the
 * server returned. The OTA config text is parsed into Properties. Onboarding rethrows its
 * failures, while forgetting a diffuser reports failure as false.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.utility.DaldeVioConfig
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.datasources.entity.BatchEventErrorException
import com.daldevio.rest.exception.RetrofitBatchEventError
import com.daldevio.rest.services.cardiffusersetup.BatchEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.CarBatchedEventsResponseEntity
import com.daldevio.rest.services.cardiffusersetup.CarCommonBatchEventsRequestEntity

import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.Properties

class CarDiffuserRepositoryImpl(
    private val apiProvider: ApiProvider,
    private val resourceProvider: ResourceProvider
) : CarDiffuserRepository, Loggable {

    override val domain: Domain = Domain.DATASOURCES

    override val fileName: String = "CarDiffuserRepository"

    /**
     * Never returns normally. A batch-event error becomes a BatchEventErrorException with the
     * server message ("Unknown Error" when that is null) and the converted diffuser if one is
     * present; any other throwable is rethrown unchanged.
     */
    private fun handleBatchEventError(throwable: Throwable){
        with(throwable) {
            when(this) {
                is RetrofitBatchEventError -> {
                    (error as CarBatchedEventsResponseEntity).let { response ->
                        throw BatchEventErrorException(response.message ?: "Unknown Error", response.carDiffuser?.toCarDiffuser(resourceProvider))
                    }
                }
                else -> {
                    throw throwable
                }
            }
        }
    }

    override suspend fun sendBatchedEvents(
        deviceId: String,
        batchedEvents: List<BatchEventRequestEntity>
    ): CarDiffuserInfo? {

        val response = apiProvider.carDiffuserSetupService()
            .postBatchedEvents(deviceId, CarCommonBatchEventsRequestEntity(batchedEvents))

        // The lambda wraps failures in RetrofitBatchEventError so handleBatchEventError can
        // recognise them and read the server's response body.
        return when(val result = ApiCallHelper.handleApiCallWithErrorMapping(response, "car_diffuser_batched_event_call_type"){ RetrofitBatchEventError(it) }) {
            is CallSuccess -> {
                // This is null when the response has no data or no diffuser, so a null result does
                // not by itself mean the call failed.
                return result.data?.carDiffuser?.toCarDiffuser(resourceProvider)

            }

            is ErrorState -> {
                handleBatchEventError(result.throwable)
                return null
            }
        }
    }

    @Throws(IOException::class)
    override suspend fun fetchOtaConfig(headersMap: Map<String, String>): Properties {

        // The base URL is joined without a separator, so it must end with a slash for the path to
        // end in firmware/config.
        val fetchOtaConfigUrl = "${DaldeVioConfig.CONFIG_CAR_DIFFUSER_OTA_API_BASE_URL}firmware/config"
        val response = apiProvider.carDiffuserSetupService()
            .fetchByUrl(headersMap, fetchOtaConfigUrl)

        return when(val result = ApiCallHelper.handleApiCall(response, "car_diffuser_get_ota_config_call_type")) {

            is CallSuccess -> {
                val otaConfig = response.a()?.m()
                // An absent body yields an empty Properties instead of an error; otherwise the
                // text is parsed as key=value lines.
                Properties().apply{ otaConfig?.let { load(ByteArrayInputStream(it.toByteArray())) } }
            }

            is ErrorState -> {
                throw result.throwable
            }
        }
    }

    override suspend fun onboardDiffuser(onboardCarDiffuser: OnboardCarDiffuser): Boolean {

        val response = apiProvider.carDiffuserSetupService()
            .onboardCar(onboardCarDiffuser.deviceId, onboardCarDiffuser.toOnboardRequestEntity())

        return when(val callResult = ApiCallHelper.handleApiCall(response, "car_diffuser_setup_onboard_call_type")) {
            is CallSuccess -> {
                a0h.i(this, "Car Diffuser Onboard was successful: $callResult")
                response.e()
            }
            is ErrorState -> {
                a0h.i(this, "Car Diffuser Onboard was failure: ${callResult.throwable}")
                // Onboarding failures reach the caller as exceptions, unlike forgetCarDiffuser,
                // which turns its failure into false.
                throw callResult.throwable
            }

        }
    }

    override suspend fun forgetCarDiffuser(deviceId: String): Boolean {
        val response = apiProvider.carDiffuserService()
            .forgetDiffuser(deviceId)

        return when(val callResult = ApiCallHelper.handleApiCall(response, "car_diffuser_forget_onboarded_diffuser_call_type")) {
            is CallSuccess -> {
                a0h.i(this, "Forget Onboarded Car Diffuser was successful: $callResult")
                response.e()
            }
            is ErrorState -> {
                a0h.i(this, "Forget Onboarded Car Diffuser was failure: $callResult")
                false
            }
        }
    }
}
