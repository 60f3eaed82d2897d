/*
 * Tests of Main's pages with the box connected or not. They cover home values and icons, page
 * moves by arrows with the last page remembered, and the instrument page's dashes for invalid
 * values. They also cover the HUD mirror with its flip and sensor listener, and the TPMS page's
 * states, warnings and calibration command.
 */
package com.eldatro.youzicarhelper.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eldatro.youzicarhelper.Phone;
import com.eldatro.youzicarhelper.bt_util.BluetoothControl;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.carversion.activity.BondBTActivity;
import com.eldatro.youzicarhelper.carversion.activity.ConnectActivity;
import com.eldatro.youzicarhelper.carversion.activity.Main;
import com.eldatro.youzicarhelper.carversion.activity.MirrorActivity;
import com.eldatro.youzicarhelper.carversion.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

    @Test
    public void homeShowsTheBoxValuesAndItsIconsActAsTheyShould() throws Exception {
        Phone phone = new Phone();
        Activity main = phone.pairedMain();
        // Arguments follow the 0xD3 fields: speed, rpm, coolant ℃, voltage x10, oil %, valid bits.
        // sendTrip takes minutes, trip km, average speed, total km and a valid flag.
        phone.box.sendEngine(60, 2100, 90, 125, 45, 0x0F);
        phone.box.sendTrip(30, 20, 40, 12345, 1);
        Phone.waitFor(() -> Phone.text(main, R.id.text_mileage_main).equals("12345"));
        assertEquals("12.5 ", Phone.text(main, R.id.text_home_battery));
        // The field with id text_home_fastSpeed shows the oil value, 45, and values shown while
        // connected carry a trailing space.
        assertEquals("45 ", Phone.text(main, R.id.text_home_fastSpeed));
        assertEquals("30 ", Phone.text(main, R.id.text_home_thisDriTime));
        assertEquals("40 ", Phone.text(main, R.id.text_home_averageSpeed));
        assertEquals("20", Phone.text(main, R.id.text_oncemileage_main));
        assertEquals("蓝牙已连接", Phone.text(main, R.id.text_state));
        // While connected, the Bluetooth icon stays visible at every 300 ms check.
        for (int i = 0; i < 4; i++) {
            Phone.idle(300);
            assertEquals(View.VISIBLE, main.findViewById(R.id.img_bluetooth).getVisibility());
        }

        main.findViewById(R.id.img_yonghu).performClick();
        assertEquals(SettingActivity.class.getName(), Phone.startedName(main));

        // Clicking the Bluetooth icon disconnects by hand: the manual flag is set and within 8 s
        // both sides are down.
        main.findViewById(R.id.img_bluetooth).performClick();
        Phone.idle(8000);
        assertTrue(phone.preferences.getBoolean("manualDisconnect", false));
        assertFalse(phone.box.isConnected());
        assertFalse(BluetoothControl.getInstance().getConnectedState());

        // The state icon opens ConnectActivity while bondSuccess is true, and BondBTActivity once
        // it is false.
        main.findViewById(R.id.img_home_state).performClick();
        assertEquals(ConnectActivity.class.getName(), Phone.startedName(main));
        phone.preferences.edit().putBoolean("bondSuccess", false).commit();
        main.findViewById(R.id.img_home_state).performClick();
        assertEquals(BondBTActivity.class.getName(), Phone.startedName(main));
    }

    @Test
    public void arrowsAndSwipesMoveBetweenThePagesAndMainReopensOnTheLastOne() throws Exception {
        Phone phone = new Phone();
        // Main is built here without a bound box.
        ActivityController<Main> first = Robolectric.buildActivity(Main.class).setup();
        Activity main = first.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpage_main);
        Phone.idle(100);
        // A touch-down on home shows the arrows for page 0, right only, and they hide again after
        // 2.5 s.
        main.findViewById(R.id.home_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 460, 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tip_toRight).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tip_toLeft).getVisibility());
        Phone.idle(2500);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tip_toRight).getVisibility());
        // Right, right, then left from page 0 ends on page 1.
        main.findViewById(R.id.tip_toRight).performClick();
        main.findViewById(R.id.tip_toRight).performClick();
        main.findViewById(R.id.tip_toLeft).performClick();
        Phone.idle(1500);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(3);
        Phone.idle(1500);
        // Page 3 is the last page, so the right arrow leaves the pager there.
        main.findViewById(R.id.tip_toRight).performClick();
        Phone.idle(1500);
        assertEquals(3, pager.getCurrentItem());
        main.finish();
        // After finish and destroy, the icon's visibility is sampled and must not change within
        // 700 ms, so no timer keeps toggling it.
        View icon = main.findViewById(R.id.img_bluetooth);
        first.pause().stop().destroy();
        int shown = icon.getVisibility();
        Phone.idle(700);
        assertEquals(shown, icon.getVisibility());

        // Relaunched, Main reopens on page 3, the page last shown.
        Activity again = phone.launch(Main.class);
        assertEquals(3, ((ViewPager) again.findViewById(R.id.viewpage_main)).getCurrentItem());
    }

    @Test
    public void instrumentPageShowsTheBoxValuesAndDashesForInvalidOnes() throws Exception {
        Phone phone = new Phone();
        Activity main = phone.pairedMain();
        // Valid bits 0x0B (1011) leave oil invalid, so oil shows dashes while the others appear
        // with units, 126 as 12.6 V.
        phone.box.sendEngine(72, 2500, 88, 126, 50, 0x0B);
        Phone.waitFor(() -> Phone.text(main, R.id.speed_num1).equals("72 km/h"));
        assertEquals("2500 rpm", Phone.text(main, R.id.numText_left));
        assertEquals("88 ℃", Phone.text(main, R.id.numText_right));
        assertEquals("12.6 V", Phone.text(main, R.id.numText_bottom_big));
        assertEquals("-- %", Phone.text(main, R.id.text_num));
    }

    @Test
    public void hudPageOpensTheMirrorThatShowsTheChosenItems() throws Exception {
        Phone phone = new Phone();
        Activity main = phone.pairedMain();
        main.findViewById(R.id.layout_hudBac).performClick();
        // The HUD card opens MirrorActivity, which is launched and shown before any box data is
        // sent.
        Activity mirror = Phone.next(main);
        assertTrue(mirror instanceof MirrorActivity);
        phone.box.sendEngine(64, 1800, 85, 124, 40, 0x0F);
        phone.box.sendTrip(12, 9, 45, 5000, 1);
        // The mirror shows trip km (9) on top, voltage (12.4) at the bottom and speed (64) on the
        // right, with the clock as two-digit hours and minutes.
        Phone.waitFor(() -> Phone.text(mirror, R.id.numText_top_land).equals("9"));
        assertEquals("本次行驶里程Km", Phone.text(mirror, R.id.text_unit_top_img));
        assertEquals("12.4", Phone.text(mirror, R.id.numText_bottom_land));
        assertEquals("电压V", Phone.text(mirror, R.id.text_unit_bottom_img));
        assertEquals("64", Phone.text(mirror, R.id.numText_right_land));
        assertTrue(Phone.text(mirror, R.id.timeText_land).matches("\\d\\d : \\d\\d"));

        mirror.findViewById(R.id.check_mirror_land).performClick();
        // The mirror check flips the layout vertically by setting scaleY to -1.
        assertEquals(-1f, mirror.findViewById(R.id.layout_mirror_land).getScaleY(), 0);

        phone.box.drop();
        // After the drop, the speed shows dashes.
        Phone.waitFor(() -> Phone.text(mirror, R.id.numText_right_land).equals("--"));

        ShadowSensorManager sensors = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // With an accelerometer added, this second mirror holds exactly one listener after pause
        // and resume, and none after pause.
        ActivityController<MirrorActivity> upright = Robolectric.buildActivity(MirrorActivity.class).setup();
        upright.pause().resume();
        assertEquals(1, sensors.getListeners().size());
        upright.pause();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void tpmsPageShowsTheStateTheWarningsAndSendsTheCalibration() throws Exception {
        Phone phone = new Phone();
        Activity main = phone.pairedMain();
        TextView warn = (TextView) main.findViewById(R.id.text_warn);
        // Arguments are support, the data flag, link 1, link 2, warning level, tyre bits, save
        // state and four wheel speeds x100. Level 1 with bit 1 names the right front in red.
        phone.box.sendTpms(1, 0, 1, 1, 1, 0x02, 0, 10000, 10100, 9900, 10000);
        Phone.waitFor(() -> warn.getText().toString().equals("右前轮胎异常"));
        assertEquals(Color.parseColor("#FF0000"), warn.getCurrentTextColor());
        // While a warning shows, the right-front balance text stays empty.
        assertEquals("", Phone.text(main, R.id.text_rf_balance));
        phone.box.sendTpms(1, 0, 1, 1, 0, 0x08, 0, 10000, 10100, 9900, 10000);
        Phone.waitFor(() -> warn.getText().toString().equals("右后轮胎异常"));
        // Level 0 with bit 3 names the right rear in yellow.
        assertEquals(Color.parseColor("#ECBE13"), warn.getCurrentTextColor());

        phone.box.sendTpms(1, 0, 1, 1, 2, 0, 0, 10000, 10100, 9900, 10000);
        // Level 2, no warning, shows balances: 10000 gives 100%, 10100 gives 103% and 9900 gives
        // 97%.
        Phone.waitFor(() -> Phone.text(main, R.id.text_lf_balance).equals("100%"));
        assertEquals("TPMS胎压监测系统已启动", Phone.text(main, R.id.text_link_state));
        assertEquals("103%", Phone.text(main, R.id.text_rf_balance));
        assertEquals("97%", Phone.text(main, R.id.text_lr_balance));

        main.findViewById(R.id.img_jiaoyan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();
        // Confirming the dialog sends exactly one 0x4D command to the box.
        Phone.waitFor(() -> phone.box.received(0x4D).size() == 1);

        phone.box.sendTpms(1, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0);
        // Support on with both links at 0 reports a broken TPMS link, and support 0 reports an
        // unsupported car. After these, a dropped Bluetooth link still switches the text to not
        // connected.
        Phone.waitFor(() -> Phone.text(main, R.id.text_link_state).equals("与TPMS设备通讯中断，请检查接线"));
        phone.box.sendTpms(0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0);
        Phone.waitFor(() -> Phone.text(main, R.id.text_link_state).equals("当前车型不支持TPMS"));
        phone.box.drop();
        Phone.waitFor(() -> Phone.text(main, R.id.text_link_state).equals("蓝牙未连接"));
    }
}
