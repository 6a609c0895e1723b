/*
 * Turns styling responses into parsed colors. A missing dark color reuses the parsed light color,
 * and a null list gives an empty list.
 */
package unnamed

import com.seldevel.data.remote.seldevel.response.styling.StyleColorResponse

fun StyleColorResponse.toColorPair(): ColorPair {
    val lightColor = ColorParser.parse(light)
    return ColorPair(
        light = lightColor,
        dark = dark?.let { ColorParser.parse(it) } ?: lightColor
    )
}

fun toColorList(colors: List<String>?): List<Long> {
    return colors?.map { ColorParser.parse(it) } ?: emptyList()
}
