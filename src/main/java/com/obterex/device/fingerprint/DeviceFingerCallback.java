package com.obterex.device.fingerprint;

/**
 * Receives the device token from the fingerprint SDK and the device id the server derives from it.
 * Values saved on an earlier run are delivered too.
 */
public interface DeviceFingerCallback {
    void onDeviceToken(String token);

    void onDeviceId(String deviceId);
}
