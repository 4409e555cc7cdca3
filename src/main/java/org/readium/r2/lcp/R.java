package org.readium.r2.lcp;

public final class R {

    private R() {

    }

    public static final class string {
        public static int readium_lcp_dialog_cancel = 2131953263;
        public static int readium_lcp_dialog_continue = 2131953264;
        public static int readium_lcp_dialog_forgotPassphrase = 2131953265;
        public static int readium_lcp_dialog_help = 2131953266;
        public static int readium_lcp_dialog_prompt = 2131953267;
        public static int readium_lcp_dialog_reason_invalidPassphrase = 2131953268;
        public static int readium_lcp_dialog_reason_passphraseNotFound = 2131953269;
        public static int readium_lcp_dialog_support = 2131953270;
        public static int readium_lcp_dialog_support_mail = 2131953271;
        public static int readium_lcp_dialog_support_phone = 2131953272;
        public static int readium_lcp_dialog_support_web = 2131953273;

        private string() {

        }
    }

    public static final class layout {
        public static int readium_lcp_auth_dialog = 2131558753;

        private layout() {}
    }

    public static final class id {
        public static int r2_cancelButton = 2131362765;
        public static int r2_confirmButton = 2131362766;
        public static int r2_description = 2131362767;
        public static int r2_forgotButton = 2131362768;
        public static int r2_helpButton = 2131362769;
        public static int r2_hint = 2131362770;
        public static int r2_password = 2131362771;
        public static int r2_passwordLayout = 2131362772;
        public static int r2_title = 2131362773;

        private id() {}
    }
}
