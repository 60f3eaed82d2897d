package com.eldatro.youzicarhelper.bt_util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.eldatro.youzicarhelper.Phone;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.carversion.activity.ConnectActivity;
import com.eldatro.youzicarhelper.carversion.activity.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

    @Test
    public void scanningOnTheConnectScreenPairsWithTheBox() throws Exception {
        Phone phone = new Phone();
        phone.launch(Main.class);
        Phone.idle(500);
        Activity connect = phone.launch(ConnectActivity.class);
        connect.findViewById(R.id.btn_scan).performClick();
        Phone.waitFor(() -> ShadowToast.showedToast("匹配成功"));

        assertTrue(phone.preferences.getBoolean("bondSuccess", false));
        assertEquals(Phone.ADDRESS, phone.preferences.getString("saveAddress", ""));
        ListView list = (ListView) connect.findViewById(R.id.list_device);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("ELDATRO", Phone.text(row, R.id.text_deviceName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_connectdevice).getVisibility());
        Phone.waitFor(() -> Phone.text(connect, R.id.text_softwareVersion).equals("设备版本：T1-170301"));
        assertEquals(170301, phone.preferences.getInt("vissIapVersion", 0));

        int clocks = phone.box.received(0x3E).size();
        Phone.idle(10000);
        assertTrue(phone.box.received(0x3E).size() >= clocks + 2);
    }

    @Test
    public void afterTheBoxDropsTheLinkHomeShowsTheSavedTripAndTheAppReconnects() throws Exception {
        Phone phone = new Phone();
        Activity main = phone.pairedMain();
        phone.box.sendEngine(60, 2100, 90, 125, 45, 0x0F);
        phone.box.sendTrip(30, 20, 40, 12345, 1);
        Phone.waitFor(() -> Phone.text(main, R.id.text_mileage_main).equals("12345"));

        phone.box.drop();
        Phone.waitFor(() -> !BluetoothControl.getInstance().getConnectedState());
        assertEquals("已断开连接", Phone.text(main, R.id.text_state));
        assertEquals("12345", Phone.text(main, R.id.text_mileage_main));
        assertEquals("12.5", Phone.text(main, R.id.text_home_battery));
        assertEquals("45", phone.preferences.getString("restOil", ""));
        Phone.waitFor(() -> phone.box.isConnected() && BluetoothControl.getInstance().getConnectedState());
        assertFalse(phone.preferences.getBoolean("manualDisconnect", false));
    }
}
