package com.obterex.fpsharesdk.bean;

import org.json.JSONObject;

/**
 * The "System" share config (server, app and user settings) plus the texts and image of the share
 * being made.
 */
public class ConfigBean {
    private final String baseUrl;
    private final String appId;
    private final String appKey;
    private final String channel;
    private final String lang;
    private final int isCN;
    private String title;
    private String description;
    private String imageUrl;

    public ConfigBean(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        baseUrl = json.optString("baseUrl");
        appId = json.optString("appId");
        appKey = json.optString("appKey");
        channel = json.optString("channel");
        lang = json.optString("lang");
        isCN = json.optInt("isCN");
        title = json.optString("title");
        description = json.optString("description");
    }

    /**
     * Takes the title, description and image path of one share; a missing or null title or
     * description keeps the configured one.
     */
    public void forJsonShare(JSONObject json) {
        title = json.isNull("title") ? title : json.optString("title");
        description = json.isNull("description") ? description : json.optString("description");
        imageUrl = json.optString("imageFilePath");
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getLang() {
        return lang;
    }

    public int getIsCN() {
        return isCN;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
