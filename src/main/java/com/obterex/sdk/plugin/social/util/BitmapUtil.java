/*
 * Loads a bitmap from a content URI, through the current activity's ContentResolver, or from a
 * plain file path; it also turns a bitmap into full-quality JPEG bytes and recycles bitmaps. Every
 * failure is swallowed and reported as a null result.
 */
package com.obterex.sdk.plugin.social.util;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    public static Bitmap getBitMap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Only paths beginning with "content:" go through the resolver; anything else is treated
        // as a filesystem path.
        if (path.startsWith("content:")) {
            ContentResolver resolver = FunSdk.getActivity().getContentResolver();
            AssetFileDescriptor assetfd = null;
            try {
                assetfd = resolver.openAssetFileDescriptor(Uri.parse(path), "r");
                return BitmapFactory.decodeFileDescriptor(assetfd.getFileDescriptor());
            } catch (Exception ignore) {
            } finally {
                // The finally block runs after the return value has been computed, so the bitmap
                // is decoded before the descriptor is closed.
                FunIOUtil.close(assetfd);
            }
            return null;
        } else {
            try {
                return BitmapFactory.decodeFile(path);
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    public static byte[] bitmapToByte(Bitmap bitmap) {
        byte[] content = null;
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                content = out.toByteArray();
            } catch (Exception ignore) {
            } finally {
                // The input bitmap is recycled even on success, so callers must not use it after
                // this call.
                recycle(bitmap);
                FunIOUtil.close(out);
            }
        }
        return content;
    }


    public static void recycle(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
    }
}
