/*
 * Static facade over the FPDeviceFingerInternal singleton: each call is forwarded unchanged, and
 * the class initializer logs this module's version line once, when the class is first used.
 */
package com.obterex.device.fingerprint;

import com.milavia.sdk.base.log.FunLog;

/**
 * fpdevice 对外接口，实现在FPDeviceFingerInternal
 */
public class FPDeviceFinger {
    static {
        FunLog.logVersion("fp.device-finger", "1.16.0", "2.17.0", "9324d56de553878a28d0c85af109f0f4ac8180b0");
    }

    /**
     * 初始化设备token
     */
    public static void initDeviceFinger(String initConfigJson, DeviceFingerCallback callback) {
        FPDeviceFingerInternal.INSTANCE.initDeviceFinger(initConfigJson, callback);
    }

    /**
     * 注册对应的回调
     */
    public static void registerCallback(DeviceFingerCallback callback) {
        FPDeviceFingerInternal.INSTANCE.registerCallback(callback);
    }

    /**
     * Null until initDeviceFinger has loaded or fetched an id.
     */
    public static String getFpDeviceId() {
        return FPDeviceFingerInternal.INSTANCE.getFpDeviceId();
    }
}
