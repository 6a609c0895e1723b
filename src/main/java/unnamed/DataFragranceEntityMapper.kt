package unnamed

import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.rest.services.fragrance.DiffuserFragranceResponseEntity
import com.daldevio.websocket.entity.WebSocketFragranceRecord

/**
 * Maps a fragrance from the REST API. Notes are joined with ", ", scent type names make the tags,
 * and the placeholder colour is kept without its leading '#'.
 */
fun DiffuserFragranceResponseEntity.toDataFragranceEntity(): DataFragranceEntity = DataFragranceEntity(
    id = id.orEmpty(),
    description = description,
    imageUrl = bgImageLegacyUrl,
    squareImageUrl = sqImageUrl,
    backgroundImageUrl = bgImageUrl ?: bgImageLegacyUrl.orEmpty(),
    vialUrl = vialUrl.orEmpty(),
    name = name.orEmpty(),
    tagsRaw = scentTypes?.joinToString(", ") { it.name }.orEmpty(),
    brand = brandName,
    placeholderColorRaw = placeholderColor?.removePrefix("#") ?: "FFFFFF",
    topNotes = scentNotes?.top?.joinToString(", ").orEmpty(),
    middleNotes = scentNotes?.middle?.joinToString(", ").orEmpty(),
    bottomNotes = scentNotes?.bottom?.joinToString(", ").orEmpty(),
    fragranceVialCode = fragranceCode.orEmpty(),
    expectedLifeHours = expectedLifeHours,
    productHandle = productHandle
)

/** Maps a fragrance that arrives in a websocket bay record, the same way as the REST one. */
fun WebSocketFragranceRecord.toDataFragranceEntity(): DataFragranceEntity = DataFragranceEntity(
    id = id.orEmpty(),
    description = description,
    imageUrl = backgroundImgLegacyUrl,
    squareImageUrl = squareImageUrl,
    backgroundImageUrl = backgroundImgUrl ?: backgroundImgLegacyUrl.orEmpty(),
    vialUrl = vialUrl.orEmpty(),
    name = name.orEmpty(),
    tagsRaw = scentTypes?.joinToString(", ") { it.name }.orEmpty(),
    brand = brandName,
    placeholderColorRaw = placeholderColor?.removePrefix("#") ?: "FFFFFF",
    topNotes = scentNotes?.top?.joinToString(", ").orEmpty(),
    middleNotes = scentNotes?.middle?.joinToString(", ").orEmpty(),
    bottomNotes = scentNotes?.bottom?.joinToString(", ").orEmpty(),
    fragranceVialCode = fragranceCode.orEmpty(),
    expectedLifeHours = expectedLifeHours
)
