/*
 * Contract for a platform share helper: take its config section, report its ShareType, and share
 * text, URL, images or video, answering through ShareCallback.
 */
package com.obterex.sdk.plugin.social.share;

import com.obterex.sdk.plugin.social.Constant;
import com.obterex.sdk.plugin.social.login.IBase;

public interface IShare extends IBase {

    Constant.ShareType name();

    void shareText(ShareInfo shareInfo, ShareCallback callback);

    void shareUrl(ShareInfo shareInfo, ShareCallback callback);

    void shareImages(ShareInfo shareInfo, ShareCallback callback);

    void shareVideo(ShareInfo shareInfo, ShareCallback callback);
}
