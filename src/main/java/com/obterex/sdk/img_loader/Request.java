/*
 * Builder for a single image load. The source is a path string, a resource id or a Uri, and
 * chained setters record size, placeholder and error images, bitmap config, transforms, caching
 * and the result form: bitmap, drawable or file. into(View) finds the target size from an explicit
 * size, the measured size, the layout params or a posted measurement, and removes padding. submit
 * then checks that the chosen type fits the options and hands the request to the shared worker.
 * The worker reads the package-private fields and helpers for source kind, cache keys and
 * callbacks, and the target view is tagged with its latest request.
 */
package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.img_loader.interfaces.ICache;
import com.obterex.sdk.img_loader.interfaces.IFileReady;
import com.obterex.sdk.img_loader.interfaces.ITransformBitmap;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;
import com.obterex.sdk.img_loader.interfaces.IWorker;
import com.obterex.sdk.img_loader.interfaces.OnDownloadComplete;

import java.io.File;

@SuppressWarnings("unused")
public final class Request {
    /**
     * Values for mCallbackType. The field starts at 0, so a request yields a bitmap unless a
     * setter changes it.
     */
    private static final int TYPE_BITMAP = 0;
    private static final int TYPE_DRAWABLE = 1;
    private static final int TYPE_FILE = 2;

    /**
     * Each constructor sets one of these three sources and leaves the other two null.
     */
    final String mImgPath;
    final Integer mImgId;
    final Uri mImgUri;

    //error和placeholder 可能是File，String,Integer
    Object mError;  //放错误的图
    Object mPlaceholder;
    /**
     * Defaults to RGB_565 for path and id sources. The Uri constructor leaves it null unless
     * config is called.
     */
    Bitmap.Config mBitmapConfig;

    ITransformBitmap mTransformBitmap;
    ITransformDrawable mTransformDrawable;
    String mCustomKey;
    boolean mAutoMirrored;

    private int mCallbackType;

    int mWidth;
    int mHeight;
    View mTargetView;
    IFileReady mFileReady;
    private boolean mUseMemoryCache;  //是否使用内存缓存中的图片
    /**
     * Computed once by memoryCacheKey and then reused, so fields changed after the first call do
     * not change it.
     */
    private String mMemoryCacheKey;
    ICache mDiskCache;
    private OnDownloadComplete mDownloadCompleteCallback;

    /**
     * Shared by all requests: the default disk cache used when none is set, and the single worker
     * that every submit goes through.
     */
    static final DefCacheImpl DEF_CACHE = new DefCacheImpl();
    static final IWorker WORKER = new FPWorker();

    public Request(String source) {
        mImgPath = source;
        mImgId = null;
        mBitmapConfig = Bitmap.Config.RGB_565;
        mImgUri = null;
    }

    public Request(Uri source) {
        mImgUri = source;
        mImgPath = null;
        mImgId = null;
    }

    public Request(int imgId) {
        mImgId = imgId;
        mImgPath = null;
        mBitmapConfig = Bitmap.Config.RGB_565;
        mImgUri = null;
    }

    public Request size(int w, int h) {
        mWidth = w;
        mHeight = h;
        return this;
    }

    /**
     * Square size, so size(100) sets both width and height to 100.
     */
    public Request size(int len) {
        mWidth = mHeight = len;
        return this;
    }

    /**
     * 此方法需最后调用否则方法调用无效
     */
    public Request asFile() {
        // autoMirrored and transformDrawable force the drawable type, so a call to either after
        // this one overrides the file choice.
        mCallbackType = TYPE_FILE;
        return this;
    }

    public Request asBitmap() {
        mCallbackType = TYPE_BITMAP;
        return this;
    }

    public Request asDrawable() {
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    public Request placeholder(String src) {
        mPlaceholder = src;
        return this;
    }

    public Request placeholder(File src) {
        mPlaceholder = src;
        return this;
    }

    public Request placeholder(Integer imgId) {
        mPlaceholder = imgId;
        return this;
    }

    public Request autoMirrored() {
        //自动全颠倒镜像
        mAutoMirrored = true;
        // Mirroring needs a drawable result, so the type is forced here. A later asBitmap or
        // asFile makes submit throw.
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    public Request error(String src) {
        mError = src;
        return this;
    }

    public Request error(File src) {
        mError = src;
        return this;
    }

    public Request error(Integer imgId) {
        mError = imgId;
        return this;
    }

    public Request config(Bitmap.Config bitmapConfig) {
        mBitmapConfig = bitmapConfig;
        return this;
    }

    public Request useMemoryCache() {
        mUseMemoryCache = true;
        return this;
    }

    public Request setCustomKey(String customKey) {
        mCustomKey = customKey;
        return this;
    }

    public Request setDiskCache(BaseCache cache) {
        mDiskCache = cache;
        return this;
    }

    public Request transformBitmap(ITransformBitmap transformBitmap) {
        mTransformBitmap = transformBitmap;
        return this;
    }

    public Request transformDrawable(ITransformDrawable transformDrawable) {
        mTransformDrawable = transformDrawable;
        //已经指定了 就认为强制转成drawable
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    public void into(final View target) {
        if (target == null) {
            return;
        }
        mTargetView = target;
        target.setTag(this); // 在 view 上记录当前请求
        final int paddingWidth = target.getPaddingLeft() + target.getPaddingRight();
        final int paddingHeight = target.getPaddingTop() + target.getPaddingBottom();
        // An explicit size wins. For example, size(200, 200) on a view with 10 px padding on every
        // side loads at 180x180.
        if (mWidth > 0 && mHeight > 0) {
            checkAndCalPaddingImpact(paddingWidth, paddingHeight);
            submit();
        } else if (target.getWidth() > 0 && target.getHeight() > 0) {
            mWidth = target.getWidth();
            mHeight = target.getHeight();
            checkAndCalPaddingImpact(paddingWidth, paddingHeight);
            submit();
        } else if (isParamsValid(target.getLayoutParams())) {
            final ViewGroup.LayoutParams lp = target.getLayoutParams();
            final int width = lp.width;
            final int height = lp.height;
            if (width > 0 && height > 0) {
                mWidth = width;
                mHeight = height;
                checkAndCalPaddingImpact(paddingWidth, paddingHeight);
                submit();
            } else {
                //对于 wrap_content 即 -2
                postCalWidthHeightAndStartLoad(paddingWidth, paddingHeight);
            }
        } else {
            //无效值 即 <=0
            postCalWidthHeightAndStartLoad(paddingWidth, paddingHeight);
        }
    }

    /**
     * 以文件形式回调
     *
     * @param fileReady 回调
     */
    public void into(IFileReady fileReady) {
        // No view is involved, so the size stays as set by size, or 0x0.
        mFileReady = fileReady;
        submit();
    }

    public void submit() {
        // Both checks throw IllegalArgumentException before the worker ever sees a type that
        // conflicts with the chosen options.
        checkAsDrawable();
        checkAutoMirrored();
        WORKER.startWork(this);
    }

    /**
     * Joins every input that changes the rendered image, with null fields written as "null", and
     * then MD5-hashes the result.
     */
    public String memoryCacheKey() {
        if (mMemoryCacheKey == null) {
            StringBuilder sb = new StringBuilder(512);
            sb.append(mCustomKey).append('&').append(mImgPath).append('&').append(mImgId).append('&').append(mImgUri)
                    .append('&').append(mWidth).append('*').append(mHeight)
                    .append('&').append(mPlaceholder).append('&').append(mError);
            // Transforms add their own keys, so the same source with different transforms gets
            // different cache entries.
            if (mTransformBitmap != null) {
                sb.append('&').append(mTransformBitmap.getKey(this));
            }
            if (mTransformDrawable != null) {
                sb.append('&').append(mTransformDrawable.getKey(this));
            }
            mMemoryCacheKey = FunEncrypt.md5(sb.toString());
        }
        return mMemoryCacheKey;
    }

    /**
     * Padding is removed only when both dimensions exceed it. For example, 100x50 with padding
     * 20x60 stays 100x50 because 50 is not above 60.
     */
    private void checkAndCalPaddingImpact(int paddingWidth, int paddingHeight) {
        if (mWidth > paddingWidth && mHeight > paddingHeight) {
            mWidth -= paddingWidth;
            mHeight -= paddingHeight;
        }
    }

    /**
     * Reads the size inside a task posted to the view. If the view is still 0x0 when the task
     * runs, no padding is removed and the request is submitted at 0x0.
     */
    private void postCalWidthHeightAndStartLoad(final int paddingWidth, final int paddingHeight) {
        if (mTargetView != null) {
            mTargetView.post(() -> {
                mWidth = mTargetView.getWidth();
                mHeight = mTargetView.getHeight();
                checkAndCalPaddingImpact(paddingWidth, paddingHeight);
                submit();
            });
        }
    }

    /**
     * MATCH_PARENT (-1) fails this test and goes to the posted measurement. WRAP_CONTENT passes
     * but is also posted later, because it is not positive.
     */
    private boolean isParamsValid(ViewGroup.LayoutParams lp) {
        return lp != null && (lp.width > 0 || lp.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                && (lp.height > 0 || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void checkAutoMirrored() {
        if (mAutoMirrored && mCallbackType != TYPE_DRAWABLE) {
            throw new IllegalArgumentException("[Request.checkAutoMirrored] cannot set this type: " + mCallbackType);
        }
    }

    private void checkAsDrawable() {
        if (mTransformDrawable != null && mCallbackType != TYPE_DRAWABLE) {
            throw new IllegalArgumentException("[Request.checkAsDrawable] cannot set this type: " + mCallbackType);
        }
    }


    // android_asset://
    // file:///  /storage/emulated/0/
    // content://
    // http   https

    boolean isFromNet(String source) {
        // Any string that starts with "http" counts, which covers both http and https.
        return source != null && source.startsWith("http");
    }

    boolean isFromAssets(String source) {
        return source != null && source.startsWith("android_asset://");
    }

    boolean isFromFile(String source) { // 既不是 assets、网络，也不是 content 的路径
        return source != null && !source.startsWith("android_asset://")
                && !source.startsWith("http")
                && !source.startsWith("content://");
    }

    boolean isFile(Object object) {
        return object instanceof File;
    }

    /**
     * Strips the prefix. A null path throws inside the try, and that exception is logged and
     * turned into a null return.
     */
    String toAssetsName(String imgPath) {
        try {
            return imgPath.substring("android_asset://".length());  //去掉 android_asset:// 前缀
        } catch (Exception e) {
            FunLog.w("[Request|toAssetsName]==> not found assets file: {0}", imgPath, e);
            return null;
        }
    }

    String toFileName(String imgPath) {
        try {
            if (imgPath.startsWith("file://")) {
                return imgPath.substring("file://".length());
            }
        } catch (Exception e) {
            FunLog.w("[Request|toFileName]==> not found file: {0}", imgPath, e);
        }
        return imgPath;
    }

    boolean isFromId(Object imgId) {
        return imgId instanceof Integer;
    }

    String sourceKey() {
        // A non-empty custom key replaces the source. Otherwise the id takes priority over the
        // path.
        return TextUtils.isEmpty(mCustomKey) ? FunEncrypt.md5(mImgId != null ? mImgId.toString() : mImgPath) : FunEncrypt.md5(mCustomKey);
    }

    String placeholderKey() {
        return FunEncrypt.md5(FunStrUtil.toString(mPlaceholder));
    }

    boolean isAsDrawable() {
        return mCallbackType == TYPE_DRAWABLE;
    }

    boolean isAsFile() {
        return mCallbackType == TYPE_FILE;
    }

    boolean isValidSource() {
        // Valid when a path is set or the id is positive. A request with only a Uri fails this
        // check, and so does an id of 0.
        return !(mImgPath == null && (mImgId == null || mImgId <= 0));
    }

    boolean isUseMemoryCache() {
        return mUseMemoryCache;
    }

    Request setOnDownloadComplete(OnDownloadComplete callback) {
        mDownloadCompleteCallback = callback;
        return this;
    }

    void downloadComplete(File file) {
        // This callback is optional, and with none set the download notice is dropped.
        if (mDownloadCompleteCallback != null) {
            mDownloadCompleteCallback.complete(this, file);
        }
    }

    void onFileReady(File file) {
        if (mFileReady != null) {
            // Receives the original path, which is null for id and Uri sources.
            mFileReady.onReady(file, mImgPath);
        }
    }

    ICache cache() {
        // Falls back to the shared default cache when none has been set.
        return mDiskCache == null ? DEF_CACHE : mDiskCache;
    }

    @Override
    public String toString() {
        return "Request{" +
                "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mImgId=" + mImgId +
                ", mImgPath='" + mImgPath + '\'' +
                ", mImgUri='" + mImgUri + '\'' +
                ", mError=" + mError +
                ", mPlaceholder=" + mPlaceholder +
                ", mBitmapConfig=" + mBitmapConfig +
                ", mTransformBitmap=" + mTransformBitmap +
                ", mTransformDrawable=" + mTransformDrawable +
                ", mCustomKey='" + mCustomKey + '\'' +
                ", mAutoMirrored=" + mAutoMirrored +
                ", mCallbackType=" + mCallbackType +
                ", mUseMemoryCache=" + mUseMemoryCache +
                ", mMemoryCacheKey='" + mMemoryCacheKey + '\'' +
                '}';
    }
}
