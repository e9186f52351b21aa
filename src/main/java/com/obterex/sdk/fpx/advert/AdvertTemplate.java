/*
 * Base class every ad plugin extends. AdvertWrapperInternal creates subclasses by class name and
 * passes each one its own JSON entry through attachBaseContext, then forwards events through
 * track. onCreate and innerCommunication do nothing by default, init only logs, and
 * providerPermission returns a new empty list.
 */
package com.obterex.sdk.fpx.advert;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AdvertTemplate extends WrapperLifecycleTemplate {

    public abstract void attachBaseContext(Context context, String config);

    public abstract void track(String eventId, Map<String, Object> eventInfo);

    public abstract String getAdvertName();

    public abstract String getAdvertVersion();

    public void onCreate(Context context) {

    }

    public void innerCommunication(String eventId, Map<String, Object> eventInfo) {

    }

    public void init() {
        FunLog.v("init advert name:" + getAdvertName() + "  version:" + getAdvertVersion());
    }

    @Override
    public List<PermissionInfo> providerPermission(){
        return new ArrayList<>();
    }
}
