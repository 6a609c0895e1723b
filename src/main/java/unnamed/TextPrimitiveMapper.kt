package unnamed

import com.seldevel.data.mapper.SeldevelMappingException
import com.seldevel.data.remote.seldevel.response.step.primitive.PrimitiveResponse
import com.seldevel.data.remote.seldevel.response.styling.StyleResponse

internal fun PrimitiveResponse.TextPrimitiveResponse.toTextContent(): EmbedContent.TextContent =
    EmbedContent.TextContent(
        id = id,
        style = style.toStyle(),
        spans = when {
            // Spans win over plain text when both are present. Each span keeps only its own style;
            // the primitive's style is not applied to spans.
            spans != null -> mapSpans(spans)
            text != null -> mapText(text, style)
            // when no text or spans, throw since we have nothing to render
            else -> throw SeldevelMappingException("text($id) has no text or spans defined.")
        },
    )

/**
 * An empty span list maps to an empty result rather than throwing.
 */
private fun mapSpans(spans: List<PrimitiveResponse.TextSpanResponse>): List<EmbedContent.TextSpan> =
    spans.map { span -> EmbedContent.TextSpan(text = span.text, style = span.style.toStyle()) }

// plain text is rendered as a single span sharing the primitive's style
private fun mapText(text: String, style: StyleResponse?): List<EmbedContent.TextSpan> =
    listOf(EmbedContent.TextSpan(text = text, style = style.toStyle()))
