/*
 * Holds the details of a vial detected in a diffuser bay: the device, its room, the bay type, the
 * fragrance, the vial and the device model. create takes most fields as arguments and copies the
 * fragrance and vial fields from a HomeDiffuserBay.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString

data class DetectedSmartVialData(
    val deviceId: String,
    val roomName: EmojiString,
    val bayType: DiffuserBayType,
    val fragranceCode: String?,
    val fragranceName: String?,
    val vialId: String,
    val vialUrl: String?,
    val deviceType: DiffuserModel?
) {
    companion object {
        fun create(
            deviceId: String,
            roomName: EmojiString,
            bayType: DiffuserBayType,
            bayEntity: HomeDiffuserBay,
            deviceType: DiffuserModel?
        ): DetectedSmartVialData {
            // bayEntity.vialId must be non-null, or the !! throws NullPointerException. The
            // fragrance name and vial URL become null when the bay has no fragrance.
            return DetectedSmartVialData(
                deviceId = deviceId,
                roomName = roomName,
                bayType = bayType,
                fragranceCode = bayEntity.fragranceCode,
                fragranceName = bayEntity.fragrance?.name,
                vialId = bayEntity.vialId!!,
                vialUrl = bayEntity.fragrance?.vialUrl,
                deviceType = deviceType
            )
        }
    }
}
