/*
 * A singleton that asks a server whether an in-game notice should appear and shows the notice page
 * in an H5 view. initWithBaseUrl must run first, because the query in FPNoticeApi and the URL
 * built by getUrl both read the stored URLs, ids and context. The query methods cache the server's
 * announcement md5 per type. Type "1" goes to the login slot and any other type to the game slot.
 * open shows the page and then writes that cached md5 to shared preferences, so
 * canOpenNoticeWithType can later tell whether the notice has changed. The preLoad methods build a
 * view ahead of time, and the next open reuses it.
 */
package com.obterex.fpsdk.notice;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fpsdk.notice.api.FPNoticeApi;
import com.obterex.fpsdk.notice.view.FPH5View;
import com.obterex.fpsdk.notice.view.FPLoadingView;
import com.obterex.sdk.h5.FunH5SDK;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class FPNoticeSDK {

  public static final String VERSION = "1.0.0";

  private static final String TAG = "FPNoticeSDK";

  private static final String ANNOUNCE_MD5_LOGIN = "announce_md5_login";

  private static final String ANNOUNCE_MD5_GAME = "announce_md5_game";

  /**
   * Created on the first getInstance call and then shared by every caller.
   */
  private static FPNoticeSDK instance;

  public Context mContext;

  public String finalUrl;

  public String apiUrl;

  public String noticeUrl;

  public String appId;

  public String channel;

  public String subChannel;

  public Map<String, Object> parameter;

  /**
   * Holds the view built by a preLoad method. open shows it, and its close callback sets this back
   * to null, so the next open builds a new view.
   */
  public FPH5View h5View;

  /**
   * Latest md5 the server reported for each slot. It is empty until a query succeeds. open saves
   * it to preferences and canOpenNoticeWithType compares against it.
   */
  public String announceMd5Login = "";

  public String announceMd5Game = "";

  static {
    FunLog.logVersion("fp.fp-notice", "1.15.0", "2.15.0", "bef229448aa168e39ccfd77d00b3aee7a0faa372");
  }

  public static FPNoticeSDK getInstance() {
    if (instance == null) {
      instance = new FPNoticeSDK();
    }
    return instance;
  }

  /**
   * Must run before any query, preload or open. open calls noticeUrl.isEmpty(), which throws if
   * noticeUrl is null.
   */
  public void initWithBaseUrl(
      Context context,
      String apiUrl,
      String noticeUrl,
      String appId,
      String channel,
      String subChannel,
      Map<String, Object> parameter) {
    mContext = context;
    this.apiUrl = apiUrl;
    this.noticeUrl = noticeUrl;
    this.appId = appId;
    this.channel = channel;
    this.subChannel = subChannel;
    this.parameter = parameter;

    FunLog.d(TAG, "start init  version:" + VERSION);
    FunH5SDK.getInstance().init(context);
  }

  /**
   * Passes empty user, server and role ids. lang must not be null because FPNoticeApi calls
   * lang.isEmpty().
   */
  public void noticeIsShowWithType(
      String type, String lang, OnIsShowCallback onIsShowCallback) {
    noticeIsShowWithType(type, lang, "", "", "", onIsShowCallback);
  }

  public void noticeIsShowWithType(
      String type,
      String lang,
      String userId,
      String serverId,
      String roleId,
      OnIsShowCallback onIsShowCallback) {
    noticeIsShowWithType(type, lang, userId, serverId, roleId, "", onIsShowCallback);
  }

  /**
   * A response with code 0 and a data object stores data.announce_md5 in the slot for this type
   * and reports data.open. Any other outcome reports false. For example,
   * {"code":0,"data":{"open":true,"announce_md5":"abc"}} with type "1" sets announceMd5Login to
   * "abc" and calls back true. type must be a decimal integer string, because FPNoticeApi parses
   * it.
   */
  public void noticeIsShowWithType(
      String type,
      String lang,
      String userId,
      String serverId,
      String roleId,
      String level,
      OnIsShowCallback onIsShowCallback) {
    FPNoticeApi cmsApi = new FPNoticeApi();
    cmsApi.isShowWithType(
        type,
        userId,
        serverId,
        roleId,
        lang,
        level,
        result -> {
          // A missing code reads as -1. The synthetic failure code -1000 from FPNoticeApi also
          // fails this test.
          if (result.optInt("code", -1) == 0) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
              boolean open = data.optBoolean("open");
              String md5 = data.optString("announce_md5");
              if (type.equals("1")) {
                announceMd5Login = md5;
              } else {
                announceMd5Game = md5;
              }
              if (onIsShowCallback != null) {
                onIsShowCallback.callback(open);
              }
            } else {
              if (onIsShowCallback != null) {
                onIsShowCallback.callback(false);
              }
            }
          } else {
            if (onIsShowCallback != null) {
              onIsShowCallback.callback(false);
            }
          }
        });
  }

  /**
   * Sends the same request but ignores the server's open flag. It reports true only when the new
   * md5 differs from the one saved by the last open. For example, saved "abc" and server "abd"
   * gives true. With nothing saved, the default "-1" differs from a normal md5, so the result is
   * true.
   */
  public void noticeIsNetData(
      String type,
      String lang,
      String userId,
      String serverId,
      String roleId,
      String level,
      OnIsShowCallback onIsShowCallback) {
    FPNoticeApi cmsApi = new FPNoticeApi();
    cmsApi.isShowWithType(
        type,
        userId,
        serverId,
        roleId,
        lang,
        level,
        result -> {
          if (result.optInt("code", -1) == 0) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
              String md5 = data.optString("announce_md5");
              if (type.equals("1")) {
                announceMd5Login = md5;
              } else {
                announceMd5Game = md5;
              }
              if (onIsShowCallback != null) {
                onIsShowCallback.callback(canOpenNoticeWithType(type));
              }
            } else {
              if (onIsShowCallback != null) {
                onIsShowCallback.callback(false);
              }
            }
          } else {
            if (onIsShowCallback != null) {
              onIsShowCallback.callback(false);
            }
          }
        });
  }

  /**
   * Passes empty ids. The later overloads add hasCheck false, a null lang (getUrl then uses the
   * locale language) and an empty level.
   */
  public void open(String type, String trackKey, FPNoticeCallback callback) {
    open(type, "", "", "", trackKey, callback);
  }

  public void open(
      String type,
      String userId,
      String serverId,
      String roleId,
      String trackKey,
      FPNoticeCallback callback) {
      open(type, userId, serverId, roleId, trackKey, false, callback);
  }

  public void open(
      String type,
      String userId,
      String serverId,
      String roleId,
      String trackKey,
      boolean hasCheck,
      FPNoticeCallback callback) {
    open(type, userId, serverId, roleId, trackKey, hasCheck, null, callback);
  }

  public void open(
      String type,
      String userId,
      String serverId,
      String roleId,
      String trackKey,
      boolean hasCheck,
      String lang,
      FPNoticeCallback callback) {
    open(type, userId, serverId, roleId, trackKey, hasCheck, lang, "", callback);
  }
  /**
   * With hasCheck set, an unchanged md5 ends the call with onClosed and no view. That check runs
   * on the calling thread, and everything else runs on the UI thread.
   */
  public void open(
          String type,
          String userId,
          String serverId,
          String roleId,
          String trackKey,
          boolean hasCheck,
          String lang,
          String level,
          FPNoticeCallback callback) {
    if (hasCheck) {
      if (!canOpenNoticeWithType(type)) {
        if (callback != null) {
          callback.onClosed();
        }
        return;
      }
    }
    ThreadUtil.runOnUI(

        () -> {
          String url = noticeUrl;
          // With no notice URL configured, the caller just gets onClosed.
          if (url.isEmpty()) {
            if (callback != null) {
              callback.onClosed();
            }
            return;
          }
          // Used only when a new view is built. A preloaded view keeps the URL from preload time,
          // so the ids and lang given here do not reach it.
          String finalUrl =
              getUrl(url, type, trackKey, userId, serverId, roleId, level, lang);

          if (h5View != null) {
            // Wraps the caller's callback so that closing also clears h5View before it forwards
            // onClosed.
            h5View.setFpNoticeCmsCallback(
                new FPNoticeCallback() {
                  @Override
                  public void onJavaScriptCallback(String funcName, Map<String, String> params) {
                    if (callback != null) {
                      callback.onJavaScriptCallback(funcName, params);
                    }
                  }

                  @Override
                  public void onClosed() {
                    h5View = null;
                    if (callback != null) {
                      callback.onClosed();
                    }
                  }
                });
            FunViewManager.showView(h5View);
          } else {
            FunViewManager.showView(
                FPH5View.create(mContext, finalUrl, callback)
                    .setGroupAndViewId("fp-notice", "notice-h5")
                    .setCancelable(true));
            // The loading indicator appears only for a newly created view.
            FPLoadingView.showView();
          }
          // Marks the current md5 as seen as soon as the view is shown, not when it closes. If no
          // query has succeeded, this saves the field's initial value.
          if (type.equals("1")) {
            FunSPref.putStr(FunSdk.getActivity(), ANNOUNCE_MD5_LOGIN, announceMd5Login);
          } else {
            FunSPref.putStr(FunSdk.getActivity(), ANNOUNCE_MD5_GAME, announceMd5Game);
          }
        });
  }

  // A notice is new when its md5 differs from the one stored when it was last shown.
  private boolean canOpenNoticeWithType(String type) {
    // "-1" is the default when nothing has been saved for the slot yet.
    String md5Login = FunSPref.getStr(FunSdk.getActivity(), ANNOUNCE_MD5_LOGIN, "-1");
    String md5Game = FunSPref.getStr(FunSdk.getActivity(), ANNOUNCE_MD5_GAME, "-1");
    if (type.equals("1")) {
      return !announceMd5Login.equals(md5Login);
    } else {
      return !announceMd5Game.equals(md5Game);
    }
  }

  public void close() {
    // Both the preloaded and the new view join the "fp-notice" group, so this closes either one.
    FunViewManager.closeAllView("fp-notice");
  }

  /**
   * Uses empty ids and an empty lang, so the URL takes the locale language. It replaces any view
   * preloaded earlier.
   */
  public void preLoadNoticeNoLogin(String type, String trackKey) {
    String finalUrl = getUrl(noticeUrl, type, trackKey, "", "", "", "", "");
    h5View =
        FPH5View.createPreLoad(mContext, finalUrl)
            .setGroupAndViewId("fp-notice", "notice-h5")
            .setCancelable(true);
  }

  public void preLoadNoticeLogin(
      String type,
      String trackKey,
      String userId,
      String serverId,
      String roleId,
      String level) {
    String finalUrl =
        getUrl(noticeUrl, type, trackKey, userId, serverId, roleId, level, "");
    h5View =
        FPH5View.createPreLoad(mContext, finalUrl)
            .setGroupAndViewId("fp-notice", "notice-h5")
            .setCancelable(true);
  }

  /**
   * Adds the query string with "?", so the base URL must not already contain one. Values are
   * appended as they are, without encoding. For type "1" and an empty lang, the result ends with
   * "&type=1&screen_width=…&screen_height=…", and its lang is the locale language.
   */
  private String getUrl(
      String url,
      String type,
      String trackKey,
      String userId,
      String serverId,
      String roleId,
      String level,
      String lang) {
    url += "?game_project=" + appId;
    url += "&os=android";
    url += "&channel=" + channel;
    url += "&sub_channel=" + subChannel;
    url += "&country=" + Locale.getDefault().getCountry();
    url += "&lang=" + (TextUtils.isEmpty(lang) ? FunLanguageUtils.getLocaleLang() : lang);
    // Safe-area insets are always sent as 0.
    url += "&topSafe=0";
    url += "&bottomSafe=0";
    url += "&track_key=" + trackKey;

    url += "&account_id=" + userId;
    url += "&server_id=" + serverId;
    url += "&role_id=" + roleId;
    url += "&role_level=" + level;

    url += "&version=" + AppUtils.getVersionName(mContext);
    url += "&type=" + type;

    // Screen size in pixels, taken from the context's current display metrics.
    DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
    int screenWidth = displayMetrics.widthPixels;
    int screenHeight = displayMetrics.heightPixels;
    url += "&screen_width=" + screenWidth;
    url += "&screen_height=" + screenHeight;
    return url;
  }
}
