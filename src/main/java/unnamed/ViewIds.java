/*
 * Mutable static int identifiers for named views, listed in alphabetical order of name with values
 * that rise in the same order. The abstract class has only static members. The fields are not
 * final, so they are not compile-time constants and cannot serve as switch case labels, and an
 * assignment anywhere changes the value every reader sees.
 */
package unnamed;

public abstract class ViewIds {
    public static int app_bar_layout = 2131361889;
    public static int background = 2131361899;
    public static int bottom = 2131361920;
    /**
     * The btn_ values are not contiguous: gaps follow btn_connect, btn_left and btn_okay.
     */
    public static int btn_confirm = 2131361938;
    public static int btn_connect = 2131361939;
    public static int btn_left = 2131361941;
    public static int btn_okay = 2131361945;
    public static int btn_right = 2131361949;
    public static int btn_scan_other_wifi = 2131361950;
    public static int closeButton = 2131361983;
    /**
     * The five container_ values are consecutive.
     */
    public static int container_child_fragment = 2131362106;
    public static int container_empty = 2131362107;
    public static int container_fragment = 2131362108;
    public static int container_offline = 2131362109;
    public static int container_progress = 2131362110;
    public static int guideline = 2131362277;
    public static int helper_browser_layout = 2131362279;
    public static int helper_browser_state_layout = 2131362280;
    public static int input_layout = 2131362326;
    public static int input_text = 2131362330;
    public static int lastEvent = 2131362344;
    public static int lastEventLabel = 2131362345;
    public static int lastEventTextView = 2131362346;
    public static int main_container = 2131362367;
    public static int main_parent = 2131362368;
    public static int message = 2131362399;
    public static int placeholder_offline_layout = 2131362512;
    public static int player_view = 2131362531;
    /**
     * The three state_ values and stateful_layout are consecutive.
     */
    public static int state_button = 2131362645;
    public static int state_image = 2131362646;
    public static int state_text = 2131362647;
    public static int stateful_layout = 2131362648;
    public static int title = 2131362716;
    /**
     * toggle_bg through top are five consecutive values.
     */
    public static int toggle_bg = 2131362720;
    public static int toggle_btn_bg = 2131362721;
    public static int toolbar = 2131362722;
    public static int toolbar_layout = 2131362723;
    public static int top = 2131362724;
    public static int txt_message = 2131362746;
    public static int txt_subtitle = 2131362748;
    public static int web_view = 2131362768;
    public static int web_view_layout = 2131362769;
}
