/*
 * Drives the home screen: it shows whether a Bluetooth device is bonded and connected, blinks the
 * Bluetooth icon while disconnected, and fills trip, battery and fuel fields from car data.
 * Connection changes arrive as numeric message codes on mHandler, which is handed to both
 * BluetoothControl and ParseData. Car data arrives through a ParseData listener and is posted to
 * the UI thread. Bond state and cached display strings are read from the "eldatro"
 * SharedPreferences, which getState loads before any handler code or setDefaultDisplay reads them.
 * The view lookups in initView must run before every other step, because all of them dereference
 * the widgets.
 */
package com.eldatro.youzicarhelper.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldatro.youzicarhelper.bt_util.BluetoothControl;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.carversion.activity.BondBTActivity;
import com.eldatro.youzicarhelper.carversion.activity.ConnectActivity;
import com.eldatro.youzicarhelper.carversion.activity.Main;
import com.eldatro.youzicarhelper.carversion.activity.SettingActivity;
import com.eldatro.youzicarhelper.interfaceutil.CarInfoDataChengeListener;
import com.eldatro.youzicarhelper.parcelable.CarInfo;
import com.eldatro.youzicarhelper.parsedata.ParseData;

@SuppressLint("HandlerLeak")
public class HomeFragment extends Fragment {
    /**
     * img_bt is the icon that blinks while disconnected; img_homeState shows bond and connect
     * state and routes taps to bonding or connecting.
     */
    private ImageView img_yonghu, img_bt, img_homeState;
    private TextView text_state, text_battery, text_thisDriTime, text_restOil, text_averageSpeed, text_onceMileage,
            text_Mileage;
    private RelativeLayout home_layout;
    /**
     * Counts blink ticks; only its parity matters, so wrapping past Integer.MAX_VALUE still
     * alternates, since odd negatives give -1 from % 2.
     */
    private int btFlag;
    private SharedPreferences preferences;
    /**
     * Snapshot taken once in getState; later checks re-read the preference instead.
     */
    private boolean isBondSuccess;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    // Three outcomes: unbonded shows the bond selector, bonded and connected shows
                    // the success image, and bonded but not connected shows the connect selector.
                    if (preferences.getBoolean("bondSuccess", false)) {// 已绑定
                        boolean isConnected = BluetoothControl.getInstance().getConnectedState();
                        if (isConnected) {// 已连接
                            img_homeState.setImageResource(R.drawable.connect_successed);
                        } else {
                            img_homeState.setImageResource(R.drawable.selector_connect);
                        }
                    } else {
                        img_homeState.setImageResource(R.drawable.selector_bonddevice);
                    }
                    break;
                case 100:
                    // Example: btFlag 0 hides the icon, 1 shows it, 2 hides it, so each 500 ms
                    // tick flips visibility and a full blink cycle takes one second.
                    if (btFlag % 2 == 0) {
                        img_bt.setVisibility(View.INVISIBLE);
                    } else {
                        img_bt.setVisibility(View.VISIBLE);
                    }
                    btFlag++;
                    // Self-rescheduling loop: it keeps running until something calls
                    // removeMessages(100).
                    mHandler.sendEmptyMessageDelayed(100, 500);
                    break;
                case 200:
                    img_bt.setVisibility(View.VISIBLE);
                    img_bt.setImageResource(R.drawable.lanya_w);
                    // A confirmed connection clears the manual-disconnect marker set by the icon
                    // tap.
                    handDisconnect = false;
                    if (preferences.getBoolean("bondSuccess", false)) {
                        img_homeState.setImageResource(R.drawable.connect_successed);
                    }
                    break;
                case 800:
                    // Clearing pending ticks first keeps a single blink chain running; without it
                    // two chains would interleave and toggle the icon twice per interval.
                    mHandler.removeMessages(100);
                    mHandler.sendEmptyMessage(100);
                    img_bt.setImageResource(R.drawable.selector_lanya);
                    text_state.setText("已断开连接");
                    if (preferences.getBoolean("bondSuccess", false)) {
                        img_homeState.setImageResource(R.drawable.selector_connect);
                    } else {
                        img_homeState.setImageResource(R.drawable.selector_bonddevice);
                    }
                    // Once the link is gone, the fields fall back to the cached strings rather
                    // than the last live values.
                    setDefaultDisplay();
                    break;
                case 500:
                    // Stops the blink before 200 forces the icon visible; otherwise a queued tick
                    // could hide it again.
                    mHandler.removeMessages(100);
                    mHandler.sendEmptyMessage(200);
                    text_state.setText("蓝牙已连接");
                    break;
            }

        }
    };
    /**
     * Switches the screen to the unbound state when the unbind broadcast arrives.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.eldatro.unbind".equals(action)) {
                if (img_homeState != null) {
                    img_homeState.setImageResource(R.drawable.selector_bonddevice);
                    text_state.setText("未绑定设备");
                }
            }
        }
    };
    /**
     * Static, so the value is shared by every instance; set when the user taps the Bluetooth icon
     * to disconnect and cleared by message 200.
     */
    public static boolean handDisconnect = false;// 用户是否手动断开


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // initView also starts the blink loop, so a disconnected screen blinks from the start.
        initView(view);
        setListener();
        getState();
        // Paired with unregisterReceiver in onDestroyView, so each created view registers exactly
        // once.
        getActivity().registerReceiver(mReceiver, new IntentFilter("com.eldatro.unbind"));
        if (BluetoothControl.getInstance().getConnectedState()) {
            // No connect message will come, so the blink that initView started is stopped here.
            mHandler.sendEmptyMessage(500);
            initCarInforData(CarInfo.getInstance());
        } else {
            setDefaultDisplay();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
        // Ends the self-rescheduling blink loop, which would otherwise keep posting and touching
        // widgets of the destroyed view.
        mHandler.removeMessages(100);
        ParseData.getInstance().sethomeDataChangedListener(null);
    }

    private void getState() {
        // Loads the preferences used by the handler, the click listeners and setDefaultDisplay;
        // none of them may run before this assignment.
        preferences = getActivity().getSharedPreferences("eldatro", Context.MODE_PRIVATE);
        isBondSuccess = preferences.getBoolean("bondSuccess", false);
        if (isBondSuccess) {
            // When bonded, the icon is the connect selector whether or not a link exists; only the
            // status text tells the two cases apart.
            img_homeState.setImageResource(R.drawable.selector_connect);
            boolean isConnected = BluetoothControl.getInstance().getConnectedState();
            if (!isConnected) {
                text_state.setText("未连接设备");
            } else {
                text_state.setText("蓝牙已连接");
            }
        } else {
            img_homeState.setImageResource(R.drawable.selector_bonddevice);
            text_state.setText("未绑定设备");
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }

    private void setListener() {
        img_yonghu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens settings with a custom enter and exit animation.
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
        img_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isConnected = BluetoothControl.getInstance().getConnectedState();
                // Taps do nothing while disconnected; a disconnect is recorded both in preferences
                // (persistent) and in the static field (this process).
                if (isConnected) {
                    BluetoothControl.getInstance().getBluetoothLeService().disconnect();
                    preferences.edit().putBoolean("manualDisconnect", true).commit();
                    handDisconnect = true;
                    if (preferences.getBoolean("bondSuccess", false)) {
                        // The icon is updated right away instead of waiting for message 800.
                        img_homeState.setImageResource(R.drawable.selector_connect);
                    } else {
                        img_homeState.setImageResource(R.drawable.selector_bonddevice);
                    }
                }

            }
        });
        img_homeState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routing: unbonded opens BondBTActivity, bonded but unconnected opens
                // ConnectActivity, and bonded and connected does nothing.
                if (preferences.getBoolean("bondSuccess", false)) {// 已绑定
                    boolean isConnected = BluetoothControl.getInstance().getConnectedState();
                    if (!isConnected) {// 已绑定，还没连接的去连接
                        Intent intent = new Intent(getActivity(), ConnectActivity.class);
                        getActivity().startActivity(intent);
                    }
                } else {// 未绑定的去绑定
                    Intent intent = new Intent(getActivity(), BondBTActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        // initCarInforData posts its work to the UI thread itself, so this listener may be called
        // from any thread.
        ParseData.getInstance().sethomeDataChangedListener(new CarInfoDataChengeListener() {

            @Override
            public void onCarInfoDataChangedListener(CarInfo carInfo) {
                initCarInforData(carInfo);
            }
        });

        // Lets BluetoothControl post the connect and disconnect codes handled above.
        BluetoothControl.getInstance().setHandler(mHandler);
        home_layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts only to ACTION_DOWN so each gesture sends one hide request; returning
                // false leaves the touch for other views to handle.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    System.out.println("========首页点击屏幕");
                    ((Main) getActivity()).sendHideArrowMessage();
                }
                return false;
            }
        });
    }

    private void initCarInforData(final CarInfo carInfo) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Each group is shown only when its flag equals 1; any other value shows the
                // placeholder at size 20 instead of the larger live size.
                if (carInfo.getM_totalDistanceAble() == 1) {// 有效
                    text_onceMileage.setTextSize(32);
                    text_Mileage.setTextSize(32);
                    text_thisDriTime.setTextSize(32);
                    text_averageSpeed.setTextSize(32);

                    // 本次行驶时间,从启动至今的行驶平均车速
                    text_thisDriTime.setText(carInfo.getM_drivingTimeSinceStart() + " ");
                    text_averageSpeed
                            .setText(carInfo.getM_averageSpeedSinceStart() + " ");
                    // 单次行驶里程Km，总里程Km
                    text_onceMileage.setText(carInfo.getM_mileageSinceStart() + "");
                    text_Mileage.setText(carInfo.getM_totalMileage() + "");
                } else {
                    text_onceMileage.setTextSize(20);
                    text_Mileage.setTextSize(20);
                    text_thisDriTime.setTextSize(20);
                    text_averageSpeed.setTextSize(20);
                    // 本次行驶时间,平均车速
                    text_thisDriTime.setText("一 一");
                    text_averageSpeed.setText("一 一");
                    // 单次行驶里程Km，总里程Km
                    text_onceMileage.setText("一 一");
                    text_Mileage.setText("一 一");
                }
                if (carInfo.getM_batteryVoltageAble() == 1) {
                    // Example: a voltage of 12.5 is shown as "12.5 " at size 36.
                    text_battery.setText(carInfo.getM_batteryVoltage() + " ");
                    text_battery.setTextSize(36);
                } else {
                    text_battery.setText("一 一");
                    text_battery.setTextSize(20);
                }

                if (carInfo.getM_residualOilAble() == 1) {
                    // Example: 45 becomes "45 " at size 36.
                    int restOil = carInfo.getM_residualOil();
                    text_restOil.setTextSize(36);
                    text_restOil.setText(restOil + " ");
                } else {
                    text_restOil.setTextSize(20);
                    text_restOil.setText("一 一");
                }

            }
        });
    }


    private void initView(View view) {
        img_yonghu = (ImageView) view.findViewById(R.id.img_yonghu);
        img_bt = (ImageView) view.findViewById(R.id.img_bluetooth);
        // Clearing before sending keeps a single blink chain when the view is recreated on the
        // same handler.
        mHandler.removeMessages(100);
        mHandler.sendEmptyMessage(100);
        home_layout = (RelativeLayout) view.findViewById(R.id.home_layout);
        text_battery = (TextView) view.findViewById(R.id.text_home_battery);
        text_thisDriTime = (TextView) view.findViewById(R.id.text_home_thisDriTime);
        text_averageSpeed = (TextView) view.findViewById(R.id.text_home_averageSpeed);
        text_restOil = (TextView) view.findViewById(R.id.text_home_fastSpeed);
        text_onceMileage = (TextView) view.findViewById(R.id.text_oncemileage_main);
        text_Mileage = (TextView) view.findViewById(R.id.text_mileage_main);
        img_homeState = (ImageView) view.findViewById(R.id.img_home_state);
        text_state = (TextView) view.findViewById(R.id.text_state);
        // Gives ParseData the same handler, so it can post icon codes such as 888 alongside
        // BluetoothControl.
        ParseData.getInstance().setBtIconHandler(mHandler);
    }

    /**
     * Shows cached strings from preferences at size 20; a missing key or an empty string shows the
     * placeholder "一 一". It needs preferences loaded, so it only runs after getState.
     */
    private void setDefaultDisplay() {
        text_onceMileage.setTextSize(20);
        text_Mileage.setTextSize(20);
        text_battery.setTextSize(20);
        text_restOil.setTextSize(20);
        text_averageSpeed.setTextSize(20);
        text_thisDriTime.setTextSize(20);
        String thisDriTime = preferences.getString("drivingtime", "");
        if (!TextUtils.isEmpty(thisDriTime)) {
            text_thisDriTime.setText(thisDriTime);
        } else {
            text_thisDriTime.setText("一 一");
        }
        String averageSpeed = preferences.getString("averageSpeed", "");
        if (!TextUtils.isEmpty(averageSpeed)) {
            text_averageSpeed.setText(averageSpeed);
        } else {
            text_averageSpeed.setText("一 一");
        }
        String restOil = preferences.getString("restOil", "");
        if (!TextUtils.isEmpty(restOil)) {
            text_restOil.setText(restOil);
        } else {
            text_restOil.setText("一 一");
        }
        String battery = preferences.getString("batteryVol", "");
        if (!TextUtils.isEmpty(battery)) {
            text_battery.setText(battery);
        } else {
            text_battery.setText("一 一");
        }
        String onceMileage = preferences.getString("onceMileage", "");
        if (!TextUtils.isEmpty(onceMileage)) {
            text_onceMileage.setText(onceMileage);
        } else {
            text_onceMileage.setText("一 一");
        }
        String totalMileage = preferences.getString("totalMileage", "");
        if (!TextUtils.isEmpty(totalMileage)) {
            text_Mileage.setText(totalMileage);
        } else {
            text_Mileage.setText("一 一");
        }
    }
}
