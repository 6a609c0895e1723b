package unnamed;

/**
 * Every field is public, static and not final, so any code can reassign it and readers see
 * whatever value it holds at that moment. Fields are not kept in value order, so a new entry must
 * be checked against every existing value, not only its neighbours.
 */
public abstract class ColorResources {
    static public int diffuser_list_item_car_battery_progress_active = 2131099841;
    static public int diffuser_list_banner_setup_incomplete = 2131099840;
    static public int diffuser_list_banner_offline = 2131099839;
    static public int empty_state_background_color = 2131099860;
    static public int color_grey_smoke = 2131099740;
    static public int notification_third_action_color = 2131100619;
    static public int diffuser_list_item_fragrance_img_border = 2131099843;
    static public int discover_screen_carousel_video_background = 2131099857;
    static public int discover_screen_carousel_indicator_active_color = 2131099855;
    static public int notification_first_action_color = 2131100616;
    static public int chip_background_color = 2131099734;
    static public int discover_screen_carousel_gradient_end = 2131099853;
    static public int diffuser_list_item_placeholder_bg_color = 2131099845;
    static public int diffuser_list_banner_fragrance_low_out = 2131099837;
    static public int diffuser_list_item_low_fragrance_text = 2131099844;
    static public int diffuser_list_banner_normal = 2131099838;
    static public int bottom_bar_divider = 2131099698;
    static public int discover_screen_button_text_color = 2131099852;
    static public int discover_screen_loading_background = 2131099858;
    static public int diffuser_list_item_car_battery_progress_inactive = 2131099842;
    static public int discover_screen_carousel_indicator_inactive_color = 2131099856;
    static public int bottom_bar_blur_overlay = 2131099697;
    static public int discover_screen_carousel_gradient_start = 2131099854;
    static public int discover_screen_button_background_color = 2131099851;
}
