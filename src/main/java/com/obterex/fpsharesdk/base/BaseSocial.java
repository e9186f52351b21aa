package com.obterex.fpsharesdk.base;

import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方社交平台基类，定义了第三方平台统一的接口
 */
public abstract class BaseSocial {

    /**
     * 用于初始化社交平台的sdk。
     *
     * @param cfg 配置
     */
    public abstract void initWithConfig(JSONObject cfg);

    /**
     * 获取当前的社交平台的类型标识
     */
    public abstract String getSocialType();


    /**
     * 用于进行分享，分享内容以Map的形式传入
     *
     * @param shareInfo 分享的内容
     * @param callback 分享结果的回调，不能传入null
     */
    public void share(Map<String, Object> shareInfo, ShareCallback callback) {
    }

    /**
     * Default does nothing. Subclasses override it to share plain text.
     */
    public void shareText(Map<String, Object> shareInfo, ShareCallback callback) {
    }

    /**
     * 用于进行授权登录
     */
    public void auth(Map<String, String> params) {

    }



    /**
     * The result only says whether a share panel was opened, not whether the user finished
     * sharing.
     */
    public interface ShareCallback {
        /**
         *
         * @param type 平台类型
         * @param result 结果 1 调起面板  0 未调起
         */
        void onResult(String type,  int result);
    }
}
