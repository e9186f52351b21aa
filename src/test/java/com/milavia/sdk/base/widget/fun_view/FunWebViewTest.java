/*
 * Checks the javascript: URL that FunWebView.callJSApi builds, reading it back from Robolectric's
 * shadow as the last evaluated script.
 */
package com.milavia.sdk.base.widget.fun_view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FunWebViewTest {

    @Test
    public void callJSApiQuotesTheParamAndOmitsAnEmptyOne() {
        FunWebView web = new FunWebView(RuntimeEnvironment.getApplication());
        // A non-empty param is wrapped in single quotes. An empty string and null both give a call
        // with no argument.
        web.callJSApi("onBack", "1");
        assertEquals("javascript:onBack('1')", shadowOf(web).getLastEvaluatedJavascript());
        web.callJSApi("onBack", "");
        assertEquals("javascript:onBack()", shadowOf(web).getLastEvaluatedJavascript());
        web.callJSApi("onPay", null);
        assertEquals("javascript:onPay()", shadowOf(web).getLastEvaluatedJavascript());
    }
}
