/*
 * Links each section kind to a string identifier; the enum has no lookup from identifier back to
 * constant.
 */
package com.daldevio.datasources.entity.discover

enum class DiscoverSectionType(val identifier: String) {
    CAROUSEL("carousel"),
    GROUPED_ICONS("grouped_icon_horizontal_list"),
    VERTICAL_CARDS("vertical_card_horizontal_list"),
    HORIZONTAL_CARDS("horizontal_card_vertical_list"),
    MODAL("discover_modal"),
    VIDEO_HORIZONTAL_CARDS("video_card_horizontal_list")
}
