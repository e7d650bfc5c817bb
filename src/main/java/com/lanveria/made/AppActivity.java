package com.lanveria.made;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanveria.analytics.AdAnalyticsController;
import com.lanveria.capsasusun.R;
import com.lanveria.facebook.Facebook;
import com.lanveria.network.AppHttpRequestController;
import com.lanveria.platform.interactive.NormalEvent;
import com.lanveria.platform.interactive.PlatformAutoEvent;
import com.lanveria.topon.TopOnAdManager;
import com.lanveria.utils.NetworkTypeController;
import com.lanveria.widget.AppEditBoxView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Hosts the GL surface view and the boot cover view, and bridges to native storage and Lua. Native
 * storage and Lua calls are made only on the GL thread.
 */
public class AppActivity extends Activity {
    static {
        // Loaded when the class is initialized, so the native methods below are bound before any
        // instance code runs.
        System.loadLibrary("lua");
        System.loadLibrary("lanveria20");
        System.loadLibrary("socket");
    }

    /**
     * FIFO queue. runOnGlCallback appends to the end from any thread and onGLCallBack takes from
     * index 0 on the GL thread, so the list is synchronized.
     */
    private final List<GLCallBack> mEventQueue = Collections.synchronizedList(new ArrayList<GLCallBack>());
    /**
     * Set in onCreate. AppAccelerometer and the background advertising-id thread reach the
     * activity through it.
     */
    public static AppActivity mActivity;
    public static int mScreenWidth;
    public static int mScreenHeight;
    public AppGLSurfaceView mSurfaceView = null;
    public SurfaceView mBootSurfaceView = null;
    public boolean isActivityInit = false ;
    public boolean isBootFinish = false ;
    private AppHandler mHandler;
    public FrameLayout mOtherFrameLayout;
    public FrameLayout mGlFrameLayout;
    public AppEditBoxView mEdit;

    public List<String> tracks;
    public TopOnAdManager adManager;
    /**
     * Passed to requestPermissions so the permission result can be matched to this request.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    // 申请一般权限
    private final String[] loginPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE//写权限
    };

    /**
     * read system property
     * @param key key of the value
     * @return value
     */
    private native static String sysGetString(String key);

    /**
     * write system property
     * @param key key of the value
     * @param value value
     */
    private native static int sysSetString(String key, String value);

    /**
     * read system property
     * @param key key of the value
     * @param defaultValue non found default
     * @return value ore defaultValue
     */
    private native static int sysGetInt(String key, int defaultValue);

    /**
     * write system property
     * @param key key of the value
     * @param value value
     */
    private native static int sysSetInt(String key, int value);

    /**
     * read system property
     * @param key key of the value
     * @param defaultValue non found default
     * @return value ore defaultValue
     */
    private native static double sysGetDouble(String key, double defaultValue);

    /**
     * write system property
     * @param key key of the value
     * @param value value
     */
    private native static int sysSetDouble(String key, double value);

    /**
     * delete dict section
     * @param section section to delete
     */
    private native static int dictDelete(String section);

    /**
     * read dict property
     * @param section section of the value
     * @param key key of the value
     * @return value bytes
     */
    private native static byte[] dictGetString(String section, String key);

    /**
     * read dict property
     * @param section section of the value
     * @param key key of the value
     * @param defaultValue non found default
     * @return value or defaultValue
     */
    private native static double dictGetDouble(String section, String key, double defaultValue);

    /**
     * read dict property
     * @param section section of the value
     * @param key key of the value
     * @param defaultValue non found default
     * @return value or defaultValue
     */
    private native static int dictGetInt(String section, String key, int defaultValue);

    private native static int dictSetString(String section, String key, byte[] byte_text);
    private native static int dictSetDouble(String section, String key, double value);
    private native static int dictSetInt(String section, String key, int value);
    private native static int callLua(String lua);
    /**
     * check the call is on gl thread
     * @return true when on gl thread
     */
    public boolean checkIsGlThread() {
        if (mSurfaceView == null) {
            return false;
        }

        if (!mSurfaceView.isGLThread()) {
            return false;
        }

        return true;
    }

    /**
     * read system property
     * @param key key of the value
     * @return null when on other thread
     */
    public String sys_get_string(String key) {
        if (!checkIsGlThread()) {
            return null;
        }

        return sysGetString(key);
    }

    public int call_lua(String lua) {
        if (!checkIsGlThread()) {
            return -1;
        }
        return callLua(lua);
    }
    /**
     * write system property
     * @param key key of the value
     * @param value value
     * @return -1 when on other thread
     */
    public int sys_set_int(String key, int value) {
        if (!checkIsGlThread()) {
            return -1;
        }

        return sysSetInt(key, value);
    }

    /**
     * read dict property
     * @param section section of the value
     * @param key key of the value
     * @param defaultValue non found default
     * @return defaultValue when on other thread
     */
    public double dict_get_double(String section, String key, double defaultValue) {
        if (!checkIsGlThread()) {
            return defaultValue;
        }

        return dictGetDouble(section, key, defaultValue);
    }

    /**
     * read dict property
     * @param section section of the value
     * @param key key of the value
     * @param defaultValue non found default
     * @return defaultValue when on other thread
     */
    public int dict_get_int(String section, String key, int defaultValue) {
        if (!checkIsGlThread()) {
            return defaultValue;
        }

        return dictGetInt(section, key, defaultValue);
    }

    /**
     * read dict property
     * @param section section of the value
     * @param key key of the value
     * @return value or "", null when on other thread
     */
    public String dict_get_string(String section, String key) {
        if (!checkIsGlThread()) {
            return null;
        }

        byte[] value = dictGetString(section, key);
        
        // A null or empty result both become "", so a missing key cannot be told apart from an
        // empty value. null is kept for the off-thread case.
        if (null == value || 0 == value.length) {
            return "";
        }

        // Decodes with the platform default charset, the same one getBytes uses in
        // dict_set_string.
        return new String(value);
    }

    /**
     * set dict property
     * @param section section of the value
     * @param key key of the value
     * @param value value
     * @return -1 when on other thread
     */
    public int dict_set_double(String section, String key, double value) {
        if (!checkIsGlThread()) {
            return -1;
        }

        return dictSetDouble(section, key, value);
    }

    /**
     * set dict property
     * @param section section of the value
     * @param key key of the value
     * @param value value
     * @return -1 when on other thread
     */
    public int dict_set_int(String section, String key, int value) {
        if (!checkIsGlThread()) {
            return -1;
        }

        return dictSetInt(section, key, value);
    }

    /**
     * set dict property
     * @param section section of the value
     * @param key key of the value
     * @param text value
     * @return -1 when on other thread
     */
    public int dict_set_string(String section, String key, String text) {
        if (!checkIsGlThread()) {
            return -1;
        }

        // null and empty text are both stored as null bytes. Reading either back gives "".
        if (null == text || 0 >= text.length()) {
        	return dictSetString(section, key, null);
        }
        return dictSetString(section, key, text.getBytes());
    }

    /**
     * getBasePath for download or read/write
     * @return base path
     */
    public String getBasePath() {
    	String path = "";
    	
    	// On API 29 and above this uses the app-specific external directory. getExternalFilesDir
    	// returns null when storage is unavailable, and then the path stays "".
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    		File file = getExternalFilesDir("");
    		
    		if (file != null) {
    			path = file.getAbsolutePath();
    		}
    	} else {
    		path = Environment.getExternalStorageDirectory().getAbsolutePath();
    	}
		
		return path;
	}

    /**
     * get handler instance
     * @return AppHandler instance
     */
    public synchronized AppHandler getHandlerInstance() {
        // Handler() binds to the Looper of the calling thread. The first call comes from
        // initApplicationView on the UI thread.
        if (mHandler == null) {
            mHandler = new AppHandler();
        }

        return mHandler;
    }

    public class AppHandler extends Handler {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            // Message codes: 1 shows the no-OpenGL dialog and exits on OK, 2 is an HTTP timeout, 3
            // hides the boot view.
            case 1:
                new AlertDialog.Builder(mActivity)
                    .setTitle("message")
                    .setMessage("device not support openGL!")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            NormalEvent.getInstance().exitGame();
                        }
                    })
                    .create()
                    .show();
                break;
            case 2:
                AppHttpRequestController.getInstance().handleTimeout(msg);
                break;
            case 3: //hide BootSurfaceView
            	// Hides the boot view only while it is visible, so repeated messages do nothing.
            	if(mBootSurfaceView!=null && mBootSurfaceView.getVisibility()==SurfaceView.VISIBLE)
            	{
            		mBootSurfaceView.setVisibility(View.GONE);
            	}
            	break;
            default:
                break;
            }
        }
    }

    public interface GLCallBack {
        void run(GL10 gl);
    }

    /**
     * Runs at most one queued callback per call, so a backlog of n callbacks needs n calls to
     * drain.
     */
    public void onGLCallBack(GL10 gl) {
        if (!mEventQueue.isEmpty()) {
            GLCallBack e = mEventQueue.remove(0);
            e.run(gl);
        }
    }

    /**
     * run callback on GL thread
     * @param event GLCallBack event
     */
    public void runOnGlCallback(GLCallBack event) {
        mEventQueue.add(event);
    }

    public void runOnLuaThread(Runnable r) {
        // The runnable is dropped without notice while the surface view does not exist yet.
        if (mSurfaceView != null) {
            mSurfaceView.queueEvent(r);
        }
    }

    protected void init()
    {
        adManager = TopOnAdManager.getInstance(this);
    }

    /**
     * Returns false while the keyguard restricts input. onResume then retries the whole setup on
     * the next resume.
     */
    protected boolean initApplicationView(int layout)
    {
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.inKeyguardRestrictedInputMode())
        {
            return false ;
        }
        // Screen size must be read first, because both surface views are sized from mScreenWidth
        // and mScreenHeight.
        getScreenSize();
        AppBitmap.setContext(this);

        setContentView(layout);

        mGlFrameLayout = (FrameLayout) findViewById(R.id.for_gl);
        mOtherFrameLayout = (FrameLayout) findViewById(R.id.for_other);

        // The GL view is added before the boot view, so the boot view is drawn on top until
        // message 3 hides it.
        resetGlSurfaceView();
        resetBootSurfaceView();

        // set handler
        getHandlerInstance();
        // set network controller
        NetworkTypeController.getInstance().initNetworkController();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AdAnalyticsController.getInstance().initAdAnalytics();
        // init() sets adManager, which onResume uses on every later resume.
        init();
        return true ;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, because later code reaches the activity through this static field.
        mActivity = this;

        //facebook initialize
        Facebook.getInstance().initFacebook();

        boolean isApprove = false;
        isBootFinish = false;
        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(8);

        SharedPreferences sp = getSharedPreferences("permission", MODE_PRIVATE);//拿出存储的数据
        // The stored approval is reset to false below whenever any listed permission is not
        // granted.
        isApprove = sp.getBoolean("isApprove", false);
        // 获取广告标识符
        new Thread(new Runnable() {
            public void run() {
                try {
                    final String gaid = AdvertisingIdClient.getAdvertisingIdInfo(AppActivity.this).getId();
                    // Stored through the GL thread, because dict_set_string writes only there. If
                    // the surface view is not created yet, the value is not stored.
                    runOnLuaThread(new Runnable() {
                        @Override
                        public void run() {
                            AppActivity.mActivity.dict_set_string("android_app_info", "gaid", gaid);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }

            }
        }).start();

        // On API 23 and above, one missing runtime permission clears the flag and brings the
        // dialog back on this launch.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {//大于23后
            for (String permission:loginPermissions) {
                if (ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    isApprove = false;
                    SharedPreferences.Editor editor = getSharedPreferences("permission", MODE_PRIVATE).edit();
                    editor.putBoolean("isApprove", isApprove);
                    editor.apply();
                    break;
                }
            }
        }
        if (!isApprove) {
            showDeclareDialog();
        }
    }


    /**
     * show SurfaceView to show "Loading" on boot process of the app
     */
    private void resetBootSurfaceView() {
        // Full-screen view that covers the GL view during boot, until the handler receives message
        // 3.
        mBootSurfaceView = new SurfaceView(mActivity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
        mBootSurfaceView.setLayoutParams(layoutParams);
        mGlFrameLayout.addView(mBootSurfaceView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void resetGlSurfaceView() {
        mSurfaceView = new AppGLSurfaceView(mActivity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
        mSurfaceView.setLayoutParams(layoutParams);
        mGlFrameLayout.addView(mSurfaceView);
    }

    private void getScreenSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        Log.d(" gl life","system  activity onPause");
 	   	
        if (mSurfaceView != null) {
        	mSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The first successful initApplicationView does the full setup. Until it returns true, it
        // is retried on every resume.
        if(false == isActivityInit){
        	isActivityInit = initApplicationView(R.layout.activity_game);
        }
        else{
        	if (mSurfaceView != null) {
                Log.d(" gl life","system  activity onResume");
        		mSurfaceView.onResume();
                //检查奖励视频
                adManager.checkVideoRewardResult() ;
        	}
        	else{
        		// Recreates the GL view if it is missing after setup.
        		resetGlSurfaceView();
        	}
        }

        
        // Enabled on every resume and disabled in onStop. The enabled flag makes repeated enables
        // harmless.
        AppAccelerometer.getInstance().enableAccelerometer();
        NetworkTypeController.getInstance().registerNetworkReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        AppAccelerometer.getInstance().disableAccelerometer();
        NetworkTypeController.getInstance().unregisterNetworkReceiver();
    }

    /**
     * openUrlWithIntent
     * @param url url of the outsideUrl
     * @param title the title of the app chooser
     */
    public void openUrlWithIntent(String url, final String title) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        
        // url must be non-null. An empty url opens nothing.
        if(!url.isEmpty()){
            intent.setData(Uri.parse(url));
            
        	// The chooser is started on the UI thread, so this method may be called from the GL
        	// thread.
        	mActivity.runOnUiThread(new Runnable() {
                public void run() {
                	mActivity.startActivity(Intent.createChooser(intent, title));
                }
            });
        }
    }

    public static native void nativeCloseIme(byte[] byte_text,int status);

    /**
     * open the edit box
     * @param text_input default text when the edit opened
     * @param text_hint editbox hint text
     * @param max_length max length of the input text
     * @param text_int input type
     */
    public static void openIMEEdit(byte[] text_input, byte[] text_hint, int text_int, int max_length, int text_size,int text_color){
    	// Arguments are forwarded in the order text_input, text_hint, text_int, max_length,
    	// text_size, text_color.
    	PlatformAutoEvent.getInstance().openIMEEdit(text_input, text_hint, text_int, max_length, text_size, text_color);
    }

    /**
     * close the edit box
     */
    public static void closeIMEEdit() {
    	PlatformAutoEvent.getInstance().closeIMEEdit();
    }

    /**
     * play background music
     * @param background_path path of the background music
     * @param background_loop loop the background music
     */
    public static void playBackgroundMusic(String background_path, boolean background_loop) {
    	PlatformAutoEvent.getInstance().playBackgroundMusic(background_path, background_loop);
    }

    /**
     * preload background music
     * @param backgroundPath path of the background music
     */
    public static void preloadBackgroundMusic(String backgroundPath) {
    	PlatformAutoEvent.getInstance().preloadBackgroundMusic(backgroundPath);
    }

    /**
     * stop background music
     */
    public static void stopBackgroundMusic() {
    	PlatformAutoEvent.getInstance().stopBackgroundMusic();
    }

    /**
     * pause background music
     */
    public static void pauseBackgroundMusic() {
    	PlatformAutoEvent.getInstance().pauseBackgroundMusic();
    }

    /**
     * resume background music
     */
    public static void resumeBackgroundMusic() {
    	PlatformAutoEvent.getInstance().resumeBackgroundMusic();
    }

    /**
     * if background music is playing
     */
    public static boolean isBackgroundMusicPlaying() {
        return PlatformAutoEvent.getInstance().isBackgroundMusicPlaying();
    }

    /**
     * get background music volume
     * @return float value
     */
    public static float getBackgroundMusicVolume() {
        return PlatformAutoEvent.getInstance().getBackgroundMusicVolume();
    }

    /**
     * set background music volume
     * @param background_volume background music volume
     */
    public static void setBackgroundMusicVolume(float background_volume) {
    	PlatformAutoEvent.getInstance().setBackgroundMusicVolume(background_volume);
    }

    /**
     * play sound effect
     * @param effect_path sound effect sound path
     * @param effect_loop loop the sound effect
     * @return int value
     */
    public static int playEffect(String effect_path, boolean effect_loop) {
    	return PlatformAutoEvent.getInstance().playEffect(effect_path, effect_loop);
    }

    /**
     * stop sound effect
     * @param soundId the value return by playEffect function
     */
    public static void stopEffect(int soundId) {
    	PlatformAutoEvent.getInstance().stopEffect(soundId);
    }

    /**
     * set the animation interval
     * @param interval interval
     */
    public static void setAnimationInterval(double interval) {
        PlatformAutoEvent.getInstance().setAnimationInterval(interval);
    }

    /**
     * init show Permission dialog
     */
    private void showDeclareDialog() {
        // The dialog cannot be cancelled, so the user must pick agree or refuse.
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_explain)
                .setNegativeButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Approval is saved before the permission results arrive. The check in
                        // onCreate clears it again on the next launch if anything is still denied.
                        ActivityCompat.requestPermissions(mActivity, loginPermissions, AppActivity.PERMISSION_REQUEST_CODE);
                        SharedPreferences.Editor editor = getSharedPreferences("permission", MODE_PRIVATE).edit();
                        editor.putBoolean("isApprove", true);
                        editor.apply();
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.refuse, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refusing closes the activity. The saved approval stays false, so the dialog
                // returns on the next launch.
                finish();
            }
        }).setCancelable(false).show();
    }
}
