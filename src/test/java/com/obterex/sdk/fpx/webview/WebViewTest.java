/*
 * Tests the webview module opened through FPX and through FunWebSDK directly. The tests find the
 * open overlay among the tracked view groups and search its view tree for WebViews and buttons.
 * They check full-screen and framed layouts, closing, and calls from page JavaScript reaching a
 * WebViewCallback, including onClosed. Closing needs the main looper drained before the overlay is
 * gone.
 */
package com.obterex.sdk.fpx.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.game.GameActivity;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.webView.FunWebSDK;
import com.obterex.sdk.webView.bean.JSObject;
import com.obterex.sdk.webView.interfaces.WebViewCallback;
import com.obterex.sdk.webView.widget.FunH5Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /**
     * Returns the last tracked H5 layout that still has a parent, or null when none is attached,
     * which is how the tests detect that an overlay closed.
     */
    private static FunH5Layout shownLayout() {
        FunH5Layout found = null;
        for (FunViewGroup<?> v : FunViewManager.snapshot()) {
            if (v instanceof FunH5Layout && v.getParent() != null) found = (FunH5Layout) v;
        }
        return found;
    }

    /**
     * Depth-first search that adds every view of the given type, the root included, to out and
     * returns it.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void showOpensTheOverlayFullScreenOrFramedAndCloseRemovesIt() {
        Robolectric.buildActivity(GameActivity.class).setup();
        FPX.call("webview", "show", map("url", "https://example.org/page", "parameters", map("navigationType", 1)));
        FunH5Layout layout = shownLayout();
        // The page URL gets a query starting with topSafe= added to it.
        assertTrue(find(layout, WebView.class, new ArrayList<>()).get(0).getUrl().startsWith("https://example.org/page?topSafe="));
        // With navigationType 1 the overlay carries four image buttons; the framed overlay below
        // has none.
        assertEquals(4, find(layout, ImageButton.class, new ArrayList<>()).size());
        FPX.call("webview", "close", new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shownLayout());

        FPX.call("webview", "show", map("url", "https://example.org/framed",
                "frame", map("x", 10, "y", 20, "width", 600, "height", 400)));
        layout = shownLayout();
        // The frame's width and height become the layout's size in the same units.
        assertEquals(600, layout.getLayoutParams().width);
        assertEquals(400, layout.getLayoutParams().height);
        assertEquals(0, find(layout, ImageButton.class, new ArrayList<>()).size());
        FPX.call("webview", "close", new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shownLayout());
    }

    @Test
    public void jsBridgeReachesTheCallback() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        List<String> got = new ArrayList<>();
        WebViewCallback callback = new WebViewCallback() {
            @Override
            public void callback(String method, Map<String, Object> param) {
                got.add(method + param);
            }

            @Override
            public String getViewKey() {
                return "test";
            }

            @Override
            public void onClosed() {
                got.add("closed");
            }
        };
        FunWebSDK.showWebView(game, "https://example.org/", new HashMap<>(), callback);
        WebView web = find(shownLayout(), WebView.class, new ArrayList<>()).get(0);
        // The overlay registers its own bridge object under the name "FunWebSDK"; the test calls
        // it directly instead of running page script.
        JSObject js = (JSObject) shadowOf(web).getJavascriptInterface("FunWebSDK");
        JSObject own = new JSObject(game, shownLayout(), callback);
        // setJSObject attaches an extra interface under the given name on the same WebView.
        shownLayout().setJSObject("Own", own);
        assertSame(own, shadowOf(web).getJavascriptInterface("Own"));
        // The JSON argument is parsed into a map, so the callback sees method + map.toString():
        // "buy{id=p1}".
        js.commonProtocol("buy", "{\"id\":\"p1\"}");
        js.closeWebView();
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge call arrives before onClosed, and closing removes the overlay once the looper
        // runs.
        assertEquals("[buy{id=p1}, closed]", got.toString());
        assertEquals(null, shownLayout());
    }
}
