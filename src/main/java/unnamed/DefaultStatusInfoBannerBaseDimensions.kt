/*
 * Supplies fixed banner heights and paddings to the StatusInfoBannerBaseDimensions interface, with
 * each composable getter returning the Dp value given to the constructor. equals, hashCode and
 * toString are written by hand over all four values. Two instances built with the same dimensions
 * therefore compare equal, as a data class would.
 */
package unnamed

import com.daldevio.designsystem.components.StatusInfoBannerBaseDimensions

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * Default dimensions of the status info banner.
 */
class DefaultStatusInfoBannerBaseDimensions(
    val bannerHeight: Dp,
    val bannerHeightTwoLines: Dp,
    val bannerBottomContentPadding: Dp,
    val horizontalContentPadding: Dp
) : StatusInfoBannerBaseDimensions {
    @Composable
    override fun bannerHeight() = bannerHeight

    @Composable
    override fun bannerHeightTwoLines() = bannerHeightTwoLines

    @Composable
    override fun contentHorizontalPadding() = horizontalContentPadding

    @Composable
    override fun contentBottomPadding() = bannerBottomContentPadding

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultStatusInfoBannerBaseDimensions) return false
        return bannerHeight == other.bannerHeight &&
            bannerHeightTwoLines == other.bannerHeightTwoLines &&
            bannerBottomContentPadding == other.bannerBottomContentPadding &&
            horizontalContentPadding == other.horizontalContentPadding
    }

    /**
     * Combines the four hashes with multiplier 31 in constructor order, over the same fields that
     * equals compares.
     */
    override fun hashCode() = ((bannerHeight.hashCode() * 31 +
        bannerHeightTwoLines.hashCode()) * 31 +
        bannerBottomContentPadding.hashCode()) * 31 +
        horizontalContentPadding.hashCode()

    override fun toString() = "DefaultStatusInfoBannerBaseDimensions(" +
        "bannerHeight=$bannerHeight, " +
        "bannerHeightTwoLines=$bannerHeightTwoLines, " +
        "bannerBottomContentPadding=$bannerBottomContentPadding, " +
        "horizontalContentPadding=$horizontalContentPadding" +
        ")"
}
