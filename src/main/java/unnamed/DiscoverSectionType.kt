/*
 * Pairs each of the five section kinds with its own fixed string identifier, all distinct.
 */
package unnamed

internal enum class DiscoverSectionType(val identifier: String) {
    CAROUSEL("carousel"),
    GROUPED_ICONS("grouped_icon_horizontal_list"),
    VERTICAL_CARDS("vertical_card_horizontal_list"),
    HORIZONTAL_CARDS("horizontal_card_vertical_list"),
    MODAL("discover_modal")
}
