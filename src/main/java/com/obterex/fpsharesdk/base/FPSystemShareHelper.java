package com.obterex.fpsharesdk.base;

/**
 * Shares through the Android chooser: no target package, so every app that takes ACTION_SEND is
 * offered.
 */
public class FPSystemShareHelper extends FPBaseShare {

    @Override
    protected String getShareTypePackageName() {
        return "";
    }

    @Override
    protected String notInstallTip() {
        return "No app can share this";
    }

    @Override
    public String getSocialType() {
        return "system";
    }
}
