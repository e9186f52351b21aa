/*
 * Eagerly created singleton wrapper for the tools module. It logs its version details once when
 * the class loads and delegates its work to a WrapperInternal. init runs the base initialization
 * and then calls getClientIPInfo on the internal object with null and false. callFunction passes
 * the function name and parameter map to ClassUtils.invoke on that same object under the "tools"
 * group, and the object also serves as the lifecycle template.
 */
package com.obterex.sdk.fpx.tools;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class ToolsWrapper extends BaseCoreWrapper {
    static {
        // Runs once, when the class is first loaded.
        FunLog.logVersion("fpx.wrapper.tools", "1.17.0", "2.17.3", "2257cecd85bec58094e588c551ab20d952c9ad4e");
    }

    private final WrapperInternal mInternal = new WrapperInternal();

    private static final ToolsWrapper sInstance = new ToolsWrapper();

    public static ToolsWrapper getInstance() {
        return sInstance;
    }

    private ToolsWrapper() {
    }

    @Override
    public void init(Map<String, String> initConfig, OnWrapperListener listener) {
        super.init(initConfig, listener);
        mInternal.getClientIPInfo(null, false);
    }

    @Override
    public String getWrapperName() {
        return this.getClass().getName();
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return mInternal;
    }

    @Override
    public Object callFunction(String funcName, Map<String, Object> params) {
        return ClassUtils.invoke(mInternal, "tools", funcName, params);
    }

    @Override
    public String getWrapperVersion() {
        return "2.17.3";
    }
    
}
