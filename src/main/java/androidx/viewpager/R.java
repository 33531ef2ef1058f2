package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130968629;

        public static final int font = 2130969142;

        public static final int fontProviderAuthority = 2130969144;

        public static final int fontProviderCerts = 2130969145;

        public static final int fontProviderFetchStrategy = 2130969147;
        public static final int fontProviderFetchTimeout = 2130969148;
        public static final int fontProviderPackage = 2130969149;

        public static final int fontProviderQuery = 2130969150;

        public static final int fontStyle = 2130969152;
        public static final int fontVariationSettings = 2130969153;

        public static final int fontWeight = 2130969154;

        public static final int ttcIndex = 2130969956;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100437;

        public static final int notification_icon_bg_color = 2131100438;

        public static final int ripple_material_light = 2131100451;

        public static final int secondary_text_default_material_light = 2131100453;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165272;

        public static final int compat_button_inset_vertical_material = 2131165273;

        public static final int compat_button_padding_horizontal_material = 2131165274;

        public static final int compat_button_padding_vertical_material = 2131165275;

        public static final int compat_control_corner_material = 2131165276;

        public static final int compat_notification_large_icon_max_height = 2131165277;

        public static final int compat_notification_large_icon_max_width = 2131165278;

        public static final int notification_action_icon_size = 2131165996;

        public static final int notification_action_text_size = 2131165997;

        public static final int notification_big_circle_margin = 2131165998;

        public static final int notification_content_margin_start = 2131165999;

        public static final int notification_large_icon_height = 2131166000;

        public static final int notification_large_icon_width = 2131166001;

        public static final int notification_main_column_padding_top = 2131166002;

        public static final int notification_media_narrow_margin = 2131166003;

        public static final int notification_right_icon_size = 2131166004;

        public static final int notification_right_side_padding_top = 2131166005;

        public static final int notification_small_icon_background_padding = 2131166006;

        public static final int notification_small_icon_size_as_large = 2131166007;

        public static final int notification_subtext_size = 2131166008;

        public static final int notification_top_pad = 2131166009;

        public static final int notification_top_pad_large_text = 2131166010;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231275;

        public static final int notification_bg = 2131231276;

        public static final int notification_bg_low = 2131231277;

        public static final int notification_bg_low_normal = 2131231278;

        public static final int notification_bg_low_pressed = 2131231279;

        public static final int notification_bg_normal = 2131231280;

        public static final int notification_bg_normal_pressed = 2131231281;

        public static final int notification_icon_background = 2131231282;

        public static final int notification_template_icon_bg = 2131231284;

        public static final int notification_template_icon_low_bg = 2131231285;

        public static final int notification_tile_bg = 2131231286;

        public static final int notify_panel_notification_icon_bg = 2131231287;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296318;

        public static final int action_divider = 2131296320;

        public static final int action_image = 2131296321;

        public static final int action_text = 2131296329;

        public static final int actions = 2131296330;

        public static final int async = 2131296355;

        public static final int blocking = 2131296381;

        public static final int chronometer = 2131296436;

        public static final int forever = 2131296579;

        public static final int icon = 2131296626;

        public static final int icon_group = 2131296628;

        public static final int info = 2131296657;

        public static final int italic = 2131296671;

        public static final int line1 = 2131296685;

        public static final int line3 = 2131296686;

        public static final int normal = 2131296847;

        public static final int notification_background = 2131296849;

        public static final int notification_main_column = 2131296850;

        public static final int notification_main_column_container = 2131296851;

        public static final int right_icon = 2131296928;

        public static final int right_side = 2131296929;

        public static final int tag_transition_group = 2131297032;

        public static final int tag_unhandled_key_event_manager = 2131297033;

        public static final int tag_unhandled_key_listeners = 2131297034;

        public static final int text = 2131297037;

        public static final int text2 = 2131297038;

        public static final int time = 2131297062;

        public static final int title = 2131297067;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361868;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493029;

        public static final int notification_action_tombstone = 2131493030;

        public static final int notification_template_custom_big = 2131493037;

        public static final int notification_template_icon_group = 2131493038;

        public static final int notification_template_part_chronometer = 2131493042;

        public static final int notification_template_part_time = 2131493043;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131886440;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131952118;

        public static final int TextAppearance_Compat_Notification_Info = 2131952119;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131952121;

        public static final int TextAppearance_Compat_Notification_Time = 2131952124;

        public static final int TextAppearance_Compat_Notification_Title = 2131952126;

        public static final int Widget_Compat_NotificationActionContainer = 2131952507;

        public static final int Widget_Compat_NotificationActionText = 2131952508;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968629, 2130969266};
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int[] FontFamily = {2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149,
                2130969150, 2130969151};

        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969142,
                2130969152, 2130969153, 2130969154, 2130969956};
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
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColorItem_android_color = 0;

        public static final int[] GradientColorItem = {16843173, 16844052};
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
        public static final int GradientColorItem_android_offset = 1;

        private styleable() {
        }
    }
}
