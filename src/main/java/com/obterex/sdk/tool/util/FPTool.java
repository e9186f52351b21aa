package com.obterex.sdk.tool.util;

import android.app.Application;
import android.content.Context;

/** Holds the context the tools module was started with (set by FPFileProvider). */
public final class FPTool {
    private static Context sContext;
    private static Application sApplication;

    private FPTool() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sContext;
    }
}
