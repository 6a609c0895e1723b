/*
 * Converts each remote PrimitiveResponse variant into its EmbedContent model, dispatching on the
 * concrete subtype either to an extension converter or to a dedicated mapper object.
 */
package unnamed

import com.seldevel.data.remote.seldevel.response.step.primitive.PrimitiveResponse

/**
 * As an expression without else, this when must cover every subtype, so a new one fails
 * compilation until given a branch; a Block response is unwrapped and its content mapped
 * recursively.
 */
fun PrimitiveResponse.toPrimitiveModel(): EmbedContent {
   return when (this) {
      is PrimitiveResponse.StackPrimitiveResponse -> toPrimitiveStack()
      is PrimitiveResponse.BoxPrimitiveResponse -> BoxPrimitiveMapper.toPrimitiveBox(this)
      is PrimitiveResponse.TextPrimitiveResponse -> TextPrimitiveMapper.toTextContent(this)
      is PrimitiveResponse.ButtonPrimitiveResponse -> toPrimitiveButton()
      is PrimitiveResponse.ImagePrimitiveResponse -> ImagePrimitiveMapper.toImagePrimitive(this)
      is PrimitiveResponse.EmbedPrimitiveResponse -> toEmbedPrimitive()
      is PrimitiveResponse.SpacerPrimitiveResponse -> toPrimitiveSpacer()
      is PrimitiveResponse.BlockPrimitiveResponse -> content.toPrimitiveModel()
      is PrimitiveResponse.OptionSelectPrimitiveResponse -> toPrimitiveOptionSelect()
      is PrimitiveResponse.TextInputPrimitiveResponse -> TextInputMappers.toTextInputField(this)
   }
}
