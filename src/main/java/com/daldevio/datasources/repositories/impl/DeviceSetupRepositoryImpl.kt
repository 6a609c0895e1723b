/*
 * Sends diffuser setup commands (unclaim, fragrance bays, ambient light, position, room name,
 * timezone, Wi-Fi, smart vial) to the backend through apiProvider.deviceSetupService. Each public
 * method runs in the same order: it validates arguments and throws IllegalArgumentException with a
 * localized message, then calls deviceStateRepository.startDataObserver(), then makes one tagged
 * REST call through handleRestResponse. A Failure rethrows its throwable, and a Success only logs
 * or returns. Because validation comes first, bad input never starts the observer or reaches the
 * network. Only forgetDevice and setFragrance add local steps: a geofence cleanup after
 * unclaiming, and a fragrance lookup before posting.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.i
import com.daldevio.base.utility.CONFIG_SUPPORTED_TIMEZONES
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.repositories.DeviceSetupRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.datasources.utility.IdProvider
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.devicesetup.AmbientModeRequestEntity
import com.daldevio.rest.services.devicesetup.ChangeWifiRequestEntity
import com.daldevio.rest.services.devicesetup.DeviceSetPositionRequestEntity
import com.daldevio.rest.services.devicesetup.FragranceRemoveRequestEntity
import com.daldevio.rest.services.devicesetup.FragranceRequestEntity
import com.daldevio.rest.services.devicesetup.RoomNameRequestEntity
import com.daldevio.rest.services.devicesetup.TimezoneRequestEntity
import com.daldevio.rest.services.devicesetup.UpdateSmartVialRequestEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse

import java.util.Locale

import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.rx2.await

import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

import timber.log.Timber
import unnamed.GeofencingRepository
import com.daldevio.datasources.R

/**
 * Koin keeps one instance per "userSession" scope and exposes it only as DeviceSetupRepository, so
 * callers depend on the interface rather than this class.
 */
@Scope(name = "userSession")
@Scoped(binds = [DeviceSetupRepository::class])
internal class DeviceSetupRepositoryImpl(
    private val apiProvider: ApiProvider,
    private val fragranceRepository: FragranceRepository,
    private val geofencingRepository: GeofencingRepository,
    private val resourceProvider: ResourceProvider,
    private val idProvider: IdProvider,
    private val deviceStateRepository: DeviceStateRepository,
) : DeviceSetupRepository, Loggable {
    /**
     * Loggable requires domain and fileName. The Timber calls below pass this, which gives the
     * logging extensions access to both.
     */
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "SetupRepository"


    /**
     * The unclaim must succeed before the geofence step runs. If it fails, the throwable escapes
     * here and the home diffuser and geofence are never touched.
     */
    override suspend fun forgetDevice(deviceId: String) {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        deviceStateRepository.startDataObserver()

        // The string passed to handleRestResponse tags the call type. Each method uses its own
        // tag.
        val result = apiProvider.deviceSetupService.unclaimDeviceAsync(deviceId)
            .handleRestResponse("com.daldevio.android.call_type.unclaim_device")
        when (result) {
            is Success -> Unit
            is Failure -> throw result.throwable
        }

        // await() suspends on the Rx source until it yields an optional-like home diffuser for
        // this id.
        val homeDiffuser = deviceStateRepository.getHomeDiffuser(deviceId).await()
        // isEmpty() is checked first, so get() runs only when a value exists. The geofence is
        // removed only if away mode is active, and no diffuser means no geofence work.
        if (!homeDiffuser.isEmpty() && homeDiffuser.get().awayMode.isActive) {
            geofencingRepository.removeGeofence(deviceId)
        }
        Timber.d(this, "Device unclaimed")
    }

    /**
     * DiffuserBayType.NONE is rejected along with a blank id. Any other bay type is sent to the
     * backend as its bayIndex.
     */
    override suspend fun removeFragrance(deviceId: String, bayType: DiffuserBayType) {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        if (bayType == DiffuserBayType.NONE) {
            throw IllegalArgumentException(resourceProvider.getString(R.string.error_device_bay_type_none))
        }
        deviceStateRepository.startDataObserver()

        val entity = FragranceRemoveRequestEntity(bayType.bayIndex)
        val result = apiProvider.deviceSetupService.deleteFragranceAsync(deviceId, entity)
            .handleRestResponse("com.daldevio.android.call_type.remove_fragrance")
        when (result) {
            is Success -> Timber.i(this, "Fragrance was removed")
            is Failure -> throw result.throwable
        }
    }

    /**
     * The enabled flag is wrapped in AmbientModeRequestEntity and posted, with no further checks.
     */
    override suspend fun setAmbientMode(deviceId: String, isAmbientModeEnabled: Boolean) {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        deviceStateRepository.startDataObserver()

        val requestEntity = AmbientModeRequestEntity(isAmbientModeEnabled)
        val result = apiProvider.deviceSetupService.postAmbientModeAsync(deviceId, requestEntity)
            .handleRestResponse("com.daldevio.android.call_type.set_ambient_light_mode")
        when (result) {
            is Success -> Timber.i(this, "Ambient mode was updated")
            is Failure -> throw result.throwable
        }
    }

    /**
     * The position is forwarded as given, and this method checks no range.
     */
    override suspend fun setDevicePosition(deviceId: String, position: Int) {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        deviceStateRepository.startDataObserver()

        val requestBody = DeviceSetPositionRequestEntity(position)
        val result = apiProvider.deviceSetupService.setDevicePositionAsync(deviceId, requestBody)
            .handleRestResponse("com.daldevio.android.call_type.set_device_position")
        when (result) {
            is Success -> Timber.d(this, "Device position changed")
            is Failure -> throw result.throwable
        }
    }

    /**
     * Both the local lookup and the post run on LocalDispatchers.IO. The post happens only if the
     * lookup finds a fragrance.
     */
    override suspend fun setFragrance(
        deviceId: String,
        fragranceCode: String,
        bayType: DiffuserBayType
    ) {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        if (bayType == DiffuserBayType.NONE) {
            throw IllegalArgumentException(resourceProvider.getString(R.string.error_device_bay_type_none))
        }
        deviceStateRepository.startDataObserver()

        withContext(LocalDispatchers.IO) {
            // firstOrNull() takes the first emission of the flow, or null if the flow completes
            // empty. A null result throws NullPointerException, so the request is never built. A
            // match has its vialCodeOverride set to the requested code before posting.
            fragranceRepository.getHomeFragrance(fragranceCode).firstOrNull()
                ?.also { fragrance -> fragrance.vialCodeOverride = fragranceCode }
                ?: throw NullPointerException("Fragrance not found")

            val requestBody = FragranceRequestEntity(fragranceCode, bayType.bayIndex)
            val result = apiProvider.deviceSetupService.postFragranceAsync(deviceId, requestBody)
                .handleRestResponse("com.daldevio.android.call_type.set_device_fragrance")
            // Inside withContext, this refers to the CoroutineScope. That is why the log call
            // names this@DeviceSetupRepositoryImpl to reach the Loggable receiver.
            when (result) {
                is Success -> Timber.i(this@DeviceSetupRepositoryImpl, "Fragrance was updated")
                is Failure -> throw result.throwable
            }
        }
    }

    /**
     * The id check runs first, then the length rule, then the observer start, then the post.
     */
    override suspend fun setRoomName(deviceId: String, roomName: EmojiString, roomType: String) {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        // Accepts lengths 1 through 25 as counted by EmojiString.length, since 1..<26 excludes
        // 26. An empty name (0) or a 26-character name is rejected before anything is started or
        // sent.
        if (roomName.length !in 1..<26) {
            throw IllegalArgumentException(
                resourceProvider.getString(
                    R.string.error_invalid_room_name_length,
                    roomName.length
                )
            )
        }
        deviceStateRepository.startDataObserver()

        // The literal "invalid" is replaced with DiffuserNameData.CUSTOM_NAME_TYPE, and every
        // other value passes through unchanged. For example, "invalid" becomes CUSTOM_NAME_TYPE,
        // while "kitchen" stays "kitchen".
        val type = if (roomType == "invalid") {
            DiffuserNameData.CUSTOM_NAME_TYPE
        } else roomType

        // roomName.value supplies the raw string sent to the backend. The length check above used
        // EmojiString.length, not this string's length.
        val requestEntity = RoomNameRequestEntity(roomName.value, type)
        val result = apiProvider.deviceSetupService.postRoomNameAsync(deviceId, requestEntity)
            .handleRestResponse("com.daldevio.android.call_type.set_device_room")
        when (result) {
            is Success -> Timber.i(this, "Room name was updated")
            is Failure -> throw result.throwable
        }
    }

    /**
     * The timezone check is a membership test only. An id missing from CONFIG_SUPPORTED_TIMEZONES
     * is rejected before the observer starts.
     */
    override suspend fun setTimezone(deviceId: String, timezoneId: String) {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        // Only ids listed in CONFIG_SUPPORTED_TIMEZONES are accepted.
        if (timezoneId !in CONFIG_SUPPORTED_TIMEZONES) {
            throw IllegalArgumentException(resourceProvider.getString(R.string.error_unsupported_timezone))
        }
        deviceStateRepository.startDataObserver()

        val requestBody = TimezoneRequestEntity(timezoneId)
        val result = apiProvider.deviceSetupService.postTimezoneAsync(deviceId, requestBody)
            .handleRestResponse("com.daldevio.android.call_type.set_device_timezone")
        when (result) {
            is Success -> Timber.i(this, "Timezone was updated")
            is Failure -> throw result.throwable
        }
    }

    /**
     * Success returns true and failure throws, so a caller never receives false from this method.
     */
    override suspend fun setWifi(deviceId: String, ssid: String): Boolean {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        deviceStateRepository.startDataObserver()

        // The request carries the device id, the SSID, a fixed true flag, and a lowercase mode
        // string. It also includes a fresh id from idProvider, so every call sends a new
        // identifier. lowercase(Locale.ROOT) always yields "normal", even in locales with
        // different casing rules such as Turkish.
        val requestEntity = ChangeWifiRequestEntity(
            deviceId,
            ssid,
            true,
            "NORMAL".lowercase(Locale.ROOT),
            idProvider.generateId(),
        )
        val result = apiProvider.deviceSetupService.postWifiAsync(deviceId, requestEntity)
            .handleRestResponse("com.daldevio.android.call_type.set_device_wifi")
        return when (result) {
            is Success -> true
            is Failure -> throw result.throwable
        }
    }

    /**
     * All three strings must be non-blank and the bay must not be NONE. They are checked in that
     * order, so the first failing check decides the error message.
     */
    override suspend fun updateSmartVialFragrance(
        deviceId: String,
        fragranceCode: String,
        vialId: String,
        bayType: DiffuserBayType,
    ) {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        requireNotBlank(fragranceCode) { resourceProvider.getString(R.string.error_fragrance_code_empty) }
        requireNotBlank(vialId) { resourceProvider.getString(R.string.error_vial_id_empty) }
        if (bayType == DiffuserBayType.NONE) {
            throw IllegalArgumentException(resourceProvider.getString(R.string.error_device_bay_type_none))
        }
        deviceStateRepository.startDataObserver()

        // Argument order matters for this entity: fragrance code, bay index, then vial id.
        val requestBody = UpdateSmartVialRequestEntity(fragranceCode, bayType.bayIndex, vialId)
        val result = apiProvider.deviceSetupService.putUpdateSmartVialAsync(deviceId, requestBody)
            .handleRestResponse("com.daldevio.android.call_type.update_smart_vial_fragrance")
        when (result) {
            is Success -> Timber.i(this, "Smart vial was updated")
            is Failure -> throw result.throwable
        }
    }
}
