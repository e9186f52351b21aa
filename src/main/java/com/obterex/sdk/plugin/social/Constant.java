/*
 * Defines the share targets and result codes used by the social plugin. ShareType ties each target
 * to a base name, which groups related targets under one config key, to a name used to build the
 * helper's class name, and to a numeric code. ErrCode holds the result codes passed to share
 * callbacks.
 */
package com.obterex.sdk.plugin.social;

import java.util.ArrayList;
import java.util.List;

public final class Constant {

    private Constant() {

    }

    public enum ShareType {

        /**
         * Fallback for codes with no match. Its base name "unknown" is what findByBaseName would
         * have to receive to return it.
         */
        UNKNOWN("unknown", "EmptyShare", 0),
        WECHAT_SESSION("WeChat", "WeChatSession", 1),
        WECHAT_TIMELINE("WeChat", "WeChatTimeline", 2),
        QQ_SESSION("QQ", "QQSession", 3),
        QZONE("QQ", "QZone", 4),
        WEIBO("Weibo","Weibo",5),
        SYSTEM("System","System",100),
        ;

        private final String baseName;
        /**
         * Separate from the enum's own name(): WECHAT_SESSION.getName() gives "WeChatSession",
         * while name() gives "WECHAT_SESSION".
         */
        private final String name;
        private final int code;

        ShareType(String baseName, String name, int code) {
            this.baseName = baseName;
            this.name = name;
            this.code = code;
        }

        /**
         * Linear scan over all values; an unmatched code such as 7 returns UNKNOWN, never null.
         */
        public static ShareType findByCode(int shareType) {
            for (ShareType type : values()) {
                if (type.code == shareType) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public String getName() {
            return name;
        }

        public int getCode() {
            return code;
        }

        public String getBaseName() {
            return baseName;
        }

        /**
         * Exact, case-sensitive match: "WeChat" gives [WECHAT_SESSION, WECHAT_TIMELINE] in
         * declaration order, and "wechat" or null gives an empty list.
         */
        public static List<ShareType> findByBaseName(String baseName) {
            List<ShareType> list = new ArrayList<>();
            for (ShareType type : values()) {
                if (type.baseName.equals(baseName)) {
                    list.add(type);
                }
            }
            return list;
        }
    }

    public static final class ErrCode {
        /**
         * 成功
         */
        public static final int OK = 0;
        /**
         *    错误
         */
        public static final int FAIL = 1;
        /**
         * 用户操作取消
         */
        public static final int CANCEL = 2;
        /**
         * 不支持
         */
        public static final int NOT_SUPPORT = 3;

        private ErrCode() {

        }
    }
}
