package com.lanveria.analytics;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.CommonController;
import com.lanveria.made.AppActivity;
import com.facebook.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Screen shown after a crash. It displays the "error" extra and offers to restart the game or end
 * the process.
 */
public class CrashActivity extends Activity implements View.OnClickListener {

	private Button restart = null;
	private Button close = null;
	private TextView crashText  = null;
	
	/**
	 * Writes a device header and the logcat dump to log.txt under the base path, and shows the
	 * same text on screen. On an IOException both streams are closed quietly and the view keeps
	 * the error extra.
	 */
	public void handleException() {
        PackageInfo info = null;
        PackageManager manager = this.getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
        }
        String model = android.os.Build.MODEL;
        // Adds the manufacturer only when the model does not already start with it, so the name is
        // never doubled.
        if (!model.startsWith(android.os.Build.MANUFACTURER)){
            model = android.os.Build.MANUFACTURER + " " + model;
        }
        String path = AppActivity.mActivity.getBasePath() + "/." + getPackageName() + "/susunLog/";
        String fullPath = path + "log.txt";
        File myfile = new File(fullPath);
        FileWriter save = null;
        InputStreamReader reader = null;
        try {
			String command = "logcat -d -v time";
			// On API 15 and below, only the susunLog, dalvikvm and System.err tags are kept and
			// all others are silenced by *:s. Newer versions dump every tag.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				command = "logcat -d -v time susunLog:v dalvikvm:v System.err:v *:s";
			}
			Process p = Runtime.getRuntime().exec(command);
            reader = new InputStreamReader(p.getInputStream());
            save = new FileWriter(myfile);
            // Each header line goes to both the buffer and the file, so the screen and log.txt
            // match.
            StringBuffer sb = new StringBuffer("");
            sb.append("Android version: " + android.os.Build.VERSION.SDK_INT + "\n");
            save.write("Android version: " + android.os.Build.VERSION.SDK_INT + "\n");
            sb.append("Device: " + model + "\n");
            save.write("Device: " + model + "\n");
            // info stays null when the package lookup failed, and "(null)" is printed instead.
            sb.append("App version: " + (info == null ? "(null)" : info.versionCode) + "\n");
            save.write("App version: " + (info == null ? "(null)" : info.versionCode) + "\n");
            char[] buffer = new char[10000];
            while (true) {
            	// -d makes logcat exit after dumping, so read eventually returns -1 and the loop
            	// ends.
            	int num = reader.read(buffer, 0, 10000);
            	if (-1 == num) break;
            	sb.append(buffer, 0, num);
            	save.write(buffer, 0, num);
            }
            crashText.setText(sb.toString());
            reader.close();
            save.close();
        } catch (IOException e) {
        	if (save != null) {
				try {
					save.close();
				} catch (IOException e1) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
        }
    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Restart opens the game activity through the shared interface. Close ends the process
		// with status 1.
		if (id == R.id.button) {
			Intent intent  = new Intent(this, CommonController.getInstance().getCommonInterface().getGameActivityClass());
			startActivity(intent);
			finish();
		} else if (id == com.lanveria.capsasusun.R.id.button2) {
			System.exit(1);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lanveria.capsasusun.R.layout.activity_crash);
		restart = (Button) findViewById(R.id.button);
		close = (Button) findViewById(com.lanveria.capsasusun.R.id.button2);
		crashText = (TextView) findViewById(com.lanveria.capsasusun.R.id.crash_text);
		restart.setOnClickListener(this);
		close.setOnClickListener(this);
		// The launching intent must carry extras; a null extras bundle throws here.
		String error = (String) getIntent().getExtras().get("error");
		crashText.setText(error);
	}
}
