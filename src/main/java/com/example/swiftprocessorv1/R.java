package com.example.swiftprocessorv1;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_background = 2131165331;
        public static int ic_launcher_foreground = 2131165332;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {}
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {}
    }

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131035057;

        private color() {}
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int btn_confirm_pay = 2131755043;
        public static int btn_logout = 2131755044;
        public static int btn_request_otp = 2131755045;
        public static int btn_retake = 2131755046;
        public static int btn_retry_challenge = 2131755047;
        public static int btn_share_otp = 2131755048;
        public static int btn_swiftpay = 2131755049;
        public static int btn_topup = 2131755050;
        public static int btn_verify_otp = 2131755051;
        public static int challenge_timeout_snackbar = 2131755059;
        public static int dialog_error_title = 2131755064;
        public static int dialog_needs_input_title = 2131755065;
        public static int dialog_success_title = 2131755066;
        public static int error_api_unreachable_no_webview = 2131755068;
        public static int error_no_credits = 2131755070;
        public static int error_otp_length = 2131755071;
        public static int error_phone_invalid = 2131755072;
        public static int error_phone_required = 2131755073;
        public static int hint_amount = 2131755078;
        public static int hint_autopay_fallback_amount = 2131755079;
        public static int hint_otp = 2131755080;
        public static int hint_phone = 2131755081;
        public static int hint_topup_amount = 2131755082;
        public static int label_account = 2131755085;
        public static int label_amount = 2131755086;
        public static int label_autopay = 2131755087;
        public static int label_destination = 2131755088;
        public static int label_linked_phone = 2131755089;
        public static int label_paybill = 2131755090;
        public static int label_payment_balance = 2131755091;
        public static int label_payment_type = 2131755092;
        public static int label_recipient = 2131755093;
        public static int label_service_credits = 2131755094;
        public static int label_till = 2131755095;
        public static int login_subtitle = 2131755096;
        public static int login_subtitle_otp = 2131755097;
        public static int logout_confirm = 2131755098;
        public static int nav_home = 2131755204;
        public static int nav_profile = 2131755205;
        public static int nav_transactions = 2131755208;
        public static int otp_clipboard_label = 2131755209;
        public static int otp_ready_snackbar = 2131755210;
        public static int payment_details = 2131755216;
        public static int payment_type_paybill = 2131755217;
        public static int payment_type_send_money = 2131755218;
        public static int payment_type_till = 2131755219;
        public static int preview_title = 2131755220;
        public static int processing_ocr = 2131755221;
        public static int processing_payment = 2131755222;
        public static int profile_title = 2131755223;
        public static int status_challenge_failed = 2131755231;
        public static int status_challenge_retry = 2131755232;
        public static int status_challenge_timeout = 2131755233;
        public static int status_loading_account = 2131755234;
        public static int status_not_ready = 2131755235;
        public static int status_preparing = 2131755236;
        public static int status_ready = 2131755237;
        public static int status_solving = 2131755238;
        public static int topup_success = 2131755239;
        public static int topup_title = 2131755240;
        public static int transactions_empty = 2131755241;
        public static int transactions_error = 2131755242;

        private string() {}
    }

    public static final class layout {
        public static int activity_login = 2131427356;
        public static int activity_main = 2131427357;
        public static int dialog_topup = 2131427374;
        public static int fragment_home_pay = 2131427375;
        public static int fragment_profile = 2131427376;
        public static int fragment_transactions = 2131427377;
        public static int item_transaction = 2131427380;

        private layout() {}
    }

    public static final class id {
        public static int accountInput = 2131230769;
        public static int accountLayout = 2131230770;
        public static int autopayFallbackAmountInput = 2131230813;
        public static int autopayFallbackAmountLayout = 2131230814;
        public static int autopayFallbackContainer = 2131230815;
        public static int autopaySwitch = 2131230816;
        public static int bottomNav = 2131230827;
        public static int cameraCard = 2131230835;
        public static int capturedImageView = 2131230837;
        public static int challengeOverlay = 2131230847;
        public static int challengeWebView = 2131230848;
        public static int confirmPayButton = 2131230861;
        public static int destinationInput = 2131230889;
        public static int destinationLayout = 2131230890;
        public static int emptyText = 2131230917;
        public static int fragmentContainer = 2131230944;
        public static int loadingProgress = 2131230991;
        public static int loginProgress = 2131230992;
        public static int loginStatus = 2131230993;
        public static int loginSubtitle = 2131230994;
        public static int logoutButton = 2131230995;
        public static int nav_home = 2131231055;
        public static int nav_profile = 2131231056;
        public static int nav_transactions = 2131231057;
        public static int otpGroup = 2131231099;
        public static int otpInput = 2131231100;
        public static int otpInstructions = 2131231101;
        public static int paymentTypeToggle = 2131231114;
        public static int phoneGroup = 2131231118;
        public static int phoneInput = 2131231119;
        public static int previewAmountInput = 2131231124;
        public static int previewAmountLayout = 2131231125;
        public static int previewCard = 2131231126;
        public static int previewPaymentType = 2131231127;
        public static int processingCard = 2131231128;
        public static int processingText = 2131231129;
        public static int profileName = 2131231130;
        public static int profilePhone = 2131231131;
        public static int profileProgress = 2131231132;
        public static int profileStatus = 2131231133;
        public static int requestOtpButton = 2131231140;
        public static int retakeButton = 2131231141;
        public static int serviceCreditsText = 2131231173;
        public static int statusText = 2131231208;
        public static int swiftPayButton = 2131231214;
        public static int swipeRefresh = 2131231215;
        public static int togglePaybill = 2131231251;
        public static int toggleSendMoney = 2131231252;
        public static int toggleTill = 2131231253;
        public static int topupAmountInput = 2131231257;
        public static int topupButton = 2131231258;
        public static int transactionsRecycler = 2131231260;
        public static int txnAmount = 2131231272;
        public static int txnDate = 2131231273;
        public static int txnDestination = 2131231274;
        public static int txnStatus = 2131231275;
        public static int txnType = 2131231276;
        public static int verifyOtpButton = 2131231282;
        public static int viewFinder = 2131231285;

        private id() {}
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131558400;

        private menu() {}
    }

    public static final class style {
        public static int Base_Theme_Swiftprocessorv1 = 2131820663;
        public static int Theme_Swiftprocessorv1 = 2131821241;

        private style() {}
    }
}
