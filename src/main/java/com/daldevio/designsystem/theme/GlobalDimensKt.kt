/*
 * Turns a long, fixed sequence of Android dimension resources into one GlobalDimens object and
 * publishes it to a Compose subtree through LocalGlobalDimens. ProvideGlobalDimens reads each
 * value inside the composition, builds the list in source order, wraps it once, and only then
 * opens the provider, so everything in the content lambda reads the values already resolved for
 * the current configuration. Most entries come from dimensionResource; the text-related ones come
 * from fontDimenResource. The list has no keys, so the only thing that tells its entries apart is
 * their position.
 */
package com.daldevio.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.res.dimensionResource
import com.daldevio.designsystem.utility.fontDimenResource
import unnamed.R

/**
 * Wraps content so that LocalGlobalDimens resolves to values read from this module's dimension
 * resources. It must be called from composition, because dimensionResource and fontDimenResource
 * are themselves composable. Nothing is held in remember, so each recomposition rereads every
 * resource and builds a fresh GlobalDimens. A configuration change that selects other resource
 * qualifiers therefore reaches the content on the next recomposition. Place this above any
 * composable that reads LocalGlobalDimens, or that reader will not see these values.
 */
@Composable
fun ProvideGlobalDimens(
    content: @Composable () -> Unit
) {
    // The argument is one positional list, and nothing in it names which resource each slot holds.
    // Inserting, removing or reordering a line therefore shifts the index of every entry after it.
    // Any code that picks values from the GlobalDimens list by position will then get a
    // neighbour's value, with no compile error. For example, placing a new entry before space_8
    // moves space_8 and every later item one index higher. Add new resources at the end, next to
    // dot, unless every consumer is changed in the same step. The list mixes results of
    // dimensionResource, which are Dp, with results of fontDimenResource. Its element type is
    // whatever the compiler infers as common to both. dimensionResource converts each resource to
    // Dp using the current density. A resource id missing from the merged resources fails at build
    // time, because R.dimen would not contain the field.
    val globalDimens = GlobalDimens(
        listOf(
            dimensionResource(id = R.dimen.padding_none),
            dimensionResource(id = R.dimen.padding_xxsmall),
            dimensionResource(id = R.dimen.padding_xsmall),
            dimensionResource(id = R.dimen.padding_small),
            dimensionResource(id = R.dimen.padding_small_plus),
            dimensionResource(id = R.dimen.padding_normal),
            dimensionResource(id = R.dimen.padding_large),
            dimensionResource(id = R.dimen.padding_xlarge),
            dimensionResource(id = R.dimen.padding_xxlarge),
            dimensionResource(id = R.dimen.padding_normal_horizontal),
            dimensionResource(id = R.dimen.padding_6),
            dimensionResource(id = R.dimen.padding_10),
            dimensionResource(id = R.dimen.padding_12),
            dimensionResource(id = R.dimen.padding_14),
            dimensionResource(id = R.dimen.padding_20),
            dimensionResource(id = R.dimen.padding_18),
            dimensionResource(id = R.dimen.padding_22),
            dimensionResource(id = R.dimen.padding_27),
            dimensionResource(id = R.dimen.padding_28),
            dimensionResource(id = R.dimen.padding_32),
            dimensionResource(id = R.dimen.padding_35),
            dimensionResource(id = R.dimen.padding_36),
            dimensionResource(id = R.dimen.padding_38),
            dimensionResource(id = R.dimen.padding_40),
            dimensionResource(id = R.dimen.padding_42),
            dimensionResource(id = R.dimen.padding_44),
            dimensionResource(id = R.dimen.padding_48),
            dimensionResource(id = R.dimen.padding_50),
            dimensionResource(id = R.dimen.padding_52),
            dimensionResource(id = R.dimen.padding_56),
            dimensionResource(id = R.dimen.padding_60),
            dimensionResource(id = R.dimen.padding_64),
            dimensionResource(id = R.dimen.padding_72),
            dimensionResource(id = R.dimen.padding_75),
            dimensionResource(id = R.dimen.padding_77),
            dimensionResource(id = R.dimen.padding_80),
            dimensionResource(id = R.dimen.padding_82),
            dimensionResource(id = R.dimen.padding_84),
            dimensionResource(id = R.dimen.padding_94),
            dimensionResource(id = R.dimen.padding_104),
            dimensionResource(id = R.dimen.padding_106),
            dimensionResource(id = R.dimen.padding_112),
            dimensionResource(id = R.dimen.padding_116),
            dimensionResource(id = R.dimen.padding_124),
            dimensionResource(id = R.dimen.padding_156),
            dimensionResource(id = R.dimen.padding_160),

            dimensionResource(id = R.dimen.space_8),
            dimensionResource(id = R.dimen.space_16),
            dimensionResource(id = R.dimen.space_24),
            dimensionResource(id = R.dimen.space_32),
            dimensionResource(id = R.dimen.space_40),

            dimensionResource(id = R.dimen.size_8),
            dimensionResource(id = R.dimen.size_16),
            dimensionResource(id = R.dimen.size_40),
            dimensionResource(id = R.dimen.size_250),
            dimensionResource(id = R.dimen.size_400),

            dimensionResource(id = R.dimen.corner_radius_none),
            dimensionResource(id = R.dimen.corner_radius_extra_small),
            dimensionResource(id = R.dimen.corner_radius_small),
            dimensionResource(id = R.dimen.corner_radius_normal),
            dimensionResource(id = R.dimen.corner_radius_large),
            dimensionResource(id = R.dimen.corner_radius_xlarge),
            dimensionResource(id = R.dimen.corner_radius_x_xlarge),
            dimensionResource(id = R.dimen.corner_radius_x_x_xlarge),
            dimensionResource(id = R.dimen.corner_radius_10),
            dimensionResource(id = R.dimen.corner_radius_32),
            dimensionResource(id = R.dimen.corner_radius_100),

            dimensionResource(id = R.dimen.elevation_2),
            dimensionResource(id = R.dimen.elevation_4),
            dimensionResource(id = R.dimen.elevation_6),
            dimensionResource(id = R.dimen.elevation_8),
            dimensionResource(id = R.dimen.elevation_10),
            dimensionResource(id = R.dimen.elevation_12),
            dimensionResource(id = R.dimen.elevation_16),
            dimensionResource(id = R.dimen.elevation_20),
            dimensionResource(id = R.dimen.elevation_24),
            dimensionResource(id = R.dimen.elevation_32),
            dimensionResource(id = R.dimen.elevation_40),

            dimensionResource(id = R.dimen.border_1),
            dimensionResource(id = R.dimen.border_2),
            dimensionResource(id = R.dimen.border_3),
            dimensionResource(id = R.dimen.border_4),
            dimensionResource(id = R.dimen.border_8),
            dimensionResource(id = R.dimen.border_10),

            dimensionResource(id = R.dimen.blur_radius_4),
            dimensionResource(id = R.dimen.blur_radius_15),
            dimensionResource(id = R.dimen.blur_radius_20),
            dimensionResource(id = R.dimen.blur_radius_24),

            dimensionResource(id = R.dimen.dialog_button_height),
            dimensionResource(id = R.dimen.dialog_text_button_height),

            dimensionResource(id = R.dimen.progress_bar_size_button),

            dimensionResource(id = R.dimen.progress_bar_size_xxsmall),
            dimensionResource(id = R.dimen.progress_bar_size_xsmall),
            dimensionResource(id = R.dimen.progress_bar_size_small),
            dimensionResource(id = R.dimen.progress_bar_size_medium),
            dimensionResource(id = R.dimen.progress_bar_size_large),
            dimensionResource(id = R.dimen.progress_bar_size_40),
            dimensionResource(id = R.dimen.progress_bar_thickness),
            dimensionResource(id = R.dimen.progress_bar_thickness_medium),

            dimensionResource(id = R.dimen.divider_thickness_medium),
            dimensionResource(id = R.dimen.divider_thickness),
            dimensionResource(id = R.dimen.divider_thickness_thin),

            dimensionResource(id = R.dimen.diffuser_refill_indicator_bar_size),
            dimensionResource(id = R.dimen.diffuser_refill_indicator_bar_stroke_width),

            dimensionResource(id = R.dimen.x_large_icon),
            dimensionResource(id = R.dimen.large_icon),
            dimensionResource(id = R.dimen.normal_icon),
            dimensionResource(id = R.dimen.medium_icon),
            dimensionResource(id = R.dimen.small_plus_icon),
            dimensionResource(id = R.dimen.small_icon),
            dimensionResource(id = R.dimen.x_small_icon),

            fontDimenResource(id = R.dimen.font_size_header_large),
            fontDimenResource(id = R.dimen.font_size_header_medium),
            fontDimenResource(id = R.dimen.font_size_header_small),
            fontDimenResource(id = R.dimen.font_size_body_large),
            fontDimenResource(id = R.dimen.font_size_body_x_large),
            fontDimenResource(id = R.dimen.font_size_title),
            fontDimenResource(id = R.dimen.font_size_body),
            fontDimenResource(id = R.dimen.font_size_body_small),
            fontDimenResource(id = R.dimen.font_size_body_extra_small),
            fontDimenResource(id = R.dimen.font_size_button),
            fontDimenResource(id = R.dimen.font_size_caption),
            fontDimenResource(id = R.dimen.font_size_overline),
            fontDimenResource(id = R.dimen.font_size_inline),
            fontDimenResource(id = R.dimen.font_size_toolbar),
            fontDimenResource(id = R.dimen.font_size_underlined_button),

            // Font sizes for v3
            fontDimenResource(id = R.dimen.font_size_display_title_v3),
            fontDimenResource(id = R.dimen.font_size_header_small_v3),
            fontDimenResource(id = R.dimen.font_size_overline_v3),
            fontDimenResource(id = R.dimen.font_size_caption_small),
            fontDimenResource(id = R.dimen.font_size_caption_medium),
            fontDimenResource(id = R.dimen.font_size_button_v3),
            fontDimenResource(id = R.dimen.font_size_toolbar_v3),
            fontDimenResource(id = R.dimen.font_size_headline_medium),
            fontDimenResource(id = R.dimen.font_size_chip),
            fontDimenResource(id = R.dimen.font_size_tutorial_header),

            dimensionResource(id = R.dimen.default_vertical_padding_header_large),
            dimensionResource(id = R.dimen.default_vertical_padding_header_medium),
            dimensionResource(id = R.dimen.default_vertical_padding_header_small),
            dimensionResource(id = R.dimen.default_vertical_padding_body_large),
            dimensionResource(id = R.dimen.default_vertical_padding_body),
            dimensionResource(id = R.dimen.default_vertical_padding_body_small),
            dimensionResource(id = R.dimen.default_vertical_padding_button),
            dimensionResource(id = R.dimen.default_vertical_padding_caption),
            dimensionResource(id = R.dimen.default_vertical_padding_overline),
            dimensionResource(id = R.dimen.default_vertical_padding_inline),

            fontDimenResource(id = R.dimen.line_height_header_large),
            fontDimenResource(id = R.dimen.line_height_header_medium),
            fontDimenResource(id = R.dimen.line_height_header_small),
            fontDimenResource(id = R.dimen.line_height_body_x_large),
            fontDimenResource(id = R.dimen.line_height_body_large),
            fontDimenResource(id = R.dimen.line_height_body),
            fontDimenResource(id = R.dimen.line_height_body_medium),
            fontDimenResource(id = R.dimen.line_height_body_small),
            fontDimenResource(id = R.dimen.line_height_body_extra_small),
            fontDimenResource(id = R.dimen.line_height_button),
            fontDimenResource(id = R.dimen.line_height_button_v3),
            fontDimenResource(id = R.dimen.line_height_button_20),
            fontDimenResource(id = R.dimen.line_height_caption),
            fontDimenResource(id = R.dimen.line_height_overline),
            fontDimenResource(id = R.dimen.line_height_inline),
            fontDimenResource(id = R.dimen.line_height_navbar_title),
            fontDimenResource(id = R.dimen.line_height_28),
            fontDimenResource(id = R.dimen.line_height_header_v3),
            fontDimenResource(id = R.dimen.line_height_caption_v3),

            fontDimenResource(id = R.dimen.line_height_body_v3),
            fontDimenResource(id = R.dimen.line_height_headline_medium),

            dimensionResource(id = R.dimen.line_height_24),

            fontDimenResource(id = R.dimen.line_height_chip),

            dimensionResource(id = R.dimen.base_dialog_min_width),

            dimensionResource(id = R.dimen.counter_height),

            dimensionResource(R.dimen.bottom_sheet_drag_indicator_height),
            dimensionResource(R.dimen.bottom_sheet_drag_indicator_width),
            dimensionResource(R.dimen.bottom_sheet_drag_indicator_top_space_height),
            dimensionResource(R.dimen.bottom_sheet_drag_indicator_bottom_space_height),

            dimensionResource(R.dimen.bottom_space_for_buttons_height),

            fontDimenResource(R.dimen.car_refill_indicator_progress_percentage_text_size),
            fontDimenResource(R.dimen.car_refill_indicator_progress_label_text_size),

            dimensionResource(R.dimen.input_line_height),
            dimensionResource(R.dimen.input_min_height),
            dimensionResource(R.dimen.input_verification_code_min_height),

            dimensionResource(R.dimen.diffuser_thumbnail_size),
            dimensionResource(R.dimen.wifi_thumbnail_size),

            dimensionResource(R.dimen.toggle_button_selected_stroke_width),
            dimensionResource(R.dimen.toggle_button_corner_radius),
            dimensionResource(R.dimen.toggle_button_height),
            dimensionResource(R.dimen.circular_toggle_button_size),

            dimensionResource(R.dimen.top_navigation_bar_button_bg_circle_radius),
            dimensionResource(R.dimen.top_navigation_bar_button_size),

            dimensionResource(R.dimen.power_button_stop_animation_arc_stroke_width),

            dimensionResource(R.dimen.bottom_bar_height),

            dimensionResource(R.dimen.custom_toolbar_background_solid_white_height),
            dimensionResource(R.dimen.custom_toolbar_background_gradient_height),
            dimensionResource(R.dimen.custom_toolbar_title_padding_top),
            dimensionResource(R.dimen.custom_toolbar_title_padding_bottom),
            dimensionResource(R.dimen.custom_toolbar_title_padding_start),
            dimensionResource(R.dimen.below_custom_toolbar_view_offset),

            dimensionResource(R.dimen.diffuser_list_without_car_padding),
            dimensionResource(R.dimen.diffuser_list_with_car_padding),

            dimensionResource(R.dimen.first_diffuser_without_car_diffuser_padding),
            dimensionResource(R.dimen.first_diffuser_with_car_diffuser_padding),

            dimensionResource(R.dimen.bottom_status_info_banner_height_immersive_control),
            dimensionResource(R.dimen.bottom_status_info_banner_height_tall),
            dimensionResource(R.dimen.bottom_status_info_banner_height_main_screens),
            dimensionResource(R.dimen.bottom_status_info_banner_height_tall_two_lines),
            dimensionResource(R.dimen.bottom_status_info_banner_height_tall_three_lines),
            dimensionResource(R.dimen.bottom_status_info_banner_height_main_screens_two_lines),
            dimensionResource(R.dimen.bottom_status_info_banner_button_max_width),

            dimensionResource(R.dimen.main_top_bar_collapsed_height),
            dimensionResource(R.dimen.main_top_bar_expanded_height),
            fontDimenResource(R.dimen.main_top_bar_expanded_title_letter_spacing),
            fontDimenResource(R.dimen.main_top_bar_collapsed_title_size),
            dimensionResource(R.dimen.main_top_bar_action_button_border_stroke),

            dimensionResource(R.dimen.tip_text_stroke_width),

            dimensionResource(R.dimen.placeholder_offline_icon_size),
            dimensionResource(R.dimen.placeholder_shop_error_icon_size),

            dimensionResource(R.dimen.button_progress_indicator_stroke_width),
            dimensionResource(R.dimen.button_progress_indicator_size),
            dimensionResource(R.dimen.button_progress_indicator_size_smaller),
            dimensionResource(R.dimen.button_text_icon_size),

            dimensionResource(R.dimen.update_progress_indicator_stroke_width),
            dimensionResource(R.dimen.update_progress_indicator_stroke_width_thin),

            dimensionResource(R.dimen.no_internet_connection_icon_size),

            dimensionResource(R.dimen.bottom_bar_icon_height),

            dimensionResource(R.dimen.diffuser_control_btns_bg_blur_radius),

            fontDimenResource(R.dimen.scent_notes_small_title_letter_spacing),

            dimensionResource(R.dimen.list_item_picker_number_box_height),
            dimensionResource(R.dimen.list_item_picker_selection_box_height),

            dimensionResource(R.dimen.list_item_picker_default_width),

            dimensionResource(R.dimen.tutorial_logo_width),
            dimensionResource(R.dimen.tutorial_logo_height),
            dimensionResource(R.dimen.tutorial_indicator_height),

            dimensionResource(R.dimen.pura_snackbar_icon_size),
            dimensionResource(R.dimen.pura_snackbar_icon_size_large),

            dimensionResource(R.dimen.gauge_width),
            dimensionResource(R.dimen.gauge_height),
            dimensionResource(R.dimen.gauge_radius),
            dimensionResource(R.dimen.gauge_outline_border_size),

            dimensionResource(R.dimen.labeled_gauge_radius),
            dimensionResource(R.dimen.labeled_gauge_height),

            dimensionResource(R.dimen.diffuser_list_item_img_default_vertical_padding),
            dimensionResource(R.dimen.diffuser_list_item_img_wall_size),
            dimensionResource(R.dimen.diffuser_list_item_img_wall_translationX),
            dimensionResource(R.dimen.diffuser_list_item_img_mini_vertical_padding),
            dimensionResource(R.dimen.diffuser_list_item_img_mini_width),
            dimensionResource(R.dimen.diffuser_list_item_img_mini_height),
            dimensionResource(R.dimen.diffuser_list_item_img_mini_translationX),
            dimensionResource(R.dimen.diffuser_list_item_img_plus_top_padding),
            dimensionResource(R.dimen.diffuser_list_item_img_plus_width),
            dimensionResource(R.dimen.diffuser_list_item_img_plus_height),
            dimensionResource(R.dimen.diffuser_list_item_img_plus_translationX),
            dimensionResource(R.dimen.diffuser_list_item_img_car_vertical_padding),
            dimensionResource(R.dimen.diffuser_list_item_img_car_width),
            dimensionResource(R.dimen.diffuser_list_item_img_car_height),
            dimensionResource(R.dimen.diffuser_list_item_img_car_translationX),
            dimensionResource(R.dimen.diffuser_list_item_img_car_pro_width),
            dimensionResource(R.dimen.diffuser_list_item_img_car_pro_height),
            dimensionResource(R.dimen.diffuser_list_item_img_car_pro_translationX),
            dimensionResource(R.dimen.diffuser_list_item_img_frame_width),
            dimensionResource(R.dimen.diffuser_list_item_fragrance_img_border_width),

            dimensionResource(R.dimen.fragrance_placeholder_thumbnail_size),

            dimensionResource(R.dimen.room_profiles_header_height),
            dimensionResource(R.dimen.room_profiles_experiment_fragrance_size),

            dimensionResource(R.dimen.fragrance_usage_tooltip_width),

            dimensionResource(R.dimen.checkbox_stroke_width),

            dimensionResource(R.dimen.search_text_input_border_width),
            dimensionResource(R.dimen.search_text_input_height),
            dimensionResource(R.dimen.search_text_input_icon_size),
            dimensionResource(R.dimen.search_text_input_clear_btn_size),

            dimensionResource(R.dimen.pager_with_tabs_indicator_height),

            dimensionResource(R.dimen.carousel_page_indicator_border_width),

            dimensionResource(R.dimen.tooltip_arrow_width),
            dimensionResource(R.dimen.tooltip_arrow_height),
            dimensionResource(R.dimen.tooltip_anchor_gap),

            dimensionResource(R.dimen.schedules_creation_v2_divided_thickness),
            dimensionResource(R.dimen.schedules_creation_v2_list_item_picker_selection_box_height),
            dimensionResource(R.dimen.schedules_creation_v2_list_item_picker_number_box_height),

            dimensionResource(R.dimen.custom_drag_indicator_width),
            dimensionResource(R.dimen.custom_drag_indicator_height),

            dimensionResource(R.dimen.room_profile_min_title_and_description_height),
            dimensionResource(R.dimen.room_profile_max_title_and_description_height),

            dimensionResource(R.dimen.fragrance_shop_image_size),
            dimensionResource(R.dimen.fragrance_shop_quantity_size),
            dimensionResource(R.dimen.product_item_cart_image_height),
            dimensionResource(R.dimen.product_item_cart_quantity_counter_button_size),
            dimensionResource(R.dimen.product_item_cart_quantity_counter_icon_size),
            dimensionResource(R.dimen.cart_min_height),

            dimensionResource(R.dimen.auto_alternate_fragrances_banner_text_min_height),
            dimensionResource(R.dimen.auto_alternate_fragrances_banner_top_padding),
            dimensionResource(R.dimen.auto_alternate_fragrances_banner_bottom_padding),
            fontDimenResource(R.dimen.auto_alternate_fragrances_banner_text_letter_spacing),
            dimensionResource(R.dimen.auto_alternate_fragrances_toggle_switch_width),
            dimensionResource(R.dimen.auto_alternate_fragrances_toggle_switch_height),
            dimensionResource(R.dimen.auto_alternate_fragrances_toggle_switch_thumb_size),
            dimensionResource(R.dimen.auto_alternate_fragrances_info_sheet_icon_size),

            dimensionResource(R.dimen.manage_schedule_v2_auto_alternate_fragrances_icon_size),

            dimensionResource(R.dimen.light_color_circle_outer_circle_radius),
            dimensionResource(R.dimen.light_color_circle_inner_circle_radius),

            dimensionResource(R.dimen.min_height_schedule_calendar_gestures),
            dimensionResource(R.dimen.max_height_schedule_calendar_gestures),

            fontDimenResource(R.dimen.car_diffuser_control_button_label_text_size),
            dimensionResource(id = R.dimen.progress_bar_thickness_extra_small),
            dimensionResource(id = R.dimen.padding_medium),
            dimensionResource(id = R.dimen.padding_medium_plus),
            dimensionResource(id = R.dimen.padding_107),
            dimensionResource(id = R.dimen.dimens_10),
            dimensionResource(id = R.dimen.image_small_2),
            dimensionResource(id = R.dimen.dot),
        )
    )

    // The provider is entered only after every resource above has been read, so content never
    // composes with a partly built GlobalDimens. Passing content by name hands the same lambda
    // straight to the provider, with no extra wrapping composable. The binding lasts only for this
    // subtree. A nested ProvideGlobalDimens, or another provider of LocalGlobalDimens further
    // down, replaces it for its own descendants. Because a new GlobalDimens is built on each
    // recomposition, whether readers of LocalGlobalDimens recompose depends on how GlobalDimens
    // compares instances.
    CompositionLocalProvider(LocalGlobalDimens provides globalDimens, content = content)
}
