/*
 * Turns inline-content string annotations in an AnnotatedString into placeholders and composables,
 * then lays those composables out. resolveInlineContent looks up each annotation's item in the
 * given map and builds two lists that share the same ranges in the same order. InlineChildren
 * takes the composable list and composes each lambda in its own Layout, measured by
 * InlineMeasurePolicy.
 */
package unnamed

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.AnnotatedString.Range
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.util.fastForEach
import kotlin.Pair

private const val InlineContentTag = "androidx.compose.foundation.text.inlineContent"

/**
 * Shared result for the no-content case, so no new lists are allocated each call.
 */
internal val EmptyResult = Pair(emptyList<Range<Placeholder>>(), emptyList<Range<@Composable (String) -> Unit>>())
@Composable
internal fun InlineChildren(
    text: AnnotatedString,
    children: List<Range<@Composable (String) -> Unit>>,
) {
    // Each lambda gets the text its range covers; for a range of 4 to 9, it gets characters 4
    // through 8.
    children.fastForEach { child ->
        val id = child.item
        val start = child.start
        val end = child.end
        Layout(
            content = { id(text.subSequence(start, end).text) },
            measurePolicy = InlineMeasurePolicy,
        )
    }
}

/**
 * Returns whether the [AnnotatedString] has potential [InlineTextContent].
 */
internal fun AnnotatedString.hasInlineContent(): Boolean =
    hasStringAnnotations(InlineContentTag, 0, length)

/**
 * Returns two lists. One is for a list of [Placeholder]s, and the other one is a list of
 * composable lambdas.
 */
internal fun AnnotatedString.resolveInlineContent(
    inlineContents: Map<String, InlineTextContent>?
): Pair<List<Range<Placeholder>>, List<Range<@Composable (String) -> Unit>>> {
    // With a null or empty map, any annotations are ignored.
    if (inlineContents.isNullOrEmpty()) {
        return EmptyResult
    }
    val placeholders = mutableListOf<Range<Placeholder>>()
    val children = mutableListOf<Range<@Composable (String) -> Unit>>()
    getStringAnnotations(InlineContentTag, 0, length).fastForEach {
        // Throws IllegalArgumentException when an annotation's id has no entry in the map.
        val inlineContent = requireNotNull(inlineContents[it.item])
        // Both lists are added to together, so index i in one matches index i in the other.
        children.add(Range(inlineContent.children, it.start, it.end))
        placeholders.add(Range(inlineContent.placeholder, it.start, it.end))
    }
    return Pair(placeholders, children)
}
