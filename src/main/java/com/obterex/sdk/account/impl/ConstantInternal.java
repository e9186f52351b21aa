package com.obterex.sdk.account.impl;

/**
 * Keys, types and codes shared by the account screens.
 */
public class ConstantInternal {
    /** View group of every account screen. */
    public static final String VIEW_GROUP = "fp-user-center";

    /** loginViewType / bindType: 0 opens the screen on its own, 1 from the user center (with a back button). */
    public static final int VIEW_TYPE_DEFAULT = 0;
    public static final int VIEW_TYPE_FROM_USER_CENTER = 1;

    /** Server answer codes (0 is success). */
    public static final int CODE_OK = 0;

    public static class Shared {
        /** Path of a custom logo for the account screens' header. */
        public static String USER_CENTER_ICON_PATH = "fp_user_center_icon_path";
        /** JSON array of the accounts that logged in on this device, most recent first. */
        public static String LOGIN_HISTORY = "fp_account_login_history";
        /** Id of this install, used as the guest's device id when the device has none. */
        public static String INSTALL_ID = "fp_account_install_id";
    }

    public enum LoginType {
        KEY_LOGIN_TYPE_EMAIL("email"),
        KEY_LOGIN_TYPE_PHONE("phone");

        public final String value;

        LoginType(String value) {
            this.value = value;
        }

        /** The type named by a config value, or null when none is. */
        public static LoginType of(String value) {
            for (LoginType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}
