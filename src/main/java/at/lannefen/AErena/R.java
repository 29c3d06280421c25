package at.lannefen.AErena;

public final class R {

    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }

    public static final class drawable {
        public static final int agt_announcements = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int ic_launcher = 2130837506;
        public static final int notify_panel_notification_icon_bg = 2130837507;
    }

    public static final class id {
        public static final int appIcon = 2131230738;
        public static final int approveCellular = 2131230731;
        public static final int buttonRow = 2131230734;
        public static final int cancelButton = 2131230730;
        public static final int container = 2131230720;
        public static final int description = 2131230744;
        public static final int downloaderDashboard = 2131230723;
        public static final int notificationLayout = 2131230737;
        public static final int pauseButton = 2131230729;
        public static final int progressAsFraction = 2131230724;
        public static final int progressAsPercentage = 2131230725;
        public static final int progressAverageSpeed = 2131230727;
        public static final int progressBar = 2131230726;
        public static final int progressTimeRemaining = 2131230728;
        public static final int progress_bar = 2131230743;
        public static final int progress_bar_frame = 2131230742;
        public static final int progress_text = 2131230739;
        public static final int resumeOverCellular = 2131230735;
        public static final int splashImage = 2131230721;
        public static final int statusText = 2131230722;
        public static final int textPausedParagraph1 = 2131230732;
        public static final int textPausedParagraph2 = 2131230733;
        public static final int time_remaining = 2131230741;
        public static final int title = 2131230740;
        public static final int wifiSettingsButton = 2131230736;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131165184;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int fragment_main = 2130903041;
        public static final int main = 2130903042;
        public static final int status_bar_ongoing_event_progress_bar = 2130903043;
    }

    public static final class string {
        public static final int action_settings = 2131034114;
        public static final int app_name = 2131034112;
        public static final int hello_world = 2131034113;
        public static final int kilobytes_per_second = 2131034146;
        public static final int notification_download_complete = 2131034126;
        public static final int notification_download_failed = 2131034127;
        public static final int state_completed = 2131034133;
        public static final int state_connecting = 2131034131;
        public static final int state_downloading = 2131034132;
        public static final int state_failed = 2131034145;
        public static final int state_failed_cancelled = 2131034144;
        public static final int state_failed_fetching_url = 2131034142;
        public static final int state_failed_sdcard_full = 2131034143;
        public static final int state_failed_unlicensed = 2131034141;
        public static final int state_fetching_url = 2131034130;
        public static final int state_idle = 2131034129;
        public static final int state_paused_by_request = 2131034136;
        public static final int state_paused_network_setup_failure = 2131034135;
        public static final int state_paused_network_unavailable = 2131034134;
        public static final int state_paused_roaming = 2131034139;
        public static final int state_paused_sdcard_unavailable = 2131034140;
        public static final int state_paused_wifi_disabled = 2131034138;
        public static final int state_paused_wifi_unavailable = 2131034137;
        public static final int state_unknown = 2131034128;
        public static final int text_button_cancel = 2131034124;
        public static final int text_button_cancel_verify = 2131034125;
        public static final int text_button_pause = 2131034122;
        public static final int text_button_resume = 2131034123;
        public static final int text_button_resume_cellular = 2131034117;
        public static final int text_button_wifi_settings = 2131034118;
        public static final int text_paused_cellular = 2131034115;
        public static final int text_paused_cellular_2 = 2131034116;
        public static final int text_validation_complete = 2131034120;
        public static final int text_validation_failed = 2131034121;
        public static final int text_verifying_download = 2131034119;
        public static final int time_remaining = 2131034147;
        public static final int time_remaining_notification = 2131034148;
    }

    public static final class style {
        public static final int ButtonBackground = 2131099651;
        public static final int NotificationText = 2131099648;
        public static final int NotificationTextSecondary = 2131099652;
        public static final int NotificationTextShadow = 2131099649;
        public static final int NotificationTitle = 2131099650;
    }
}
