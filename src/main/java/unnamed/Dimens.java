/*
 * Publishes a flat table of named int constants, one per layout measurement, grouped by name
 * prefix such as dialog_, diffuser_list_item_, discover_screen_, notification_, referrals_ and
 * whats_new_. The class is abstract and has no methods, so it is only a namespace for reading
 * these static fields. The values rise in the same order as the names, which are listed
 * alphabetically.
 */
package unnamed;

public abstract class Dimens {
    /**
     * Each field is public static but not final, so it is not a compile-time constant: callers
     * read the current value at run time, and any code can reassign it.
     */
    public static int account_description_width = 2131165265;
    /**
     * The dialog_ entries cover button and reminder-image sizes; the value jumps from the previous
     * field, so the numbering has gaps between groups.
     */
    public static int dialog_button_min_height = 2131165518;
    public static int dialog_button_width = 2131165519;
    public static int dialog_empty_fragrance_reminder_image_margin_top = 2131165521;
    public static int dialog_empty_fragrance_reminder_image_width = 2131165522;
    /**
     * From here to diffuser_list_quick_buttons_space_width the values run without gaps, one higher
     * per field: 39 fields from 2131165542 to 2131165580.
     */
    public static int diffuser_list_item_battery_circle_radius = 2131165542;
    public static int diffuser_list_item_battery_dot_radius = 2131165543;
    public static int diffuser_list_item_bay_full_size_large = 2131165544;
    public static int diffuser_list_item_bay_full_size_normal = 2131165545;
    public static int diffuser_list_item_bay_size_large = 2131165546;
    public static int diffuser_list_item_bay_size_normal = 2131165547;
    public static int diffuser_list_item_empty_bay_icon_line_length = 2131165548;
    public static int diffuser_list_item_empty_bay_stroke_width = 2131165549;
    /**
     * The img_ entries come in sets per diffuser variant (car, car_pro, mini, plus, wall), each
     * with its own size, padding or translationX value.
     */
    public static int diffuser_list_item_fragrance_img_border_width = 2131165550;
    public static int diffuser_list_item_img_car_height = 2131165551;
    public static int diffuser_list_item_img_car_pro_height = 2131165552;
    public static int diffuser_list_item_img_car_pro_translationX = 2131165553;
    public static int diffuser_list_item_img_car_pro_width = 2131165554;
    public static int diffuser_list_item_img_car_translationX = 2131165555;
    public static int diffuser_list_item_img_car_vertical_padding = 2131165556;
    public static int diffuser_list_item_img_car_width = 2131165557;
    public static int diffuser_list_item_img_default_vertical_padding = 2131165558;
    public static int diffuser_list_item_img_frame_width = 2131165559;
    public static int diffuser_list_item_img_mini_height = 2131165560;
    public static int diffuser_list_item_img_mini_translationX = 2131165561;
    public static int diffuser_list_item_img_mini_vertical_padding = 2131165562;
    public static int diffuser_list_item_img_mini_width = 2131165563;
    public static int diffuser_list_item_img_plus_height = 2131165564;
    public static int diffuser_list_item_img_plus_top_padding = 2131165565;
    public static int diffuser_list_item_img_plus_translationX = 2131165566;
    public static int diffuser_list_item_img_plus_width = 2131165567;
    public static int diffuser_list_item_img_wall_size = 2131165568;
    public static int diffuser_list_item_img_wall_translationX = 2131165569;
    /**
     * The placeholder_ entries give sizes for the list item's placeholder action, bay, bay text,
     * image and name.
     */
    public static int diffuser_list_item_placeholder_action_size = 2131165570;
    public static int diffuser_list_item_placeholder_bay_height = 2131165571;
    public static int diffuser_list_item_placeholder_bay_text_height = 2131165572;
    public static int diffuser_list_item_placeholder_bay_text_top_padding = 2131165573;
    public static int diffuser_list_item_placeholder_img_size = 2131165574;
    public static int diffuser_list_item_placeholder_name_height = 2131165575;
    public static int diffuser_list_item_placeholder_name_width = 2131165576;
    public static int diffuser_list_quick_action_bay_icon_size = 2131165577;
    public static int diffuser_list_quick_action_button_size = 2131165578;
    public static int diffuser_list_quick_action_clicked_button_size = 2131165579;
    public static int diffuser_list_quick_buttons_space_width = 2131165580;
    /**
     * The seven diffuser_setup_type_item_ and diffuser_status_banner_ fields run without gaps from
     * 2131165591 to 2131165597.
     */
    public static int diffuser_setup_type_item_badge_scaled_font_size = 2131165591;
    public static int diffuser_setup_type_item_grid_img_height = 2131165592;
    public static int diffuser_setup_type_item_height = 2131165593;
    public static int diffuser_setup_type_item_list_img_width = 2131165594;
    public static int diffuser_setup_type_item_name_scaled_font_size = 2131165595;
    public static int diffuser_status_banner_content_min_height = 2131165596;
    public static int diffuser_status_banner_negative_padding = 2131165597;
    /**
     * The eleven discover_screen_ fields also run without gaps, from 2131165601 to 2131165611.
     */
    public static int discover_screen_carousel_gradient_height = 2131165601;
    public static int discover_screen_carousel_item_height = 2131165602;
    public static int discover_screen_grouped_icon_card_height = 2131165603;
    public static int discover_screen_grouped_icon_card_width = 2131165604;
    public static int discover_screen_loading_state_shimmer_height = 2131165605;
    public static int discover_screen_more_from_pura_image_height = 2131165606;
    public static int discover_screen_more_from_pura_image_width = 2131165607;
    public static int discover_screen_vertical_card_icon_size = 2131165608;
    public static int discover_screen_vertical_card_image_size = 2131165609;
    public static int discover_screen_vertical_card_item_height = 2131165610;
    public static int discover_screen_vertical_card_item_width = 2131165611;
    public static int empty_diffuser_list_image_bottom_offset = 2131165626;
    /**
     * Between the remaining groups the values jump by larger amounts, so numbers cannot be
     * inferred by counting from a neighbour.
     */
    public static int fragment_account_ic_size = 2131165692;
    public static int marketplace_toggle_height = 2131166216;
    public static int marketplace_toggle_width = 2131166217;
    /**
     * Inside the notification_ group the values are not consecutive (2131166459, 2131166462,
     * 2131166466 to 2131166468, 2131166476).
     */
    public static int notification_action_item_height = 2131166459;
    public static int notification_captioned_image_size = 2131166462;
    public static int notification_list_item_badge_size = 2131166466;
    public static int notification_list_item_height = 2131166467;
    public static int notification_list_item_unread_mark_size = 2131166468;
    public static int notification_swipe_to_dismiss_banner_height = 2131166476;
    public static int past_referrals_empty_image_size = 2131166523;
    public static int permissions_screen_item_icon_size = 2131166524;
    public static int preference_category_padding_start = 2131166553;
    /**
     * The eight referrals_ fields run without gaps from 2131166569 to 2131166576.
     */
    public static int referrals_chip_ic_remove_size = 2131166569;
    public static int referrals_chip_min_height = 2131166570;
    /**
     * The referrals header background and text size each come as a _max and _min pair.
     */
    public static int referrals_header_background_max = 2131166571;
    public static int referrals_header_background_min = 2131166572;
    public static int referrals_header_text_size_max = 2131166573;
    public static int referrals_header_text_size_min = 2131166574;
    public static int referrals_input_corner_radius = 2131166575;
    public static int referrals_input_stroke_size = 2131166576;
    /**
     * The last three fields, all with the whats_new_ prefix, take consecutive values from
     * 2131166707 to 2131166709.
     */
    public static int whats_new_icon_size = 2131166707;
    public static int whats_new_item_height = 2131166708;
    public static int whats_new_min_height = 2131166709;
}
