/*
 * Converts room profile responses from the REST API into the app's data model, filling every
 * absent field with a neutral default. The public extension maps the top-level fields and sends
 * each size and height entry through the private per-entry mapper.
 */
package unnamed

import com.daldevio.datasources.entity.RoomProfileDataModel
import com.daldevio.datasources.entity.RoomProfileMeasurement
import com.daldevio.datasources.entity.RoomProfileMeasurements
import com.daldevio.rest.services.roomprofiles.RoomProfileMeasurementResponseEntity
import com.daldevio.rest.services.roomprofiles.RoomProfilesResponseEntity

/** Missing texts become empty, a missing id 0 and missing measurements empty lists. */
fun RoomProfilesResponseEntity.toRoomProfileDataModel(): RoomProfileDataModel = RoomProfileDataModel(
    imageUrl = imageUrl.orEmpty(),
    name = name.orEmpty(),
    type = type.orEmpty(),
    measurements = RoomProfileMeasurements(
        size = measurements?.size.orEmpty().map { it.toMeasurement() },
        height = measurements?.height.orEmpty().map { it.toMeasurement() }
    )
)

/**
 * Both the size and height lists use this mapper. Entries whose id is null all get 0, so several
 * such entries end up sharing one id.
 */
private fun RoomProfileMeasurementResponseEntity.toMeasurement() =
    RoomProfileMeasurement(id = id ?: 0L, label = label.orEmpty(), value = value.orEmpty())
