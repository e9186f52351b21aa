/*
 * Drives FPNoticeUniversalBridge the way a Unity game does, with one JSON string per call, against
 * the StubServer's notice routes. It checks each answer sent back to the game object.
 * Robolectric's ShadowLog collects the answers under the "UnityPlayer" tag, so each step waits for
 * one more message and inspects the newest.
 */
package com.obterex.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.obterex.fpsdk.notice.FPNoticeSDK;
import com.obterex.fpsdk.notice.NoticeTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubserver.NoticeRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FPNoticeUniversalBridgeTest {

    /** The messages Unity got, as the stand-in logs them, waiting until there are n. */
    private static List<String> unity(int n) throws InterruptedException {
        // Polls for up to ten seconds, idling the main looper on each pass so posted callbacks
        // run, and rebuilds the list from the whole log every time. It asserts exactly n messages,
        // so an extra answer fails the test just as a missing one does.
        long end = System.currentTimeMillis() + 10000;
        List<String> out = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            out.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
                out.add(item.msg);
            }
            if (out.size() >= n) {
                break;
            }
            Thread.sleep(10);
        }
        assertEquals(n, out.size());
        return out;
    }

    @Test
    public void unityCallsAreAnsweredAsCallbackJson() throws Exception {
        NoticeTestSupport.activity();
        NoticeRoutes.reset();
        // The server listens on a free port, and the base URL built from that port is handed to
        // init as apiUrl.
        HttpServer server = StubServer.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            FPNoticeUniversalBridge.setGameObject("NoticeManager");
            // jsonData is itself a JSON string nested inside the config. The assertions after init
            // show that its keys end up in the SDK's parameter map.
            FPNoticeUniversalBridge.init("{\"apiUrl\":\"" + base + "\",\"appId\":\"app1\",\"channel\":\"ch1\","
                    + "\"subChannel\":\"sub1\",\"jsonData\":\"{\\\"zone\\\":\\\"eu\\\"}\"}");
            assertEquals(base, FPNoticeSDK.getInstance().noticeUrl);
            assertEquals("eu", FPNoticeSDK.getInstance().parameter.get("zone"));

            // Every answer is a call to FPSDKNoticeUniversalCallback on the game object set
            // earlier. It carries a code, the type of the request, a message and a data object.
            String prefix = "NoticeManager.FPSDKNoticeUniversalCallback(";
            FPNoticeUniversalBridge.isShow("{\"scene\":\"1\",\"lang\":\"en\"}");
            assertEquals(prefix + "{\"code\":0,\"type\":\"isShow\",\"message\":\"\",\"data\":{\"isShow\":true}})",
                    unity(1).get(0));
            FPNoticeUniversalBridge.isNewData("{\"scene\":\"1\",\"lang\":\"en\"}");
            assertEquals(prefix + "{\"code\":0,\"type\":\"isNewData\",\"message\":\"ok\",\"data\":{\"isNewData\":1}})",
                    unity(2).get(1));

            FPNoticeUniversalBridge.open("{\"scene\":\"1\",\"lang\":\"en\",\"accountId\":\"a1\"}");
            assertEquals(prefix + "{\"code\":0,\"type\":\"open\",\"message\":\"\",\"data\":null})", unity(3).get(2));
            // The notice view's second child is its web view. Calling commonProtocol there as page
            // script forwards "reward" to Unity as type common_protocol, with the JSON as data.
            NoticeTestSupport.jsCall((WebView) NoticeTestSupport.shown("fp-notice").getChildAt(1), "reward", "{\"item\":\"gold\"}");
            assertEquals(prefix + "{\"code\":0,\"type\":\"common_protocol\",\"message\":\"\",\"data\":{\"item\":\"gold\"}})",
                    unity(4).get(3));
            FPNoticeUniversalBridge.close();
            assertEquals(prefix + "{\"code\":0,\"type\":\"close\",\"message\":\"\",\"data\":null})", unity(5).get(4));
            // Once: the notice just seen is not opened again, only closed.
            FPNoticeUniversalBridge.open("{\"scene\":\"1\",\"lang\":\"en\",\"isOpenOnce\":true}");
            List<String> got = unity(7);
            // The once-only open produces two more messages, and the first of them is identical to
            // the earlier close answer.
            assertEquals(got.get(4), got.get(5));
            assertNull(NoticeTestSupport.shown("fp-notice"));
        } finally {
            server.stop(0);
        }
    }
}
