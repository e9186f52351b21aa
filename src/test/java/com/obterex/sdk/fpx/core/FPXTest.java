/*
 * Checks the FPX core: attaching modules from a config's wrappers list, routing calls by module
 * type and converting their results, delivering init and module results to the listener,
 * forwarding lifecycle calls, and closing the top view on Back. EchoWrapper is a module defined
 * here and named in CONFIG by its class name; the "ghost" entry is never attached. All tests share
 * the BaseWrapperManager singleton, so each calls attachConfig first, which replaces whatever
 * modules the application's own startup attached.
 */
package com.obterex.sdk.fpx.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.game.GameActivity;
import com.obterex.sdk.fpx.core.launch.FPXLaunchActivity;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.utils.ClassUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FPXTest {
    /** A module as the config names it: its functions echo "v" and it counts lifecycle calls. */
    public static class EchoWrapper extends BaseCoreWrapper {
        public static final List<String> EVENTS = new ArrayList<>();
        /**
         * One Functions instance serves both as the lifecycle template and as the call target, so
         * lifecycle events and function calls reach the same object.
         */
        final Functions functions = new Functions();

        public static class Functions extends WrapperLifecycleTemplate {
            /**
             * Returns the raw "v" parameter unchanged, which lets the conversion tests choose the
             * exact value FPX must convert.
             */
            public Object echo(Map<String, Object> params) {
                return params.get("v");
            }

            @Override
            public void onResume() {
                EVENTS.add("onResume");
            }
        }

        @Override
        public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
            return functions;
        }

        @Override
        public String getWrapperName() {
            return "echo";
        }

        @Override
        public String getWrapperVersion() {
            return "1";
        }

        @Override
        public Object callFunction(String name, Map<String, Object> params) {
            // Passes "echo" and the requested name to ClassUtils.invoke; the tests expect any name
            // other than echo, such as "nosuch", to come back as the caller's default value.
            return ClassUtils.invoke(functions, "echo", name, params);
        }

        void report() {
            // Sends a result through the listener that the manager installed; the test idles the
            // main looper before expecting it as "echo.done:1:null".
            mListener.onResult("done", 1, "ok", null);
        }
    }

    /**
     * echo uses EchoWrapper.class.getName() so the config tracks the real nested-class name; ghost
     * names com.example.Missing, which the tests expect never to appear among the attached
     * modules.
     */
    private static final String CONFIG = "{\"fpx_config\":{\"app_id\":\"7\"},\"wrappers\":["
            + "{\"type\":\"echo\",\"wrapper_class_name\":\"" + EchoWrapper.class.getName() + "\"},"
            + "{\"type\":\"ghost\",\"wrapper_class_name\":\"com.example.Missing\"}]}";

    private static Map<String, Object> v(Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put("v", value);
        return m;
    }

    @Test
    public void appStartAttachesConfiguredModulesAndLaunchOpensGame() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric created the manifest's application, whose own startup already attached
        // advert, tools and webview in that order and read app_id and the tools domain from its
        // config.
        assertTrue(app instanceof FPXApplication);
        List<String> types = new ArrayList<>(BaseWrapperManager.getInstance().getWrappersCache().keySet());
        assertTrue(types.toString(), types.containsAll(Arrays.asList("advert", "tools", "webview")));
        assertTrue(types.indexOf("advert") < types.indexOf("tools") && types.indexOf("tools") < types.indexOf("webview"));
        assertEquals("10001", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        assertEquals("http://127.0.0.1:18080", BaseWrapperManager.getInstance().getHttpDomainUrl("tools"));

        // Without a privacy entry the launch activity opens the game at once and finishes.
        BaseWrapperManager.getInstance().attachConfig(app, app, CONFIG);
        Activity launch = Robolectric.buildActivity(FPXLaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        assertEquals(Collections.singletonList("echo"), new ArrayList<>(BaseWrapperManager.getInstance().getWrappersCache().keySet()));
    }

    @Test
    public void initReportsModulesAndModuleResultsReachTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        BaseWrapperManager.getInstance().attachConfig(app, app, CONFIG);
        List<String> got = new ArrayList<>();
        // The init callback reports the attached module types as JSON, here only echo, before the
        // module's own result arrives.
        FPX.init(new HashMap<>(), (module, function, code, message, data) -> got.add(module + "." + function + ":" + code + ":" + data));
        ((EchoWrapper) BaseWrapperManager.getInstance().getWrappersCache().get("echo")).report();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("core.init:1:{\"modules\":[\"echo\"]}", "echo.done:1:null"), got);
    }

    @Test
    public void callsAreRoutedByTypeAndConverted() {
        Application app = RuntimeEnvironment.getApplication();
        BaseWrapperManager.getInstance().attachConfig(app, app, CONFIG);
        // Traced conversions: "12" and 7 give 12 and 7; "1.5" is not an int so 0; "TRUE" is true
        // regardless of case but "1" is false; 3.5 gives "3.5" and null gives "".
        assertEquals(12, FPX.callInt("echo", "echo", v("12")));
        assertEquals(7, FPX.callInt("echo", "echo", v(7)));
        assertEquals(0, FPX.callInt("echo", "echo", v("1.5")));
        assertTrue(FPX.callBool("echo", "echo", v("TRUE")));
        assertFalse(FPX.callBool("echo", "echo", v("1")));
        assertEquals("3.5", FPX.callString("echo", "echo", v(3.5)));
        assertEquals("", FPX.callString("echo", "echo", v(null)));
        // Unknown function, unknown or unattached type: default values.
        assertEquals(0, FPX.callInt("echo", "nosuch", v("5")));
        assertEquals("", FPX.callString("ghost", "echo", v("x")));
        assertFalse(FPX.callBool("nosuch", "echo", v("true")));
    }

    @Test
    public void lifecycleReachesWrapperTemplatesAndBackClosesTopView() {
        Application app = RuntimeEnvironment.getApplication();
        BaseWrapperManager.getInstance().attachConfig(app, app, CONFIG);
        EchoWrapper.EVENTS.clear();
        // FPX.lifecycle forwards onResume to each attached module's template; echo is the only
        // module, so EVENTS holds one entry.
        FPX.lifecycle.onResume();
        assertEquals(Collections.singletonList("onResume"), EchoWrapper.EVENTS);

        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        @SuppressWarnings({"rawtypes", "unchecked"})
        FunViewGroup view = new FunViewGroup(game);
        view.setGroupAndViewId("g", "v");
        // Cancelable is what lets Back close the view.
        view.setCancelable(true);
        FunViewManager.showView(view);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The menu key is not handled and returns false; Back returns true, and after the looper
        // idles the view has been detached from its parent.
        assertFalse(FPX.onKeyDown(KeyEvent.KEYCODE_MENU, back));
        assertTrue(FPX.lifecycle.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getParent());
    }
}
