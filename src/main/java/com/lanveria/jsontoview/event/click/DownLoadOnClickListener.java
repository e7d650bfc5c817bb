/*
 * Downloads a file into the cache directory while showing progress, then offers an install button
 * that opens it as an Android package. param names five view tags separated by '|' (download
 * button, follow-up button, progress text, progress bar, install button), and the URL comes from
 * the clicked view's tag key 2130837520. Click swaps the buttons for the progress views and builds
 * the DownloadTask callbacks; down names the file, starts the task and stops it when the dialog is
 * dismissed. The file field carries the download target from down to the install click.
 */
package com.lanveria.jsontoview.event.click;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanveria.jsontoview.cache.MD5FileName;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.task.DownloadTask;
import com.lanveria.jsontoview.util.L;
import com.solmelor.data.StaticParameter;

import java.io.File;

public class DownLoadOnClickListener extends BaseOnClickListener {

    private static final String TAG = "DownLoadOnClickListener";
    private File file;

    @Override
    public void Click(View v) {
        String btn_down_id = null;
        String btn_down_id_after = null;
        String progress_text_id = null;
        String progress_bar_id = null;
        String btn_install_id = null;
        String down_url = null;

        try {
            // Tags are assigned in order, so a param with fewer than five parts keeps the earlier
            // tags and leaves the rest null, and findViewWithTag then finds no view for those.
            String[] params = param.split("\\|");
            btn_down_id = params[0];
            btn_down_id_after = params[1];
            progress_text_id = params[2];
            progress_bar_id = params[3];
            btn_install_id = params[4];
        } catch (Exception e1) {
            e1.printStackTrace();
            L.i(TAG, "参数不完整");
        }

        try {
            // A tag that is not a String fails the cast and leaves down_url null, which later
            // keeps the download from starting.
            down_url = (String) v.getTag(2130837520);
        } catch (Exception e) {
            L.i(TAG, "下载地址为空");
        }

        View rootView = v.getRootView();
        if (rootView == null)
            return;

        View btn_down = rootView.findViewWithTag(btn_down_id);
        View btn_down_after = rootView.findViewWithTag(btn_down_id_after);
        final View progress_text = rootView.findViewWithTag(progress_text_id);
        final View progressBar = rootView.findViewWithTag(progress_bar_id);
        final View install_btn = rootView.findViewWithTag(btn_install_id);

        // All three buttons are hidden and both progress views shown before the download; views
        // not found are skipped.
        if (btn_down != null) {
            btn_down.setVisibility(View.GONE);
        }

        if (btn_down_after != null) {
            btn_down_after.setVisibility(View.GONE);
        }

        if (install_btn != null) {
            install_btn.setVisibility(View.GONE);
        }

        if (progress_text != null) {
            progress_text.setVisibility(View.VISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        DownloadTask.CallBack downback = new DownloadTask.CallBack() {

            @Override
            public void success() {
                if (progress_text != null) {
                    progress_text.setVisibility(View.GONE);
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (install_btn != null) {
                    install_btn.setVisibility(View.VISIBLE);
                    // Opens the file set by down with ACTION_VIEW as an Android package if it
                    // exists; the dialog closes either way.
                    install_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (file != null && file.exists()) {
                                Log.e("OpenFile", file.getName());
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Intent.ACTION_VIEW);
                                // 设置intent的数据和类型属性
                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                context.startActivity(intent);
                            }
                            closeDialog();
                        }
                    });
                }
            }

            @Override
            public void stop() {

            }

            @Override
            public void failure() {
                // Failure only posts StaticParameter.download_failure as a what = 3 message; the
                // progress views stay shown and the buttons hidden.
                Message msg = StaticParameter.handler.obtainMessage();
                msg.what = 3;
                msg.obj = StaticParameter.download_failure;
                StaticParameter.handler.sendMessage(msg);
            }
        };
        // The download starts only when both progress views exist with the right types and a URL
        // was found.
        if (progress_text != null && progressBar != null) {
            if (progressBar instanceof ProgressBar && progress_text instanceof TextView && down_url != null) {
                down((ProgressBar) progressBar, (TextView) progress_text, downback, down_url);
            }
        }
    }

    /**
     * @param mProgressBar
     * @param mTextView
     * @param down_url
     * @param back         下载 文件名的生成规则，将字符串转码成MD5，并上后缀名
     */
    public void down(ProgressBar mProgressBar, TextView mTextView, final DownloadTask.CallBack back, String down_url) {
        MD5FileName md5FileName = new MD5FileName();
        String filename = md5FileName.generate(down_url);
        String name = Uri.parse(down_url).getLastPathSegment();
        // The extension comes from the URL's last path segment, e.g. a URL ending in /game.apk
        // adds ".apk" to the generated name, and a segment without a dot adds nothing.
        filename = filename + (name != null && name.contains(".") ? name.substring(name.lastIndexOf(".")) : "");
        L.i(TAG, "下载文件名为：" + filename);

        File dir = null;
        // The external cache is used only when storage is mounted and a directory is returned;
        // otherwise the internal cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalCacheDir();
        }

        if (dir == null) {
            dir = context.getCacheDir();
        }

        file = new File(dir.getAbsolutePath() + "/" + filename);
        L.i(TAG, "下载文件存放的路径地址为：" + file.getAbsolutePath());
        L.i(TAG, "更新地址为：" + down_url);
        final DownloadTask task = new DownloadTask(down_url, mProgressBar, mTextView, file, back);
        task.execute();

        // getDialog relies on mCurrentView from onClick, so down expects to run from a click
        // inside a dialog.
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                L.i(TAG, "停止下载");
                task.stop(true);
            }
        });
    }

    @Override
    public void setParam(String param) {
        this.param = param;
    }
}
