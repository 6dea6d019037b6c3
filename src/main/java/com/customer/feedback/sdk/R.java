package com.customer.feedback.sdk;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int feedbackLoadingViewHeight = 2130969098;
        public static final int feedbackLoadingViewStyle = 2130969099;
        public static final int feedbackLoadingViewType = 2130969100;
        public static final int feedbackLoadingViewWidth = 2130969101;
        public static final int feedbackTintControlNormal = 2130969102;
    }

    public static final class color {
        private color() {
        }

        public static final int StatusBar_BG = 2131100414;
        public static final int feedbackLoadingViewLargeColor = 2131100610;
        public static final int feedbackLoadingViewMediumColor = 2131100611;
        public static final int feedbackWhite = 2131100612;
        public static final int feedback_circle_loading_paintcolor = 2131100613;
        public static final int feedback_circle_loading_paintcolor_inlist = 2131100614;
        public static final int feedback_dialog_ssl_dark = 2131100615;
        public static final int feedback_dialog_ssl_dark_press = 2131100616;
        public static final int feedback_dialog_ssl_wihte = 2131100617;
        public static final int feedback_dialog_ssl_wihte_press = 2131100618;
        public static final int feedback_window_bg_color = 2131100619;
    }

    public static final class dimen {
        private dimen() {
        }


        public static final int feedback_circle_loading_large_strokewidth = 2131165797;

        public static final int feedback_circle_loading_medium_strokewidth = 2131165798;

        public static final int feedback_circle_loading_strokewidth = 2131165799;

        public static final int feedback_loading_view_default_height = 2131165800;

        public static final int feedback_loading_view_default_length = 2131165801;

        public static final int feedback_loading_view_default_width = 2131165802;

        public static final int feedback_loading_view_in_actionbar_height = 2131165803;

        public static final int feedback_loading_view_in_actionbar_width = 2131165804;

        public static final int feedback_loading_view_large_height = 2131165805;

        public static final int feedback_loading_view_large_length = 2131165806;

        public static final int feedback_loading_view_large_width = 2131165807;

        public static final int feedback_loading_view_medium_height = 2131165808;

        public static final int feedback_loading_view_medium_width = 2131165809;

        public static final int feedback_loading_view_refresh_height = 2131165810;

        public static final int feedback_loading_view_refresh_width = 2131165811;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int anim = 2131230990;
        public static final int anim_dark = 2131230991;
        public static final int dialog_bg_light = 2131231109;
        public static final int dialog_bg_night = 2131231110;
        public static final int dialog_darkmode_select = 2131231111;
        public static final int dialog_daymode_select = 2131231112;
        public static final int feedback_notify_icon = 2131231131;
        public static final int feedback_progress_horizontal = 2131231132;
        public static final int feedback_progress_indeterminate = 2131231133;
        public static final int feedback_progress_indeterminate_horizontal = 2131231134;
        public static final int icon = 2131231190;
        public static final int loading = 2131231224;
        public static final int loading_dark = 2131231225;
    }

    public static final class id {
        private id() {
        }

        public static final int btn_verify = 2131296453;
        public static final int container = 2131296552;
        public static final int error = 2131296620;
        public static final int info_nowifi = 2131296718;
        public static final int iv_icon = 2131296734;
        public static final int large = 2131296774;
        public static final int ll_content = 2131296791;
        public static final int loading = 2131296795;
        public static final int medium = 2131296810;
        public static final int pb_load = 2131296936;
        public static final int pb_loading = 2131296937;
        public static final int register = 2131296990;
        public static final int rl_bg = 2131296998;
        public static final int small = 2131297064;
        public static final int tv_app_name = 2131297172;
        public static final int tv_content = 2131297179;
        public static final int tv_feedback_info = 2131297182;
        public static final int tv_hint = 2131297186;
        public static final int tv_loading = 2131297187;
        public static final int tv_negative = 2131297188;
        public static final int tv_positive = 2131297191;
        public static final int tv_title = 2131297199;
    }

    public static final class layout {
        private layout() {
        }

        public static final int feedback_activity = 2131492999;
        public static final int feedback_alert_dialog = 2131493000;
        public static final int feedback_error_view = 2131493001;
        public static final int feedback_fragment_nowifi = 2131493002;
        public static final int feedback_loading_view = 2131493003;
        public static final int feedback_notify = 2131493004;
    }

    public static final class style {
        private style() {
        }

        public static final int Feedback_alert_dialog = 2131820796;

        public static final int Feedback_dialog = 2131820797;

        public static final int Feedback_loading = 2131820798;

        public static final int Feedback_notify_content = 2131820799;

        public static final int Feedback_notify_title = 2131820800;

        public static final int activity_background = 2131821737;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] feedbackLoadingView = {2130969098, 2130969100, 2130969101};
        public static final int feedbackLoadingView_feedbackLoadingViewHeight = 0;
        public static final int feedbackLoadingView_feedbackLoadingViewType = 1;
        public static final int feedbackLoadingView_feedbackLoadingViewWidth = 2;

    }

    public static final class string {
        private string() {
        }

        public static final int airplane_mode_on_str = 2131755097;

        public static final int backbar = 2131755123;

        public static final int caesura_sign = 2131755151;

        public static final int certify = 2131755301;

        public static final int click_reload = 2131755319;

        public static final int color_runtime_dialog_cancel = 2131755424;

        public static final int color_runtime_dialog_disc = 2131755425;

        public static final int color_runtime_dialog_ok = 2131755426;

        public static final int color_runtime_dialog_title = 2131755427;

        public static final int color_runtime_read_external_storage = 2131755428;

        public static final int color_runtime_read_phone_state = 2131755429;

        public static final int color_runtime_sslverify_cancel = 2131755430;

        public static final int color_runtime_sslverify_continue = 2131755431;

        public static final int color_runtime_sslverify_msg = 2131755432;

        public static final int color_runtime_sslverify_title = 2131755433;

        public static final int color_runtime_warning_dialog_cancel = 2131755434;

        public static final int color_runtime_warning_dialog_disc = 2131755435;

        public static final int color_runtime_warning_dialog_ok = 2131755436;

        public static final int color_runtime_warning_dialog_title = 2131755437;

        public static final int color_runtime_write_external_storage = 2131755438;

        public static final int feedback_app_name = 2131755526;

        public static final int feedback_check = 2131755527;

        public static final int feedback_new_reply = 2131755528;

        public static final int loading = 2131755599;

        public static final int mobile_and_wlan_network_not_connect_str = 2131755620;

        public static final int no_network_connect_str = 2131755698;

        public static final int user_network_remind_info = 2131755885;

        public static final int user_network_title = 2131755886;

        public static final int version_property = 2131755889;

        public static final int wlan_need_login_str = 2131755894;
    }


}
