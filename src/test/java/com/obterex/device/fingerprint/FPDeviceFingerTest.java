/*
 * Tests FPDeviceFinger's token-then-id flow against the StubServer. A fresh init gets a token and
 * trades it for a device id. It saves both under FunSPref keys and reports them to the callback in
 * that order. Values already saved are reported at once, both by init and by a later
 * registerCallback.
 */
package com.obterex.device.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSPref;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FPDeviceFingerTest {
    private HttpServer server;
    private Context context;

    /**
     * Logs each callback with a prefix in arrival order, so one list comparison checks both values
     * and their order.
     */
    static class Recorder implements DeviceFingerCallback {
        final List<String> got = new ArrayList<>();

        @Override
        public void onDeviceToken(String token) {
            got.add("token:" + token);
        }

        @Override
        public void onDeviceId(String deviceId) {
            got.add("id:" + deviceId);
        }
    }

    @Before
    public void setUp() throws Exception {
        FunSdk.init(RuntimeEnvironment.getApplication());
        context = FunSdk.getAppContext();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        // Each test gets its own server on a free port, and config() points smPrivateHost at that
        // port.
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String config() {
        return "{\"smOrganization\":\"org-1\",\"smAppId\":\"game-1\",\"smPublicKey\":\"pk\","
                + "\"smPrivateHost\":\"http://127.0.0.1:" + server.getAddress().getPort() + "\"}";
    }

    @Test
    public void tokenIsExchangedForADeviceIdAndBothAreSaved() throws Exception {
        Recorder recorder = new Recorder();
        FPDeviceFinger.initDeviceFinger(config(), recorder);
        // Waits up to about five seconds, in 250 rounds of 20 ms, for both callbacks. The main
        // looper is idled between sleeps so callbacks posted to it can run.
        for (int i = 0; i < 250 && recorder.got.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String token = FunSPref.getStr(context, "fp_device_token_sp");
        String id = FunSPref.getStr(context, "fp_device_id_sp");
        // The saved value is passed as the failure message, so a failed check shows what was
        // stored.
        assertTrue(token, token.startsWith("SM"));
        assertTrue(id, id.startsWith("fpd"));
        assertEquals(Arrays.asList("token:" + token, "id:" + id), recorder.got);
        assertEquals(id, FPDeviceFinger.getFpDeviceId());
    }

    @Test
    public void savedValuesAreDeliveredBeforeTheSdkRunsAndAtOnceOnRegister() {
        FunSPref.putStr(context, "fp_device_token_sp", "old-token");
        FunSPref.putStr(context, "fp_device_id_sp", "old-id");
        Recorder first = new Recorder();
        FPDeviceFinger.initDeviceFinger(config(), first);
        // The saved pair is checked straight after init, with no looper idling or waiting, so it
        // must be delivered synchronously inside initDeviceFinger.
        assertEquals(Arrays.asList("token:old-token", "id:old-id"), first.got);
        Recorder second = new Recorder();
        FPDeviceFinger.registerCallback(second);
        // A callback registered later gets the id first and then the token, the reverse of the
        // order used by init.
        assertEquals(Arrays.asList("id:old-id", "token:old-token"), second.got);
        assertEquals("old-id", FPDeviceFinger.getFpDeviceId());
    }
}
