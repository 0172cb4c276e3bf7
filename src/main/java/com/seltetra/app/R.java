package com.seltetra.app;

public final class R {

    public static final class color {
        public static int accent = 2131034137;
        public static int background = 2131034142;
        public static int card_bg = 2131034155;
        public static int error_red = 2131034204;
        public static int primary = 2131034862;
        public static int primary_dark = 2131034863;
        public static int success_green = 2131034878;
        public static int text_primary = 2131034885;
        public static int text_secondary = 2131034886;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_settings_fab = 2131165305;
        public static int factory_logo = 2131165319;
        public static int ic_launcher = 2131165324;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnErrorSettings = 2131230818;
        public static int btnOpenSettings = 2131230819;
        public static int btnRetry = 2131230820;
        public static int btnSaveServer = 2131230821;
        public static int btnSplashSettings = 2131230822;
        public static int btnTestConnection = 2131230823;
        public static int editNewPin = 2131230897;
        public static int editPin = 2131230898;
        public static int editServerUrl = 2131230899;
        public static int imgSplashLogo = 2131230947;
        public static int layoutError = 2131230960;
        public static int layoutNewPin = 2131230961;
        public static int layoutPin = 2131230962;
        public static int layoutServerUrl = 2131230963;
        public static int layoutSplash = 2131230964;
        public static int progressBar = 2131231086;
        public static int splashProgress = 2131231140;
        public static int txtErrorMessage = 2131231208;
        public static int txtSplashStatus = 2131231209;
        public static int txtTestStatus = 2131231210;
        public static int webView = 2131231225;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int dialog_admin_pin = 2131427373;
        public static int dialog_settings = 2131427374;

        private layout() {
        }
    }

    public static final class string {
        public static int admin_pin_hint = 2131623963;
        public static int admin_pin_title = 2131623964;
        public static int app_name = 2131623966;
        public static int cancel = 2131623974;
        public static int change_server = 2131623975;
        public static int connection_failed = 2131623980;
        public static int connection_success = 2131623981;
        public static int error_connection_failed = 2131623983;
        public static int invalid_pin = 2131623990;
        public static int invalid_url = 2131623991;
        public static int retry = 2131624098;
        public static int save_and_reconnect = 2131624099;
        public static int server_url_hint = 2131624104;
        public static int server_url_label = 2131624105;
        public static int settings_title = 2131624106;
        public static int test_connection = 2131624110;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_SelteTra = 2131690023;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131820544;
        public static int network_security_config = 2131820545;

        private xml() {
        }
    }

    private R() {
    }
}
