package com.obterex.sdk.fpx.platform;

import android.content.Context;

import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of a payment-platform plugin. The game calls the plugin directly: init, pay, enterGame and
 * the lifecycle hooks; results go through PlatformCallback.
 */
public abstract class PlatformTemplate extends WrapperLifecycleTemplate {

    public void attachBaseContext(Context context, String config) {
    }

    public void appOnCreate(Context context) {
    }

    public abstract void init();

    public abstract void pay(float amount, String productId, String productName, String productDesc, String extraParam);

    /** Keeps the game data in FPXData, then posts "platform_enter_game" with it. */
    public void enterGame(FPXGameData gameData) {
        FPXData.getInstance().setGameData(gameData);
        FPXGameData data = FPXData.getInstance().getGameData();
        Map<String, Object> map = new HashMap<>();
        map.put("serverId", data.serverId);
        map.put("roleId", data.roleId);
        map.put("roleName", data.roleName);
        map.put("roleLevel", data.roleLevel);
        map.put("fpId", data.fpId);
        FPXEventHandler.buildEvent().setTag("platform_enter_game").putAll(map).post();
    }

    public abstract String getPlatformName();

    public abstract String getPlatformVersion();
}
