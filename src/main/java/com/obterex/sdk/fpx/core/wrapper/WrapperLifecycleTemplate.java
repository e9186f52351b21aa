/*
 * Default receiver for the activity lifecycle: each hook does nothing, so a subclass overrides
 * only the hooks it needs, and providerPermission reports no permissions.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.content.Intent;
import android.content.res.Configuration;

import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

/** Base of the parts that receive the game activity's lifecycle; every hook does nothing here. */
public class WrapperLifecycleTemplate {

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onDestroy() {
    }

    /**
     * Returns a new list on every call, so a subclass may call super and add its own entries.
     */
    public List<PermissionInfo> providerPermission() {
        return new ArrayList<>();
    }
}
