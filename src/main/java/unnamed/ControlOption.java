/*
 * Models a fixed set of control options, each a stateless nested class that maps itself to string,
 * icon, style and tint resource IDs. Each option names its own content-description and title
 * strings, and most name an icon. The rest comes from ControlOptionDefaults, which is handed the
 * option itself so it can answer per type. The two swap-bay options also ask ControlOptionDefaults
 * whether they stand for a replacement bay and pick their title from that. Every nested type has a
 * shared INSTANCE, equality by type alone and a fixed hash code.
 */
package unnamed;

public interface ControlOption {

    /**
     * String resource ID for the content description; the bay options share one per bay number, so
     * the swap and update options for the same bay read alike.
     */
    int getContentDescriptionRes();

    /**
     * The only getter returning a boxed Integer; the fix-my-diffuser and both update-bay options
     * take it from ControlOptionDefaults, while the other ten box a fixed drawable ID.
     */
    Integer getIconRes();

    /**
     * Every nested option delegates this to ControlOptionDefaults.getStyleRes, passing itself.
     */
    int getStyleRes();

    /**
     * Color resource ID; all options use ControlOptionDefaults.getTintRes except
     * ControlForgetDiffuser, which returns ColorIds.error.
     */
    int getTintRes();

    /**
     * Title string resource ID; fixed for most options, but the two swap-bay options switch to a
     * replace-bay string when isReplacementBay is true.
     */
    int getTitleRes();

    /**
     * Ambient-light option. The implicit public constructor allows more than one instance, so
     * equals matches any instance of this class and hashCode returns a constant, keeping equal
     * instances hashing alike; every option below follows the same pattern.
     */
    public final class ControlAmbientLight implements ControlOption {
        public static final int $stable = 0;

        /**
         * Shared instance; equals against it also succeeds for any separately created instance.
         */
        public static final ControlOption.ControlAmbientLight INSTANCE = new ControlOption.ControlAmbientLight();

        @Override
        public int getContentDescriptionRes() {
            return StringRes.cd_ambient_light_control_option;
        }

        @Override
        public Integer getIconRes() {
            // Boxed with Integer.valueOf because the interface getter returns Integer, not int.
            return Integer.valueOf(IconDrawableIds.ic_ambient_light);
        }

        @Override
        public int getStyleRes() {
            // Passes this option so ControlOptionDefaults can choose a style per type.
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            return ControlOptionDefaults.getTintRes(this);
        }

        @Override
        public int getTitleRes() {
            return StringRes.fragment_device_settings_ambient_mode;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlAmbientLight;
        }

        public int hashCode() {
            return 1001955806;
        }

        /**
         * Only this class and ControlAwayMode keep the Control prefix in their labels; the others
         * use shortened or Open- or Update-prefixed names, so anything that reads these strings
         * must use the labels, not the class names.
         */
        public String toString() {
            return "ControlAmbientLight";
        }
    }

    /**
     * Away-mode option whose icon comes from NewIconDrawableIds; style and tint come from the
     * defaults.
     */
    public final class ControlAwayMode implements ControlOption {
        public static final int $stable = 0;

        public static final ControlOption.ControlAwayMode INSTANCE = new ControlOption.ControlAwayMode();

        @Override
        public int getContentDescriptionRes() {
            return StringRes.cd_away_mode_control_option;
        }

        @Override
        public Integer getIconRes() {
            return Integer.valueOf(NewIconDrawableIds.ic_location_new);
        }

        @Override
        public int getStyleRes() {
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            return ControlOptionDefaults.getTintRes(this);
        }

        @Override
        public int getTitleRes() {
            return StringRes.fragment_device_settings_away_mode;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlAwayMode;
        }

        public int hashCode() {
            return 515578417;
        }

        public String toString() {
            return "ControlAwayMode";
        }
    }

    /**
     * Forget-diffuser option, the only one with its own tint.
     */
    public final class ControlForgetDiffuser implements ControlOption {
        public static final int $stable = 0;

        public static final ControlOption.ControlForgetDiffuser INSTANCE = new ControlOption.ControlForgetDiffuser();

        @Override
        public int getContentDescriptionRes() {
            return StringRes.cd_forget_diffuser_option;
        }

        @Override
        public Integer getIconRes() {
            // Uses IconDrawableIds.ic_delete, paired with the error tint below.
            return Integer.valueOf(IconDrawableIds.ic_delete);
        }

        @Override
        public int getStyleRes() {
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            // Bypasses ControlOptionDefaults.getTintRes, so changing the default tint leaves this
            // option on the error color.
            return ColorIds.error;
        }

        @Override
        public int getTitleRes() {
            return StringRes.fragment_device_overview_forget_diffuser;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlForgetDiffuser;
        }

        public int hashCode() {
            return -96479750;
        }

        public String toString() {
            return "ForgetDiffuser";
        }
    }

    /**
     * Diffuser-info option with an info icon and default style and tint.
     */
    public final class ControlDiffuserInfo implements ControlOption {
        public static final int $stable = 0;

        public static final ControlOption.ControlDiffuserInfo INSTANCE = new ControlOption.ControlDiffuserInfo();

        @Override
        public int getContentDescriptionRes() {
            return StringRes.cd_diffuser_info_option;
        }

        @Override
        public Integer getIconRes() {
            return Integer.valueOf(IconDrawableIds.ic_info);
        }

        @Override
        public int getStyleRes() {
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            return ControlOptionDefaults.getTintRes(this);
        }

        @Override
        public int getTitleRes() {
            return StringRes.fragment_device_overview_diffuser_info;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlDiffuserInfo;
        }

        public int hashCode() {
            return -1163631131;
        }

        /**
         * The label is OpenDiffuserInfo rather than the class name.
         */
        public String toString() {
            return "OpenDiffuserInfo";
        }
    }

    /**
     * Fix-my-diffuser option, one of three with no drawable of its own.
     */
    public final class ControlFixMyDiffuser implements ControlOption {
        public static final int $stable = 0;

        public static final ControlOption.ControlFixMyDiffuser INSTANCE = new ControlOption.ControlFixMyDiffuser();

        @Override
        public int getContentDescriptionRes() {
            return StringRes.cd_fix_my_diffuser_option;
        }

        /**
         * Gets its icon from ControlOptionDefaults.getIconRes, passing itself, so that class
         * decides the drawable.
         */
        @Override
        public Integer getIconRes() {
            return ControlOptionDefaults.getIconRes(this);
        }

        @Override
        public int getStyleRes() {
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            return ControlOptionDefaults.getTintRes(this);
        }

        @Override
        public int getTitleRes() {
            return StringRes.fragment_device_overview_fix_my_diffuser;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlFixMyDiffuser;
        }

        public int hashCode() {
            return 323761706;
        }

        public String toString() {
            // The label OpenFixMyDiffuser differs from the class name.
            return "OpenFixMyDiffuser";
        }
    }

    /**
     * Schedules option with a calendar icon from NewIconDrawableIds.
     */
    public final class ControlSchedules implements ControlOption {
        public static final int $stable = 0;

        public static final ControlOption.ControlSchedules INSTANCE = new ControlOption.ControlSchedules();

        /**
         * Returns the same string as getTitleRes, so editing that string changes both the
         * description and the title.
         */
        @Override
        public int getContentDescriptionRes() {
            return StringRes.fragment_device_settings_schedules;
        }

        @Override
        public Integer getIconRes() {
            return Integer.valueOf(NewIconDrawableIds.ic_calendar_new);
        }

        @Override
        public int getStyleRes() {
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            return ControlOptionDefaults.getTintRes(this);
        }

        @Override
        public int getTitleRes() {
            return StringRes.fragment_device_settings_schedules;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlSchedules;
        }

        public int hashCode() {
            return 177268309;
        }

        public String toString() {
            // The label OpenSchedules differs from the class name.
            return "OpenSchedules";
        }
    }

    /**
     * Bay 1 swap option; its title depends on whether ControlOptionDefaults reports it as a
     * replacement bay.
     */
    public final class ControlSwapBay1 implements ControlOption {
        public static final int $stable = 0;

        public static final ControlOption.ControlSwapBay1 INSTANCE = new ControlOption.ControlSwapBay1();

        @Override
        public int getContentDescriptionRes() {
            return StringRes.cd_fragrance_slot_1_option;
        }

        @Override
        public Integer getIconRes() {
            // Same drawable as ControlSwapBay2, so the two bays are told apart only by their
            // strings.
            return Integer.valueOf(IconDrawableIds.ic_swap_vial);
        }

        @Override
        public int getStyleRes() {
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            return ControlOptionDefaults.getTintRes(this);
        }

        /**
         * Example: when isReplacementBay returns true the title is global_replace_bay_1, otherwise
         * global_bay_1; the check runs on every call, so nothing is cached.
         */
        @Override
        public int getTitleRes() {
            if (isReplacementBay()) {
                return StringRes.global_replace_bay_1;
            }
            return StringRes.global_bay_1;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlSwapBay1;
        }

        /**
         * Extra method beyond ControlOption; the answer is decided entirely by
         * ControlOptionDefaults.isReplacementBay for this option.
         */
        public boolean isReplacementBay() {
            return ControlOptionDefaults.isReplacementBay(this);
        }

        /**
         * Fixed constant one below ControlSwapBay2's; since equality is by type, any fixed value
         * per type satisfies the hash contract.
         */
        public int hashCode() {
            return -3857177;
        }

        public String toString() {
            return "SwapBay1";
        }
    }

    /**
     * Bay 2 counterpart of ControlSwapBay1, sharing its swap-vial icon; only the description,
     * titles, hash constant and label differ.
     */
    public final class ControlSwapBay2 implements ControlOption {
        public static final int $stable = 0;

        public static final ControlOption.ControlSwapBay2 INSTANCE = new ControlOption.ControlSwapBay2();

        @Override
        public int getContentDescriptionRes() {
            return StringRes.cd_fragrance_slot_2_option;
        }

        @Override
        public Integer getIconRes() {
            return Integer.valueOf(IconDrawableIds.ic_swap_vial);
        }

        @Override
        public int getStyleRes() {
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            return ControlOptionDefaults.getTintRes(this);
        }

        /**
         * Same switch as bay 1: global_replace_bay_2 when isReplacementBay is true, else
         * global_bay_2.
         */
        @Override
        public int getTitleRes() {
            if (isReplacementBay()) {
                return StringRes.global_replace_bay_2;
            }
            return StringRes.global_bay_2;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlSwapBay2;
        }

        public boolean isReplacementBay() {
            return ControlOptionDefaults.isReplacementBay(this);
        }

        /**
         * Constant one above ControlSwapBay1's; only consistency with the type-based equals
         * matters.
         */
        public int hashCode() {
            return -3857176;
        }

        public String toString() {
            return "SwapBay2";
        }
    }

    /**
     * Bay 1 update option; it shares ControlSwapBay1's content description and plain title, but
     * takes its icon from the defaults and never switches to a replace-bay title.
     */
    public final class ControlUpdateBay1 implements ControlOption {
        public static final int $stable = 0;

        public static final ControlOption.ControlUpdateBay1 INSTANCE = new ControlOption.ControlUpdateBay1();

        @Override
        public int getContentDescriptionRes() {
            return StringRes.cd_fragrance_slot_1_option;
        }

        @Override
        public Integer getIconRes() {
            return ControlOptionDefaults.getIconRes(this);
        }

        @Override
        public int getStyleRes() {
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            return ControlOptionDefaults.getTintRes(this);
        }

        @Override
        public int getTitleRes() {
            // Always the plain bay 1 title; unlike ControlSwapBay1, no replacement check is made.
            return StringRes.global_bay_1;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlUpdateBay1;
        }

        public int hashCode() {
            return 1901845981;
        }

        public String toString() {
            return "UpdateBay1";
        }
    }

    /**
     * Bay 2 update option, sharing ControlSwapBay2's content description and plain title and
     * taking its icon from the defaults.
     */
    public final class ControlUpdateBay2 implements ControlOption {
        public static final int $stable = 0;

        public static final ControlOption.ControlUpdateBay2 INSTANCE = new ControlOption.ControlUpdateBay2();

        @Override
        public int getContentDescriptionRes() {
            return StringRes.cd_fragrance_slot_2_option;
        }

        @Override
        public Integer getIconRes() {
            // Icon resolved by ControlOptionDefaults with this option as argument, as for
            // ControlUpdateBay1.
            return ControlOptionDefaults.getIconRes(this);
        }

        @Override
        public int getStyleRes() {
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            return ControlOptionDefaults.getTintRes(this);
        }

        @Override
        public int getTitleRes() {
            // Always the plain bay 2 title, with no replacement check.
            return StringRes.global_bay_2;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlUpdateBay2;
        }

        public int hashCode() {
            return 1901845982;
        }

        public String toString() {
            return "UpdateBay2";
        }
    }

    /**
     * Room-name option with a home icon and default style and tint.
     */
    public final class ControlUpdateRoomName implements ControlOption {
        public static final int $stable = 0;

        public static final ControlOption.ControlUpdateRoomName INSTANCE = new ControlOption.ControlUpdateRoomName();

        @Override
        public int getContentDescriptionRes() {
            return StringRes.cd_room_name_option;
        }

        @Override
        public Integer getIconRes() {
            return Integer.valueOf(IconDrawableIds.ic_home);
        }

        @Override
        public int getStyleRes() {
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            return ControlOptionDefaults.getTintRes(this);
        }

        @Override
        public int getTitleRes() {
            return StringRes.fragment_device_overview_room_name;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlUpdateRoomName;
        }

        public int hashCode() {
            return -681857652;
        }

        public String toString() {
            return "UpdateRoomName";
        }
    }

    /**
     * Timezone option with a clock icon and default style and tint.
     */
    public final class ControlUpdateTimezone implements ControlOption {
        public static final int $stable = 0;

        public static final ControlOption.ControlUpdateTimezone INSTANCE = new ControlOption.ControlUpdateTimezone();

        @Override
        public int getContentDescriptionRes() {
            return StringRes.cd_timezone_option;
        }

        @Override
        public Integer getIconRes() {
            return Integer.valueOf(IconDrawableIds.ic_clock);
        }

        @Override
        public int getStyleRes() {
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            return ControlOptionDefaults.getTintRes(this);
        }

        @Override
        public int getTitleRes() {
            return StringRes.fragment_device_overview_timezone;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlUpdateTimezone;
        }

        public int hashCode() {
            return 1710386047;
        }

        public String toString() {
            return "UpdateTimezone";
        }
    }

    /**
     * Wi-Fi network option whose icon comes from NewIconDrawableIds.
     */
    public final class ControlUpdateWifiNetwork implements ControlOption {
        public static final int $stable = 0;

        public static final ControlOption.ControlUpdateWifiNetwork INSTANCE = new ControlOption.ControlUpdateWifiNetwork();

        @Override
        public int getContentDescriptionRes() {
            return StringRes.cd_wifi_network_option;
        }

        @Override
        public Integer getIconRes() {
            return Integer.valueOf(NewIconDrawableIds.ic_wifi_full_new);
        }

        @Override
        public int getStyleRes() {
            return ControlOptionDefaults.getStyleRes(this);
        }

        @Override
        public int getTintRes() {
            return ControlOptionDefaults.getTintRes(this);
        }

        @Override
        public int getTitleRes() {
            return StringRes.fragment_device_overview_wifi_network;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ControlOption.ControlUpdateWifiNetwork;
        }

        public int hashCode() {
            return -709167085;
        }

        public String toString() {
            return "UpdateWifiNetwork";
        }
    }
}
