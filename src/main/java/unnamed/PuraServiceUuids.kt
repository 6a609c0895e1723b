package unnamed

import com.daldevio.bluetoothbase.FirmwareConstants
import java.util.UUID

/**
 * The service UUIDs the diffusers advertise, by family.
 */
enum class PuraServiceUuids(val uuid: UUID) {
    home(UUID.fromString(FirmwareConstants.PURA_BLUFI_V2_HOME_SERVICE_UUID)),
    car(UUID.fromString(FirmwareConstants.PURA_CAR_SERVICE_UUID)),
    wall(UUID.fromString(FirmwareConstants.PURA_BLUFI_V1_WALL_SERVICE_UUID))
}
