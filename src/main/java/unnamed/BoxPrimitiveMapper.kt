/*
 * Maps a box primitive response to its model, converting each child item and the style while
 * keeping the id.
 */
package unnamed

import com.seldevel.data.remote.seldevel.response.step.primitive.PrimitiveResponse.BoxPrimitiveResponse

internal fun BoxPrimitiveResponse.toPrimitiveBox() = PrimitiveModel.BoxPrimitive(
    id = id,
    primitives = items.map { response -> response.toPrimitiveModel() },
    style = style.toStyleModel(),
)
