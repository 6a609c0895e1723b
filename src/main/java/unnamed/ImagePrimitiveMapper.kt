/*
 * Converts an image primitive response into EmbedContent.Image, renaming imageUrl,
 * accessibilityLabel and contentMode and mapping style, intrinsic size and content mode through
 * their mappers.
 */
package unnamed

import com.seldevel.data.remote.seldevel.response.step.primitive.PrimitiveResponse

internal fun PrimitiveResponse.ImagePrimitiveResponse.toImagePrimitive() =
    EmbedContent.Image(
        id = id,
        style = StyleMapper.toStyle(style),
        url = imageUrl,
        description = accessibilityLabel,
        size = IntrinsicSizeMapper.toIntrinsicSize(intrinsicSize),
        fillDirection = ContentModeMapper.toFillDirection(contentMode),
        blurHash = blurHash
    )
