/*
 * Tests the share module wired up through a wrapper config with one System share plugin. Each
 * setup clears static state that would otherwise leak between tests: the registered share map,
 * FileProvider's cached roots and the click-delay timestamp. It then attaches the config and
 * starts FPX with a callback that records "function code message" for share events. Shares are
 * made through FPX.call. Each share's result is read as the inner intent of the chooser started on
 * the activity.
 */
package com.obterex.sdk.fpx.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.milavia.sdk.base.FunSdk;
import com.obterex.fpsharesdk.FPShareSDK;
import com.obterex.fpsharesdk.utils.ClickDelayUtil;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.plugin.social.Constant;
import com.obterex.sdk.plugin.social.SocialManager;
import com.obterex.sdk.plugin.social.share.EmptyShare;
import com.obterex.sdk.plugin.social.share.SystemHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareModuleTest {
    /**
     * The one share wrapper lists a single System plugin; uploadURL and app_id are expected to
     * reach FPShareSDK's config once the plugin starts.
     */
    private static final String CONFIG = "{\"fpx_config\":{\"app_id\":\"10001\",\"sub_channel_id\":\"1001\"},"
            + "\"wrappers\":[{\"type\":\"share\",\"wrapper_class_name\":\"com.obterex.sdk.fpx.share.ShareWrapper\","
            + "\"uploadURL\":\"http://127.0.0.1:18080\",\"sdk_list\":[{\"plugin_class_name\":\"System\","
            + "\"extr\":{\"ShareName\":\"System\",\"appKey\":\"fpx-demo-upload-key\"}}]}]}";
    /**
     * Holds one entry per share callback, in arrival order.
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FunSdk.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        Field map = SocialManager.class.getDeclaredField("SHARE_MAP");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
        // FileProvider keeps each authority's roots statically; every test has new app dirs.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field last = ClickDelayUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Resets the static last-click time to 0 so timing state from an earlier test is not
        // carried into this one.
        last.setLong(null, 0);
        BaseWrapperManager.getInstance().attachConfig(app, app, CONFIG);
        FPX.init(new HashMap<>(), (module, function, code, message, data) -> {
            if (module.equals("share")) {
                results.add(function + " " + code + " " + message);
            }
        });
    }

    /**
     * Sets a user with a session key and posts the platform_login event. The first test shows that
     * the System share is registered only after this.
     */
    private void login() {
        FPXUserData user = new FPXUserData();
        user.sessionKey = "session-1";
        FPXData.getInstance().setUserData(user);
        FPXEventHandler.buildEvent().setTag("platform_login").post();
    }

    /**
     * getNextStartedActivity removes the chooser from the recorded queue, so each call reads the
     * intent of its own share. If no activity was started, chooser is null and this throws.
     */
    private Intent share(Map<String, Object> params) {
        FPX.call("share", "share", params);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Type defaults to 100 and any later "type" pair replaces it. Arguments must come in key-value
     * pairs with String keys: an odd count runs past the array, and a non-String key fails the
     * cast.
     */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", 100);
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void systemInitWaitsForLoginThenSharesThroughTheChooser() {
        // Before login the System type maps to the empty placeholder share.
        assertSame(EmptyShare.getInstance(), SocialManager.getInstance().getShare(Constant.ShareType.SYSTEM));
        login();
        assertTrue(SocialManager.getInstance().getShare(Constant.ShareType.SYSTEM) instanceof SystemHelper);
        assertEquals("http://127.0.0.1:18080", FPShareSDK.Instance().configBean.getBaseUrl());
        assertEquals("10001", FPShareSDK.Instance().configBean.getAppId());

        Intent shared = share(params("title", "Come play", "url", "http://game.test/invite"));
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // Title and URL are joined with a single space.
        assertEquals("Come play http://game.test/invite", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("[share 0 {\"platform\":\"system\",\"code\":1}]", results.toString());
    }

    @Test
    public void unregisteredTypeFailsThroughEmptyShare() {
        login();
        // Type 5 replaces the default 100. Nothing is registered for it, so the call goes to
        // EmptyShare, which reports code 1 with an empty message.
        FPX.call("share", "share", params("type", 5, "content", "hello"));
        assertEquals("[share 1 ]", results.toString());
    }

    @Test
    public void urlWinsOverImagesWhichWinOverText() throws Exception {
        login();
        File image = new File(activity.getFilesDir(), "shot.png");
        // Three arbitrary bytes are enough; only a real, non-empty file path is needed.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        List<String> images = Collections.singletonList(image.getPath());

        Intent all = share(params("title", "T", "content", "C", "url", "http://u.test", "imagePaths", images, "shareType", 0));
        // When a URL is given, the text is title plus URL and the content and image are left out.
        assertEquals("T http://u.test", all.getStringExtra(Intent.EXTRA_TEXT));

        Intent withImage = share(params("title", "T", "content", "C", "imagePaths", images, "shareType", 0));
        assertEquals("image/*", withImage.getType());
        assertEquals("com.obterex.sdk.fpx.system.share.fileprovider",
                ((Uri) withImage.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        Intent textOnly = share(params("title", "T", "content", "C"));
        assertEquals("text/plain", textOnly.getType());
        // With text only, the title becomes the text and the content becomes the subject.
        assertEquals("T", textOnly.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("C", textOnly.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each of the three shares reported exactly one result.
        assertEquals(3, results.size());
    }
}
