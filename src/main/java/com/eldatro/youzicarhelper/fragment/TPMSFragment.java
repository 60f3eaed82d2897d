/*
 * Shows the tire-pressure monitoring (TPMS) page. It draws four wheel circles with a speed-balance
 * percentage each, a warning line and a link-status line, all from a CarInfo snapshot. Every
 * update goes through initCarInforData. Callers are the parser's data listener, the
 * connect/disconnect broadcast receiver and onCreateView, and each passes either the shared
 * CarInfo instance or a fresh empty one. That method posts to the UI thread, computes the average
 * wheel speed, writes the four balance texts and then calls setTpmsAlarm to colour the circles and
 * choose the status texts. The receiver and the data listener are registered while the view is
 * created and released in onDestroyView.
 */
package com.eldatro.youzicarhelper.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldatro.youzicarhelper.bt_util.BluetoothControl;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.carversion.activity.Main;
import com.eldatro.youzicarhelper.interfaceutil.CarInfoDataChengeListener;
import com.eldatro.youzicarhelper.myview.MyCircleView;
import com.eldatro.youzicarhelper.parcelable.CarInfo;
import com.eldatro.youzicarhelper.parsedata.ParseData;

/**
 * Holds view references that are filled once in initView and then rewritten on every data update.
 */
public class TPMSFragment extends Fragment {

    //平均轮速
    private float averageWheelSpeed;
    /**
     * Names the abnormal wheel and is tinted red or yellow by warning level; it is hidden when no
     * wheel is flagged.
     */
    private TextView text_warn;
    /**
     * Balance texts show each wheel's speed relative to the four-wheel average as a percentage
     * around 100%.
     */
    private TextView text_lf_balance;
    private TextView text_rf_balance;
    private TextView text_lr_balance;
    private TextView text_rr_balance;

    /**
     * Animated wheel rings that are recoloured per alarm; they are started and shown only when the
     * device is bonded and connected.
     */
    private MyCircleView lf_circle;
    private MyCircleView lr_circle;
    private MyCircleView rf_circle;
    private MyCircleView rr_circle;
    //报警状态灯
    private ImageView img_warn_icon;
    /**
     * Shared status line whose text and colour depend on TPMS support, TPMS link flags and
     * Bluetooth state, with the Bluetooth check applied last.
     */
    private TextView text_link_state;
    private TextView text_remind;

    /**
     * Small car image whose drawable marks the abnormal wheel, or shows the normal car.
     */
    private ImageView img_tpms_warn;
    /**
     * Shown when the tire-pressure save state is 0; otherwise the remind text is shown instead.
     */
    private ImageView img_saveState;

    private RelativeLayout tpms_layout;

    private ImageView img_jiaoyan;
    /**
     * Created on the first tap of the check button and reused on later taps.
     */
    private AlertDialog alertDialog;

    /**
     * Opened in initView; it supplies the "bondSuccess" flag that gates the wheel circles.
     */
    private SharedPreferences preferences;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound and listeners set before the first initCarInforData call, because
        // that call writes to these views.
        View view = inflater.inflate(R.layout.fragment_tpms1,container,false);
        //初始化控件
        initView(view);
        setListener();
        //初始化数据
        if (!BluetoothControl.getInstance().getConnectedState()){
            initCarInforData(new CarInfo());
        }else {
            initCarInforData(CarInfo.getInstance());
        }

        /**注册蓝牙连接断开接收器*/
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.eldatro.disconnect");//蓝牙断开
        intentFilter.addAction("com.eldatro.connect");//蓝牙连接成功
        // Registered here and unregistered in onDestroyView, so each created view holds exactly
        // one registration.
        getActivity().registerReceiver(mReceiver,intentFilter);
        return view;
    }
    //蓝牙断开和连接接收器
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receivers registered without a handler run on the main thread, so the runOnUiThread
            // calls below run at once and in order: first the data refresh, then this hiding.
            if ("com.eldatro.disconnect".equals(intent.getAction())){
                // Resets the page with an empty CarInfo before the block below hides the circles
                // and balance texts.
                initCarInforData(new CarInfo());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //设置此页面相关控件不可见
                        /**停止动画*/
                        lf_circle.stop();
                        lr_circle.stop();
                        rf_circle.stop();
                        rr_circle.stop();
                        // Hiding happens after the refresh, so the rings stay hidden even if the
                        // refresh had shown them.
                        lf_circle.setVisibility(View.INVISIBLE);
                        lr_circle.setVisibility(View.INVISIBLE);
                        rf_circle.setVisibility(View.INVISIBLE);
                        rr_circle.setVisibility(View.INVISIBLE);
                        text_lf_balance.setVisibility(View.INVISIBLE);
                        text_rf_balance.setVisibility(View.INVISIBLE);
                        text_lr_balance.setVisibility(View.INVISIBLE);
                        text_rr_balance.setVisibility(View.INVISIBLE);

                        // Forces the disconnected message into the status line, replacing whatever
                        // setTpmsAlarm wrote for the empty CarInfo.
                        text_link_state.setVisibility(View.INVISIBLE);
                        text_link_state.setVisibility(View.VISIBLE);
                        text_link_state.setText("蓝牙未连接");
                        text_link_state.setTextColor(Color.parseColor("#00FF00"));
                    }
                });
            }else if ("com.eldatro.connect".equals(intent.getAction())){
                // On reconnect, the shared CarInfo is displayed again; the circles become visible
                // again only if the bond flag is set.
                initCarInforData(CarInfo.getInstance());
            }
        }
    };

    //解绑
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; it uses getActivity(), so it relies on the
        // fragment still being attached here.
        getActivity().unregisterReceiver(mReceiver);
        // Clears the listener so parser updates stop reaching this fragment's destroyed views.
        ParseData.getInstance().settpmsDataChangedListener(null);
    }

    //初始化控件
    private void initView(View view) {
        // Must run before any initCarInforData call, which reads preferences.
        preferences = getActivity().getSharedPreferences("eldatro",Context.MODE_PRIVATE);
        img_jiaoyan = (ImageView) view.findViewById(R.id.img_jiaoyan);

        text_warn = (TextView) view.findViewById(R.id.text_warn);
        text_lf_balance = (TextView) view.findViewById(R.id.text_lf_balance);
        text_rf_balance = (TextView) view.findViewById(R.id.text_rf_balance);
        text_lr_balance = (TextView) view.findViewById(R.id.text_lr_balance);
        text_rr_balance = (TextView) view.findViewById(R.id.text_rr_balance);

        text_link_state = (TextView) view.findViewById(R.id.text_link_state);
        text_remind = (TextView) view.findViewById(R.id.text_remind);

        img_tpms_warn = (ImageView) view.findViewById(R.id.img_tpms_warn);
        img_saveState = (ImageView) view.findViewById(R.id.img_saveState);
        //整个tpms界面
        tpms_layout = (RelativeLayout) view.findViewById(R.id.tpms_layout);
        //报警小图标
        img_warn_icon = (ImageView) view.findViewById(R.id.img_warn_icon);

        //左前轮
        lf_circle = (MyCircleView) view.findViewById(R.id.img_lf_circle);
        // Gives each ring its position code: 0 left front, 1 left rear, 2 right front, 3 right
        // rear.
        lf_circle.setBack(0);
        //左后
        lr_circle = (MyCircleView) view.findViewById(R.id.img_lr_circle);
        lr_circle.setBack(1);
        //右前轮
        rf_circle = (MyCircleView) view.findViewById(R.id.img_rf_circle);
        rf_circle.setBack(2);
        //右后
        rr_circle = (MyCircleView) view.findViewById(R.id.img_rr_circle);
        rr_circle.setBack(3);
    }

    //设置监听
    private void setListener() {
        /**点击校验按钮弹出AlertDialog*/
        img_jiaoyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //对话框只创建一次，之后直接显示
                if (alertDialog == null){
                    // The dialog is shown before the custom layout is set and before the window is
                    // looked up, so the layout replaces the dialog's default content and the
                    // buttons are found inside it.
                    alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.show();
                    Window window = alertDialog.getWindow();
                    //设置对话框窗口透明度
                    WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                    // Makes the dialog window 80% opaque.
                    lp.alpha = 0.8f;
                    alertDialog.getWindow().setAttributes(lp);
                    //设置弹出的AlertDialog的布局文件
                    alertDialog.setContentView(R.layout.mydialog);
                    alertDialog.setCanceledOnTouchOutside(true);
                    // The buttons come from the custom dialog layout, so they exist only after
                    // setContentView above.
                    TextView positive_button = (TextView) window.findViewById(R.id.btn_dialog_yes);
                    TextView negative_button = (TextView) window.findViewById(R.id.btn_dialog_no);

                    positive_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the check command with arguments (1, 0) only when TPMS is
                            // supported and the data-on flag is not 1 (1 is the state the status
                            // line reports as a communication break).
                            if (CarInfo.getInstance().getM_iSupportTpms() != 0){
                                //  说明车型支持TPMS，再判断是否在传输数据
                                if (CarInfo.getInstance().getM_iTpmsDataOn() != 1){
                                    //发送TPMS校验命令
                                    BluetoothControl.getInstance().sendTpmsChekc(1,0);
                                }
                            }
                            // Dismisses whether or not a command was sent, so a tap on confirm
                            // always closes the dialog.
                            alertDialog.dismiss();
                        }
                    });
                    negative_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }else {
                    alertDialog.show();
                }
            }
        });

        //数据监听器：
        ParseData.getInstance().settpmsDataChangedListener(new CarInfoDataChengeListener() {
            // Every parsed update repaints the page; initCarInforData moves the work to the UI
            // thread, so the listener's thread does not matter.
            @Override
            public void onCarInfoDataChangedListener(CarInfo carInfo) {
                initCarInforData(carInfo);
            }
        });

        // The cast needs the host activity to be Main; a tap anywhere on the page asks it to hide
        // its arrow.
        tpms_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("========点击屏幕");
                ((Main)getActivity()).sendHideArrowMessage();
            }
        });
    }

    //初始化数据
    private void initCarInforData(final CarInfo carInfo) {
        // All view updates are posted to the UI thread, so this method can be called from any
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //在UI线程中更新控件
                //计算出平均轮速
                averageWheelSpeed = (carInfo.getM_lfWheelSpeed() + carInfo.getM_rfWheelSpeed() + carInfo.getM_lrWheelSpeed() + carInfo.getM_rrWheelSpeed())/4.0f;
                //判断蓝牙是否连接
                if (BluetoothControl.getInstance().getConnectedState()){
                    text_lf_balance.setVisibility(View.VISIBLE);
                    text_rf_balance.setVisibility(View.VISIBLE);
                    text_lr_balance.setVisibility(View.VISIBLE);
                    text_rr_balance.setVisibility(View.VISIBLE);
                }else {
                    text_lf_balance.setVisibility(View.INVISIBLE);
                    text_rf_balance.setVisibility(View.INVISIBLE);
                    text_lr_balance.setVisibility(View.INVISIBLE);
                    text_rr_balance.setVisibility(View.INVISIBLE);
                }

                // Indices here are 0 left front, 1 right front, 2 left rear, 3 right rear,
                // matching the switch in setWheelBalance. Each offset is signed, so faster wheels
                // read above 100% and slower ones below.
                setWheelBalance(0,(carInfo.getM_lfWheelSpeed() - averageWheelSpeed));
                setWheelBalance(1,(carInfo.getM_rfWheelSpeed() - averageWheelSpeed));
                setWheelBalance(2,(carInfo.getM_lrWheelSpeed() - averageWheelSpeed));
                setWheelBalance(3,(carInfo.getM_rrWheelSpeed() - averageWheelSpeed));

                // Runs after the balance texts are set, so a flagged wheel can blank them again.
                setTpmsAlarm(carInfo);
                //ture说明蓝牙绑定过设备了,并且连接
                if (preferences.getBoolean("bondSuccess",false) && BluetoothControl.getInstance().getConnectedState()){
                    // The circles are started only when the device is both bonded and connected;
                    // otherwise their current state is left as it was.
                    lf_circle.start();
                    lr_circle.start();
                    rf_circle.start();
                    rr_circle.start();

                    lf_circle.setVisibility(View.VISIBLE);
                    lr_circle.setVisibility(View.VISIBLE);
                    rf_circle.setVisibility(View.VISIBLE);
                    rr_circle.setVisibility(View.VISIBLE);
                    text_lf_balance.setVisibility(View.VISIBLE);
                    text_rf_balance.setVisibility(View.VISIBLE);
                    text_lr_balance.setVisibility(View.VISIBLE);
                    text_rr_balance.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //设置报警状态
    private void setTpmsAlarm(CarInfo carInfo) {
        // Shown by default and hidden again only when the car model does not support TPMS.
        img_jiaoyan.setVisibility(View.VISIBLE);
        //判断车型是否支持
        //=0说明不支持
        if (carInfo.getM_iSupportTpms() == 0){
            System.out.println("=======柚子不支持胎压");
            text_link_state.setText("当前车型不支持TPMS");
            text_link_state.setTextColor(Color.parseColor("#FF0000"));
            text_link_state.setVisibility(View.VISIBLE);
            img_jiaoyan.setVisibility(View.INVISIBLE);
        }else {//说明车型支持TPMS
            // The checks run in priority order: no support, then data-on flag 1, then both link
            // flags 0, then connected. If none match, the status line keeps its previous text.
            if (carInfo.getM_iTpmsDataOn() == 1){
                System.out.println("=======柚子数据中断");
                text_link_state.setText("与TPMS设备通讯中断，请检查接线");
                text_link_state.setTextColor(Color.parseColor("#FF0000"));
                text_link_state.setVisibility(View.VISIBLE);
            }else if ((carInfo.getM_iTpmsLink1() == 0) && (carInfo.getM_iTpmsLink2() == 0)){
                System.out.println("=======柚子数据线不通");
                text_link_state.setTextColor(Color.parseColor("#FF0000"));
                text_link_state.setText("与TPMS设备通讯中断，请检查接线");
                text_link_state.setVisibility(View.VISIBLE);
            }else if (BluetoothControl.getInstance().getConnectedState()){
                // The "system started" message appears only when support and the link flags are
                // fine and Bluetooth is connected.
                text_link_state.setVisibility(View.VISIBLE);
                System.out.println("=======柚子数据正常");
                text_link_state.setTextColor(Color.parseColor("#00FF00"));
                text_link_state.setText("TPMS胎压监测系统已启动");
            }
        }

        // Resets every ring to white so only the wheel flagged in this update is coloured; a wheel
        // flagged earlier does not stay red or yellow.
        setWhite();

        //报警等级(红色)
        if (carInfo.getM_warnLevel() == 1){
            // Warning level 1 uses the red scheme. Only the first flagged wheel, in the order left
            // front, right front, left rear, right rear, is named and coloured.
            img_warn_icon.setImageResource(R.drawable.warn_red_icon);
            text_warn.setVisibility(View.VISIBLE);
            text_warn.setTextColor(Color.parseColor("#FF0000"));
            text_warn.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.warn_red),null,null,null);

            //==1，说明此轮胎异常
            if (carInfo.getM_leftFrontTP() == 1){
                // The wheel warning takes the status line's place, so that line is hidden.
                text_link_state.setVisibility(View.INVISIBLE);
                text_warn.setText("左前轮胎异常");
                img_tpms_warn.setImageResource(R.drawable.wheel_warn_lf_small);
                lf_circle.setColor("#FF0000");
            }else if (carInfo.getM_rightFrontTP() == 1){
                text_link_state.setVisibility(View.INVISIBLE);
                text_warn.setText("右前轮胎异常");
                rf_circle.setColor("#FF0000");
                img_tpms_warn.setImageResource(R.drawable.wheel_warn_rf_small);
            }else if (carInfo.getM_leftRearTP() == 1){
                text_link_state.setVisibility(View.INVISIBLE);
                text_warn.setText("左后轮胎异常");
                lr_circle.setColor("#FF0000");
                img_tpms_warn.setImageResource(R.drawable.wheel_warn_lr_small);
            }else if (carInfo.getM_rightRearTP() == 1){
                text_link_state.setVisibility(View.INVISIBLE);
                text_warn.setText("右后轮胎异常");
                rr_circle.setColor("#FF0000");
                img_tpms_warn.setImageResource(R.drawable.wheel_warn_rr_small);
            }else {
                // Level 1 with no wheel flagged falls back to the blue icon and the normal car,
                // and hides the warning text.
                img_warn_icon.setImageResource(R.drawable.warn_blue_icon);
                img_tpms_warn.setImageResource(R.drawable.wheel_normal_small);
                text_warn.setVisibility(View.INVISIBLE);
                setWhite();
                //设置图片为空
                text_warn.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
            //有轮胎异常时清空平衡数值的显示
            if (carInfo.getM_leftFrontTP() == 1 || carInfo.getM_rightFrontTP() == 1 || carInfo.getM_leftRearTP() == 1 || carInfo.getM_rightRearTP() == 1){
                // Clears all four balance texts whenever any wheel is flagged, overwriting the
                // values written just before this call.
                text_lf_balance.setText("");
                text_rf_balance.setText("");
                text_lr_balance.setText("");
                text_rr_balance.setText("");
            }

        }else if (carInfo.getM_warnLevel() == 0){//报警等级(黄色)
            // Warning level 0 mirrors the red branch with yellow colours and yellow car images.
            img_warn_icon.setImageResource(R.drawable.warn_yellow_icon);
            text_warn.setVisibility(View.VISIBLE);
            text_warn.setTextColor(Color.parseColor("#ECBE13"));
            text_warn.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.warn_yellow),null,null,null);

            if (carInfo.getM_leftFrontTP() == 1){
                text_link_state.setVisibility(View.INVISIBLE);
                text_warn.setText("左前轮胎异常");
                lf_circle.setColor("#D6B507");
                img_tpms_warn.setImageResource(R.drawable.wheel_warn_lf_y_small);
            }else if (carInfo.getM_rightFrontTP() == 1){
                text_link_state.setVisibility(View.INVISIBLE);
                text_warn.setText("右前轮胎异常");
                rf_circle.setColor("#D6B507");
                img_tpms_warn.setImageResource(R.drawable.wheel_warn_rf_y_small);
            }else if (carInfo.getM_leftRearTP() == 1){
                text_link_state.setVisibility(View.INVISIBLE);
                text_warn.setText("左后轮胎异常");
                lr_circle.setColor("#D6B507");
                img_tpms_warn.setImageResource(R.drawable.wheel_warn_lr_y_small);
            }else if (carInfo.getM_rightRearTP() == 1){
                text_link_state.setVisibility(View.INVISIBLE);
                text_warn.setText("右后轮胎异常");
                rr_circle.setColor("#D6B507");
                img_tpms_warn.setImageResource(R.drawable.wheel_warn_rr_y_small);
            }else {
                img_warn_icon.setImageResource(R.drawable.warn_blue_icon);
                img_tpms_warn.setImageResource(R.drawable.wheel_normal_small);
                text_warn.setVisibility(View.INVISIBLE);
                setWhite();
                //设置图片为空
                text_warn.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
            //有轮胎异常时清空平衡数值的显示
            if (carInfo.getM_leftFrontTP() == 1 || carInfo.getM_rightFrontTP() == 1 || carInfo.getM_leftRearTP() == 1 || carInfo.getM_rightRearTP() == 1){
                text_lf_balance.setText("");
                text_rf_balance.setText("");
                text_lr_balance.setText("");
                text_rr_balance.setText("");
            }

        }else {
            // Any other warning level shows the normal car and hides the warning text, but leaves
            // the warning icon as it was.
            img_tpms_warn.setImageResource(R.drawable.wheel_normal_small);
            text_warn.setVisibility(View.INVISIBLE);
            setWhite();
        }

        //胎压保存状态
        if (carInfo.getM_tirePressureSaveState() == 0){
            // When the save state is 0, the save-state image is shown in place of the remind text;
            // any other value swaps them.
            img_saveState.setVisibility(View.VISIBLE);
            text_remind.setVisibility(View.INVISIBLE);
        }else {
            img_saveState.setVisibility(View.GONE);
            text_remind.setVisibility(View.VISIBLE);
        }

        // Checked last, so while disconnected the status line always ends with the disconnected
        // message, whatever the branches above set.
        if (!BluetoothControl.getInstance().getConnectedState()){
            text_link_state.setVisibility(View.VISIBLE);
            text_link_state.setText("蓝牙未连接");
            text_link_state.setTextColor(Color.parseColor("#00FF00"));
        }
    }

    //四个轮胎圆圈设为白色
    private void setWhite() {
        // Used as a reset before each update's colouring and in the no-flagged-wheel branches.
        lf_circle.setColor("#FFFFFF");
        lr_circle.setColor("#FFFFFF");
        rf_circle.setColor("#FFFFFF");
        rr_circle.setColor("#FFFFFF");
    }

    //设置轮速平衡数值
    //wheelNum : 轮子的位置：0左前  1 右前 2 左后 3 右后
    //offsetSpeed : 轮子速度和平均轮速的差值 ( + -)
    private void setWheelBalance(int wheelNum,float offsetSpeed) {
        // Maps the absolute offset into bucket 0 to 6. For example, speeds 10, 10, 10 and 12 give
        // an average of 10.5. The left front offset is -0.5, so the bucket is 2 and the text is
        // 98%. The right rear offset is 1.5, so the bucket is 4 and the text is 104%.
        int value = 0;
        //获取两个轮速差值绝对值
        float wheelSpeedOffsetAbs = Math.abs(offsetSpeed);

        // Buckets: exactly 0 gives 0, (0, 0.5) gives 1, [0.5, 1) gives 2, [1, 1.5) gives 3, [1.5,
        // 2) gives 4, [2, 3) gives 5, and 3 or more gives 6. A NaN offset matches none of them and
        // stays 0.
        if (wheelSpeedOffsetAbs == 0){
            value = 0;
        }else if (wheelSpeedOffsetAbs > 0 && wheelSpeedOffsetAbs < 0.5 ){
            value = 1;
        }else if (wheelSpeedOffsetAbs >= 0.5 && wheelSpeedOffsetAbs < 1){
            value = 2;
        }else if (wheelSpeedOffsetAbs >= 1 && wheelSpeedOffsetAbs < 1.5){
            value = 3;
        }else if (wheelSpeedOffsetAbs >= 1.5 && wheelSpeedOffsetAbs < 2){
            value = 4;
        }else if (wheelSpeedOffsetAbs >= 2 && wheelSpeedOffsetAbs < 3){
            value = 5;
        }else if (wheelSpeedOffsetAbs >= 3){
            value = 6;
        }

        //确定轮子位置
        switch (wheelNum){
            // A zero offset counts as non-negative and shows 100%; the display therefore always
            // falls between 94% and 106%.
            case 0://左前轮
                if (offsetSpeed >= 0){
                    text_lf_balance.setText(String.valueOf(value+100)+"%");
                }else {//此轮速度小于平均轮速
                    text_lf_balance.setText(String.valueOf(100-value)+"%");
                }
                break;

            case 1://右前轮
                if (offsetSpeed >= 0){
                    text_rf_balance.setText(String.valueOf(value+100)+"%");
                }else {//此轮速度小于平均轮速
                    text_rf_balance.setText(String.valueOf(100-value)+"%");
                }
                break;
            case 2://左后轮
                if (offsetSpeed >= 0){
                    text_lr_balance.setText(String.valueOf(value+100)+"%");
                }else {//此轮速度小于平均轮速
                    text_lr_balance.setText(String.valueOf(100-value)+"%");
                }
                break;
            case 3://右后轮
                if (offsetSpeed >= 0){
                    text_rr_balance.setText(String.valueOf(value+100)+"%");
                }else {//此轮速度小于平均轮速
                    text_rr_balance.setText(String.valueOf(100-value)+"%");
                }
                break;

            // Any index outside 0 to 3 writes nothing.
            default:
                break;
        }
    }
}
