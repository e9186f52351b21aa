/*
 * Checks the notice module as a game would start it: a config whose only wrapper is NoticeWrapper
 * with the ObterexNotice plugin, served by a fresh local server per test whose notice content
 * NoticeRoutes controls. setUp resets the FPNoticeSDK singleton's view and both md5 fields and
 * seeds the user and game data that the channel-2 URL carries. start() attaches the config, runs
 * FPX.init, waits until the channel-1 md5 is filled and clears the init callbacks. Calls go
 * through FPX.call followed by an idle, and callbacks records "module.function data" strings whose
 * order the tests assert.
 */
package com.obterex.sdk.fpx.notice;

import static com.obterex.fpsdk.notice.NoticeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.fpsdk.notice.FPNoticeSDK;
import com.obterex.fpsdk.notice.NoticeTestSupport;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.NoticeRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ObterexNoticeTest {
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<>());
    private final FPNoticeSDK sdk = FPNoticeSDK.getInstance();
    private Activity activity;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        activity = NoticeTestSupport.activity();
        ActivityStackManager.getInstance().setGameActivity(activity);
        NoticeRoutes.reset();
        // Port 0 lets the server take a free port; start() reads it back into the notice domain.
        server = StubServer.start(0);
        // The singleton keeps these between tests; without clearing them, a previous test's
        // non-empty md5 would satisfy the waits in start() before this test's query finished.
        sdk.h5View = null;
        sdk.announceMd5Login = "";
        sdk.announceMd5Game = "";
        FPXUserData user = new FPXUserData();
        user.accountId = "acc7";
        FPXData.getInstance().setUserData(user);
        FPXGameData game = new FPXGameData();
        game.serverId = "s1";
        game.roleId = "r1";
        game.roleLevel = "30";
        FPXData.getInstance().setGameData(game);
    }

    @After
    public void tearDown() {
        server.stop(0);
        NoticeRoutes.reset();
    }

    /** FPX set up from a config whose only module is the notice, as a game starts it. */
    private void start(int preLoad) throws InterruptedException {
        String config = "{\"fpx_config\":{\"app_id\":\"10001\",\"channel_id\":\"1\",\"sub_channel_id\":\"1001\"},"
                + "\"http_domain\":{\"notice\":\"http://127.0.0.1:" + server.getAddress().getPort() + "\"},"
                + "\"wrappers\":[{\"type\":\"notice\",\"wrapper_class_name\":\"com.obterex.sdk.fpx.notice.NoticeWrapper\","
                + "\"sdk_list\":[{\"plugin_class_name\":\"com.obterex.sdk.fpx.notice.ObterexNotice\","
                + "\"extr\":{\"preLoad\":" + preLoad + "}}]}]}";
        BaseWrapperManager.getInstance().attachConfig(activity.getApplication(), activity, config);
        FPX.init(new HashMap<>(), (module, function, code, message, data) ->
                callbacks.add(module + "." + function + " " + data));
        // A non-empty channel-1 md5 means the first notice query is done; clearing afterwards
        // drops init's own reports so counts start at 0.
        waitFor(() -> !sdk.announceMd5Login.isEmpty());
        callbacks.clear();
    }

    private static Map<String, Object> params(String channel, String force) {
        Map<String, Object> p = new HashMap<>();
        p.put("channel_id", channel);
        // is_force_open is left out entirely when force is null, which covers the absent-key case.
        if (force != null) {
            p.put("is_force_open", force);
        }
        return p;
    }

    private void call(String name, Map<String, Object> params) {
        FPX.call("notice", name, params);
        NoticeTestSupport.idle();
    }

    /**
     * The view shown under id fp-notice, or null when none is shown.
     */
    private static FunViewGroup<?> notice() {
        return NoticeTestSupport.shown("fp-notice");
    }

    @Test
    public void initPreloadsAndOpensBothChannels() throws Exception {
        start(1);
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort(), sdk.noticeUrl);
        assertEquals("10001|1|1001", sdk.appId + "|" + sdk.channel + "|" + sdk.subChannel);
        Object preloaded = sdk.h5View;
        assertNotNull(preloaded);

        call("open", params("1", null));
        // Opening channel 1 shows the preloaded view instance itself, not a new one.
        assertSame(preloaded, notice());
        call("close", new HashMap<>());
        assertNull(notice());
        call("isNewData", params("1", null));
        waitFor(() -> callbacks.size() == 2);
        assertEquals("[notice.H5ViewDidClose {\"channel_id\":\"1\"}, notice.isNewData {\"isNewData\":false}]",
                callbacks.toString());

        // Entering the game queries channel 2 again and preloads it with the player's ids.
        FPXEventHandler.buildEvent().setTag("platform_enter_game").post();
        waitFor(() -> !sdk.announceMd5Game.isEmpty());
        // Child 1 of the notice view is its WebView, and its last URL carries the account, server,
        // role and level ids set in setUp.
        WebView web = (WebView) sdk.h5View.getChildAt(1);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&account_id=acc7&server_id=s1&role_id=r1&role_level=30&"));
        call("isNewData", params("2", null));
        waitFor(() -> callbacks.size() == 3);
        assertEquals("notice.isNewData {\"isNewData\":true}", callbacks.get(2));
        call("open", params("2", null));
        assertNotNull(notice());
        call("close", new HashMap<>());
        waitFor(() -> callbacks.size() == 4);
        assertEquals("notice.H5ViewDidClose {\"channel_id\":\"2\"}", callbacks.get(3));
    }

    @Test
    public void openFollowsTheNoticeStateAndForceFlag() throws Exception {
        // NoticeRoutes serves an expired notice for every channel ("*").
        NoticeRoutes.setNotice("*", 1, "Expired notice.", false);
        start(0);
        // No live notice: not opened unless forced ("1"); a forced window reports page calls.
        call("open", params("1", null));
        assertNull(notice());
        // Force "1" opens it anyway. The page's reward call arrives as commonCallBack with its
        // data, between the close reported by the unforced open and the close of this window,
        // giving three callbacks.
        call("open", params("1", "1"));
        FunViewGroup<?> forced = notice();
        assertNotNull(forced);
        NoticeTestSupport.jsCall((WebView) forced.getChildAt(1), "reward", "{\"id\":\"5\"}");
        call("close", new HashMap<>());
        waitFor(() -> callbacks.size() == 3);
        assertEquals("[notice.H5ViewDidClose {\"channel_id\":\"1\"}, notice.commonCallBack {\"id\":\"5\"}, "
                + "notice.H5ViewDidClose {\"channel_id\":\"1\"}]", callbacks.toString());

        // Channel 2 not known yet: open queries first. With "2" a seen notice is not shown again.
        Field state = ObterexNotice.class.getDeclaredField("hasNoticeWithEnterGame");
        state.setAccessible(true);
        // hasNoticeWithEnterGame set to -1 makes channel 2 unknown, so open queries first; waitFor
        // covers that request instead of a single idle.
        state.setInt(ObterexNotice.getInstance(), -1);
        FPX.call("notice", "open", params("2", "2"));
        waitFor(() -> notice() != null);
        call("close", new HashMap<>());
        // Once seen, force "2" does not show the notice again. The close and this refused open
        // both report H5ViewDidClose for channel 2, bringing the count to five.
        call("open", params("2", "2"));
        assertNull(notice());
        waitFor(() -> callbacks.size() == 5);
        assertEquals("notice.H5ViewDidClose {\"channel_id\":\"2\"}", callbacks.get(4));
        // An unknown channel does nothing.
        call("open", params("3", "1"));
        assertNull(notice());
        assertEquals(5, callbacks.size());
    }
}
