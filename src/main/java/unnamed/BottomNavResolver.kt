package unnamed

import com.daldevio.android.main.bottombar.BottomNavItem

/** The bottom bar: whether it shows, its tabs in order (remote tab-bar sequence), their badges, the mini companion, and whether the home cover focus and the Explore spotlights were revealed. */
data class BottomNavResolver(
    val isVisible: Boolean = true,
    val navBarItems: List<BottomNavItem> = emptyList(),
    val badges: Map<BottomNavItem, Boolean> = emptyMap(),
    val isMiniDiffuserCompanionVisible: Boolean = false,
    val isHomeCoverFocusRevealed: Boolean = false,
    val areExploreSpotlightsRevealed: Boolean = false,
) {
    /** The tab's page index; -1 when the bar does not hold it. */
    fun indexOf(item: BottomNavItem): Int = navBarItems.indexOf(item)

    /** The tab at a page index; Diffusers (the start tab) for an index the bar does not hold. */
    fun itemAt(index: Int): BottomNavItem = navBarItems.getOrElse(index) { BottomNavItem.Diffusers }
}
