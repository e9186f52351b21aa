/*
 * Public entry point of the ad module, held as one lazily created instance. Every lifecycle and
 * event call is forwarded to the AdvertWrapperInternal singleton, which keeps the plugin instances
 * and decides whether they run. The four setup calls (attachBaseContext, appOnCreate, init,
 * preInit) run the BaseCoreWrapper step first and the internal step second. Named calls arriving
 * through callFunction are handed to ClassUtils.invoke with that same internal object as the
 * target.
 */
package com.obterex.sdk.fpx.advert;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.List;
import java.util.Map;

public class AdvertWrapper extends BaseCoreWrapper {

    private AdvertWrapper() {

    }

    /**
     * Holder class: the JVM builds mInstance only when getInstance first touches InstanceImpl, and
     * class initialization makes that one-time creation thread-safe without locking.
     */
    private static class InstanceImpl {
        private static final AdvertWrapper mInstance = new AdvertWrapper();
    }

    public static AdvertWrapper getInstance() {
        return InstanceImpl.mInstance;
    }

    static {
        // Runs once, when AdvertWrapper is first loaded, and logs the module label with the
        // version strings; the first of these matches getWrapperVersion.
        FunLog.logVersion("fpx.wrapper.ad", "1.16.0", "2.16.1", "eb00ff934703523505013bbf5f9198a100c1c240");
    }

    @Override
    public void attachBaseContext(Application app, Context context, String config) {
        // Super runs before the internal step, which parses the config, creates the plugins and
        // may start the ad strategy.
        super.attachBaseContext(app, context, config);
        AdvertWrapperInternal.getInstance().attachBaseContext(app, context, config);
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        AdvertWrapperInternal.getInstance().appOnCreate(context);
    }

    @Override
    public void init(Map<String, String> mapping, OnWrapperListener listener) {
        super.init(mapping, listener);
        AdvertWrapperInternal.getInstance().init(mapping, listener);
    }

    @Override
    public void preInit() {
        super.preInit();
        AdvertWrapperInternal.getInstance().preInit();
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }

    @Override
    public String getWrapperName() {
        // Returns the fully qualified class name, com.obterex.sdk.fpx.advert.AdvertWrapper.
        return getClass().getName();
    }

    @Override
    public Object callFunction(String method, Map<String, Object> args) {
        // Passes the method name and args to ClassUtils.invoke, with the internal singleton as the
        // target and the string advert as the second argument; the result is returned unchanged.
        return ClassUtils.invoke(AdvertWrapperInternal.getInstance(), "advert", method, args);
    }

    @Override
    public void innerCommunication(String eventId, Map<String, Object> eventInfo) {
        AdvertWrapperInternal.getInstance().innerCommunication(eventId,eventInfo);
    }

    @Override
    public void onStart() {
        AdvertWrapperInternal.getInstance().onStart();
    }

    @Override
    public void onResume() {
        AdvertWrapperInternal.getInstance().onResume();
    }

    @Override
    public void onPause() {
        AdvertWrapperInternal.getInstance().onPause();
    }

    @Override
    public void onStop() {
        AdvertWrapperInternal.getInstance().onStop();
    }

    @Override
    public void onRestart() {
        AdvertWrapperInternal.getInstance().onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        AdvertWrapperInternal.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AdvertWrapperInternal.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration overrideConfiguration) {
        AdvertWrapperInternal.getInstance().onConfigurationChanged(overrideConfiguration);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AdvertWrapperInternal.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        AdvertWrapperInternal.getInstance().onDestroy();
    }

    @Override
    public String getWrapperVersion() {
        return "1.16.0";
    }

    @Override
    public List<PermissionInfo> providerPermission(){
        // Returns the merged list from every loaded plugin, as gathered by the internal side.
        return AdvertWrapperInternal.getInstance().providerPermission();
    }
}
