/*
 * Robolectric tests of the picture picker: a plain activity stands in for the game and calls the
 * selector, and the test captures the intent that starts PictureActivity, builds that activity
 * from it and returns the picker or camera intent it launched. The test then answers that intent
 * with a temp file, an empty file, a missing file or a cancel, and plays the camera or crop app by
 * writing bytes behind the output uri. Copies finish in the background, so results are awaited
 * while the main looper is drained. Result records what the registered callback delivers, and the
 * FileProvider's static cache is cleared before each test so each test's cache dir is mapped
 * again.
 */
package com.obterex.sdk.tool.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.obterex.sdk.tool.FPPictureSelector;
import com.obterex.sdk.tool.callback.Callback;
import com.obterex.sdk.tool.provider.FPFileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {
    /**
     * Different contents for the picked and the cropped picture, so the tests can tell which file
     * was delivered.
     */
    private static final byte[] PICTURE = {1, 2, 3, 4, 5};
    private static final byte[] CROPPED = {9, 8, 7};

    /** Records what the picker delivers. */
    static class Result implements Callback<File> {
        /**
         * file and msg stay null and code stays null until an outcome arrives; success sets code
         * to 0.
         */
        File file;
        Integer code;
        String msg;

        @Override
        public void callback(File result) {
            file = result;
            code = 0;
        }

        @Override
        public void onFail(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    private Result result = new Result();
    private PictureActivity activity;
    private ActivityController<PictureActivity> controller;

    @Before
    public void startProvider() throws Exception {
        // Android creates the manifest's providers before the app starts; Robolectric does not.
        Robolectric.buildContentProvider(FPFileProvider.class).create();
        // FileProvider keeps each authority's roots statically, and every test has its own cache dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Starts the picker as a game would and opens the PictureActivity it asked for. */
    private ShadowActivity.IntentForResult open(boolean camera, int width, int height) {
        // A fresh Result for each open, so a test that picks twice sees only the outcome of the
        // later pick.
        result = new Result();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FPPictureSelector.registerCallback("test", result);
        if (camera) {
            FPPictureSelector.takePicture(game, width, height);
        } else {
            FPPictureSelector.pickImage(game, width, height);
        }
        // Only the intent that targets PictureActivity is checked here; the activity itself is
        // built from it below.
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(PictureActivity.class.getName(), started.getComponent().getClassName());
        idle();
        controller = Robolectric.buildActivity(PictureActivity.class, started).setup();
        activity = controller.get();
        // Returns null if PictureActivity started nothing, for example when it asks for permission
        // first.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private ShadowActivity.IntentForResult pick(byte[] content, int width, int height) throws Exception {
        ShadowActivity.IntentForResult picker = open(false, width, height);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        File source = File.createTempFile("source", ".png");
        Files.write(source.toPath(), content);
        // Answers the document picker with a file uri to the temp file.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        return picker;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart, about 5 seconds, draining the main looper each
        // time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera or crop app writes its picture to the file behind the uri it was given. */
    private void writeTo(Uri uri, byte[] content) throws Exception {
        // The uri must carry the provider's authority and the root that maps to the cache dir; the
        // bytes are then written to the file of the same name there.
        assertEquals("com.obterex.sdk.fpx.fp.tools.files", uri.getAuthority());
        assertEquals("fp_picture", uri.getPathSegments().get(0));
        Files.write(new File(FPPictureSelector.getCacheDir(activity), uri.getLastPathSegment()).toPath(), content);
    }

    @Test
    public void pickImageCopiesThePictureIntoTheCacheDir() throws Exception {
        // An output size of 0 by 0 means the picture is delivered as it is, with no crop.
        pick(PICTURE, 0, 0);
        await(() -> result.code != null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content view's first child is the title text.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("Choose a picture", text.getText().toString());
        assertEquals(0, (int) result.code);
        assertEquals(FPPictureSelector.getCacheDir(activity), result.file.getParentFile());
        assertArrayEquals(PICTURE, Files.readAllBytes(result.file.toPath()));
        assertTrue(activity.isFinishing());
        // Nothing was started after the pick, so no crop ran.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void fileProviderServesTheCacheDir() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("com.obterex.sdk.fpx.fp.tools.files", FPFileProvider.getAuthority());
        File file = new File(FPPictureSelector.getCacheDir(app), "a.png");
        Files.write(file.toPath(), PICTURE);
        Uri uri = FPFileProvider.getUriForFile(app, FPFileProvider.getAuthority(), file);
        // The uri is made of the authority, the root name and the file name.
        assertEquals("content://com.obterex.sdk.fpx.fp.tools.files/fp_picture/a.png", uri.toString());
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(PICTURE.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        // A file outside the cache dir cannot be given a uri.
        assertThrows(IllegalArgumentException.class,
                () -> FPFileProvider.getUriForFile(app, FPFileProvider.getAuthority(), new File(app.getFilesDir(), "a.png")));
    }

    @Test
    public void takePictureDeliversTheCameraFile() throws Exception {
        // Granted in advance, so the camera opens without a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = open(true, 0, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Turned while the camera is open: the camera is not opened again, and the new activity
        // delivers the picture.
        activity = controller.recreate().get();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeTo(output, PICTURE);
        // The result is sent with the request code of the first activity and reaches the recreated
        // one.
        shadowOf(activity).internalCallDispatchActivityResult(null, camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(0, (int) result.code);
        assertEquals(FPPictureSelector.getCacheDir(activity), result.file.getParentFile());
        assertArrayEquals(PICTURE, Files.readAllBytes(result.file.toPath()));
    }

    @Test
    public void anOutputSizeCropsThePicture() throws Exception {
        pick(PICTURE, 64, 32);
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent carries the requested output width and height.
        assertEquals(64, crop.getIntExtra("outputX", 0));
        assertEquals(32, crop.getIntExtra("outputY", 0));
        // No result until the crop app returns.
        assertNull(result.code);
        writeTo(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), CROPPED);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(0, (int) result.code);
        assertArrayEquals(CROPPED, Files.readAllBytes(result.file.toPath()));

        // No app takes the crop: the picker reports an error instead of crashing.
        pick(PICTURE, 64, 32);
        // From here, starting an activity that no app handles throws, as on a device with no crop
        // app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        await(() -> result.code != null);
        assertEquals(-1, (int) result.code);
    }

    @Test
    public void failedCopyAndCancelReportErrorCodes() throws Exception {
        // An empty source file makes the copy fail with -1.
        pick(new byte[0], 0, 0);
        await(() -> result.code != null);
        assertEquals(-1, (int) result.code);
        assertEquals("copy file failed", result.msg);
        assertNull(result.file);

        ShadowActivity.IntentForResult picker = open(false, 0, 0);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // A cancelled picker reports -2.
        assertEquals(-2, (int) result.code);

        // A picture that cannot be read is an error; nothing is cropped.
        picker = open(false, 64, 32);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("missing.png"))));
        await(() -> result.code != null);
        assertEquals("copy file failed", result.msg);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void deniedCameraPermissionReportsMinus3() {
        // Without the camera permission, a dialog is shown before any camera intent, so open()
        // returns null.
        assertNull(open(true, 64, 64));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The camera permission is needed to take a picture.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Answers the permission request with a denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(-3, (int) result.code);
        assertEquals("Permission denied. The picture cannot be taken.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
