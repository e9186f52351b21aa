/*
 * Shares content through Android ACTION_SEND intents, while subclasses supply a target package
 * name and a not-installed message. With no package name the intent goes through the system
 * chooser and 1 is reported. With a package name the code checks that an activity resolves, then
 * reports 1 and launches it, either directly on MIUI or through the chooser elsewhere; otherwise
 * it reports 0 and shows a toast. share also sends images by copying the file into the app's
 * external files directory and attaching a URI from FileUtil. In share, any exception reports 0.
 */
package com.obterex.fpsharesdk.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.fpsharesdk.utils.FileUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public abstract class FPBaseShare extends BaseSocial{
    /**
     * Empty or null means no specific app, so the chooser is shown without a resolve check.
     */
    protected abstract String getShareTypePackageName();
    /**
     * Toast text shown when no activity in the target package can handle the intent.
     */
    protected abstract String notInstallTip();

    @Override
    public void initWithConfig(JSONObject cfg) {
        FunLog.i("[sdk-log-share]","[KGSystemShareHelper|initWithConfig]==> ignore");
    }

    @Override
    public void shareText(Map<String, Object> shareInfo, ShareCallback callback) {
        Activity activity = FunSdk.getActivity();
        // Map values are converted with String.valueOf; only a missing key or a null value stays
        // null.
        String title = shareInfo.get("share_title") == null?null:String.valueOf(shareInfo.get("share_title"));
        String msg = shareInfo.get("share_content") == null?null:String.valueOf(shareInfo.get("share_content"));
        // Body text falls back to the content when the title is empty, e.g. title "" and content
        // "hi" put "hi" in both extras.
        String content = TextUtils.isEmpty(title)?msg:title;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // 主题为分享内容，正文优先使用标题
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        // This branch sits outside the try, so an exception from startActivity here reaches the
        // caller instead of producing a 0 result.
        if(TextUtils.isEmpty(getShareTypePackageName())){
            // 无特定packageName，直接使用系统的share
            activity.startActivity(Intent.createChooser(shareIntent, "share to"));
            callback.onResult(getSocialType(), 1);
            return;
        }
        shareIntent.setPackage(getShareTypePackageName());
        try{
            // The result is reported before the activity is started.
            if(shareIntent.resolveActivity(activity.getPackageManager()) != null){
                callback.onResult(getSocialType(), 1);
                // On MIUI the targeted intent is launched directly instead of being wrapped in a
                // chooser.
                if(isMIUI()){
                    activity.startActivity(shareIntent);
                }else{
                    activity.startActivity(Intent.createChooser(shareIntent, "share to"));
                }
            }else{
                callback.onResult(getSocialType(), 0);
                Toast.makeText(activity, notInstallTip(), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            FunLog.w("[sdk-log-share]","[KGSystemShareHelper|share]==> start activity failed",e);
            callback.onResult(getSocialType(), 0);
        }
    }

    @Override
    public void share(Map<String, Object> shareInfo, ShareCallback callback) {
        try {
            Activity activity = FunSdk.getActivity();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            String imagePath = shareInfo.get("share_image") == null?null:String.valueOf(shareInfo.get("share_image"));
            // Image mode needs both the "image" priority and a non-empty path; otherwise a text
            // share is sent even when share_image is set.
            if ("image".equals(shareInfo.get("share_priority")) && !TextUtils.isEmpty(imagePath)) {
                // 分享图片
                File file = new File(imagePath);
                // 先拷贝到应用的外部文件目录，再分享拷贝后的文件
                String name = file.getName();
                // The copy keeps only the extension, e.g. "/sdcard/a/pic.png" becomes
                // "share_image_.png" in the external files directory; a name with only dots splits
                // to an empty array and takes the fallback.
                String[] names = name.split("\\.");
                String filePath = names.length>0?activity.getExternalFilesDir(null) + File.separator + "share_image_."+names[names.length-1]:activity.getExternalFilesDir(null) + File.separator + "share_image_."+file.getName();
                File newFile = new File(filePath);
                // Removes the copy left by an earlier share with the same extension before
                // copyFile writes the new one.
                if(newFile.exists())
                    newFile.delete();
                FileUtil.copyFile(file, newFile);
                Uri fileUri = FileUtil.getUriForFile(activity, newFile);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Lets the receiving app open the URI; the flags are added only on Android 7.0
                    // and above.
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                shareIntent.setType("text/plain");
                //设置分享的内容
                String title = shareInfo.get("share_title") == null?null:String.valueOf(shareInfo.get("share_title"));
                String url = shareInfo.get("share_url") == null?null:String.valueOf(shareInfo.get("share_url"));
                // The title wins over the content, and the URL follows after a space, e.g. title
                // "Hi" and url "u" give "Hi u".
                String text = !TextUtils.isEmpty(title) ? title :
                        (shareInfo.get("share_content") == null?null:String.valueOf(shareInfo.get("share_content")));
                StringBuilder content = new StringBuilder();
                if (!TextUtils.isEmpty(text)) {
                    content.append(text).append(' ');
                }
                if (!TextUtils.isEmpty(url)) {
                    content.append(url);
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, content.toString());
            }
            // The subject is set in both branches whenever content is present, image shares
            // included.
            String subject = shareInfo.get("share_content") == null?null:String.valueOf(shareInfo.get("share_content"));
            if (!TextUtils.isEmpty(subject)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            if(TextUtils.isEmpty(getShareTypePackageName())){
                // 无特定packageName，直接使用系统的share
                activity.startActivity(Intent.createChooser(shareIntent, "share to"));
                callback.onResult(getSocialType(), 1);
                return;
            }
            shareIntent.setPackage(getShareTypePackageName());
            // As in shareText, 1 is reported before the activity is started.
            if(shareIntent.resolveActivity(activity.getPackageManager()) != null){
                callback.onResult(getSocialType(), 1);
                if(isMIUI()){
                    activity.startActivity(shareIntent);
                }else{
                    activity.startActivity(Intent.createChooser(shareIntent, "share to"));
                }
            }else{
                callback.onResult(getSocialType(), 0);
                Toast.makeText(activity, notInstallTip(), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            // Any failure in this method, including copy or URI errors, reports 0 to the caller.
            FunLog.w("[SystemShareHelper|share]==> start activity failed",e);
            callback.onResult(getSocialType(), 0);
        }
    }


    /**
     * Detects MIUI by whether this class can be loaded; any exception, such as
     * ClassNotFoundException, means the device is treated as not MIUI.
     */
    protected boolean isMIUI() {
        try {
            Class.forName("miui.os.MiuiInit");
            return true;
        }catch (Exception e){
            FunLog.i("[sdk-log-share]","[KGSystemShareHelper|isMIUI]==> not miui");
            return false;
        }
    }
}
