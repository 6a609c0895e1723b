/*
 * Holds named int values as public static fields on an abstract class with no methods, so they are
 * read through the class name. None of the fields is final. Each is therefore read at runtime
 * rather than inlined at the use site, can be reassigned by any code, and cannot serve as a switch
 * case label or annotation value.
 */
package unnamed;

public abstract class ColorResources {
    /**
     * This first block is declared as static public and the rest as public static; the modifier
     * order means the same thing, so both blocks behave alike.
     */
    static public int diffuser_list_item_car_battery_progress_active = 2131099841;
    static public int diffuser_list_banner_setup_incomplete = 2131099840;
    static public int diffuser_list_banner_offline = 2131099839;
    static public int empty_state_background_color = 2131099860;
    /**
     * color_grey_smoke holds a different value from grey_smoke further down, so the two names are
     * not interchangeable.
     */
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

    public static int background = 2131099680;
    public static int black = 2131099688;
    public static int white = 2131101082;
    public static int surface = 2131101038;
    public static int grey = 2131099940;
    public static int grey_pebble = 2131099943;
    public static int grey_white = 2131099946;
    public static int divider = 2131099859;



    public static int grey_smoke = 2131099944;
    public static int grey_steel = 2131099945;
    public static int light_grey = 2131099954;
    public static int error = 2131099861;
    public static int hyperlink = 2131099949;
    public static int grey_disabled = 2131099942;
    public static int lightest_grey = 2131099956;
    public static int global_border_color = 2131099904;

    public static int onboarding_blue = 2131100623;
    public static int onboarding_green = 2131100624;
    public static int white_alpha_50 = 2131101084;

    public static int button = 2131099713;
    public static int grey_clint = 2131099941;

    public static int whiskey = 2131101081;


    public static int cream = 2131099790;
    public static int amber = 2131099676;
    public static int green = 2131099939;
    public static int on_surface = 2131100622;
    public static int primary_linen = 2131100654;
    public static int on_button = 2131100620;
    public static int text_primary = 2131101063;
    public static int text_secondary = 2131101064;
    public static int system_call_out_dark = 2131101047;
    public static int system_information_dark = 2131101054;
    public static int system_error_dark = 2131101049;
    /**
     * system_error_dark_temp and system_error_dark hold separate values, as do system_error_temp
     * and system_error below. Changing one field of a pair leaves the other as it was.
     */
    public static int system_error_dark_temp = 2131101050;
    public static int system_firmware_light = 2131101052;
    public static int system_success_dark = 2131101056;
    public static int system_success = 2131101055;
    public static int system_success_lighter = 2131101057;
    public static int system_call_out = 2131101046;
    public static int system_information = 2131101053;
    public static int system_error = 2131101048;
    public static int system_error_temp = 2131101051;
    public static int on_error = 2131100621;
    public static int primary_black = 2131100651;
    public static int fruity = 2131099884;
    public static int floral = 2131099872;
    public static int citrus = 2131099738;
    public static int fresh = 2131099882;
    public static int woody = 2131101086;

    public static int alexa_skill = 2131099675;

    public static int secondary_gourmand_lighter = 2131101023;
    public static int secondary_gourmand_dark = 2131101022;
    public static int secondary_woody_lighter = 2131101029;
    public static int secondary_citrus = 2131101021;
    public static int secondary_herbal = 2131101024;

    public static int citrus_carousel = 2131099739;
    public static int fresh_carousel = 2131099883;

    public static int bg_splash_screen = 2131099687;

    public static int car_fragrance_detected_bg_color = 2131099721;

    /**
     * The thumb, track and track progress fields hold three distinct values, so each slider part
     * can be changed on its own.
     */
    public static int default_slider_thumb_color = 2131099793;
    public static int default_slider_track_color = 2131099794;
    public static int default_slider_track_progress_color = 2131099795;

    public static int text_input_border = 2131101060;

    public static int text_input_border_focused = 2131101061;

    public static int select_wifi_item_bg = 2131101031;

    public static int input_trailing_icon_tint = 2131099950;

    public static int background_new = 2131099685;

    public static int permissions_ble_turned_off_sheet_background = 2131100625;

    public static int permissions_sheet_background_dark = 2131100626;

    public static int sheet_drag_indicator_color_light = 2131101033;

    public static int default_diffuser_control_bg_color = 2131099792;

    /**
     * The selected and plain toggle fields, and the selected stroke field below, each hold a
     * distinct value, although the values are adjacent.
     */
    public static int toggle_button_selected_bg = 2131101071;
    public static int toggle_button_bg = 2131101070;

    public static int list_item_picker_selection_box = 2131099957;

    public static int list_item_picker_text_error = 2131099958;

    /**
     * The two circle indicator fields and the tutorial indicator field hold three different
     * values.
     */
    public static int circle_indicator_background = 2131099735;
    public static int circle_indicator_progress = 2131099736;
    public static int tutorial_indicator_background = 2131101076;

    public static int switch_unchecked_track = 2131101045;

    /**
     * The six pura_black fields each hold a distinct value, so choosing the filled, disabled or
     * alpha variant by name selects a different value, not the same one under another name.
     */
    public static int pura_black_filled = 2131100666;
    public static int pura_black = 2131100661;
    public static int pura_black_disabled = 2131100662;
    public static int pura_black_disabled_alpha_70 = 2131100665;
    public static int pura_black_disabled_alpha = 2131100663;
    public static int pura_black_disabled_alpha_20 = 2131100664;

    public static int global_floating_notification_background = 2131099912;

    /**
     * Low, medium and full hold three separate values, and full is not numerically next to the
     * other two.
     */
    public static int fragrance_low_text_color = 2131099880;
    public static int fragrance_medium_text_color = 2131099881;
    public static int fragrance_full_text_color = 2131099877;

    public static int diffuser_status_banner_default_text_color = 2131099846;

    public static int toggle_button_selected_stroke = 2131101072;

    public static int black_alpha_25 = 2131099692;

    public static int status_info_bar_background = 2131101037;

    public static int signal_strength_bg = 2131101034;

    /**
     * The offline and online fields hold different values, so swapping the names changes what is
     * read.
     */
    public static int network_connection_status_bar_offline_bg = 2131100613;
    public static int network_connection_status_bar_online_bg = 2131100614;
}
