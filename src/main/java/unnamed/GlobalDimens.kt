/*
 * Gathers the app's shared dimension values (paddings, corner radii, elevations, borders, blur
 * radii, component sizes, font sizes, line heights and letter spacings) into one object and
 * publishes it to a Compose subtree. Each value is read from a dimension resource. Length values
 * go through DpConverter.toDp, and text values go through
 * DesignSystemUtils.fontDimenResource(...).toSp(). The results are placed in a single ordered
 * list, wrapped in GlobalDimensValues, and handed to LocalGlobalDimens so composables below the
 * provider read one shared instance.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun ProvideGlobalDimens(content: @Composable () -> Unit) {
    // The list is positional: an entry has no key, only its place in the sequence. The numeric
    // markers record indices. For example, padding_none is 0, padding_normal_horizontal is 9,
    // padding_10 is 10, and blur_radius_20 is 74. After that the markers stop, so
    // dialog_button_height is 75 only by counting. Inserting, removing or reordering an entry
    // shifts every later index. Length entries and text entries are interleaved, for example the
    // car_refill_indicator text sizes between counter and input heights. This means the kind of
    // each value depends on its position, not on the block it sits in.
    val dimens = GlobalDimensValues(listOf(
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_none)),             //0
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_xxsmall)),         //1
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_xsmall)),           //2
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_small)),           //3
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_small_plus)),       //4
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_normal)),           //5
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_large)),             //6
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_xlarge)),           //7
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_xxlarge)),          //8
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_normal_horizontal)),//9
        //10
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_10)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_12)),
        //12
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_14)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_20)),
        //14
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_22)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_27)),
        //16
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_28)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_32)),
        //18
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_35)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_36)),
        //20
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_40)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_42)),
        //22
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_44)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_48)),
        //24
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_50)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_52)),
        //26
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_56)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_60)),
        //28
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_64)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_72)),
        //30
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_75)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_77)),
        //32
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_80)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_82)),
        //34
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_84)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_94)),
        //36
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_104)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_106)),
        //38
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_112)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_116)),
        //40
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_124)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_156)),
        //42
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.padding_160)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.space_8)),
        //44
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.space_16)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.size_8)),

        //46
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.corner_radius_none)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.corner_radius_extra_small)),
        //48
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.corner_radius_small)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.corner_radius_normal)),
        //50
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.corner_radius_large)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.corner_radius_xlarge)),
        //52
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.corner_radius_x_xlarge)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.corner_radius_x_x_xlarge)),
        //54
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.corner_radius_10)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.corner_radius_32)),
        //56
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.corner_radius_100)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.elevation_2)),
        //58
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.elevation_4)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.elevation_6)),
        //60
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.elevation_8)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.elevation_10)),
        //62
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.elevation_12)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.elevation_16)),
        //64
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.elevation_20)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.elevation_24)),
        //66
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.elevation_32)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.border_1)),
        //68
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.border_2)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.border_3)),
        //70
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.border_4)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.border_8)),
        //72
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.border_10)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.blur_radius_15)),
        //74
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.blur_radius_20)),

        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.dialog_button_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.dialog_text_button_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.progress_bar_size_button)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.progress_bar_size_xxsmall)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.progress_bar_size_xsmall)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.progress_bar_size_small)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.progress_bar_size_medium)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.progress_bar_size_large)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.progress_bar_thickness)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.progress_bar_thickness_medium)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.divider_thickness)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.diffuser_refill_indicator_bar_size)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.diffuser_refill_indicator_bar_stroke_width)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.x_large_icon)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.large_icon)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.normal_icon)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.medium_icon)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.small_icon)),

        DesignSystemUtils.fontDimenResource(R.dimen.font_size_header_large).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_header_medium).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_header_small).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_body_large).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_body_x_large).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_title).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_body).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_body_small).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_body_extra_small).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_button).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_caption).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_overline).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_inline).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_toolbar).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_underlined_button).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_display_title_v3).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_header_small_v3).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_overline_v3).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_caption_small).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_caption_medium).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_button_v3).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_toolbar_v3).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_headline_medium).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_chip).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.font_size_tutorial_header).toSp(),

        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.default_vertical_padding_header_large)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.default_vertical_padding_header_medium)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.default_vertical_padding_header_small)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.default_vertical_padding_body_large)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.default_vertical_padding_body)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.default_vertical_padding_body_small)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.default_vertical_padding_button)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.default_vertical_padding_caption)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.default_vertical_padding_overline)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.default_vertical_padding_inline)),

        DesignSystemUtils.fontDimenResource(R.dimen.line_height_header_large).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_header_medium).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_header_small).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_body_x_large).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_body_large).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_body).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_body_medium).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_body_small).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_body_extra_small).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_button).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_button_v3).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_caption).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_overline).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_inline).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_28).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_header_v3).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_caption_v3).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_body_v3).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_headline_medium).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.line_height_chip).toSp(),

        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.base_dialog_min_width)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.counter_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_sheet_drag_indicator_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_sheet_drag_indicator_width)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_sheet_drag_indicator_top_space_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_sheet_drag_indicator_bottom_space_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_space_for_buttons_height)),
        DesignSystemUtils.fontDimenResource(R.dimen.car_refill_indicator_progress_percentage_text_size).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.car_refill_indicator_progress_label_text_size).toSp(),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.input_line_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.input_min_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.diffuser_thumbnail_size)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.wifi_thumbnail_size)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.toggle_button_selected_stroke_width)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.toggle_button_corner_radius)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.toggle_button_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.circular_toggle_button_size)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.top_navigation_bar_button_bg_circle_radius)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.top_navigation_bar_button_size)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.power_button_stop_animation_arc_stroke_width)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_bar_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.custom_toolbar_background_solid_white_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.custom_toolbar_background_gradient_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.custom_toolbar_title_padding_top)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.custom_toolbar_title_padding_bottom)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.custom_toolbar_title_padding_start)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.below_custom_toolbar_view_offset)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.diffuser_list_without_car_padding)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.diffuser_list_with_car_padding)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.first_diffuser_without_car_diffuser_padding)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.first_diffuser_with_car_diffuser_padding)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_status_info_banner_height_tall)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_status_info_banner_height_main_screens)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_status_info_banner_height_tall_two_lines)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_status_info_banner_height_tall_three_lines)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_status_info_banner_height_main_screens_two_lines)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_status_info_banner_button_max_width)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.main_top_bar_collapsed_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.main_top_bar_expanded_height)),
        DesignSystemUtils.fontDimenResource(R.dimen.main_top_bar_expanded_title_size).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.main_top_bar_expanded_title_letter_spacing).toSp(),
        DesignSystemUtils.fontDimenResource(R.dimen.main_top_bar_collapsed_title_size).toSp(),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.main_top_bar_action_button_border_stroke)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.tip_text_stroke_width)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.placeholder_offline_icon_size)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.placeholder_shop_error_icon_size)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.button_progress_indicator_stroke_width)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.button_progress_indicator_size)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.button_progress_indicator_size_smaller)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.update_progress_indicator_stroke_width)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.no_internet_connection_icon_size)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.bottom_bar_icon_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.diffuser_control_btns_bg_blur_radius)),
        DesignSystemUtils.fontDimenResource(R.dimen.scent_notes_small_title_letter_spacing).toSp(),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.list_item_picker_number_box_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.list_item_picker_selection_box_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.list_item_picker_default_width)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.tutorial_logo_width)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.tutorial_logo_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.tutorial_indicator_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.pura_snackbar_icon_size)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.gauge_width)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.gauge_height)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.gauge_radius)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.gauge_outline_border_size)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.labeled_gauge_radius)),
        DpConverter.toDp(DimensionResources.dimenResource(R.dimen.labeled_gauge_height)),
    ))
    // Exposes the built object to content through LocalGlobalDimens. Only composables called from
    // within content, directly or further down, read this value from LocalGlobalDimens.current.
    // Code outside this call does not see it.
    CompositionLocalProvider(
        LocalGlobalDimens provides dimens,
        content = content,
    )
}
