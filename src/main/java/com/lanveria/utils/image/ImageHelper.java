/*
 * Builds the files and intents for picking an image: photo files sit under the image path from
 * InitializationEvents, and camera or gallery picks are started for a result. A picked image can
 * then be sent to the system crop activity, and a file can be re-encoded as JPEG under a new name.
 * checkPath turns a returned uri back into a file path.
 */
package com.lanveria.utils.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.InitializationEvents;
import com.lanveria.platform.interactive.PublicEvent;
import com.lanveria.utils.FileUtil;
import com.lanveria.utils.SdUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files and intents of the image picks: the camera (result 1002), the gallery (1001) and the crop
 * (the code the caller gives), all in the image path.
 */
public class ImageHelper {

    /**
     * For the image name "a" this gives the file "atemp" plus the JPG suffix in the image path.
     */
    public static File getPhotoTempFile(String imageName) {
        return getPhotoFile(imageName + "temp");
    }

    public static File getPhotoFile(String name) {
        // The image path is used as a plain string prefix, so it has to end with a separator for
        // the file to land inside that folder.
        File file = new File(InitializationEvents.getInstance().getmImagePath() + name + SdUtil.JPG_SUFFIX);
        // The folder is created here so the camera or crop activity can write the file, which need
        // not exist yet.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Above API 23 files are shared through the app's FileProvider, as CameraImage does.
     */
    private static Uri getUri(File file) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return FileProvider.getUriForFile(AppActivity.mActivity, AppActivity.mActivity.getApplicationContext().getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    public static void invokeTakePhoto(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = getUri(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        FileUtil.grantPermissions(AppActivity.mActivity, intent, uri, true);
        AppActivity.mActivity.startActivityForResult(intent, 1002);
    }

    /**
     * The temp file is removed first: LocalImage takes a result that finds no temp file for the
     * gallery pick.
     */
    public static void doPickPhotoFromGallery(Activity activity, File tempFile) {
        if (tempFile.exists()) {
            tempFile.delete();
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 1001);
    }

    public static void doCropPhoto(Uri uri, File outFile, String methodName, int requestCode, int width, int height) {
        // An old output is removed so a leftover from an earlier crop can't be mistaken for this
        // crop's result.
        if (outFile.exists()) {
            outFile.delete();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Equal aspect and output values fix the frame to the target shape: for 200 x 200 the user
        // crops a square that is scaled to 200 x 200 pixels.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false the bitmap stays out of the result intent, and the crop goes only
        // to the EXTRA_OUTPUT file.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        Uri outUri = getUri(outFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // The crop app reads the source uri and writes the output uri; the source is granted with
        // false and the output with true, as the camera output is.
        FileUtil.grantPermissions(AppActivity.mActivity, intent, uri, false);
        FileUtil.grantPermissions(AppActivity.mActivity, intent, outUri, true);
        try {
            AppActivity.mActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // If no crop activity exists, the Lua method named by the caller gets this failure
            // text with 0 instead of a result.
            PublicEvent.getInstance().callLuaEvent(methodName, "头像保存失败", 0);
        }
    }

    /**
     * Decodes the file "from" in the image path, writes it as the JPEG "to" there and removes
     * "from". True when the JPEG was written.
     */
    public static boolean renameFileAndDecode(String from, String to) {
        // from and to are names relative to the image path, which is used as a prefix.
        String path = InitializationEvents.getInstance().getmImagePath();
        Bitmap bitmap = BitmapFactory.decodeFile(path + from);
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path + to);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // from is deleted only after a successful compress, so a failed write keeps the
            // source.
            if (ok) {
                new File(path + from).delete();
            }
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Once the bitmap has been decoded, it is released on every path.
            bitmap.recycle();
        }
    }

    /**
     * The file path behind a file uri, or the data column behind a content uri; null when none.
     */
    public static String checkPath(Context context, Uri uri) {
        // A file uri carries the path directly; any other scheme goes to the content resolver.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is requested, so the path is column 0; a failing query or an
            // empty cursor ends in null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
