/*
 * Carries out the device onboarding steps of DeviceSetupApi against a remote service: OTA status
 * lookup, beginning onboarding, preclaim token fetch, initial setup, finishing onboarding with
 * room and bay details, and provisioning-data retrieval. Most methods check their inputs first,
 * then every method gets the endpoint from apiProvider.getDeviceSetupApi() and hands the call to
 * ApiCallHelper.getApiCall with a call-type string. A CallSuccess result is mapped into the return
 * value, while an ErrorState's throwable is rethrown to the caller. The begin and finish
 * onboarding steps also clear the pending state held by deviceStateRepository before their
 * requests.
 */
package unnamed

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.rest.services.devicesetup.BayRequestEntity
import com.daldevio.rest.services.devicesetup.DeviceSetupResponseEntity
import com.daldevio.rest.services.onboarding.ClaimingRequestEntity
import com.daldevio.rest.services.onboarding.DeviceProvisionRequestEntity
import com.daldevio.rest.services.onboarding.DeviceProvisionResponseEntity
import com.daldevio.rest.services.onboarding.OnboardBeginRequestEntity
import com.daldevio.rest.services.onboarding.OnboardFinishRequestEntity
import com.daldevio.rest.services.onboarding.OtaStatusRequestEntity
import com.daldevio.rest.services.onboarding.OtaStatusResponseEntity
import com.daldevio.rest.services.onboarding.ParticleTokenEntity
import com.daldevio.rest.services.onboarding.SetupDeviceRequestEntity
import timber.log.Timber

class OnboardingRepository(private val apiProvider: ApiProvider,
                           private val resourceProvider: ResourceProvider,
                           private val deviceStateRepository: DeviceStateRepository) :
    DeviceSetupApi, Loggable {

    override val domain = Domain.DATASOURCES
    override val fileName = "DeviceOnboardingRepository"

    /**
     * These getters look up the message through resourceProvider on each read, so the string is
     * resolved only when a requireNotBlank lambda actually asks for it.
     */
    private val deviceIdErrorForOta : String
        get() = resourceProvider.getString(R.string.error_device_id_empty)
    private val deviceIdErrorForSetup : String
        get() = resourceProvider.getString(R.string.error_device_id_empty)
    private val deviceIdErrorForOnboard : String
        get() = resourceProvider.getString(R.string.error_device_id_empty)

    override suspend fun getOtaStatus(deviceId: String,
                                      deviceType: Int,
                                      deviceVersion: String,
                                      currentOtaVersion: Int): OtaStatusResponseEntity {
        deviceId.requireNotBlank {
            deviceIdErrorForOta
        }

        // The device id is passed apart from the request entity, which carries only the type and
        // version fields.
        val apiCallopt = apiProvider.getDeviceSetupApi().getOtaStatus(deviceId, OtaStatusRequestEntity(
            deviceType = deviceType,
            firmwareVersion = deviceVersion,
            currentOtaVersion = currentOtaVersion
        ))

        // Because this when is used as a value, the CallSuccess and ErrorState branches must cover
        // every result of getApiCall.
        return when (val apiCall = ApiCallHelper.getApiCall<OtaStatusResponseEntity>(
            apiCallopt,
            "com.daldevio.android.call_type.get_ota_status")) {
            is CallSuccess -> {
                Timber.i(this,"Ota status successfully retrieved.")
                // Only success, willOta and prescribedOtaVersion are copied into the returned
                // entity, after the value is asserted non-null with !!.
                apiCall.value!!.run {
                    OtaStatusResponseEntity(success = this.success,
                        willOta = this.willOta,
                        prescribedOtaVersion = this.prescribedOtaVersion)
                }
            }
            is ErrorState -> throw apiCall.throwable
        }
    }

    override suspend fun registerDevice(deviceId: String,
                                        serialNumber: String,
                                        modelNumber: String,
                                        hwVersion: DiffuserVersion,
                                        fwVersion: DiffuserVersion,
                                        ssid: String,
                                        userId: String): Boolean {
        // deviceId, serialNumber, modelNumber and ssid must each be non-empty; for example, ssid =
        // "" throws here, while userId is not checked and " " passes because isEmpty only tests
        // for length zero.
        if (listOf(deviceId, serialNumber, modelNumber, ssid).any { it.isEmpty() }) {
            throw IllegalArgumentException(resourceProvider.getString(R.string.error_shadow_init_failure))
        }

        // This runs only after validation and before the request, so pending state stays cleared
        // even if beginOnboard then fails.
        deviceStateRepository.clearPending()

        val apiCallOpt = apiProvider.getDeviceSetupApi().beginOnboard(deviceId,
            OnboardBeginRequestEntity(
                firmwareVersion = fwVersion.toString(),
                hardwareVersion = hwVersion.toString(),
                ssid = ssid,
                userId = userId
            ))

        // The body is typed Void, so success carries no data and yields true; a failure is thrown,
        // never returned as false.
        return when (val apiCall = ApiCallHelper.getApiCall<Void>(
            apiCallOpt,
            "shadow_service_call_type")) {
            is CallSuccess -> true
            is ErrorState -> throw apiCall.throwable
        }
    }

    /**
     * No input check is done here: claimingToken and modelCode go straight into the request as
     * clainInfoCallId and setupId.
     */
    override suspend fun fetchClaimInfo(claimingToken: String, modelCode: Int): AccessTokenWithExpiry {
        val apiCallOpt = apiProvider.getDeviceSetupApi().preclaimDevice(ClaimingRequestEntity(
            clainInfoCallId = claimingToken,
            setupId = modelCode
        ))

        return when (val result = ApiCallHelper.getApiCall<ParticleTokenEntity?>(
            apiCallOpt,
            "com.daldevio.android.call_type.preclaim_device")) {
            is CallSuccess -> {
                // Fields are read null-safely from apiCallOpt.value, so a null value produces
                // accessToken null and expirationTime 0.
                val resultValue = apiCallOpt.value
                AccessTokenWithExpiry(accessToken = resultValue?.accessToken,
                    expirationTime = resultValue?.expiration ?: 0)
            }
            is ErrorState -> throw result.throwable
        }
    }

    override suspend fun completeDeviceSetup(deviceId: String,
                                             hwVersion: DiffuserVersion,
                                             fwVersion: DiffuserVersion,
                                             timezone: String,
                                             model: Int): DeviceSetupResponseEntity {
        deviceId.requireNotBlank {
            deviceIdErrorForSetup
        }

        val apiCall = apiProvider.getDeviceSetupApi().initialDeviceSetup(deviceId,
            SetupDeviceRequestEntity(
                firmwareVersion = fwVersion.toString(),
                hardwareVersion = hwVersion.toString(),
                timeZone = timezone,
                setupId = model
            ))

        return when (val result = ApiCallHelper.getApiCall<DeviceSetupResponseEntity?>(
            apiCall,
            "com.daldevio.android.call_type.initial_device_setup")) {
            is CallSuccess -> {
                Timber.i(this, "Device Setup was done.")
                // Only success and message are copied into a new entity, after the value is
                // asserted non-null with !!.
                result.value!!.run { DeviceSetupResponseEntity(success = success, message = message) }
            }
            is ErrorState -> throw result.throwable
        }
    }

    override suspend fun updateRoomDetails(deviceId: String,
                                           roomName: EmojiString,
                                           roomType: String,
                                           location: DiffuserLocation,
                                           timezoneId: String,
                                           fragranceLeftCode: String,
                                           fragranceRightCode: String) {
        deviceId.requireNotBlank {
            deviceIdErrorForOnboard
        }

        // A fragrance code of "0" marks an empty bay
        if (fragranceLeftCode == "0") {
            // A left code of "0" is rejected before any state is cleared, whereas an empty left
            // code passes this check.
            throw IllegalArgumentException(resourceProvider.getString(R.string.error_empty_left_bay))
        }

        // Because this follows both checks, rejected input leaves the pending state untouched.
        deviceStateRepository.clearPending()

        // The right bay may be empty: "" or "0" is sent as a null fragrance code, while a code
        // such as "12" is sent unchanged.
        val onboardRequestEntity = OnboardFinishRequestEntity(
            left = BayRequestEntity(fragranceCode = fragranceLeftCode),
            right = BayRequestEntity(fragranceCode = if (fragranceRightCode.isEmpty() || fragranceRightCode == "0") null else fragranceRightCode
            ),
            name = roomName.value,
            room = roomType,
            timezone = timezoneId
        )
        val apiCallOpt = apiProvider.getDeviceSetupApi().finishOnboard(deviceId, onboardRequestEntity)

        // Success is only logged and the method returns Unit, so callers learn of a failure solely
        // through the rethrown throwable.
        when (val onboardFinishOpt = ApiCallHelper.getApiCall<Void>(
            apiCallOpt,
            "shadow_service_call_type")) {
            is CallSuccess -> Timber.i(this, "Onboard finish was done")
            is ErrorState -> throw onboardFinishOpt.throwable
        }
    }

    override suspend fun getDeviceSettings(deviceId: String): DeviceProvisionEntity {
        // This check uses isEmpty rather than requireNotBlank, so an id of " " passes it and is
        // sent.
        if (deviceId.isEmpty()) {
            throw IllegalArgumentException(resourceProvider.getString(R.string.error_device_id_empty))
        }
        val deviceSetupApi = apiProvider.getDeviceSetupApi()
        val apiCallOpt = deviceSetupApi.getProvisionData(DeviceProvisionRequestEntity(deviceId))

        return when (val apiResult = ApiCallHelper.getApiCall<DeviceProvisionResponseEntity?>(
            apiCallOpt,
            "com.daldevio.android.call_type.get_provision_data")) {
            is CallSuccess -> {
                // The provision data is flattened: the three certificate fields are copied, and
                // only the private key is taken from keyPair.
                apiCallOpt.value!!.deviceProvisionData.run {
                    DeviceProvisionEntity(certificateId = this.certificateId,
                        caCertificatePem = this.caCertificatePem,
                        certificatePem = this.certificatePem,
                        privateKey = this.keyPair.privateKey)
                }
            }
            is ErrorState -> throw apiResult.throwable
        }
    }
}
