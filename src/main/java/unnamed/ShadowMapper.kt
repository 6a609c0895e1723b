/*
 * Builds a Shadow2 from a shadow style response, converting the color with toColorPair and passing
 * radius and offsets through.
 */
package unnamed

import com.seldevel.data.remote.seldevel.response.styling.StyleShadowResponse

fun StyleShadowResponse.toShadow(): Shadow2 {
    val cs = this.color.toColorPair()
    return Shadow2(
        color = cs,
        radius = this.radius,
        x = this.x,
        y = this.y
    )
}
