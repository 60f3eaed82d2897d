/*
 * Dashboard page showing five car readings. When its view is created it registers a ParseData
 * instrument listener. It fills the fields from the shared CarInfo when connected, or otherwise
 * from a fresh CarInfo whose flags are all 0. Each update is posted to the UI thread, and
 * onDestroyView clears the listener. Touches on the layout are reported to the Main activity and
 * then handled as usual.
 */
package com.eldatro.youzicarhelper.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldatro.youzicarhelper.bt_util.BluetoothControl;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.carversion.activity.Main;
import com.eldatro.youzicarhelper.interfaceutil.CarInfoDataChengeListener;
import com.eldatro.youzicarhelper.parcelable.CarInfo;
import com.eldatro.youzicarhelper.parsedata.ParseData;

/**
 * 仪表页：车速、转速、冷却液温度、电瓶电压、剩余油量
 */
public class InstrumentFragment extends Fragment {
    private RelativeLayout instrument_layout;
    private TextView text_speed, text_engineSpeed, text_coolWater, text_battery, text_restOil;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instrument, container, false);
        instrument_layout = (RelativeLayout) view.findViewById(R.id.instrument_layout);
        text_speed = (TextView) view.findViewById(R.id.speed_num1);
        text_engineSpeed = (TextView) view.findViewById(R.id.numText_left);
        text_coolWater = (TextView) view.findViewById(R.id.numText_right);
        text_battery = (TextView) view.findViewById(R.id.numText_bottom_big);
        text_restOil = (TextView) view.findViewById(R.id.text_num);
        setListener();
        // A fresh CarInfo has every Able flag at 0, so the fields show "--" instead of the shared
        // object's values.
        if (BluetoothControl.getInstance().getConnectedState()) {
            initCarInforData(CarInfo.getInstance());
        } else {
            initCarInforData(new CarInfo());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the listener stops updates from reaching views that no longer exist.
        ParseData.getInstance().setInstrumentDataChangedListener(null);
    }

    private void setListener() {
        ParseData.getInstance().setInstrumentDataChangedListener(new CarInfoDataChengeListener() {

            @Override
            public void onCarInfoDataChangedListener(CarInfo carInfo) {
                initCarInforData(carInfo);
            }
        });
        instrument_layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((Main) getActivity()).sendHideArrowMessage();
                }
                // Returning false leaves the event unconsumed, so the layout's normal touch
                // handling still runs.
                return false;
            }
        });
    }

    private void initCarInforData(final CarInfo carInfo) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Speed has no validity flag in CarInfo, so the connection state stands in for it:
                // 1 when connected, else 0.
                int speedAble = BluetoothControl.getInstance().getConnectedState() ? 1 : 0;
                setValue(text_speed, speedAble, carInfo.getM_instantSpeed() + "", " km/h");
                setValue(text_engineSpeed, carInfo.getM_engineSpeedAble(), carInfo.getM_engineSpeed() + "", " rpm");
                setValue(text_coolWater, carInfo.getM_coolantTemperatureAble(), carInfo.getM_coolantTemperature() + "", " ℃");
                setValue(text_battery, carInfo.getM_batteryVoltageAble(), carInfo.getM_batteryVoltage() + "", " V");
                setValue(text_restOil, carInfo.getM_residualOilAble(), carInfo.getM_residualOil() + "", " %");
            }
        });
    }

    // 有效标志不为 1 时显示 "--"
    private void setValue(TextView text, int able, String value, String unit) {
        // Example: able 0 with unit " rpm" shows "-- rpm", while able 1 with value 2500 shows
        // "2500 rpm". Any flag other than 1 counts as invalid.
        text.setText((able == 1 ? value : "--") + unit);
    }
}
