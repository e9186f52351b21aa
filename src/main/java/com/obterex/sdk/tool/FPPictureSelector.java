package com.obterex.sdk.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.tool.activity.PictureActivity;
import com.obterex.sdk.tool.callback.Callback;

import java.io.File;

/**
 * Picture picker entry point: register a callback, then pick an image from the gallery or take one
 * with the camera. The picture is copied into {@link #getCacheDir}, cropped to the output size
 * when both sides are above 0, and delivered to every registered callback.
 */
public final class FPPictureSelector {
    private static final String CACHE_DIR = "fp_picture";

    private FPPictureSelector() {
    }

    /** The folder the picked, taken and cropped pictures are written to (served by FPFileProvider). */
    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            FunLog.w("=tool=  PictureSelector ", "[FPPictureSelector|getCacheDir]==> mkdirs failed: " + dir);
        }
        return dir;
    }

    public static void registerCallback(String id, Callback<File> callback) {
        PictureActivity.registerSelectCallback(id, callback);
    }

    public static void unregisterCallback(String id) {
        PictureActivity.unregisterCallback(id);
    }

    public static void pickImage(Activity activity, int outputWidth, int outputHeight) {
        start(activity, PictureActivity.PICK_IMAGE, outputWidth, outputHeight);
    }

    public static void takePicture(Activity activity, int outputWidth, int outputHeight) {
        start(activity, PictureActivity.TAKE_PICTURE, outputWidth, outputHeight);
    }

    private static void start(Activity activity, int fromType, int outputWidth, int outputHeight) {
        FunLog.i("=tool=  PictureSelector ", "[FPPictureSelector|start]==> type: " + fromType
                + ", size: " + outputWidth + "x" + outputHeight);
        Intent intent = new Intent(activity, PictureActivity.class);
        intent.putExtra(PictureActivity.IMAGE_FROM_TYPE, fromType);
        intent.putExtra(PictureActivity.OUTPUT_WIDTH, outputWidth);
        intent.putExtra(PictureActivity.OUTPUT_HEIGHT, outputHeight);
        activity.startActivity(intent);
    }
}
