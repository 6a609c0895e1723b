/*
 * Gives every span the template's text appearance when overrideStyle is true; if it is false, or
 * the template or its appearance is null, the receiver is returned.
 */
package unnamed

fun TextContent.overrideTemplateStyles(overrideStyle: Boolean, styleTemplate: TextContent?): TextContent {
    val style = (styleTemplate?.style.takeIf { overrideStyle })?.textAppearance
    return style?.let {
        copy(spans = spans.map { span -> span.copy(style = span.style.copy(textAppearance = it)) })
    } ?: this
}
