/*
 * Robolectric tests of the Bluetooth link between the app and the box. They cover pairing from the
 * connect screen, the version and periodic commands that follow, the Bluetooth-off indicator, and
 * recovery after the box drops the link.
 */
package com.eldatro.youzicarhelper.bt_util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldatro.youzicarhelper.Phone;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.carversion.activity.ConnectActivity;
import com.eldatro.youzicarhelper.carversion.activity.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

    @Test
    public void scanningOnTheConnectScreenPairsWithTheBox() throws Exception {
        Phone phone = new Phone();
        phone.launch(Main.class);
        Phone.idle(500);
        // ConnectActivity is built on its own after Main has started, and its scan button begins
        // the pairing.
        ActivityController<ConnectActivity> screen = Robolectric.buildActivity(ConnectActivity.class).setup();
        Activity connect = screen.get();
        connect.findViewById(R.id.btn_scan).performClick();
        Phone.waitFor(() -> ShadowToast.showedToast("匹配成功"));

        assertTrue(phone.preferences.getBoolean("bondSuccess", false));
        assertEquals(Phone.ADDRESS, phone.preferences.getString("saveAddress", ""));
        ListView list = (ListView) connect.findViewById(R.id.list_device);
        // Position 1 is read; the box is expected there and marked as connected.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("ELDATRO", Phone.text(row, R.id.text_deviceName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_connectdevice).getVisibility());
        Phone.waitFor(() -> Phone.text(connect, R.id.text_softwareVersion).equals("设备版本：T1-170301"));
        // ParseData stores this number from the trailing six digits of the version frame.
        assertEquals(170301, phone.preferences.getInt("vissIapVersion", 0));

        // The box must receive at least two more 0x3E commands within 10 s of clock.
        int clocks = phone.box.received(0x3E).size();
        Phone.idle(10000);
        assertTrue(phone.box.received(0x3E).size() >= clocks + 2);

        TextView state = (TextView) connect.findViewById(R.id.text_bluestate);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Phone.idle(1000);
        // With the adapter off, the state text gets a visible drawable on its right-hand side.
        assertTrue(state.getCompoundDrawables()[2].getBounds().width() > 0);
        screen.pause();
        // After pause the drawable is cleared by hand; it staying null shows that the paused
        // screen no longer updates the indicator.
        state.setCompoundDrawables(null, null, null, null);
        Phone.idle(2000);
        assertNull(state.getCompoundDrawables()[2]);
    }

    @Test
    public void afterTheBoxDropsTheLinkHomeShowsTheSavedTripAndTheAppReconnects() throws Exception {
        Phone phone = new Phone();
        Activity main = phone.pairedMain();
        // Engine values: speed 60, 2100 rpm, 90 ℃, 125 for 12.5 V, 45 % oil, and all four valid
        // bits set; the trip sets 12345 km total.
        phone.box.sendEngine(60, 2100, 90, 125, 45, 0x0F);
        phone.box.sendTrip(30, 20, 40, 12345, 1);
        Phone.waitFor(() -> Phone.text(main, R.id.text_mileage_main).equals("12345"));

        phone.box.drop();
        Phone.waitFor(() -> !BluetoothControl.getInstance().getConnectedState());
        assertEquals("已断开连接", Phone.text(main, R.id.text_state));
        // After the drop, home keeps the last trip and voltage, shown without the trailing space
        // they have while connected, and the oil level is saved in preferences.
        assertEquals("12345", Phone.text(main, R.id.text_mileage_main));
        assertEquals("12.5", Phone.text(main, R.id.text_home_battery));
        assertEquals("45", phone.preferences.getString("restOil", ""));
        // Reconnection happens with no user action, and the drop is not recorded as a manual
        // disconnect.
        Phone.waitFor(() -> phone.box.isConnected() && BluetoothControl.getInstance().getConnectedState());
        assertFalse(phone.preferences.getBoolean("manualDisconnect", false));
    }
}
