package com.lanveria.utils.image;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles gallery picks. For FEEDBACK_TYPE nothing is uploaded; the image name is returned to Lua
 * instead.
 */
public class LocalImage {
	private String methodName, Api, Url, uploadType,imageName;
	// 拍摄照片的临时保存文件
	private File mCurrentTempFile;
	private int maxSize;
	private boolean isNeedUpload;
	private int pickType;

	public LocalImage(String methodName, String jData,int type,int size) {
		this.methodName = methodName;
		maxSize = size;
		isNeedUpload = true;
		pickType = type;
		if (pickType == ImageSelector.FEEDBACK_TYPE){
			isNeedUpload = false;
		}
		execute(jData);
	}

	public void doCropPhoto( Uri uri, int w, int h) {
		if (uri != null) {
			ImageHelper.doCropPhoto(uri, ImageHelper.getPhotoTempFile(imageName),
					methodName, 1004, w, h);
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
			imageName = jObject.optString("ImageName");
			Api = jObject.optString("Api");
			Url = jObject.optString("Url");
			uploadType = jObject.optString("uploadType");
			mCurrentTempFile = ImageHelper.getPhotoTempFile(imageName);
			ImageHelper
					.doPickPhotoFromGallery(AppActivity.mActivity, mCurrentTempFile);
		} catch (JSONException e) {
			PublicEvent.getInstance().callLuaEvent(methodName,
					" parse data form lua error", 0);
		}

	}

	/**
	 * While the temp file does not exist yet, the call is treated as the gallery result. Only requestCode ==
	 * 1001 with a data URI starts the crop; anything else fails.
	 */
	public void saveBitmap(Intent data, int requestCode) {
		if (mCurrentTempFile == null || !mCurrentTempFile.exists()) {
			if (requestCode == 1001) {
				Uri uri = data.getData();
				if (uri != null) {
					int width = maxSize;
					int height = maxSize;
					// Feedback crops keep the source aspect ratio, capped at maxSize wide. For
					// example, 4000x3000 with maxSize 1024 gives 1024x768. Narrower images keep
					// their own size; an unreadable size and other picks crop to a maxSize square.
					if (pickType == ImageSelector.FEEDBACK_TYPE){
						BitmapFactory.Options options =  new BitmapFactory.Options();
						// Reads only the dimensions; no pixel data is decoded.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(ImageHelper.checkPath(AppActivity.mActivity, uri),options);
						if (options.outWidth>maxSize){
							width = maxSize;
							// Multiplying before dividing keeps integer precision. outWidth
							// exceeds maxSize here, so it is never zero.
							height = maxSize * options.outHeight / options.outWidth;
						}else if (options.outWidth > 0){
							width = options.outWidth;
							height = options.outHeight;
						}
					}
					doCropPhoto(uri, width, height);
				} else {
					PublicEvent.getInstance().callLuaEvent(methodName, "头像保存失败", 0);
				}
			} else {
				PublicEvent.getInstance().callLuaEvent(methodName, "头像保存失败", 0);
			}
			return;
		}
		// Same rename-and-decode step as CameraImage once the crop has written the temp file.
		boolean isDecode = ImageHelper.renameFileAndDecode(imageName + "temp.jpeg",
				imageName + ".jpeg");
			if (isDecode) {
				if (isNeedUpload) {
					ImageSelector.getInstance().upLoadImage(methodName,imageName, Url, Api, uploadType);
				}else{
					PublicEvent.getInstance().callLuaEvent(methodName, imageName, 1);
				}
			} else {
				PublicEvent.getInstance().callLuaEvent(methodName, "头像压缩保存失败", 0);
			}
		}

}
