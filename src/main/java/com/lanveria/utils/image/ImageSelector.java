/*
 * Routes Lua image requests by type and uploads the finished images. executeChooseImage creates a
 * gallery pick capped at 2048, a camera capture capped at 2048, or a feedback gallery pick capped
 * at 1024. The newest request is kept in a public field so that later result handling can reach
 * it, and an unknown type does nothing. upLoadImage sends the saved JPEG through UploadImage and
 * relays the outcome to the Lua callback: 1 with the server data, or 0 with the error.
 */
package com.lanveria.utils.image;

import com.lanveria.platform.interactive.InitializationEvents;
import com.lanveria.platform.interactive.PublicEvent;

public class ImageSelector {
    public CameraImage cameraImage;
    public LocalImage localImage;
    /**
     * These type codes are mutable statics, compared by value against the type argument.
     */
    public static int LOCAL_CHOOSE_TYPE = 1 ;
    public static int TAKE_PHOTO_TYPE = 2;
    public static int FEEDBACK_TYPE = 3;
    public static final int MAXSIZE = 2048;
    private  static final int FEEDBACK_MAXSIZE = 1024;
    private static ImageSelector imageSelector = null;

    /**
     * Created on first call and shared afterwards, so the cameraImage and localImage fields
     * persist between requests.
     */
    public static ImageSelector getInstance() {
        if (imageSelector == null) {
            imageSelector = new ImageSelector();
        }
        return imageSelector;
    }


    public void executeChooseImage(String mFuncName, String jData, final int type) {
        if (type == LOCAL_CHOOSE_TYPE){
            localImage =  new LocalImage( mFuncName,  jData, type,MAXSIZE);
        }else if (type == TAKE_PHOTO_TYPE){
            cameraImage =  new CameraImage( mFuncName,  jData,MAXSIZE);
        }else if (type == FEEDBACK_TYPE){
             localImage =  new LocalImage( mFuncName,  jData, type,FEEDBACK_MAXSIZE);
        }
    }

    public void upLoadImage(final String mFuncName,String imageName, String Url, String Api, String uploadType) {
        // The path is the image directory plus, for example, "avatar" plus ".jpeg", matching the
        // name that the save step produced.
        String filePath = InitializationEvents.getInstance().getmImagePath() + imageName + ".jpeg";
        // Both callbacks run on UploadImage's worker thread, not on the caller's thread.
        UploadImage.getInstance().execute(filePath, Url, Api, new UploadImage.UploadImageListener() {
            @Override
            public void failed(String error) {
                PublicEvent.getInstance().callLuaEvent(mFuncName, error, 0);
            }
            @Override
            public void success(String data) {
                PublicEvent.getInstance().callLuaEvent(mFuncName, data, 1);

            }
        }, uploadType);
    }
}
