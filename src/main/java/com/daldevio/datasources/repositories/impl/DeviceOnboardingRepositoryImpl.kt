/*
 * Runs the onboarding steps for a new device within a user session. Each method checks its
 * arguments, sends one request through apiProvider.onboardingService and passes the response to
 * handleRestResponse. A Success becomes a data entity (or true, or nothing) and a Failure is
 * rethrown as its throwable. onboardBegin and onboardFinish also start the device state
 * repository's data observer before sending their request. Bad arguments raise
 * IllegalArgumentException, with a localized message from resourceProvider, before any network
 * call is made.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.datasources.entity.DataDeviceProvisionEntity
import com.daldevio.datasources.entity.DataPreclaimTokenEntity
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.devicesetup.BayRequestEntity
import com.daldevio.rest.services.devicesetup.DeviceSetupResponseEntity
import com.daldevio.rest.services.onboarding.ClaimingRequestEntity
import com.daldevio.rest.services.onboarding.DeviceProvisionRequestEntity
import com.daldevio.rest.services.onboarding.OnboardBeginRequestEntity
import com.daldevio.rest.services.onboarding.OnboardFinishRequestEntity
import com.daldevio.rest.services.onboarding.OtaStatusRequestEntity
import com.daldevio.rest.services.onboarding.OtaStatusResponseEntity
import com.daldevio.rest.services.onboarding.ParticleTokenEntity
import com.daldevio.rest.services.onboarding.SetupDeviceRequestEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import timber.log.Timber
import com.daldevio.datasources.R

/**
 * Koin keeps one instance for each "userSession" scope and supplies it wherever a
 * DeviceOnboardingRepository is requested.
 */
@Scope(name = "userSession")
@Scoped(binds = [DeviceOnboardingRepository::class])
class DeviceOnboardingRepositoryImpl(
    private val apiProvider: ApiProvider,
    private val resourceProvider: ResourceProvider,
    private val deviceStateRepository: DeviceStateRepository,
) : DeviceOnboardingRepository, Loggable {
    /**
     * domain and fileName satisfy Loggable and go with the Timber.i(this, ...) calls below.
     */
    override val domain = Domain.DATASOURCES
    override val fileName = "DeviceOnboardingRepository"

    override suspend fun getDeviceProvisionData(deviceId: String): DataDeviceProvisionEntity {
        // Only an empty id is rejected here, so an id of spaces reaches the request, unlike the
        // methods that use requireNotBlank.
        if (deviceId.isEmpty())
            throw IllegalArgumentException(resourceProvider.getString(R.string.error_device_id_empty))

        val response = apiProvider.onboardingService.getDeviceProvisionData(
            DeviceProvisionRequestEntity(
                deviceId = deviceId
            )
        )
        // The call-type string is passed to handleRestResponse to label this call; the same
        // pattern is repeated in every method below.
        return when (val handledResponse =
            response.handleRestResponse("com.daldevio.android.call_type.get_provision_data")) {
            is Success -> {
                // The body is read from the raw response rather than from handledResponse, and the
                // !! throws NullPointerException if a successful response has no body.
                val provisionData = response.body()!!.deviceProvisionData
                // The arguments are positional, so their order (certificate id, CA PEM,
                // certificate PEM, private key) must match the entity's constructor.
                DataDeviceProvisionEntity(
                    provisionData.certificateId,
                    provisionData.caCertificatePem,
                    provisionData.certificatePem,
                    provisionData.keyPair.privateKey
                )
            }

            is Failure -> throw handledResponse.throwable
        }
    }

    override suspend fun getOtaStatus(
        deviceId: String,
        deviceType: Int,
        deviceVersion: String,
        currentOtaVersion: Int,
    ): OtaStatusResponseEntity {
        // Throws with the device-id message when deviceId is empty or whitespace only.
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }

        val postResponse = apiProvider.onboardingService.postOtaStatusAsync(
            deviceId = deviceId,
            OtaStatusRequestEntity(
                deviceType = deviceType,
                deviceVersion = deviceVersion,
                currentOtaVersion = currentOtaVersion,
            )
        )

        return when (val handledResponse =
            postResponse.handleRestResponse("com.daldevio.android.call_type.get_ota_status")) {
            is Success -> {
                Timber.i(this, "Ota status successfully retrieved.")
                // A Success with a null value throws NullPointerException here instead of
                // returning.
                val entity = handledResponse.value!!
                // Only success, willOta and prescribedOtaVersion are copied from the handled value
                // into a new response entity.
                OtaStatusResponseEntity(
                    success = entity.success,
                    willOta = entity.willOta,
                    prescribedOtaVersion = entity.prescribedOtaVersion
                )
            }

            is Failure -> throw handledResponse.throwable
        }
    }

    override suspend fun initialDeviceSetup(
        deviceId: String,
        hwVersion: DiffuserVersion,
        fwVersion: DiffuserVersion,
        timezone: String,
        model: Int,
    ): DeviceSetupResponseEntity {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }

        // The hardware version becomes the request's version and the firmware version its
        // productVersion.
        val version = hwVersion.toString()
        val productVersion = fwVersion.toString()

        // SetupDeviceRequestEntity takes positional arguments, so productVersion must come first
        // and version second.
        val postDeviceSetupDataResponse = apiProvider.onboardingService.postDeviceSetupDataAsync(
            deviceId, SetupDeviceRequestEntity(productVersion, version, timezone, model)
        )

        return when (val handledResponse =
            postDeviceSetupDataResponse.handleRestResponse("com.daldevio.android.call_type.initial_device_setup")) {
            is Success -> {
                Timber.i(this, "Device Setup was done.")
                // As in getOtaStatus, a missing value on Success throws NullPointerException.
                val entity = handledResponse.value!!
                DeviceSetupResponseEntity(
                    success = entity.success,
                    message = entity.message
                )
            }

            is Failure -> throw handledResponse.throwable
        }
    }

    override suspend fun onboardBegin(
        deviceId: String,
        serialNumber: String,
        modelNumber: String,
        hwVersion: DiffuserVersion,
        fwVersion: DiffuserVersion,
        ssid: String,
        userId: String,
    ): Boolean {

        // Only these four strings are checked. An empty userId, or versions whose toString is
        // empty, still go into the request. Any empty value raises the shadow init failure
        // message.
        if (listOf(
                deviceId,
                serialNumber,
                modelNumber,
                ssid
            ).any { it.isEmpty() }
        ) throw IllegalArgumentException(
            resourceProvider.getString(
                R.string.error_shadow_init_failure
            )
        )

        // The observer is started before the request is sent, so it is already running if the
        // request then fails and throws.
        deviceStateRepository.startDataObserver()

        val postOnboardBeginResponse = apiProvider.onboardingService.postOnboardBeginAsync(
            deviceId, OnboardBeginRequestEntity(
                fwVersion = fwVersion.toString(),
                hwVersion = hwVersion.toString(),
                ssid,
                userId,
            )
        )

        // The result is true on success, and every failure throws, so this method never returns
        // false.
        return when (val handledResponse = postOnboardBeginResponse.handleRestResponse("shadow_service_call_type")) {
            is Success -> {
                true
            }

            is Failure -> throw handledResponse.throwable
        }
    }

    override suspend fun onboardFinish(
        deviceId: String,
        roomName: EmojiString,
        roomType: String,
        location: DiffuserLocation?,
        timezoneId: String,
        fragranceLeftCode: String,
        fragranceRightCode: String,
    ) {
        // deviceId must be non-blank before the left-bay check is made.
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        // The left bay must hold a fragrance. A code of exactly "0" is rejected, but an empty
        // string passes this check and is sent as is.
        if (fragranceLeftCode == "0") throw IllegalArgumentException(
            resourceProvider.getString(
                R.string.error_empty_left_bay
            )
        )

        // As in onboardBegin, the observer starts before the request, whatever the outcome of the
        // request.
        deviceStateRepository.startDataObserver()

        val onboardFinishResponse = apiProvider.onboardingService.postOnboardFinishAsync(
            deviceId = deviceId,
            OnboardFinishRequestEntity(
                bay1 = BayRequestEntity(
                    code = fragranceLeftCode
                ),
                // An empty or "0" right bay code is sent as no fragrance
                bay2 = BayRequestEntity(
                    code = if (fragranceRightCode.isNotEmpty() && fragranceRightCode != "0") fragranceRightCode else null
                ),
                roomName = roomName.value,
                roomType = roomType,
                timezone = timezoneId
            )
        )

        // Nothing is returned; success is only logged.
        when (val handledResponse = onboardFinishResponse.handleRestResponse("shadow_service_call_type")) {
            is Success -> Timber.i(this, "Onboard finish was done")
            is Failure -> throw handledResponse.throwable
        }
    }

    override suspend fun preclaimDevice(
        claimingToken: String,
        modelCode: Int,
    ): DataPreclaimTokenEntity {
        // Unlike the other methods, the token and model code are sent without any validation.
        val preclaimResponse = apiProvider.onboardingService.postPreclaimAsync(
            ClaimingRequestEntity(
                claimingToken, modelCode
            )
        )

        return when (val handledResponse =
            preclaimResponse.handleRestResponse("com.daldevio.android.call_type.preclaim_device")) {
            is Success -> {
                // The raw body is cast to a nullable ParticleTokenEntity. A null body gives
                // accessToken null and expirationMs 0L, and a missing expiration also becomes 0L.
                with(preclaimResponse.body() as ParticleTokenEntity?) {
                    DataPreclaimTokenEntity(
                        accessToken = this?.accessToken, expirationMs = this?.expiration ?: 0L
                    )
                }
            }

            is Failure -> throw handledResponse.throwable
        }
    }
}
