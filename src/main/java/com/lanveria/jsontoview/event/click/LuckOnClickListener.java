/*
 * Spins a lucky-draw pointer to a sector chosen by a server reply, then shows a result dialog.
 * param holds three '|' parts: the dialog view name, the data URL passed through
 * Config.get_submit, and the tag of the view to rotate. Click fetches the data on the shared
 * thread pool; the reply reaches the handler as message 1, which shows the dialog at once for a
 * negative status or calls start to spin. The animation listener posts message 2 at the end of the
 * spin to show the dialog with the saved reply. isStart and startDegree persist across clicks,
 * blocking new draws during a spin and letting each spin continue from the last angle.
 */
package com.lanveria.jsontoview.event.click;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.event.base.BaseActionListener;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.factory.ThreadPoolFactory;
import com.lanveria.jsontoview.holder.DialogViewHolder;
import com.lanveria.jsontoview.task.NetWorkRunnable;
import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.Config;
import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.window.LanveriaDialog;
import com.solmelor.data.StaticParameter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckOnClickListener extends BaseOnClickListener {
    private static final String TAG = "LuckOnClickListener";
    String jsonDialogViewUrl = null;
    BaseActionListener.CallBack back;
    private View view;
    private View point;
    /**
     * Accumulated rotation in degrees, only ever increased, so each RotateAnimation starts from
     * the angle the previous one left.
     */
    private int startDegree = 0;
    /**
     * Milliseconds per random full turn of a spin.
     */
    private static final long ONE_WHEEL_TIME = 500;

    @Override
    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public void setCallBack(BaseActionListener.CallBack callBack) {
        this.back = callBack;
        super.setCallBack(callBack);
    }

    @Override
    public void Click(View v) {
        view = v;

        if (param == null)
            return;
        // A click while a spin is running is ignored.
        if (isStart) {
            return;
        }

        String[] data = param.split("\\|");
        String jsonDataUrl = null;
        String point_id = null;
        try {
            // Parts are assigned in order and a short param leaves later ones null; without a data
            // URL or a found pointer view no request is made.
            jsonDialogViewUrl = data[0];
            jsonDataUrl = data[1];
            point_id = data[2];
        } catch (Exception e) {
        }

        View rootview = v.getRootView();
        if (rootview != null && point_id != null) {
            point = rootview.findViewWithTag(point_id);
        }

        String submitUrl = Config.get_submit(jsonDataUrl, null);
        L.i("抽奖地址：" + submitUrl);
        if (jsonDataUrl != null && point != null) {
            //请求要展示的抽奖数据
            NetWorkRunnable net = new NetWorkRunnable(submitUrl, new NetworkCallBack() {

                @Override
                public void loadJsonDataSuccess(String string) {
                    // The reply arrives on a pool thread, so it is handed to handler, which runs
                    // on the thread that created this listener.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = string;
                    handler.sendMessage(msg);
                }

                @Override
                public void loadJsonDataFailure() {
                    Message msg = StaticParameter.handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = StaticParameter.network_error_toast;
                    StaticParameter.handler.sendMessage(msg);
                }
            });
            ThreadPoolFactory.getThreadPool().execute(net);
        }
    }

    private Handler handler = new Handler() {
        // Keeps the reply from message 1 so the message 2 case can build the dialog after the
        // spin.
        String data = null;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:                //请求数据成功
                    String json = msg.obj.toString();
                    if (json != null) {
                        data = json;
                        try {
                            JSONObject obj = new JSONObject(json);
                            int index = obj.optInt("index", 0);
                            int count = obj.optInt("count", 0);
                            int status = obj.optInt("status");
                            // Any negative status skips the spin and shows the dialog immediately;
                            // a missing status reads as 0 and spins.
                            if (status == -10000 || status == -10001 || status < 0) {       //如果状态码为无效，直接加载视图。
                                new ViewUtil().createView_Data(context, jsonDialogViewUrl, data, DialogViewHolder.class, new ViewUtil.LoadViewOnListener() {
                                    @Override
                                    public void loadSuccess(ViewUtil viewUtil, View view, HashMap<String, View> mapNeedCodeView) {
                                        LanveriaDialog lanveriaDialog = new LanveriaDialog(context, view, mapNeedCodeView);
                                        lanveriaDialog.show();
                                        lanveriaDialog.setCallBack(back);
                                    }

                                    @Override
                                    public void loadFailure(String msg) {
                                    }
                                });
                            } else if (point != null) {
                                start(point, index, count);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:        //动画结束，展示页面
                    new ViewUtil().createView_Data(context, jsonDialogViewUrl, data, DialogViewHolder.class, new ViewUtil.LoadViewOnListener() {
                        @Override
                        public void loadSuccess(ViewUtil viewUtil, View view, HashMap<String, View> mapNeedCodeView) {
                            LanveriaDialog lanveriaDialog = new LanveriaDialog(context, view, mapNeedCodeView);
                            lanveriaDialog.show();
                            lanveriaDialog.setCallBack(back);
                        }

                        @Override
                        public void loadFailure(String msg) {
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    };
    boolean isStart = false;

    /**
     * View v:需要旋转的控件  index：目标抽奖项的序号      count:抽奖等份
     */
    public void start(View v, int index, int count) {
        if (count <= 0) {
            return;
        }
        // Each sector spans 360 / count whole degrees; with count 8 the sectors start at 0, 45, 90
        // and so on.
        int splitDegree = 360 / count;
        int[] degreePlus = new int[]{5, 6, 7, 8};
        int[] splitArray = new int[count];
        for (int i = 0; i < count; i++) {        //设置每个抽奖item对应的角度范围
            splitArray[i] = i * splitDegree;
        }

        int RandomWheelNum = degreePlus[(int) (Math.random() * 4)]; //随机转/5 - 8/圈
        // With count 8: from startDegree 0 to index 3, localArea is 0 and the extra angle is 135;
        // from 1935 to index 1, localArea is 3, so slot 8 - 3 + 1 = 6 adds 270 and ends in sector
        // 1.
        int localArea = (startDegree % 360) / splitDegree;        //获取当前处于第几个抽奖item
        int localDegree = splitArray[localArea > index ? count - localArea + index : index - localArea];
        //获取当前停留的位置
        int totalDegree = RandomWheelNum * 360 + localDegree;    //转下一个位置需要执行的角度

        RotateAnimation animation = new RotateAnimation(startDegree, startDegree + totalDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        startDegree += totalDegree;
        // localDegree is below 360, so the division adds nothing and e.g. 6 turns take 3000 ms.
        long totalLong = ONE_WHEEL_TIME * (RandomWheelNum + localDegree / 360);
        animation.setDuration(totalLong);
        // Keeps the pointer at its end angle, matching the startDegree the next spin begins from.
        animation.setFillAfter(true);
        animation.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
        animation.setAnimationListener(al);

        v.startAnimation(animation);
    }

    private Animation.AnimationListener al = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // The clicked view is disabled and isStart blocks Click until onAnimationEnd clears
            // both.
            isStart = true;
            if (point != null) {
                view.setEnabled(false);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isStart = false;
            view.setEnabled(true);
            // Message 2 makes the handler show the result dialog with the reply saved in case 1.
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    };
}
