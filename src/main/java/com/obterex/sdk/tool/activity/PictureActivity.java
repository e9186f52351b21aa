/*
 * Runs one pick-or-capture session for an image and delivers the resulting file to callbacks held
 * in a static map. Callers register a callback by id, then start this activity with the source
 * type and optional output size as extras. onCreate chooses the target file cropImage, registers
 * the result launchers and starts either the camera (after a permission check) or the document
 * picker. A picked image is copied into cropImage on a worker thread. When both output sizes are
 * non-zero, the image is then sent through a system crop intent that writes back to the same file.
 * Every outcome ends in callback(), which finishes the activity and notifies all registered
 * callbacks.
 */
package com.obterex.sdk.tool.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obterex.sdk.tool.FPPictureSelector;
import com.obterex.sdk.tool.R;
import com.obterex.sdk.tool.callback.Callback;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.tool.provider.FPFileProvider;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.tool.util.FPIOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PictureActivity extends AppCompatActivity {

    /**
     * IMAGE_FROM_TYPE takes one of these two values, and startSelector ignores any other value,
     * which leaves the activity open with nothing launched.
     */
    public static final int PICK_IMAGE = 0;
    public static final int TAKE_PICTURE = 1;
    public static final String IMAGE_FROM_TYPE = "image_from_type";
    public static final String OUTPUT_WIDTH = "output_width";
    public static final String OUTPUT_HEIGHT = "output_height";

    /**
     * Static, so it outlives each activity instance. Entries are keyed by caller id, but every
     * result is sent to all entries, not only to the caller that started this session.
     */
    private static final Map<String, Callback<File>> CALLBACKS = new ConcurrentHashMap<>();
    private int mImageFromType = 0; //图片来源 1：拍照，0:图库选取
    /**
     * These defaults are overwritten in onCreate, where a missing extra reads as 0.
     */
    private int mOutputWidth = 128;
    private int mOutputHeight = 128;
    private static final String SAVE_CROP_FILE = "SAVE_CROP_FILE";

    /**
     * An empty id or a null callback is ignored. The put is posted to the UI thread, so it takes
     * effect only when that post runs, and an existing id is replaced.
     */
    public static void registerSelectCallback(String id, Callback<File> callback) {
        if (TextUtils.isEmpty(id)||callback == null) {
            return;
        }
        ThreadUtil.runOnUI(() -> CALLBACKS.put(id, callback), 0);
    }

    /**
     * The removal is posted to the UI thread like registration, so both are applied in the order
     * they were posted.
     */
    public static void unregisterCallback(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        ThreadUtil.runOnUI(() -> CALLBACKS.remove(id), 0);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        FunLog.w("=tool=  PictureSelector ", "[PictureActivity|onSaveInstanceState]==> recreate after low memory killed");
        // Saving the path lets a recreated activity keep using the same file that the camera or
        // crop app was told to write.
        outState.putString(SAVE_CROP_FILE, cropImage.getAbsolutePath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FunLog.i("PictureActivity onCreate" + hashCode());
        Intent intent = getIntent();
        // A missing intent ends the session with -1 before any launcher is registered.
        if (intent == null) {
            callback(-1, "data is empty", null);
            return;
        }
        mImageFromType = intent.getIntExtra(IMAGE_FROM_TYPE, 0);
        // A missing size reads as 0, and a 0 in either dimension makes both the camera and picker
        // paths skip cropping.
        mOutputWidth = intent.getIntExtra(OUTPUT_WIDTH, 0);
        mOutputHeight = intent.getIntExtra(OUTPUT_HEIGHT, 0);

        // On recreation, the saved path is restored, and a new timestamped file is used only if
        // the bundle lacks the key.
        if (savedInstanceState != null) {
            FunLog.w("=tool=  PictureSelector ", "[PictureActivity|onCreate]==> recreate after low memory killed");
            File cacheDir = FPPictureSelector.getCacheDir(this);
            File cacheFile = new File(cacheDir, System.currentTimeMillis()+"_crop.png");
            String savePath = savedInstanceState.getString(SAVE_CROP_FILE,
                    cropImage!=null?cropImage.getAbsolutePath():cacheFile.getAbsolutePath());
            cropImage = new File(savePath);
        } else {
            File cacheDir = FPPictureSelector.getCacheDir(this);
            // A fresh session writes to a new file in the selector cache dir, named with the
            // current millisecond time so that sessions do not collide.
            cropImage = new File(cacheDir, System.currentTimeMillis() + "_crop.png");
            FunLog.d("=tool=  PictureSelector ", "[PictureActivity|onCreate]==> create PictureActivity");
        }
        // The only UI is a centred hint text shown behind the launched picker, camera or crop
        // screen.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        TextView textView = new TextView(this);
        textView.setText(R.string.fp_tools__take_picture_upload);
        textView.setTextSize(10);
        textView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        relativeLayout.addView(textView,layoutParams);
        setContentView(relativeLayout, rootLayoutParams);
        // Launchers must be registered during onCreate, before the activity is started. A
        // recreated activity waits for the result of the selector it already started.
        registerActivityResult();
        if (savedInstanceState == null) {
            startSelector();
        }
    }

    private void startSelector() {
        switch (this.mImageFromType) {
            case TAKE_PICTURE:
                takePicture();
                break;
            case PICK_IMAGE:
                pickImage();
                break;
        }
    }

    /**
     * If the camera permission is missing, checkPermission shows a dialog and returns false. The
     * permission result then calls startSelector again, which re-enters this method with the
     * permission granted.
     */
    private void takePicture() {
        if (checkPermission(Manifest.permission.CAMERA)) {
            // The FileProvider uri points at cropImage, so TakePicture writes the photo straight
            // into that file.
            Uri uri = FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), cropImage);
            // The launch waits for onResume. The observer removes itself first so it launches only
            // once. An observer added after the activity is already resumed, as after a permission
            // grant, is brought up to that state and fires at once.
            getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onResume(@NonNull LifecycleOwner owner) {
                    DefaultLifecycleObserver.super.onResume(owner);
                    getLifecycle().removeObserver(this);
                    takePictureLauncher.launch(uri);
                }
            });
        }
    }

    private void pickImage() {
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onResume(owner);
                getLifecycle().removeObserver(this);
                selectPictureLauncher.launch(new String[]{"image/*"});
            }
        });
    }

    /**
     * When no activity handles the crop intent, the session fails with -1 instead of crashing.
     */
    private void cropImage(Uri uri) {
        if (cropImageLauncher != null){
            try {
                cropImageLauncher.launch(uri);
            } catch (ActivityNotFoundException e) {
                callback(-1, "no crop app", null);
            }
        }else{
            FunLog.w("cropImageLauncher is null");
        }
    }

    /**
     * finish() runs first, so the activity closes even when no callback is registered. The map
     * values are copied so that changes to the map during notification do not disturb the loop. A
     * non-null file means success and the code and message are ignored. Otherwise each callback
     * gets onFail, with -1 for failure, -2 for cancel or -3 for a denied permission.
     */
    private void callback(int errorCode, String errorMessage, File imageFile) {
        finish();
        if (CALLBACKS.isEmpty()) {
            return;
        }
        List<Callback<File>> callbacks = new ArrayList<>(CALLBACKS.values());
        for (Callback<File> callback : callbacks) {
            if (imageFile != null) {
                callback.callback(imageFile);
            } else {
                callback.onFail(errorCode, errorMessage);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the launchers, then clears all callbacks, including ones registered for
        // other ids, unless the activity is recreated for a configuration change.
        if (requestPermissionLauncher != null) {
            requestPermissionLauncher.unregister();
        }
        if (selectPictureLauncher != null) {
            selectPictureLauncher.unregister();
        }
        if (takePictureLauncher != null) {
            takePictureLauncher.unregister();
        }
        if (cropImageLauncher != null) {
            cropImageLauncher.unregister();
        }
        super.onDestroy();
        FunLog.i("=tool=  PictureSelector  onDestroy" + hashCode());
        if (!isChangingConfigurations()) {
            CALLBACKS.clear();
        }
    }

    private void registerActivityResult() {
        // A second call would register the launchers again, so the first non-null launcher marks
        // registration as done.
        if (selectPictureLauncher != null) {
            return;
        }
        selectPictureLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    // A null uri means the user left the document picker without choosing a file.
                    if (uri == null) {
                        callback(-2, "user cancel", null);
                        FunLog.i("=tool=  PictureSelector selectPicture isEmpty" + hashCode());
                    } else {
                        FunLog.i("=tool=  PictureSelector selectPicture" + uri);
                        // The stream copy runs off the UI thread, and each outcome is posted back
                        // with runOnUI because callback() finishes the activity and touches the
                        // UI.
                        ThreadUtil.exec(() -> {

                            InputStream pictureInputStream = null;
                            FileOutputStream fileOutputStream = null;
                            try {
                                pictureInputStream = getContentResolver().openInputStream(uri);
                                fileOutputStream = new FileOutputStream(cropImage);
                                boolean copySuc = FPIOUtil.copyStreamToFile(pictureInputStream, fileOutputStream);
                                // The copy counts as successful only if it reports success and
                                // left a non-empty file.
                                if (copySuc && cropImage.exists() && cropImage.length() >0) {
                                    // Cropping needs both sizes. For example, 0 x 256 returns the
                                    // uncropped copy, while 256 x 256 opens the crop app.
                                    if (mOutputWidth == 0 || mOutputHeight == 0) {
                                        ThreadUtil.runOnUI(() -> callback(0, "success", cropImage));
                                    } else {
                                        ThreadUtil.runOnUI(() -> {
                                            Uri pictureUri = FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), cropImage);
                                            cropImage(pictureUri);
                                        });
                                    }
                                } else {
                                    ThreadUtil.runOnUI(() -> callback(-1, "copy file failed", null));
                                }
                            } catch (Exception e) {
                                // Streams are closed here only on the exception path before the
                                // failure is reported.
                                FPIOUtil.close(pictureInputStream, fileOutputStream);
                                ThreadUtil.runOnUI(() -> callback(-1, "copy file failed", null));
                            }

                        });
                    }

                });
        requestPermissionLauncher
                = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    // A null or empty result returns without notifying anyone, so the activity
                    // stays open.
                    if (result == null || result.isEmpty()) {
                        return;
                    }
                    List<String> list = new ArrayList<>();
                    // Every permission whose value is not TRUE counts as denied.
                    for (Map.Entry<String, Boolean> e : result.entrySet()) {
                        if (!Boolean.TRUE.equals(e.getValue())) {
                            list.add(e.getKey());
                        }
                    }
                    if (list.isEmpty()) {
                        // When all permissions are granted, startSelector runs again, which
                        // reaches takePicture and now passes the permission check.
                        startSelector();
                    } else {
                        Toast.makeText(this, getText(R.string.fp_tools__take_picture_permission_failed), Toast.LENGTH_LONG).show();
                        callback(-3, "user denied permission ", null);
                    }
                });
        takePictureLauncher = registerForActivityResult(
                new ActivityResultContracts.TakePicture(),
                result -> {
                    FunLog.i("=tool=  PictureSelector  takePicture:" + result);
                    // With no callbacks registered, the result is dropped and the activity finishes.
                    if (CALLBACKS.isEmpty()) {
                        finish();
                        return;
                    }
                    // TRUE means the camera saved the photo to the cropImage uri. Any other value
                    // is reported as a cancel.
                    if (Boolean.TRUE.equals(result)) {
                        if (mOutputWidth == 0 || mOutputHeight == 0) {
                            callback(0, "success", cropImage);
                        } else {
                            Uri pictureUri = FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), cropImage);
                            cropImage(pictureUri);
                        }
                    } else {
                        callback(-2, "user cancel", null);
                    }
                }
        );
        // The crop intent uses the requested size as both the aspect ratio and the output size, so
        // 128 x 128 asks for a 1:1 crop of 128 by 128 pixels. EXTRA_OUTPUT is the input uri, so
        // the cropped image overwrites cropImage. The read and write grant flags let the crop app
        // use that FileProvider uri.
        cropImageLauncher = registerForActivityResult(new ActivityResultContract<Uri, File>() {
            @Override
            public Intent createIntent(@NonNull Context context, Uri input) {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(input, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", mOutputWidth);
                intent.putExtra("aspectY", mOutputHeight);
                intent.putExtra("outputX", mOutputWidth);
                intent.putExtra("outputY", mOutputHeight);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, input);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return intent;
            }

            @Override
            public File parseResult(int resultCode, Intent data) {
                // Failures are reported inside parseResult and null is returned, so the result
                // handler below skips null and never reports twice.
                if (resultCode != RESULT_OK) {
                    callback(-2, "user cancel", null);
                    return null;
                }
                // The crop output is directed at the same file the source was written to, so an
                // existing cropImage is returned as the result.
                if (cropImage.exists()) {
                    return cropImage;
                }
                //some devices can't read image path using uri, read using bitmap
                try {
                    // A null data intent or null extras throws here, and the catch below reports
                    // -1.
                    Bundle bundle = data.getExtras();
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    if (bitmap != null) {
                        if (saveBitmapToFile(bitmap, cropImage)) {
                            return cropImage;
                        }
                    }
                } catch (Exception e) {
                    callback(-1, "get bitmap failed", null);
                    FunLog.w("[PictureActivity|onActivityResult]==> get bitmap failed", e);
                    return null;
                }
                // Reaching this line means there was no bitmap or the bitmap could not be saved,
                // which is reported as a cancel.
                callback(-2, "user cancel", null);
                return null;
            }
        }, result -> {
            if (result == null) {
                return;
            }
            // A null message is fine here, because a non-null file makes callback() ignore the
            // code and message.
            callback(0, null, result);
        });
    }

    /**
     * Replaces any existing file with the bitmap compressed as JPEG at quality 100. Any exception
     * is logged and returns false.
     */
    private boolean saveBitmapToFile(Bitmap bitmap, File filePath) {
        try {
            if (filePath.exists()) {
                filePath.delete();
            }
            filePath.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (Exception e) {
            FunLog.w("[ImageImportActivity|saveBitmapToFile]==> saveBitmapToFile failed: " + filePath, e);
            return false;
        }
        return true;
    }

    /**
     * Returns true only if every permission passed is already granted, and a null array returns
     * false. Otherwise it shows a non-cancelable explanation dialog whose OK button requests all
     * the permissions passed, and returns false so the caller waits for that result.
     */
    private boolean checkPermission(String... permissions) {
        if (permissions == null) {
            return false;
        }
        boolean anyDenied = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                anyDenied = true;
                break;
            }
        }
        if (anyDenied) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.fp_tools__take_picture_permission_desc)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        requestPermissionLauncher.launch(permissions);
                    }).setCancelable(false).create().show();
            return false;
        }
        return true;
    }

    private ActivityResultLauncher<String[]> requestPermissionLauncher;
    private ActivityResultLauncher<String[]> selectPictureLauncher;
    private ActivityResultLauncher<Uri> takePictureLauncher;
    private ActivityResultLauncher<Uri> cropImageLauncher;
    /**
     * This single file is the camera target, the picker copy destination, the crop input and
     * output, and the result delivered to callbacks.
     */
    private File cropImage;
}
