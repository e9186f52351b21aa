/*
 * Entry point for sharing images, text and links, used through one lazily created instance. init
 * must run first to build the ConfigBean, and shareImage returns silently while it is missing. An
 * image is either handed straight to the system share sheet as a local file or, for the default
 * shareType, uploaded through ApiManager, exchanged for a share page URL, cached in FunSPref and
 * shared as a link. Results dismiss the loading view and go to the ShareCallback set through
 * setShareCallback: a panel result of 1 becomes code 0 and anything else becomes 2001, while
 * upload and page failures use 1002 and 1003.
 */
package com.obterex.fpsharesdk;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.fpsharesdk.base.FPBaseShare;
import com.obterex.fpsharesdk.base.FPSystemShareHelper;
import com.obterex.fpsharesdk.bean.ConfigBean;
import com.obterex.fpsharesdk.http.ApiManager;
import com.obterex.fpsharesdk.utils.ClickDelayUtil;
import com.obterex.fpsdk.notice.view.FPLoadingView;
import com.obterex.sdk.plugin.social.share.ShareCallback;
import com.obterex.sdk.plugin.social.share.ShareInfo;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.bean.FPUploadFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * description:share sdk
 */
public class FPShareSDK {
    static {
        // Runs once when the class is first loaded, before any instance is created.
        FunLog.logVersion("fp.system-share", "1.17.0", "2.17.0",
                "3e7847b3ac3ca3d12cd7272bd21b4a14532055ff");
    }

    public static final String _TAG = "[sdk-log-share]";
    private static FPShareSDK INSTANCE;
    private static final String SHARE_TYPE = "share";
    //错误码
    private static final int SUCCESS_CODE = 0;
    private static final int PERMISSION_ERROR_CODE = 1001;//无相册读写权限
    private static final int CDN_IMAGE_ERROR_CODE = 1002;//上传CDN失败
    private static final int GET_PAGE_ERROR_CODE = 1003;//获取分享URL失败
    private static final int OPEN_SYSTEM_SHARE_ERROR_CODE = 2001;//拉起系统分享面板失败

    /**
     * Created lazily by whichever share method runs first and then reused by all of them; each
     * creation site builds an FPSystemShareHelper.
     */
    private FPBaseShare fpBaseShare;
    /**
     * Null until init runs; shareImage passes each request to it, and the upload callbacks later
     * read the title, description and image URL back from it.
     */
    public ConfigBean configBean;
    /**
     * May stay null; every result path checks it and then drops the result without reporting it.
     */
    private ShareCallback shareCallback;

    /**
     * Creates the instance on the first call and returns the same object on later calls.
     */
    public static FPShareSDK Instance() {
        if (INSTANCE == null) {
            INSTANCE = new FPShareSDK();
        }
        return INSTANCE;
    }



    /**
     * 传递参数
     *
     * @param jsonObject
     */
    public void init(JSONObject jsonObject) {
        // Replaces any previous config as a whole.
        configBean = new ConfigBean(jsonObject);
    }


    /**
     * 分享图片
     *
     * @param jsonObject
     */
    public void shareImage(JSONObject jsonObject) {
        // Calls that ClickDelayUtil reports as too close together are dropped with no callback, so
        // the caller hears nothing for them.
        if (ClickDelayUtil.isFastClick()) {
            FunLog.d("FPShareSDK ClickDelayUtil.isFastClick()");
            return;
        }
        if (configBean == null) {
            FunLog.d("FPShareSDK configBean is null");
            return;
        }
        // Passes this request to the shared config before its title, description and image URL are
        // read below and in the upload callbacks.
        configBean.forJsonShare(jsonObject);

        // The loading view closes itself after 15 seconds if no result path has dismissed it
        // first.
        FPLoadingView.showViewAutoClose(15000L);

        String imageUrl = jsonObject.optString("imageFilePath");
        // Defaults to 1 when the key is missing, so only an explicit 0 shares the file directly;
        // any other value goes through the page URL flow.
        int shareType = jsonObject.optInt("shareType", 1);
        if (shareType == 0) {
            shareImage(imageUrl, configBean.getTitle(), configBean.getDescription());
        } else {
            // The local image path is the cache key; a hit skips both network calls and shares the
            // stored page URL as a link.
            if (FunSPref.contains(FunSdk.getActivity(), imageUrl)) {
                //如果已经上传过获取到pageUrl 直接进行分享
                String url = FunSPref.getStr(FunSdk.getActivity(), imageUrl);
                shareHtml(url, configBean.getTitle(), configBean.getDescription());
            } else {
                uploadToImageForShare(imageUrl);//图片上传至cdn
            }
        }


    }



    /**
     * 分享文字
     */
    public void shareText(ShareInfo shareInfo) {
        if (fpBaseShare == null) {
            fpBaseShare = new FPSystemShareHelper();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("share_title",shareInfo.getTitle());
        map.put("share_content",shareInfo.getContent());

        // The helper reports 1 when the panel opened and 0 otherwise; for example a state of 0
        // gives callback code 2001 with a payload whose "code" is 0.
        fpBaseShare.shareText(map, (type, state) -> {
            FPLoadingView.dismissView();
            if (shareCallback != null) {
                JSONObject jsonObject = new JSONObject();
                FunJson.put(jsonObject, "platform", type);
                FunJson.put(jsonObject, "code", state);
                shareCallback.callback(state == 1 ? SUCCESS_CODE : OPEN_SYSTEM_SHARE_ERROR_CODE, jsonObject.toString());
            }
        });
    }

    /**
     * 分享链接
     */
    public void shareUrl(ShareInfo shareInfo) {
        if (fpBaseShare == null) {
            fpBaseShare = new FPSystemShareHelper();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("share_title",shareInfo.getTitle());
        map.put("share_content",shareInfo.getContent());
        map.put("share_url",shareInfo.getUrl());

        // Uses share rather than shareText, so the helper's text branch appends share_url after
        // the title or content.
        fpBaseShare.share(map, (type, state) -> {
            FPLoadingView.dismissView();
            if (shareCallback != null) {
                JSONObject jsonObject = new JSONObject();
                FunJson.put(jsonObject, "platform", type);
                FunJson.put(jsonObject, "code", state);
                shareCallback.callback(state == 1 ? SUCCESS_CODE : OPEN_SYSTEM_SHARE_ERROR_CODE, jsonObject.toString());
            }
        });
    }


    /**
     * 先将图片上传，再获取分享的html页面地址
     *
     * @param imageFilePath
     */
    private void uploadToImageForShare(String imageFilePath) {
        // Wrapped in a one-element list because the upload call takes a list of paths.
        List<String> imagePaths = new ArrayList<>();
        imagePaths.add(imageFilePath);
        ApiManager.uploadFile(imagePaths, new FunUploadListener() {
            @Override
            public void onComplete(List<FPUploadFile> list) {
                // Only the first uploaded file's URL is used; a null or empty list is routed
                // through onFail and reported as an upload failure.
                if (list != null && list.size() > 0) {
                    String cdnUrl = list.get(0).getUrl();
                    getHtmlPageUrl(cdnUrl);
                } else {
                    // 上传失败
                    onFail("cdn data is null");
                    FPLoadingView.dismissView();
                }
            }

            @Override
            public void onFail(String reason) {
                FPLoadingView.dismissView();
                FunLog.i(_TAG, "[from-unity|uploadFile]  onFail==> ", reason);
                if (shareCallback != null) {
                    // Upload failures are reported with 1002 and the raw reason text.
                    shareCallback.callback(CDN_IMAGE_ERROR_CODE, reason);
                }
            }

            // Progress is ignored; the loading view stays up until completion, failure or its own
            // timeout.
            @Override
            public void process(double v) {
            }
        });
    }

    /**
     * 获取分享Html页面地址
     *
     * @param cdnUrl
     */
    private void getHtmlPageUrl(String cdnUrl) {
        // Second network step, exchanging the CDN URL for a share page URL.
        ApiManager.getShareInfo(cdnUrl, new ApiManager.OnGetShareListener() {
            @Override
            public void onGetShareFinish(JSONObject jsonObject) {
                // Dismissed before sharing, so the loading view is gone while the share panel
                // opens.
                FPLoadingView.dismissView();
                // A null object or an empty share_url is treated like a server failure: code -1 is
                // logged and 1003 is reported.
                if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("share_url"))) {
                    String shareUrl = jsonObject.optString("share_url");
                    shareHtml(shareUrl, configBean.getTitle(), configBean.getDescription());
                    // Stored after the share starts, keyed by the config's image URL, so a later
                    // shareImage with the same key skips the upload.
                    FunSPref.putStr(FunSdk.getActivity(), configBean.getImageUrl(), shareUrl);

                } else {
                    onGetShareFail(-1, "page info is null");
                }
            }

            @Override
            public void onGetShareFail(int code, String msg) {
                FPLoadingView.dismissView();
                FunLog.i(_TAG, "[from-unity|getHtmlPageUrl]  onGetShareFail==> ", "code：" + code + "，msg：" + msg);
                if (shareCallback != null) {
                    // Only msg reaches the caller; the numeric code is only logged.
                    shareCallback.callback(GET_PAGE_ERROR_CODE, msg);
                }
            }
        });
    }

    /**
     * 分享图片
     *
     * @param imagePath
     * @param title
     * @param des
     */
    private void shareImage(String imagePath, String title, String des) {
        if (fpBaseShare == null) {
            fpBaseShare = new FPSystemShareHelper();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("share_image",imagePath);
        map.put("share_title",title);
        map.put("share_content",des);
        // Tells the helper to take its image branch and attach the file rather than text.
        map.put("share_priority","image");


        fpBaseShare.share(map, (type, state) -> {
            FPLoadingView.dismissView();
            if (shareCallback != null) {
                JSONObject jsonObject = new JSONObject();
                FunJson.put(jsonObject, "platform", type);
                FunJson.put(jsonObject, "code", state);
                shareCallback.callback(state == 1 ? SUCCESS_CODE : OPEN_SYSTEM_SHARE_ERROR_CODE, jsonObject.toString());
            }
        });
    }

    /**
     * 分享html页面
     *
     * @param shareUrl
     * @param title
     * @param des
     */
    private void shareHtml(String shareUrl, String title, String des) {

                if (fpBaseShare == null) {
                    fpBaseShare = new FPSystemShareHelper();
                }

                Map<String, Object> map = new HashMap<>();
                map.put("share_title",title);
                map.put("share_content",des);
                map.put("share_url",shareUrl);
                // Same mapping as the other share paths: code 1 becomes 0, anything else becomes
                // 2001.
                fpBaseShare.share(map, (platform, code) -> {
                    FPLoadingView.dismissView();
                    if (shareCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        FunJson.put(jsonObject, "platform", platform);
                        FunJson.put(jsonObject, "code", code);
                        shareCallback.callback(code == 1 ? SUCCESS_CODE : OPEN_SYSTEM_SHARE_ERROR_CODE, jsonObject.toString());
                    }
                });
    }

    private JSONObject buildJson(int code, String type, String message, JSONObject jsonObject) {
        JSONObject json = new JSONObject();
        FunJson.put(json, "code", code);
        FunJson.put(json, "type", type);
        FunJson.put(json, "message", message);
        FunJson.put(json, "data", jsonObject);
        return json;
    }

    /**
     * Replaces any earlier listener; set it before sharing, because results that arrive while it
     * is null are dropped.
     */
    public void setShareCallback(ShareCallback callback) {
        this.shareCallback = callback;
    }
}
