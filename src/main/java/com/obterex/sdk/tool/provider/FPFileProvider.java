/*
 * Exposes a FileProvider that also seeds the tool module at start-up: when Android creates the
 * provider, it stores the context in FPTool, and also the Application if the context is one, then
 * lets FileProvider finish its own setup.
 */
package com.obterex.sdk.tool.provider;

import android.app.Application;

import androidx.core.content.FileProvider;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.tool.util.FPTool;

public class FPFileProvider extends FileProvider {
    private static final String AUTHORITY_PATH=".fp.tools.files";
    @Override
    public boolean onCreate() {
        FPTool.setContext(getContext());
        FunLog.e("=tool=  PictureSelector  getContext:" + getContext().getClass());
        if (getContext() instanceof Application)
            FPTool.setApplication((Application) getContext());
        FunLog.logVersion("fp.tools","1.16.0","2.12.3","695b2f0d33e29740ea9d0c72079d19fdee0fcf57");

        return super.onCreate();
    }
    /**
     * Relies on onCreate having set the FPTool context; package com.example.app gives
     * com.example.app.fp.tools.files.
     */
    public static String getAuthority(){
        return FPTool.getContext().getPackageName()+ AUTHORITY_PATH;
    }
}
