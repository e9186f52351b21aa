/*
 * Lazily created singleton that asks for the image-read permission suited to the Android release.
 * Once that permission is granted, it builds a ScreenShotManager on the UI thread, attaches the
 * caller's listener and starts listening. It also registers a lifecycle callback so that listening
 * restarts on resume and stops on stop. screenShot only forwards to the manager after the grant
 * has arrived and the UI task has created the manager, so registerScreenShotListener must run
 * first.
 */
package com.obterex.sdk.fpx.tools.ScreenShot;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.tool.util.PermissionUtils;

public class ScreenShotHelper {
    private static ScreenShotHelper sInstance;
    private ScreenShotManager manager = null;
    private boolean hasPermission = false;

    public static ScreenShotHelper getInstance() {
        if (sInstance == null)
            sInstance = new ScreenShotHelper();
        return sInstance;
    }

    /**
     * 注册截图监听，获得权限后开始监听
     *
     * @param listener 截屏后的监听
     */
    public void registerScreenShotListener(ScreenShotManager.OnScreenShotListener listener) {
        // Without a current activity there is nothing to request permission from, so registration
        // is skipped silently.
        Activity activity = FunSdk.getActivity();
        if (activity == null) {
            return;
        }
        try {
            String[] permissions = new String[1];
            // API 33 and above need READ_MEDIA_IMAGES; older releases ask for
            // READ_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //Android 13
                permissions[0] = Manifest.permission.READ_MEDIA_IMAGES;
            } else {
                permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            PermissionUtils.checkOrRequestPermissions(FunSdk.getActivity(), permissions, (code, msg) -> {
                // Only a code of 0 counts as granted. Any other value leaves hasPermission
                // false and creates no manager.
                if (code == 0) {
                    hasPermission = true;
                    // Manager creation, listener wiring and lifecycle registration all run on the
                    // UI thread. Until that task runs, manager stays null even though
                    // hasPermission is already true.
                    ThreadUtil.runOnUI(() -> {
                        manager = ScreenShotManager.newInstance(FunSdk.getActivity());
                        manager.setListener(listener);
                        manager.startListen();
                        // The callbacks read the manager field when they fire, so they act on
                        // whichever manager the most recent grant created.
                        FunSdk.registerLifecycleCallback("FPScreenShot", new FunLifecycle.LifecycleCallback() {

                            @Override
                            public void onResumed() {
                                FunLog.i("ScreenShotHelper", "onResumed");
                                if (manager != null) {
                                    manager.startListen();
                                }
                            }

                            @Override
                            public void onStopped() {
                                FunLog.i("ScreenShotHelper", "onStopped");
                                if (manager != null) {
                                    manager.stopListen();
                                }
                            }

                        });
                    });
                } else {
                    hasPermission = false;
                    FunLog.w("ScreenShotHelper", "无权限");
                }
            });
        } catch (Throwable e) {
            // Any throwable from building or sending the permission request is printed and
            // swallowed, which leaves no manager in place.
            e.printStackTrace();
        }
    }

    /**
     * 调用截屏
     */
    public void screenShot() {
        // Before a grant, or before the UI task has created the manager, this call does nothing.
        if (hasPermission) {
            if (manager != null) {
                manager.screenShots();
            }
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
