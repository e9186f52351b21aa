/*
 * Gathers static file helpers for an SDK: resolving internal, external and cache directories,
 * creating and deleting files and folders, reading a file into bytes, copying, saving a Bitmap as
 * JPEG, and building shareable Uris. The two saveImageToSystemAlbum methods tie most of these
 * together. Both name the picture with buildPictureName, which depends on the Activity from
 * FunSdk.getActivity. Below Android 10 they copy into the public DCIM folder with copyFile and run
 * the media scanner. From Android 10 they insert a pending MediaStore row, stream the bytes into
 * it and then clear the pending flag. Streams opened here are released through closeIO in finally
 * blocks.
 */
package com.obterex.fpsharesdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.fpsharesdk.interfaces.ShareFileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Shared tag for most log calls in this class; a few calls pass their own literal tag instead.
     */
    private static final String TAG = "[sdk-log-tools]";

    /**
     * Buffer size in bytes (1024 * 512 = 524288, i.e. 512 KiB), used by copyFile for both its read
     * array and its BufferedOutputStream, and by the boolean saveImageToSystemAlbum for its copy
     * loop.
     */
    private static final int sBufferSize = 1024 * 512;

    /**
     * Only builds a path under internal app storage; nothing is created on disk, so the folder may
     * not exist yet.
     */
    public static File getAppFilesDir(Context context, String fileDirPath) {
        return new File(context.getFilesDir(), fileDirPath);
    }

    /**
     * Returns the app-specific external folder only when external storage reports MEDIA_MOUNTED
     * and getExternalFilesDir gives a non-null result; otherwise null, so callers must null-check.
     */
    public static File getSdCardDir(Context context, String dirPath) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File rootFile = context.getExternalFilesDir(dirPath);
            if (rootFile != null) {
                return rootFile;
            }
        }
        return null;
    }

    @Deprecated
    public static String getSystemDcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    }

    /**
     * The scan runs asynchronously and indexes the single path as image/jpeg so gallery apps can
     * list it; results reach the given client.
     */
    public static void scanFileToSystemDcim(Context context, File file, MediaScannerConnection.MediaScannerConnectionClient client) {
        MediaScannerConnection.scanFile(context, new String[]{
                file.getPath()}, new String[]{"image/jpeg"}, client);
    }

    /**
     * False for directories as well as for missing paths.
     */
    public static boolean isExistsFile(File file) {
        return file.exists() && file.isFile();
    }

    /**
     * Names look like <package>_<millis>.jpg, e.g. com.example.app_12345.jpg; with no current
     * Activity the prefix is empty, giving _12345.jpg, and two calls in the same millisecond give
     * the same name.
     */
    public static String buildPictureName() {
        return FileUtil.getPackageName() + "_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * The empty-string fallback also makes the MediaStore relative path in saveImageToSystemAlbum
     * just DCIM/ when no Activity is available.
     */
    public static String getPackageName() {
        Activity activity = FunSdk.getActivity();
        if (activity != null) {
            return activity.getPackageName();
        }
        return "";
    }

    /**
     * Nothing is returned and IOExceptions are only logged, so a caller that depends on the file
     * must check for it afterwards.
     */
    public static void createFile(File file) {
        if (!file.exists()) {
            File parent = file.getParentFile();
            // getParentFile is null for a bare name with no directory part, and mkdirs is then
            // skipped.
            if (parent != null && !parent.exists()) {
                // 如果父目录不存在，则新创建改目录
                // 注意，需要预先用 mkdirs()
                parent.mkdirs();
            }
            try {
                // 如果文件存在，则不会新创建该文件
                file.createNewFile();
            } catch (IOException e) {
                FunLog.e(TAG, "[FileUtil|createFile-2]==> create new file failed: " + file.getPath(), e);
            }
        } else if (!file.isFile()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                FunLog.e(TAG, "[FileUtil|createFile-1]==> create new file failed: " + file.getPath(), e);
            }
        }
    }

    /**
     * True when the path ends up as a directory: an existing directory passes, an existing regular
     * file fails, and a missing path is created together with its parents. A null argument gives
     * false, so createOrExistsFile rejects a path that has no parent part.
     */
    public static boolean createOrExistsDir(final File file) {
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * True only when the path is a regular file afterwards; an existing directory at that path
     * yields false. The parent folder is prepared first, and copyFile uses this result to decide
     * whether to copy at all.
     */
    public static boolean createOrExistsFile(final File file) {
        if (file == null) return false;
        if (file.exists()) {
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An existing regular file returns at once. Any exception, runtime ones included, is caught
     * and logged with both paths as placeholder arguments, never rethrown.
     */
    public static void createFile(File parent, File file) {
        try {
            if (file.isFile() && file.exists()) {
                return;
            }

            if (parent.isFile() || !parent.exists()) {
                parent.mkdirs();
            }

            file.createNewFile();
        } catch (Exception e) {
            FunLog.e("[sdk-log]", "[FileUtil|createFile]==> create new file failed: parent={0} file={1}", new Object[]{parent, file});
        }
    }

    public static void createFolder(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Below Android N this returns a plain file Uri; from N on it asks ShareFileProvider for a
     * content Uri under the authority <package>.system.share.fileprovider. Any exception from
     * either branch is logged and leaves the result null, so callers get null rather than an
     * error.
     */
    public static Uri getUriForFile(Context context, File file) {
        FunLog.i(TAG, "[FileUtil|getUriForFile]==> file: ", file.getPath());
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Context applicationContext = context.getApplicationContext();
                uri = ShareFileProvider.getUriForFile(applicationContext, applicationContext.getPackageName() + ".system.share.fileprovider", file);
                FunLog.i(TAG, "[FileUtil|getUriForFile]==> fileprovider: ", applicationContext.getPackageName() + ".system.share.fileprovider");
                FunLog.i(TAG, "[FileUtil|getUriForFile]==> uri: ", uri);
            } else {
                uri = Uri.fromFile(file);
                FunLog.i(TAG, "[FileUtil|getUriForFile]==> uri: ", uri);
            }
        } catch (Exception e) {
            FunLog.w("getUriForFile" + e);
        }
        return uri;
    }

    /**
     * FileOutputStream truncates an existing file before the JPEG is written at quality 100; only
     * opening the stream can throw IOException here, and the stream is closed in finally either
     * way.
     */
    public static void saveBitmap2File(Bitmap bitmap, File file) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            FunLog.i(TAG, "[FileUtil|saveBitmap2File]==> save file path: ", file);
        } catch (IOException e) {
            FunLog.e("[sdk-log-tools]", "[FileUtil|saveBitmap2File]==> save bitmap to local failed", e);
        } finally {
            closeIO(outputStream);
        }
    }

    /**
     * 清空文件，不包含文件夹
     */
    public static void clearFolder(File file) {
        // A null folder, a path that is not a readable directory (listFiles gives null) and an
        // empty folder all return without logging.
        if (file == null) return;

        File[] listFiles = file.listFiles();
        if (listFiles == null || listFiles.length == 0) {
            return;
        }
        try {
            // Only direct regular files are removed; subfolders and their contents stay, and the
            // result of each delete is not checked.
            for (File listFile : listFiles) {
                if (listFile.isFile()) {
                    listFile.delete();
                }
            }
            FunLog.i(TAG, "[FileUtil|clearFolder]==> clear folder succeed: ", file);
        } catch (Exception e) {
            FunLog.w(TAG, "[FileUtil|clearFolder]==> clear folder failed: " + file, e);
        }
    }

    public static void clearFolder(File dir, int count) {
    }

    /**
     * Removes a file or a whole tree depth-first: children go before their folder because
     * File.delete cannot remove a non-empty directory. A path that does not exist falls through to
     * the null listFiles branch, where delete just returns false.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        File[] childFiles = file.listFiles();
        if (childFiles == null || childFiles.length == 0) {
            file.delete();
            return;
        }
        for (File childFile : childFiles) {
            delete(childFile);
        }
        file.delete();
    }


    /**
     * 获取 app 缓存目录
     *
     * @param context ctx
     * @param dirName 缓存目录名
     * @return 缓存目录
     */
    public static File getAppCacheDir(Context context, String dirName) {
        File dir;
        // getExternalCacheDir can be null even while storage is mounted, so the internal cache
        // serves as the fallback in both branches.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir == null) {
                dir = new File(context.getCacheDir().getPath(), dirName);
            } else {
                dir = new File(externalCacheDir.getPath(), dirName);
            }
        } else {
            dir = new File(context.getCacheDir().getPath(), dirName);
        }

        // The result of mkdirs is not checked; the path is returned whether or not the folder
        // could be created.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;

    }

    /**
     * 获取 app 文件目录
     *
     * @param context ctx
     * @param dirName 目录名
     * @return 文件目录
     */
    public static File getFilesCacheDir(Context context, String dirName) {
        File dir;
        // getExternalFilesDir may return null, and the null guard below passes that null back to
        // the caller unchanged.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(dirName);
        } else {
            File filesDir = context.getFilesDir();
            dir = new File(filesDir, dirName);
        }

        if (dir != null && (!dir.exists() || !dir.isDirectory())) {
            dir.mkdirs();
        }
        return dir;

    }


    /**
     * Reads the whole file into one array sized from File.length. Files longer than
     * Integer.MAX_VALUE bytes and any exception such as a missing file give an empty array, so an
     * empty result looks the same for an empty file and for a failure.
     */
    public static byte[] toByteArray(File file) {
        long len = file.length();
        if (len > Integer.MAX_VALUE) {
            FunLog.e("[sdk-log]", "[FileUtil|toByteArray]==> file too big, unable to read: " + file.getAbsolutePath());
            return new byte[0];
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            int fileSize = (int) len;
            byte[] data = new byte[fileSize];
            // Only the count from one read call is checked; a negative count is logged but the
            // array is still returned.
            int size = fileInputStream.read(data, 0, fileSize);
            if (size < 0) {
                FunLog.e("[sdk-log]", "[FileUtil|toByteArray]==> read file failed, size:{0}, path:{1}", new Object[]{size, file.getAbsoluteFile()});
            }
            return data;
        } catch (Exception ignore) {
            return new byte[0];
        } finally {
            closeIO(fileInputStream);
        }
    }


    /**
     * 保存文件到系统相册
     *
     * @param file 被保存的文件
     */
    public static boolean saveImageToSystemAlbum(final File file) {
        // The current Activity supplies the context for the media scan and the ContentResolver for
        // MediaStore calls.
        Activity activity = FunSdk.getActivity();
        String takePictureName = buildPictureName();
        //Android 10以下版本直接调用系统相册
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Android 10 the picture is copied straight into the public DCIM root, which
            // needs legacy external storage write access. The returned value reflects only the
            // copy; the scan runs afterwards and its callbacks do nothing.
            File pictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), takePictureName);
            boolean isComplete = copyFile(file, pictureFile);
            if (isComplete) {
                scanFileToSystemDcim(activity, pictureFile, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            }
            return isComplete;
        } else {
            //Android 10以上版本需要通过uri操作系统相册文件
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, takePictureName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            Uri external;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {   // 判断是否有SD卡
                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            //设置存储路径
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + getPackageName());
            //设置文件参数到ContentResolver
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            // A null Uri, the refused internal-collection case included, ends the save with false
            // before any stream is opened.
            final Uri insert = insertImage(activity, external, values);
            if (insert == null) {
                return false;
            }
            OutputStream os = null;
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                os = activity.getContentResolver().openOutputStream(insert);
                // The file is copied through the ContentResolver stream in 512 KiB chunks until
                // read returns -1.
                byte[] buffer = new byte[sBufferSize];
                int len;
                //循环读取文件数据并通过uri写入到相册
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                // isPending 是标志文件的状态，0写完成，1正在写
                values.clear();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                activity.getContentResolver().update(insert, values, null, null);
            } catch (Exception e) {
                //出现异常则删除
                activity.getContentResolver().delete(insert, null, null);
                return false;
            } finally {
                closeIO(is, os);
            }
        }
        return true;
    }

    /** The new row, or null when the collection refuses it (apps cannot add to the internal one). */
    private static Uri insertImage(Activity activity, Uri collection, ContentValues values) {
        try {
            return activity.getContentResolver().insert(collection, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Null entries are skipped, so streams that never opened can be passed straight from a finally
     * block; an IOException is logged rather than thrown.
     */
    public static void closeIO(Closeable... closeables) {
        if (closeables == null) return;
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            FunLog.w(TAG, "[KGTools|closeIO]==> close stream failed", e);
        }
    }


    /**
     * Callback twin of the boolean saveImageToSystemAlbum, which accepts a null callback. On
     * Android 10+ onSuccess comes only after the pending flag is cleared. A failure after the row
     * is inserted deletes the row before onFail; a refused insert just calls onFail. Below Android
     * 10, onSuccess waits for the media scan to complete, while a failed copy reports onFail
     * straight away.
     */
    public static void saveImageToSystemAlbum(File file, final FileWriteCallback fileCallback) {
        Activity activity = FunSdk.getActivity();
        String takePictureName = buildPictureName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, takePictureName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "");
            //IS_PENDING 0代表完成 1代表等待
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri external;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {   // 判断是否有SD卡
                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            // With no Uri there is no row to delete, so the callback only gets the reason and the
            // method returns.
            final Uri insert = insertImage(activity, external, values);
            if (insert == null) {
                if (null != fileCallback) {
                    fileCallback.onFail("insert uri failed");
                }
                return;
            }
            OutputStream os = null;
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                os = activity.getContentResolver().openOutputStream(insert);
                // The output stream for a freshly inserted row can be null; the row is then
                // deleted and the failure reported to the callback.
                if (os == null) {
                    activity.getContentResolver().delete(insert, null, null);
                    if (null != fileCallback) {
                        fileCallback.onFail("openOutputStream failed");
                    }
                    return;
                }
                // This variant copies with a 100 KiB buffer (102400 bytes) instead of sBufferSize.
                byte[] buffer = new byte[100 * 1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                // Clearing first keeps the update limited to the pending flag, as in the boolean
                // variant.
                values.clear();
                // 文件已经保存好,标志文件的状态变成0可以被别的应用使用
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                activity.getContentResolver().update(insert, values, null, null);
                if (null != fileCallback) {
                    fileCallback.onSuccess();
                }
            } catch (Exception e) {
                // 出现异常则删除数据
                activity.getContentResolver().delete(insert, null, null);
                if (null != fileCallback) {
                    fileCallback.onFail(e.getLocalizedMessage());
                }
            } finally {
                closeIO(is, os);
            }
        } else {
            File pictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), takePictureName);
            // copyFile gives false when the target cannot be made a regular file or the copy
            // throws, which leads to onFail("failed").
            boolean isComplete = copyFile(file, pictureFile);
            if (isComplete) {
                scanFileToSystemDcim(activity, pictureFile, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (null != fileCallback) {
                            fileCallback.onSuccess();
                        }
                    }
                });
            } else if (null != fileCallback) {
                fileCallback.onFail("failed");
            }
        }
    }


    /**
     * Copies origin into target byte for byte through buffered streams, creating target and its
     * parent folders first and overwriting an existing file. Returns false when target cannot be
     * made a regular file or any open, read or write throws.
     */
    public static boolean copyFile(File origin, File target) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        if (!createOrExistsFile(target)) {
            return false;
        }

        try {
            in = new BufferedInputStream(new FileInputStream(origin));
            out = new BufferedOutputStream(new FileOutputStream(target), sBufferSize);
            byte[] buffer = new byte[sBufferSize];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            return false;
        } finally {
            FileUtil.closeIO(in, out);
        }
        return true;
    }


    /**
     * Result sink for the callback variant of saveImageToSystemAlbum; onFail receives either a
     * short reason or the exception's localized message.
     */
    public interface FileWriteCallback {
        void onSuccess();

        void onFail(String errMsg);
    }
}
