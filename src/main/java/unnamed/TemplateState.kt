/*
 * Covers template loading as a loading state, an error state, or a list of text templates.
 */
package unnamed

sealed interface TemplateState {
    data object Loading: TemplateState
    data object Error: TemplateState
    data class Content(val templates: List<TextContent>): TemplateState
}
