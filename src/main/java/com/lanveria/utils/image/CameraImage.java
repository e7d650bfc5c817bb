/*
 * Runs the camera-capture flow for a Lua caller. Construction parses the JSON request, picks a
 * temp file from ImageName and a "camera" file, and starts the photo capture. doCropPhoto then
 * crops the captured file into the temp file. saveBitmap deletes the capture, has ImageHelper turn
 * the temp JPEG into its final name, and hands it to ImageSelector for upload. Both later steps
 * rely on the fields that execute sets, and each failure is sent to the methodName callback with
 * status 0.
 */
package com.lanveria.utils.image;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraImage {
    private String methodName, Api, Url, uploadType,imageName;
    // 拍摄照片的临时保存文件
    private File mCurrentTempFile;
    /**
     * Holds the raw capture; it stays null if the request was empty or malformed, which turns
     * doCropPhoto into a no-op.
     */
    private File mCurrentCameraFile;
    private int maxSize;

    /**
     * methodName is stored before execute runs, because execute's error callbacks address it.
     */
    public CameraImage(String mFuncName, String jData,int size) {
        methodName = mFuncName;
        maxSize = size;
        execute(jData);
    }

    /**
     * 修剪照片并保存
     */
    public void doCropPhoto() {
        if (mCurrentCameraFile == null) {
            return;
        }
        Uri uri;
        // From SDK versions above M, the file is exposed through the FileProvider authority
        // "<package>.provider"; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
            uri = FileProvider.getUriForFile(AppActivity.mActivity,AppActivity.mActivity.getApplicationContext().getPackageName()+".provider",mCurrentCameraFile);
        }else{
            uri = Uri.fromFile(mCurrentCameraFile);
        }
        if (uri != null){
            // Crops to a maxSize square, which is 2048x2048 when ImageSelector creates this for a
            // camera pick.
            ImageHelper.doCropPhoto(uri,mCurrentTempFile,methodName, 1003, maxSize, maxSize);
        }
    }

    /**
     * 保存图片结果回调
     */
    public void saveBitmap() {
        // A missing temp file means the crop produced no output, so the upload is not attempted.
        if (mCurrentTempFile == null || !mCurrentTempFile.exists()) {
            PublicEvent.getInstance().callLuaEvent(methodName, "头像保存失败", 0);
            return;
        }
        if (mCurrentCameraFile != null && mCurrentCameraFile.exists()) {
            mCurrentCameraFile.delete();
        }
        // For ImageName "avatar" this turns "avatartemp.jpeg" into "avatar.jpeg", the same name
        // that upLoadImage rebuilds from imageName.
        boolean isDecode = ImageHelper.renameFileAndDecode(imageName + "temp.jpeg",
                imageName + ".jpeg");
            if (isDecode) {
                ImageSelector.getInstance().upLoadImage(methodName,imageName, Url, Api, uploadType);
            } else {
                PublicEvent.getInstance().callLuaEvent(methodName, "头像压缩失败", 0);
            }
    }

    public void execute(String jData) {
        if (jData == null || jData.isEmpty()){
            PublicEvent.getInstance().callLuaEvent(methodName,
                    "data form lua was null", 0);
            return;
        }
        try {
            JSONObject jObject = new JSONObject(jData);
            // optString gives an empty string for missing keys, so only malformed JSON reaches the
            // catch below.
            imageName = jObject.optString("ImageName");
            Api = jObject.optString("Api");
            Url = jObject.optString("Url");
            uploadType = jObject.optString("uploadType");
            mCurrentTempFile = ImageHelper.getPhotoTempFile(imageName);
            mCurrentCameraFile = ImageHelper.getPhotoFile("camera");
            ImageHelper.invokeTakePhoto(mCurrentCameraFile);
        } catch (JSONException e) {
            PublicEvent.getInstance().callLuaEvent(methodName,
                    " parse data form lua error", 0);
        }


    }

}
