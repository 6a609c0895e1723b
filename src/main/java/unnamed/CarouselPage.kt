/*
 * Bundles the string and image resource ids, colour, padding and analytics page name for one
 * carousel page.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import com.daldevio.base.analytics.LearnMoreCarouselPageName

/**
 * bottomImageResource is -1 when the caller does not pass one.
 */
data class CarouselPage(
    val title: Int,
    val description: Int,
    val imageResource: Int,
    val backgroundColor: Color,
    val imagePaddingValues: PaddingValues,
    val pageName: LearnMoreCarouselPageName,
    val bottomImageResource: Int = -1

)
