/*
 * Tests of the start flow and of serial binding. They cover the first-start guide with its skip
 * countdown, the welcome screen on later starts, and binding a serial on BondBTActivity against
 * the WebServer, including refusal and the no-network case.
 */
package com.eldatro.youzicarhelper.carversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldatro.youzicarhelper.Phone;
import com.eldatro.youzicarhelper.carmirroor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndBindTest {

    /**
     * The page indicator is a RadioGroup, and its child at index page is checked while that page
     * is shown.
     */
    private static boolean dot(Activity activity, int page) {
        return ((RadioButton) ((RadioGroup) activity.findViewById(R.id.rg_first)).getChildAt(page)).isChecked();
    }

    @Test
    public void firstStartShowsTheGuideWhoseLastPageCountsDownToMain() throws Exception {
        Phone phone = new Phone();
        Activity first = phone.launch(FirstActivity.class);
        ViewPager pager = (ViewPager) first.findViewById(R.id.viewpage_first);
        assertTrue(dot(first, 0));
        pager.setCurrentItem(1);
        assertTrue(dot(first, 1));
        // On the last page, index 3, the skip text appears and counts down.
        pager.setCurrentItem(3);
        Phone.idle(50);
        assertTrue(dot(first, 3));
        assertEquals(View.VISIBLE, first.findViewById(R.id.text_exp).getVisibility());
        // Four one-second steps take the label from 4 to 0, and at 0 the guide closes itself and
        // starts Main.
        for (int count = 4; count > 0; count--) {
            assertEquals("跳过" + count, Phone.text(first, R.id.text_exp));
            Phone.idle(1000);
        }
        assertEquals("跳过0", Phone.text(first, R.id.text_exp));
        assertTrue(first.isFinishing());
        assertEquals(Main.class.getName(), Phone.startedName(first));
        // Leaving the guide also leads to a server request carrying the box's Bluetooth name.
        Phone.waitFor(() -> phone.server.requests().contains("/phone_bluebound.php?bluetooth_name=ELDATRO"));

        Activity again = phone.launch(FirstActivity.class);
        ((ViewPager) again.findViewById(R.id.viewpage_first)).setCurrentItem(3);
        // Clicking the countdown text skips the wait at once.
        again.findViewById(R.id.text_exp).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Main.class.getName(), Phone.startedName(again));

        ActivityController<FirstActivity> left = Robolectric.buildActivity(FirstActivity.class).setup();
        ((ViewPager) left.get().findViewById(R.id.viewpage_first)).setCurrentItem(3);
        // Leaving the last page by back and destroying the activity must cancel the countdown, so
        // after 5 s nothing has been started.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        Phone.idle(5000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void laterStartPlaysTheWelcomeThenOpensMain() throws Exception {
        Phone phone = new Phone();
        // With the first-start flag cleared, the welcome screen shows instead of the guide.
        phone.preferences.edit().putBoolean("isFirstStart", false).commit();
        Activity first = phone.launch(FirstActivity.class);
        assertEquals("Example Labs\t1.0.0", Phone.text(first, R.id.text_eldatro));
        // 2.5 s of clock is enough for the welcome screen to hand over to Main.
        Phone.idle(2500);
        assertTrue(first.isFinishing());
        assertEquals(Main.class.getName(), Phone.startedName(first));
        Phone.waitFor(() -> phone.server.requests().contains("/phone_bluebound.php?bluetooth_name=ELDATRO"));
    }

    /**
     * Splits the serial across the three input fields as 4 characters, 4 characters and the rest,
     * so a 14-character serial gives 4, 4 and 6.
     */
    private static void type(Activity bond, String serial) throws Exception {
        ((EditText) bond.findViewById(R.id.et_1)).setText(serial.substring(0, 4));
        ((EditText) bond.findViewById(R.id.et_2)).setText(serial.substring(4, 8));
        ((EditText) bond.findViewById(R.id.et_3)).setText(serial.substring(8));
    }

    @Test
    public void aKnownSerialIsBoundThenPairingOpensAndBondShowsItAgain() throws Exception {
        Phone phone = new Phone();
        Activity bond = phone.launch(BondBTActivity.class);
        // Typing alone triggers the server check, and a known serial is saved as sn before any
        // binding.
        type(bond, Phone.SERIAL);
        Phone.waitFor(() -> ShadowToast.showedToast("该序列号可以绑定"));
        assertEquals(Phone.SERIAL, phone.preferences.getString("sn", ""));

        // The first click binds on the server and relabels the button for pairing; the second
        // click opens ConnectActivity and closes this screen.
        bond.findViewById(R.id.btn_bond).performClick();
        Phone.waitFor(() -> Phone.text(bond, R.id.btn_bond).equals("开始匹配蓝牙"));
        assertTrue(phone.server.isBound(Phone.SERIAL));
        bond.findViewById(R.id.btn_bond).performClick();
        assertEquals(ConnectActivity.class.getName(), Phone.startedName(bond));
        assertTrue(bond.isFinishing());

        Activity again = phone.launch(BondBTActivity.class);
        // When the screen reopens, the saved sn fills the three fields again.
        assertEquals("ELDA", Phone.text(again, R.id.et_1));
        assertEquals("0317", Phone.text(again, R.id.et_2));
        assertEquals("000001", Phone.text(again, R.id.et_3));
    }

    @Test
    public void anUnknownSerialIsRefusedAndWithoutNetworkTheAppSaysSo() throws Exception {
        Phone phone = new Phone();
        Activity bond = phone.launch(BondBTActivity.class);
        type(bond, "ELDA0317999999");
        Phone.waitFor(() -> ShadowToast.showedToast("该序列号不存在"));
        bond.findViewById(R.id.btn_bond).performClick();
        // Binding an unknown serial still sends the request, but the button keeps its label and no
        // sn is stored.
        Phone.waitFor(() -> phone.server.requests().contains("/Eldatro_phonebluebound.php?Eldatro_sn=ELDA0317999999"));
        Phone.idle(500);
        assertEquals("绑定", Phone.text(bond, R.id.btn_bond));
        assertEquals("", phone.preferences.getString("sn", ""));

        // Without an active network, the click shows the network toast at once.
        shadowOf((ConnectivityManager) bond.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bond.findViewById(R.id.btn_bond).performClick();
        assertEquals("请检查当前网络状态", ShadowToast.getTextOfLatestToast());
    }
}
