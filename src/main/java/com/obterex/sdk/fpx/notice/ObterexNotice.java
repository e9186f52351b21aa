/*
 * Connects the FPNoticeSDK notice pages to the wrapper framework. attachBaseContext reads the
 * notice URL and preload flag, and init starts the SDK and checks whether channel "1" has a
 * notice. A registered event handler rechecks channel "2" each time the game is entered. open
 * routes by channel_id, using the cached yes/no result or querying first when none is cached, and
 * then shows the page, reports an immediate close, or does nothing. Page events and closes go back
 * to the caller through BaseWrapperManager.wrapperCallback under the "notice" module.
 * attachBaseContext must run before init, because init reads noticeConfig.
 */
package com.obterex.sdk.fpx.notice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.fpsdk.notice.FPNoticeCallback;
import com.obterex.fpsdk.notice.FPNoticeSDK;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONObject;

public final class ObterexNotice extends NoticeTemplate {

    /**
     * Created in attachBaseContext and read by init, so it is null until attachBaseContext has
     * run.
     */
    private Config noticeConfig;
    /**
     * True only when the plugin entry's extr.preLoad equals 1. It enables preloading both in init
     * and on the platform_enter_game event.
     */
    private boolean preLoad = false;
    /**
     * Cached answer for channel "1": -1 means not yet known, 0 means no notice, 1 means a notice
     * exists. It is set by the check posted in init or by the first open call, and nothing resets
     * it afterwards.
     */
    private int hasNoticeWithNoLogin = -1;//初始状态
    /**
     * Same three states for channel "2". It is recomputed on every platform_enter_game event, so
     * it follows the latest account, server and role.
     */
    private int hasNoticeWithEnterGame = -1;//初始状态

    static {
        FunLog.logVersion("fpx.notice.obterex", "1.13.0", "2.13.4", "2ae84e4c9baca4166173f9f23d4f4fa0c9f64af8");
    }

    private static final ObterexNotice sInstance = new ObterexNotice();

    public static ObterexNotice getInstance() {
        return sInstance;
    }

    @Override
    public void attachBaseContext(Context base, String config) {
        FunLog.v("---------- ObterexNotice | attachBaseContext ----------");
        // noticeConfig is created before parsing, so a malformed config still leaves the URL set
        // and preLoad false.
        noticeConfig = new Config();
        noticeConfig.noticeUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("notice");
        try {
            JSONObject configJson = new JSONObject(config);
            JSONObject extrJson = configJson.optJSONObject("extr");
            if (extrJson != null) {
                // optInt returns 0 for a missing key, so an extr object without preLoad leaves
                // preloading off.
                preLoad = extrJson.optInt("preLoad") == 1;
                FunLog.d("---------- ObterexNotice | attachBaseContext | preLoad: " + preLoad);
            }
        } catch (Exception e) {
            FunLog.w("---------- ObterexNotice | attachBaseContext | parse config error: " + e.getMessage());
        }
    }

    @Override
    public void init() {
        super.init();
        FunLog.v("---------- ObterexNotice | init ----------");
        Activity activity = ActivityStackManager.getInstance().getGameActivity();
        // The same notice URL is passed for both URL arguments. The ids come from the core FPX
        // config.
        FPNoticeSDK.getInstance().initWithBaseUrl(
                activity,
                noticeConfig.noticeUrl,
                noticeConfig.noticeUrl,
                BaseWrapperManager.getInstance().getFpxConfig("app_id").toString(),
                BaseWrapperManager.getInstance().getFpxConfig("channel_id").toString(),
                BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id").toString(),
                new HashMap<>()
        );
        if (preLoad) {
            preLoadNotice();
        }
        // Handler() binds to the calling thread's Looper, so the channel "1" check runs after the
        // current message. It only records the answer in hasNoticeWithNoLogin and opens nothing.
        new Handler().post(() -> {
            FunLog.d("ObterexNotice has notice: type:1 result Handler noticeIsShowWithType");
            FPNoticeSDK.getInstance().noticeIsShowWithType("1", FunLanguageUtils.getLocaleLang(), hasNotice -> {
                FunLog.d("ObterexNotice has notice: type:1 result:" + hasNotice);
                if (hasNotice) {
                    hasNoticeWithNoLogin = 1;
                } else {
                    hasNoticeWithNoLogin = 0;
                }
            });
        });

        FPXEventHandler.register(fpxEvent -> {
            if (fpxEvent.tag().equals("platform_enter_game")) {
                // The channel "2" check uses the account, server and role held at event time, and
                // replaces any earlier cached answer.
                FPNoticeSDK.getInstance().noticeIsShowWithType("2", FunLanguageUtils.getLocaleLang(), FPXData.getInstance().getUserData().accountId, FPXData.getInstance().getGameData().serverId, FPXData.getInstance().getGameData().roleId, hasNotice -> {
                    FunLog.d("ObterexNotice has notice: type:2 result:" + hasNotice);
                    if (hasNotice) {
                        hasNoticeWithEnterGame = 1;
                    } else {
                        hasNoticeWithEnterGame = 0;
                    }
                });
                if (preLoad) {
                    // Unlike preLoadNotice, the logged-in preload also sends the role level, and
                    // each call gets a fresh trace key.
                    FPNoticeSDK.getInstance().preLoadNoticeLogin("2", getTraceKey(),
                            FPXData.getInstance().getUserData().accountId,
                            FPXData.getInstance().getGameData().serverId,
                            FPXData.getInstance().getGameData().roleId,
                            FPXData.getInstance().getGameData().roleLevel);
                }
            }
            if (fpxEvent.tag().equals("platform_logout")) {
                // On logout the SDK's public h5View field is cleared.
                FPNoticeSDK.getInstance().h5View = null;
            }
        });
    }

    @Override
    public void preLoadNotice() {
        // Preloads channel "1" without any user identity.
        FPNoticeSDK.getInstance().preLoadNoticeNoLogin("1", getTraceKey());
    }

    @Override
    public void open(Map<String, Object> params) {
        // A missing or null channel_id returns silently, so no H5ViewDidClose callback is sent.
        if (!params.containsKey("channel_id") || params.get("channel_id") == null) {
            return;
        }
        String channelId = Objects.requireNonNull(params.get("channel_id")).toString();
        // A missing is_force_open becomes "", which matches neither "1" (open even without a
        // notice) nor "2" (the boolean passed to open when a notice exists).
        String isForceOpen = (params.containsKey("is_force_open") && params.get("is_force_open") != null) ? Objects.requireNonNull(params.get("is_force_open")).toString() : "";
        // Example: with channel_id "1", is_force_open "1" and a cached 0, the page still opens.
        // With is_force_open absent and a cached 0, only H5ViewDidClose is reported.
        switch (channelId) {
            case "1":
                // If the init check has not answered yet, open queries itself and continues inside
                // the callback, so the page may appear later than this call returns.
                if (hasNoticeWithNoLogin == -1) {
                    FPNoticeSDK.getInstance().noticeIsShowWithType(channelId, FunLanguageUtils.getLocaleLang(), hasNotice -> {
                        FunLog.d("ObterexNotice has notice: type:1 result:" + hasNotice);
                        if (hasNotice) {
                            hasNoticeWithNoLogin = 1;
                        } else {
                            hasNoticeWithNoLogin = 0;
                        }
                        processOpenNoticeWithNoLogin(isForceOpen, channelId);
                    });
                } else {
                    processOpenNoticeWithNoLogin(isForceOpen, channelId);
                }
                break;
            case "2":
                if (hasNoticeWithEnterGame == -1) {
                    FPNoticeSDK.getInstance()
                            .noticeIsShowWithType(channelId, FunLanguageUtils.getLocaleLang(),
                                    FPXData.getInstance().getUserData().accountId,
                                    FPXData.getInstance().getGameData().serverId,
                                    FPXData.getInstance().getGameData().roleId,
                                    hasNotice -> {
                                        FunLog.d("ObterexNotice has notice: type:2 result:" + hasNotice);
                                        if (hasNotice) {
                                            hasNoticeWithEnterGame = 1;
                                        } else {
                                            hasNoticeWithEnterGame = 0;
                                        }
                                        processOpenNoticeWithEnterGame(isForceOpen, channelId);
                                    }
                            );
                } else {
                    processOpenNoticeWithEnterGame(isForceOpen, channelId);
                }
                break;
            // Channel ids other than "1" and "2" are ignored and produce no callback.
            default:
                break;
        }
    }

    @Override
    public void isNewData(Map<String, Object> params) {
        // Objects.requireNonNull throws NullPointerException when channel_id is absent. open, by
        // contrast, returns quietly in that case.
        String channelId = Objects.requireNonNull(params.get("channel_id")).toString();

        FPNoticeSDK.getInstance().noticeIsNetData(channelId, "",
                FPXData.getInstance().getUserData().accountId,
                FPXData.getInstance().getGameData().serverId,
                FPXData.getInstance().getGameData().roleId,
                FPXData.getInstance().getGameData().roleLevel,
                isNetData -> {
                    JSONObject jsonObject = new JSONObject();
                    // The SDK's answer is sent back as {"isNewData": value} under the event name
                    // isNewData.
                    FunJson.put(jsonObject, "isNewData", isNetData);
                    BaseWrapperManager.getInstance().wrapperCallback("notice", "isNewData", 1, "from Notice", jsonObject);
                });
    }


    /**
     * Runs only after hasNoticeWithNoLogin is 0 or 1. Any other value does nothing.
     */
    private void processOpenNoticeWithNoLogin(String isForceOpen, String channelId) {
        if (hasNoticeWithNoLogin == 0) {
            if (isForceOpen.equals("1")) {
                FPNoticeSDK.getInstance().open(channelId, getTraceKey(), new FPNoticeCallback() {
                    @Override
                    public void onJavaScriptCallback(String s, Map<String, String> map) {
                        JSONObject jsonObject = new JSONObject(map);
                        // Here JavaScript events are always reported as commonCallBack, and the
                        // SDK's event name s is dropped. The other open paths forward s as the
                        // event name.
                        BaseWrapperManager.getInstance().wrapperCallback("notice", "commonCallBack", 1, "from Notice", jsonObject);
                    }

                    @Override
                    public void onClosed() {
                        JSONObject jsonObject = new JSONObject();
                        FunJson.put(jsonObject, "channel_id", channelId);
                        BaseWrapperManager.getInstance().wrapperCallback("notice", "H5ViewDidClose", 1, "from Notice", jsonObject);
                    }
                });
            } else {
                FunLog.d("ObterexNotice open fail:未配置公告，且非强制打开");
                // Reporting H5ViewDidClose at once gives the caller the same close event it would
                // get after a real page closes.
                JSONObject jsonObject = new JSONObject();
                FunJson.put(jsonObject, "channel_id", channelId);
                BaseWrapperManager.getInstance().wrapperCallback("notice", "H5ViewDidClose", 1, "from Notice", jsonObject);
            }
        } else if (hasNoticeWithNoLogin == 1) {
            // The three empty strings stand in for the account, server and role that channel "1"
            // does not need. The flag is true only when is_force_open is "2".
            FPNoticeSDK.getInstance().open(channelId, "", "", "", getTraceKey(), isForceOpen.equals("2"), new FPNoticeCallback() {


                @Override
                public void onJavaScriptCallback(String s, Map<String, String> map) {
                    JSONObject jsonObject = new JSONObject(map);
                    BaseWrapperManager.getInstance().wrapperCallback("notice", s, 1, "from Notice", jsonObject);
                }

                @Override
                public void onClosed() {
                    JSONObject jsonObject = new JSONObject();
                    FunJson.put(jsonObject, "channel_id", channelId);
                    BaseWrapperManager.getInstance().wrapperCallback("notice", "H5ViewDidClose", 1, "from Notice", jsonObject);
                }
            });
        }
    }

    /**
     * Mirrors processOpenNoticeWithNoLogin for channel "2", but passes the current account, server
     * and role to every open call.
     */
    private void processOpenNoticeWithEnterGame(String isForceOpen, String channelId) {
        if (hasNoticeWithEnterGame == 0) {
            if (isForceOpen.equals("1")) {
                FPNoticeSDK.getInstance().open(channelId,
                        FPXData.getInstance().getUserData().accountId,
                        FPXData.getInstance().getGameData().serverId,
                        FPXData.getInstance().getGameData().roleId,
                        getTraceKey(), new FPNoticeCallback() {
                            @Override
                            public void onJavaScriptCallback(String s, Map<String, String> map) {
                                JSONObject jsonObject = new JSONObject(map);
                                BaseWrapperManager.getInstance().wrapperCallback("notice", s, 1, "from Notice", jsonObject);
                            }

                            @Override
                            public void onClosed() {
                                JSONObject jsonObject = new JSONObject();
                                FunJson.put(jsonObject, "channel_id", channelId);
                                BaseWrapperManager.getInstance().wrapperCallback("notice", "H5ViewDidClose", 1, "from Notice", jsonObject);
                            }
                        });
            } else {
                FunLog.d("ObterexNotice open fail:未配置公告，且非强制打开");
                JSONObject jsonObject = new JSONObject();
                FunJson.put(jsonObject, "channel_id", channelId);
                BaseWrapperManager.getInstance().wrapperCallback("notice", "H5ViewDidClose", 1, "from Notice", jsonObject);
            }
        } else if (hasNoticeWithEnterGame == 1) {
            FPNoticeSDK.getInstance().open(channelId,
                    FPXData.getInstance().getUserData().accountId,
                    FPXData.getInstance().getGameData().serverId,
                    FPXData.getInstance().getGameData().roleId,
                    getTraceKey(), isForceOpen.equals("2"), new FPNoticeCallback() {
                        @Override
                        public void onJavaScriptCallback(String s, Map<String, String> map) {
                            JSONObject jsonObject = new JSONObject(map);
                            BaseWrapperManager.getInstance().wrapperCallback("notice", s, 1, "from Notice", jsonObject);
                        }

                        @Override
                        public void onClosed() {
                            JSONObject jsonObject = new JSONObject();
                            FunJson.put(jsonObject, "channel_id", channelId);
                            BaseWrapperManager.getInstance().wrapperCallback("notice", "H5ViewDidClose", 1, "from Notice", jsonObject);
                        }
                    });
        }
    }

    /**
     * Joins the current milliseconds with a random number from 0 to 9999 without padding, so the
     * length varies. For example, 12345 and 42 give "1234542".
     */
    private String getTraceKey() {
        int randomInt = new Random().nextInt(10000);
        return System.currentTimeMillis() + String.valueOf(randomInt);
    }

    /**
     * params is ignored; the call just closes whatever FPNoticeSDK has open.
     */
    public void close(Map<String, Object> params) {
        FPNoticeSDK.getInstance().close();
    }

    @Override
    public String getName() {
        // These name and version values are what NoticeTemplate.init logs.
        return "obterex notice";
    }

    @Override
    public String getVersion() {
        return "1.0.1";
    }
}
