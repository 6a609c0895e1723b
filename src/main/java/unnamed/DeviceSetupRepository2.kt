/*
 * Sends device configuration changes to a remote device API, with one suspend method per setting.
 * Each method first checks its arguments and reports a bad one with a localized message taken from
 * resourceProvider. It then awaits deviceStateRepository.ensureLoaded() and sends the request. The
 * call result goes to ApiCallHelper.call with a call-type string: CallSuccess is logged and
 * ErrorState is rethrown as its throwable. unclaimDevice also reads local device state after the
 * call to decide on geofencing cleanup, and setFragrance first looks up the fragrance on the IO
 * dispatcher.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.i
import com.daldevio.base.utility.DeviceConfig
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.rest.services.devicesetup.AmbientModeRequestEntity
import com.daldevio.rest.services.devicesetup.ChangeWifiRequestEntity
import com.daldevio.rest.services.devicesetup.DeviceSetPositionRequestEntity
import com.daldevio.rest.services.devicesetup.FragranceRemoveRequestEntity
import com.daldevio.rest.services.devicesetup.FragranceRequestEntity
import com.daldevio.rest.services.devicesetup.RoomNameRequestEntity
import com.daldevio.rest.services.devicesetup.TimezoneRequestEntity
import com.daldevio.rest.services.devicesetup.UpdateSmartVialRequestEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Holds only injected collaborators and keeps no mutable state of its own, so calls on the same
 * instance share no data apart from what the collaborators keep.
 */
class DeviceSetupRepository2(
    private val apiProvider: ApiProvider,
    private val fragranceRepository: FragranceRepository,
    private val geofencingRepository: GeofencingRepository,
    private val resourceProvider: ResourceProvider,
    private val idProvider: EpochClock,
    private val deviceStateRepository: DeviceStateRepository
) : DeviceSetupRepository, Loggable {

    /**
     * These Loggable values are supplied alongside every Logger call below, because each of those
     * calls passes this repository as the source.
     */
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "SetupRepository"

    /**
     * The when inside let yields Unit on success and throws otherwise, so `return` here only hands
     * back Unit.
     */
    override suspend fun setAmbientMode(deviceId: String, isAmbientModeEnabled: Boolean) {
        deviceId.requireNotBlank { resourceProvider.getString(R.string.error_device_id_empty) }
        // Arguments are checked before loading, so a blank id fails at once without touching
        // device state, and a loading failure stops the method before any request is sent.
        deviceStateRepository.ensureLoaded()
        return apiProvider.deviceApi().setAmbientMode(
            deviceId,
            AmbientModeRequestEntity(isAmbientModeEnabled)
        ).let {
            // The when covers exactly the two result kinds; rethrowing ErrorState's throwable
            // means callers see a failure as an exception, never as a returned value.
            when (val callResult = ApiCallHelper.call(it, "com.daldevio.android.call_type.set_ambient_light_mode")) {
                is CallSuccess<*> -> Logger.i(this, "Ambient mode was updated")
                is ErrorState -> throw callResult.throwable
            }
        }
    }

    /**
     * The only value returned is true, because every failure throws instead, so a caller can never
     * observe false.
     */
    override suspend fun setDeviceWifi(deviceId: String, ssid: String): Boolean {
        deviceId.requireNotBlank { resourceProvider.getString(R.string.error_device_id_empty) }
        deviceStateRepository.ensureLoaded()
        // The device id is sent both as the path argument and inside the body, the mode string is
        // sent as "normal", and the body carries a timestamp from idProvider.epochSeconds().
        return apiProvider.deviceApi().setWifi(
            deviceId,
            ChangeWifiRequestEntity(
                deviceId,
                ssid,
                true,
                "NORMAL".lowercase(),
                idProvider.epochSeconds()
            )
        ).let {
            when (val callResult = ApiCallHelper.call(it, "com.daldevio.android.call_type.set_device_wifi")) {
                is CallSuccess<*> -> true
                is ErrorState -> throw callResult.throwable
            }
        }
    }

    override suspend fun setDeviceTimezone(deviceId: String, timezoneId: String) {
        deviceId.requireNotBlank {
            resourceProvider.getString(R.string.error_device_id_empty)
        }
        // The id must appear exactly in DeviceConfig.CONFIG_SUPPORTED_TIMEZONES, and require
        // throws IllegalArgumentException before ensureLoaded, so an unsupported zone sends no
        // request.
        require(
            DeviceConfig.CONFIG_SUPPORTED_TIMEZONES.contains(timezoneId)
        ) {
            resourceProvider.getString(R.string.error_unsupported_timezone)
        }
        deviceStateRepository.ensureLoaded()
        return apiProvider.deviceApi().setTimezone(
            deviceId,
            TimezoneRequestEntity(timezoneId)
        ).let {
            when (val callResult = ApiCallHelper.call(it, "com.daldevio.android.call_type.set_device_timezone")) {
                is CallSuccess<*> -> Logger.i(this, "Timezone was updated")
                is ErrorState -> throw callResult.throwable
            }
        }
    }

    override suspend fun updateSmartVial(
        deviceId: String,
        fragranceCode: String,
        vialId: String,
        bayType: DiffuserBayType
    ) {
        deviceId.requireNotBlank {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        fragranceCode.requireNotBlank {
            resourceProvider.getString(R.string.error_fragrance_code_empty)
        }
        vialId.requireNotBlank {
            resourceProvider.getString(R.string.error_vial_id_empty)
        }
        // NONE is rejected before bayType.bayIndex is read, so only a concrete bay reaches the
        // request; the same check appears in removeFragrance and setFragrance.
        if (bayType == DiffuserBayType.NONE) {
            throw IllegalArgumentException(resourceProvider.getString(R.string.error_device_bay_type_none))
        }

        deviceStateRepository.ensureLoaded()
        // The body carries the fragrance code, the bay index and the vial id, in that order.
        return apiProvider.deviceApi().updateSmartVial(
            deviceId,
            UpdateSmartVialRequestEntity(fragranceCode, bayType.bayIndex, vialId)
        ).let {
            when (val callResult = ApiCallHelper.call(it, "com.daldevio.android.call_type.update_smart_vial_fragrance")) {
                is CallSuccess<*> -> Logger.i(this, "Smart vial was updated")
                is ErrorState -> throw callResult.throwable
            }
        }
    }

    override suspend fun removeFragrance(
        deviceId: String,
        bayType: DiffuserBayType
    ) {
        deviceId.requireNotBlank {
            resourceProvider.getString(R.string.error_device_id_empty)
        }
        if (bayType == DiffuserBayType.NONE) {
            throw IllegalArgumentException(resourceProvider.getString(R.string.error_device_bay_type_none))
        }

        deviceStateRepository.ensureLoaded()

        // The request body carries only the bay index; the fragrance code is not needed for
        // removal.
        return apiProvider.deviceApi().removeFragrance(
            deviceId,
            FragranceRemoveRequestEntity(bayType.bayIndex)
        ).let {
            when (val callResult = ApiCallHelper.call(it, "com.daldevio.android.call_type.remove_fragrance")) {
                is CallSuccess<*> -> Logger.i(this, "Fragrance was removed")
                is ErrorState -> throw callResult.throwable
            }
        }
    }

    override suspend fun unclaimDevice(deviceId: String) {
        deviceId.requireNotBlank {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        deviceStateRepository.ensureLoaded()

        // Call remote API to unclaim device
        apiProvider.deviceApi().unclaimDevice(
            deviceId
        ).let {
            // The success branch does nothing; an error throws here, so the geofencing cleanup
            // below runs only after a successful unclaim.
            when (val callResult = ApiCallHelper.call(it, "com.daldevio.android.call_type.unclaim_device")) {
                is CallSuccess<*> -> {
                }
                is ErrorState -> throw callResult.throwable
            }
        }

        // Stop geofencing for the device if its away mode was enabled
        val device = deviceStateRepository.observeDevice(deviceId).await()
        // isEmpty is checked first so get() is only called on a present device; an absent device,
        // or one with away mode off, skips geofencing removal.
        if (!device.isEmpty() && device.get().awayMode.isEnabled()) {
            geofencingRepository.removeDevice(deviceId)
        }

        // This is reached only after both the remote unclaim and any geofencing cleanup have
        // finished without throwing.
        Logger.d(this, "Device unclaimed")
    }

    override suspend fun setRoomName(deviceId: String, roomName: EmojiString, roomType: String) {
        deviceId.requireNotBlank {
            resourceProvider.getString(R.string.error_device_id_empty)
        }
        // The bounds are inclusive: a length of 25 passes while 0 or 26 fail, and the actual
        // length is formatted into the error message.
        require(roomName.length() in 1..25) {
            resourceProvider.getString(R.string.error_invalid_room_name_length, roomName.length())
        }

        deviceStateRepository.ensureLoaded()
        // An "invalid" room type falls back to the default one
        val appliedRoomType = roomType.takeUnless { it == "invalid" } ?: DiffuserName.defaultName()

        // The text of roomName.value is sent; a roomType of "invalid" becomes
        // DiffuserName.defaultName(), while any other string, empty included, is sent unchanged.
        return apiProvider.deviceApi().setRoomName(
            deviceId,
            RoomNameRequestEntity(roomName.value, appliedRoomType)
        ).let {
            when (val callResult = ApiCallHelper.call(it, "com.daldevio.android.call_type.set_device_room")) {
                is CallSuccess<*> -> Logger.i(this, "Room name was updated")
                is ErrorState -> throw callResult.throwable
            }
        }
    }

    /**
     * position is passed through without any range check, so any Int reaches the request, and
     * success is logged at debug level.
     */
    override suspend fun setDevicePosition(deviceId: String, position: Int) {
        deviceId.requireNotBlank {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        deviceStateRepository.ensureLoaded()

        return apiProvider.deviceApi().setPosition(
            deviceId,
            DeviceSetPositionRequestEntity(position)
        ).let {
            when (val callResult = ApiCallHelper.call(it, "com.daldevio.android.call_type.set_device_position")) {
                is CallSuccess<*> -> Logger.d(this, "Device position changed")
                is ErrorState -> throw callResult.throwable
            }
        }
    }

    override suspend fun setFragrance(deviceId: String, fragranceCode: String, bayType: DiffuserBayType) {
        deviceId.requireNotBlank {
            resourceProvider.getString(R.string.error_device_id_empty)
        }
        if (bayType == DiffuserBayType.NONE) {
            throw IllegalArgumentException(resourceProvider.getString(R.string.error_device_bay_type_none))
        }

        deviceStateRepository.ensureLoaded()

        // Both the fragrance lookup and the request run on LocalDispatchers.IO, and the method
        // resumes on the caller's context once the block completes.
        withContext(LocalDispatchers.IO) {
            // Only the flow's first emission is used; a null there throws NullPointerException
            // before any request, so an unknown code sends nothing to the device.
            val fragrance = fragranceRepository.getFragrance(fragranceCode)
                .first()
                ?: throw NullPointerException("Fragrance not found")
            fragrance.apply {
                displayVialCode = fragranceCode
            }

            apiProvider.deviceApi().setFragrance(
                deviceId,
                FragranceRequestEntity(
                    fragranceCode,
                    bayType.bayIndex
                )
            ).let {
                // Inside withContext the plain `this` is the CoroutineScope receiver, so the
                // qualified `this@DeviceSetupRepository2` is needed for the repository to be
                // logged as the source.
                when (val callResult = ApiCallHelper.call(it, "com.daldevio.android.call_type.set_device_fragrance")) {
                    is CallSuccess<*> -> Logger.i(this@DeviceSetupRepository2, "Fragrance was updated")
                    is ErrorState -> throw callResult.throwable
                }
            }
        }
    }
}
