/*
 * Holds integer resource identifiers grouped by resource kind in nested holder classes, plus
 * styleable tables that pair attribute arrays with index constants. Each int[] in styleable lists
 * attribute identifiers, mixing framework android.R.attr values with the app's own numbers, and
 * each matching index constant is a position in that array. Code that reads a styled attribute set
 * looks an attribute up by that position. Nothing here has behaviour; the int fields are
 * compile-time constants that javac copies into every caller, so changing a value takes effect
 * only after those callers are rebuilt.
 */
package androidx.viewpager;

public final class ResourceIds {
    /**
     * The private constructor keeps the outer class from being instantiated, so members are
     * reached only statically; every nested holder repeats this pattern.
     */
    private ResourceIds() {
    }


    /**
     * Several of these numbers reappear inside styleable arrays, for example alpha in
     * ColorStateListItem and the font ones in FontFamily and FontFamilyFont, so a value changed
     * here must be changed there as well.
     */
    public static final class attr
    {
        private attr() {
        }

        /**
         * Same number as ColorStateListItem[3], which is why ColorStateListItem_alpha = 3 resolves
         * to this attribute rather than to the framework android.R.attr.alpha at index 1.
         */
        public static final int alpha = 2130968634;
        public static final int font = 2130969180;
        /**
         * Same number as FontFamily[0], matching FontFamily_fontProviderAuthority = 0; the next
         * six fields likewise match FontFamily positions 1, 3, 4, 5 and 6 through their index
         * constants.
         */
        public static final int fontProviderAuthority = 2130969182;
        public static final int fontProviderCerts = 2130969183;
        public static final int fontProviderFetchStrategy = 2130969185;
        public static final int fontProviderFetchTimeout = 2130969186;
        public static final int fontProviderPackage = 2130969187;
        public static final int fontProviderQuery = 2130969188;
        public static final int fontStyle = 2130969190;
        public static final int fontVariationSettings = 2130969191;
        public static final int fontWeight = 2130969192;
        /**
         * Same number as the last FontFamilyFont entry, reached through FontFamilyFont_ttcIndex =
         * 9.
         */
        public static final int ttcIndex = 2130970069;

    }

    /**
     * Only four colours are held; nothing in this file refers to them.
     */
    public static final class color
    {
        private color() {
        }

        public static final int notification_action_color_filter = 2131100521;
        public static final int notification_icon_bg_color = 2131100523;
        public static final int ripple_material_light = 2131100583;
        public static final int secondary_text_default_material_light = 2131100585;

    }

    /**
     * These dimension values are not referenced anywhere in this file, so they are used only
     * through their names by other code.
     */
    public static final class dimen
    {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165284;
        public static final int compat_button_inset_vertical_material = 2131165285;
        public static final int compat_button_padding_horizontal_material = 2131165286;
        public static final int compat_button_padding_vertical_material = 2131165287;
        public static final int compat_control_corner_material = 2131165288;
        public static final int compat_notification_large_icon_max_height = 2131165289;
        public static final int compat_notification_large_icon_max_width = 2131165290;
        public static final int notification_action_icon_size = 2131166206;
        public static final int notification_action_text_size = 2131166207;
        public static final int notification_big_circle_margin = 2131166208;
        public static final int notification_content_margin_start = 2131166209;
        public static final int notification_large_icon_height = 2131166210;
        public static final int notification_large_icon_width = 2131166211;
        public static final int notification_main_column_padding_top = 2131166212;
        public static final int notification_media_narrow_margin = 2131166213;
        public static final int notification_right_icon_size = 2131166214;
        public static final int notification_right_side_padding_top = 2131166215;
        public static final int notification_small_icon_background_padding = 2131166216;
        public static final int notification_small_icon_size_as_large = 2131166217;
        public static final int notification_subtext_size = 2131166218;
        public static final int notification_top_pad = 2131166219;
        public static final int notification_top_pad_large_text = 2131166220;

    }

    /**
     * No drawable number appears in any styleable array; they stand alone.
     */
    public static final class drawable
    {
        private drawable() {
        }

        public static final int notification_action_background = 2131231386;
        public static final int notification_bg = 2131231387;
        public static final int notification_bg_low = 2131231388;
        public static final int notification_bg_low_normal = 2131231389;
        public static final int notification_bg_low_pressed = 2131231390;
        public static final int notification_bg_normal = 2131231391;
        public static final int notification_bg_normal_pressed = 2131231392;
        public static final int notification_icon_background = 2131231393;
        public static final int notification_template_icon_bg = 2131231395;
        public static final int notification_template_icon_low_bg = 2131231396;
        public static final int notification_tile_bg = 2131231397;
        public static final int notify_panel_notification_icon_bg = 2131231398;

    }

    /**
     * View identifiers; as with the other holders, callers that use them by name get the number
     * copied in at compile time.
     */
    public static final class id
    {
        private id() {
        }

        public static final int action_container = 2131361878;
        public static final int action_divider = 2131361880;
        public static final int action_image = 2131361881;
        public static final int action_text = 2131361888;
        public static final int actions = 2131361889;
        public static final int async = 2131361966;
        public static final int blocking = 2131362001;
        public static final int chronometer = 2131362063;
        public static final int forever = 2131362253;
        public static final int icon = 2131362329;
        public static final int icon_group = 2131362331;
        public static final int info = 2131362349;
        public static final int italic = 2131362363;
        public static final int line1 = 2131362436;
        public static final int line3 = 2131362437;
        public static final int normal = 2131362616;
        public static final int notification_background = 2131362618;
        public static final int notification_main_column = 2131362623;
        public static final int notification_main_column_container = 2131362624;
        public static final int right_icon = 2131362754;
        public static final int right_side = 2131362757;
        public static final int tag_transition_group = 2131363008;
        public static final int tag_unhandled_key_event_manager = 2131363009;
        public static final int tag_unhandled_key_listeners = 2131363010;
        public static final int text = 2131363016;
        public static final int text2 = 2131363017;
        public static final int time = 2131363043;
        public static final int title = 2131363058;

    }

    /**
     * Single-entry holders like this one and string still keep a private constructor so the
     * pattern stays uniform.
     */
    public static final class integer
    {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131427437;

    }

    public static final class layout
    {
        private layout() {
        }

        public static final int notification_action = 2131558618;
        public static final int notification_action_tombstone = 2131558619;
        public static final int notification_template_custom_big = 2131558627;
        public static final int notification_template_icon_group = 2131558628;
        public static final int notification_template_part_chronometer = 2131558632;
        public static final int notification_template_part_time = 2131558633;

    }

    public static final class string
    {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131952322;

    }

    public static final class style
    {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2132017736;
        public static final int TextAppearance_Compat_Notification_Info = 2132017737;
        public static final int TextAppearance_Compat_Notification_Line2 = 2132017739;
        public static final int TextAppearance_Compat_Notification_Time = 2132017742;
        public static final int TextAppearance_Compat_Notification_Title = 2132017744;
        public static final int Widget_Compat_NotificationActionContainer = 2132018117;
        public static final int Widget_Compat_NotificationActionText = 2132018118;
    }

    /**
     * Each array is paired with constants named Array_attribute whose value is that attribute's
     * index; the array order and the constants must agree, or every lookup by index reads the
     * wrong attribute.
     */
    public static final class styleable
    {
        private styleable() {
        }

        /**
         * Worked lookup: ColorStateListItem_alpha = 3 selects ColorStateListItem[3], the app's own
         * alpha number, while ColorStateListItem_android_alpha = 1 selects android.R.attr.alpha,
         * so two attributes with the same short name stay distinct.
         */
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        /**
         * Index 4 selects 2130969295, which has no field in attr here, so it is known only through
         * this array.
         */
        public static final int ColorStateListItem_lStar = 4;
        /**
         * Indices 0 to 4 point at framework attributes and 5 to 9 at the app's own; for example
         * FontFamilyFont_fontWeight = 8 selects 2130969192, equal to attr.fontWeight, while
         * FontFamilyFont_android_fontWeight = 1 selects android.R.attr.fontWeight.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        /**
         * FontFamily_fontProviderFallbackQuery = 2 and FontFamily_fontProviderSystemFontFamily = 7
         * select 2130969184 and 2130969189, neither of which has a field in attr.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        /**
         * These constants follow the array's order, not alphabetical order; for instance
         * GradientColor_android_endX = 10 selects android.R.attr.endX and
         * GradientColor_android_centerColor = 7 selects android.R.attr.centerColor.
         */
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        /**
         * Five entries, indices 0 to 4; inserting or reordering one shifts every
         * ColorStateListItem_ constant after it.
         */
        public static final int[] ColorStateListItem = new int[]{
                android.R.attr.color,
                android.R.attr.alpha,
                android.R.attr.lStar,
                2130968634,
                2130969295
        };
        /**
         * Eight app-defined entries at indices 0 to 7, in the same order as the FontFamily_
         * constants.
         */
        public static final int[] FontFamily = new int[]{
                2130969182,
                2130969183,
                2130969184,
                2130969185,
                2130969186,
                2130969187,
                2130969188,
                2130969189
        };
        /**
         * Ten entries: the five framework font attributes first, then the five app ones that
         * mirror them at the same relative positions.
         */
        public static final int[] FontFamilyFont = new int[]{
                android.R.attr.font,
                android.R.attr.fontWeight,
                android.R.attr.fontStyle,
                android.R.attr.ttcIndex,
                android.R.attr.fontVariationSettings,
                2130969180,
                2130969190,
                2130969191,
                2130969192,
                2130970069
        };
        /**
         * Twelve framework attributes; GradientColor_ constants 0 to 11 each name one slot.
         */
        public static final int[] GradientColor = new int[]{
                android.R.attr.startColor,
                android.R.attr.endColor,
                android.R.attr.type,
                android.R.attr.centerX,
                android.R.attr.centerY,
                android.R.attr.gradientRadius,
                android.R.attr.tileMode,
                android.R.attr.centerColor,
                android.R.attr.startX,
                android.R.attr.startY,
                android.R.attr.endX,
                android.R.attr.endY
        };
        /**
         * Two entries, color at 0 and offset at 1, matching GradientColorItem_android_color and
         * GradientColorItem_android_offset.
         */
        public static final int[] GradientColorItem = new int[]{
                android.R.attr.color,
                android.R.attr.offset
        };

    }
}
