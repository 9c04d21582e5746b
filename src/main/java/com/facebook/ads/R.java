package com.facebook.ads;

public final class R {
    public static final class attr {
        public static final int adSize = 2130903074;
        public static final int adSizes = 2130903075;
        public static final int adUnitId = 2130903076;
        public static final int buttonSize = 2130903137;
        public static final int circleCrop = 2130903174;
        public static final int colorScheme = 2130903199;
        public static final int imageAspectRatio = 2130903364;
        public static final int imageAspectRatioAdjust = 2130903365;
        public static final int layoutManager = 2130903391;
        public static final int reverseLayout = 2130903565;
        public static final int scopeUris = 2130903570;
        public static final int spanCount = 2130903592;
        public static final int stackFromEnd = 2130903598;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131034201;
        public static final int common_google_signin_btn_text_dark_default = 2131034202;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034203;
        public static final int common_google_signin_btn_text_dark_focused = 2131034204;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034205;
        public static final int common_google_signin_btn_text_light = 2131034206;
        public static final int common_google_signin_btn_text_light_default = 2131034207;
        public static final int common_google_signin_btn_text_light_disabled = 2131034208;
        public static final int common_google_signin_btn_text_light_focused = 2131034209;
        public static final int common_google_signin_btn_text_light_pressed = 2131034210;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099816;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099817;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099818;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131165317;
        public static final int common_google_signin_btn_icon_dark = 2131165318;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165319;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165320;
        public static final int common_google_signin_btn_icon_light = 2131165323;
        public static final int common_google_signin_btn_icon_light_focused = 2131165324;
        public static final int common_google_signin_btn_icon_light_normal = 2131165325;
        public static final int common_google_signin_btn_text_dark = 2131165327;
        public static final int common_google_signin_btn_text_dark_focused = 2131165328;
        public static final int common_google_signin_btn_text_dark_normal = 2131165329;
        public static final int common_google_signin_btn_text_light = 2131165332;
        public static final int common_google_signin_btn_text_light_focused = 2131165333;
        public static final int common_google_signin_btn_text_light_normal = 2131165334;
    }

    public static final class id {
        public static final int ad_container = 2131230762;
        public static final int adjust_height = 2131230765;
        public static final int adjust_width = 2131230766;
        public static final int auto = 2131230784;
        public static final int button = 2131230816;
        public static final int center = 2131230827;
        public static final int dark = 2131230865;
        public static final int icon_only = 2131230936;
        public static final int item_touch_helper_previous_elevation = 2131230952;
        public static final int light = 2131230974;
        public static final int none = 2131231030;
        public static final int normal = 2131231031;
        public static final int progressBar = 2131231066;
        public static final int radio = 2131231074;
        public static final int standard = 2131231153;
        public static final int text = 2131231174;
        public static final int text2 = 2131231175;
        public static final int toolbar = 2131231191;
        public static final int wide = 2131231239;
        public static final int wrap_content = 2131231243;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296265;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131689570;
        public static final int common_google_play_services_enable_text = 2131689571;
        public static final int common_google_play_services_enable_title = 2131689572;
        public static final int common_google_play_services_install_button = 2131689573;
        public static final int common_google_play_services_install_text = 2131689574;
        public static final int common_google_play_services_install_title = 2131689575;
        public static final int common_google_play_services_notification_ticker = 2131689577;
        public static final int common_google_play_services_unknown_issue = 2131689578;
        public static final int common_google_play_services_unsupported_text = 2131689579;
        public static final int common_google_play_services_update_button = 2131689580;
        public static final int common_google_play_services_update_text = 2131689581;
        public static final int common_google_play_services_update_title = 2131689582;
        public static final int common_google_play_services_updating_text = 2131689583;
        public static final int common_google_play_services_wear_update_text = 2131689584;
        public static final int common_open_on_phone = 2131689585;
        public static final int common_signin_button_text = 2131689586;
        public static final int common_signin_button_text_long = 2131689587;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131755392;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] RecyclerView = {16842948, 16842993, 2130903300, 2130903301, 2130903302, 2130903303, 2130903304, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
