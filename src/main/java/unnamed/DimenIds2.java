/*
 * Mutable static int identifiers keyed by dimension names, one field per name, listed in
 * alphabetical order with values that rise in the same order. The class is abstract and has only
 * static members, so it is read by name and never instantiated. Because the fields are not final
 * they are not compile-time constants: a switch cannot use them as case labels, readers get the
 * current value at run time, and an assignment anywhere changes it for every reader.
 */
package unnamed;

public abstract class DimenIds2 {
    /**
     * The four carousel and change_my_wifi values are consecutive; the next three names each sit
     * after a gap.
     */
    public static int carousel_button_space_from_bottom_screen = 2131165354;
    public static int carousel_dots_indicator_space_from_bottom_screen = 2131165355;
    public static int change_my_wifi_mini_img_height = 2131165356;
    public static int change_my_wifi_plus_img_height = 2131165357;
    public static int connect_to_saved_network_wifi_icon_size = 2131165407;
    public static int create_schedule_intro_calendar_icon_height = 2131165420;
    public static int description_text_space_from_bottom_screen = 2131165437;
    /**
     * Twenty-two consecutive values run from here through device_upside_bottom_margin, one per
     * device_ name.
     */
    public static int device_position_button_margin_top = 2131165493;
    public static int device_position_description_margin_bottom = 2131165494;
    public static int device_position_description_width = 2131165495;
    public static int device_position_item_device_upright_vertical_margin = 2131165496;
    public static int device_position_item_device_upside_vertical_margin = 2131165497;
    public static int device_position_item_horizontal_margin = 2131165498;
    public static int device_position_item_vertical_margin = 2131165499;
    public static int device_position_layout_height = 2131165500;
    public static int device_position_layout_width = 2131165501;
    public static int device_position_scrollbar_padding = 2131165502;
    public static int device_position_title_width = 2131165503;
    public static int device_reset_button_arrow_margin_bottom = 2131165504;
    public static int device_reset_button_arrow_margin_end = 2131165505;
    public static int device_reset_button_height = 2131165506;
    public static int device_reset_button_width = 2131165507;
    public static int device_sideways_bottom_margin = 2131165508;
    public static int device_sideways_start_margin = 2131165509;
    public static int device_upright_bottom_margin = 2131165510;
    public static int device_upright_info_image_and_header_ovarlay_margin = 2131165511;
    public static int device_upright_rotated_bottom_margin = 2131165512;
    public static int device_upright_rotated_start_margin = 2131165513;
    public static int device_upside_bottom_margin = 2131165514;
    /**
     * The four dialog_search_fragrance values are consecutive, as are the three diffuser_plug
     * values that follow.
     */
    public static int dialog_search_fragrance_ic_delete_size = 2131165526;
    public static int dialog_search_fragrance_image_border_width = 2131165527;
    public static int dialog_search_fragrance_image_size = 2131165528;
    public static int dialog_search_fragrance_vertical_margin = 2131165529;
    public static int diffuser_plug_button_and_text_section_height = 2131165584;
    public static int diffuser_plug_image_bottom_padding = 2131165585;
    public static int diffuser_plug_text_section_height = 2131165586;
    /**
     * Both fragment_get_ready margins are adjacent values.
     */
    public static int fragment_get_ready_button_margin_bottom = 2131165693;
    public static int fragment_get_ready_button_margin_top = 2131165694;
    /**
     * From ic_check_size through img_wifi_signal_size_small the twelve values are consecutive with
     * no gap.
     */
    public static int ic_check_size = 2131165777;
    public static int ic_cross_size = 2131165778;
    public static int ic_device_mode_arrow_margin = 2131165779;
    public static int ic_device_mode_arrow_size = 2131165780;
    public static int ic_device_mode_button = 2131165781;
    public static int ic_device_size_max = 2131165782;
    public static int ic_device_size_min = 2131165783;
    public static int img_device_result_bg_height = 2131165784;
    public static int img_device_result_bg_width = 2131165785;
    public static int img_device_result_size = 2131165786;
    public static int img_wifi_signal_size = 2131165787;
    public static int img_wifi_signal_size_small = 2131165788;
    public static int position_device_size = 2131166551;
    /**
     * The three reset_diffuser values are consecutive; screen_select_wifi and select_diffuser
     * follow as another adjacent pair.
     */
    public static int reset_diffuser_mini_img_height = 2131166577;
    public static int reset_diffuser_mini_img_width_fraction = 2131166578;
    public static int reset_diffuser_plus_img_height = 2131166579;
    public static int screen_select_wifi_ic_signal_strength_size = 2131166626;
    public static int select_diffuser_item_content_height = 2131166627;
    /**
     * These three selection values and the socket trio below are each consecutive runs.
     */
    public static int select_wifi_network_empty_body_text_line_height = 2131166636;
    public static int select_wifi_network_item_content_height = 2131166637;
    public static int selected_fragrance_border_width = 2131166638;
    public static int setup_complete_diffuser_initial_top_padding = 2131166641;
    public static int socket_height = 2131166652;
    public static int socket_top_margin = 2131166653;
    public static int socket_width = 2131166654;
    /**
     * The title sizing pair and title_top_margin are three consecutive values; the last field
     * stands alone after a gap.
     */
    public static int title_autosize_text_size_max = 2131166671;
    public static int title_autosize_text_size_min = 2131166672;
    public static int title_top_margin = 2131166673;
    public static int wifi_credentials_remember_network_top_padding = 2131166710;
}
