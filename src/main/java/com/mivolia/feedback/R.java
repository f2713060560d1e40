package com.mivolia.feedback;

/**
 * Resource ids used by the feedback package.
 */
public final class R {
    public static final class id {
        public static final int feedback_edittext = 0x7f0c00b8;
        public static final int feedback_contact_edittext = 0x7f0c00ba;
        public static final int feedback_category_spinner = 0x7f0c00b7;
        public static final int feedback_contact_checkbox = 0x7f0c00b9;
        public static final int feedback_rating_bar = 0x7f0c00bc;
        public static final int feedback_rating_caption = 0x7f0c00bb;
        public static final int feedback_submit_button = 0x7f0c00bd;
    }
    public static final class layout {
        public static final int fragment_feedback = 0x7f030034;
    }
    public static final class string {
        public static final int app_name = 0x7f05017f;
        public static final int feedback_api_url = 0x7f05018b;
    }
}
