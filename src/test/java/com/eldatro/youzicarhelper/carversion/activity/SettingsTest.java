/*
 * Tests of the settings list, the About pages and the experience report. They check which activity
 * each entry opens, the web pages the About rows load, how the report shows its PIDInfor lists and
 * reloads the saved one, and how unbinding resets home.
 */
package com.eldatro.youzicarhelper.carversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldatro.youzicarhelper.Phone;
import com.eldatro.youzicarhelper.bt_util.BluetoothControl;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.parcelable.PIDInfor;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds a fresh row from the adapter rather than reading the one on screen, which is enough
     * to read its texts.
     */
    private static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // The position is passed as the item id too, so a listener reading either one gets the
        // same number.
        list.performItemClick(row(activity, listId, position), position, position);
    }

    @Test
    public void settingsEntriesOpenAboutAndTheSavedReport() throws Exception {
        // Created only for its reset of the app state.
        new Phone();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Row 2 carries the firmware upgrade label.
        assertEquals("固件升级", Phone.text(row(settings, R.id.list_setting, 2), R.id.text_settingName));
        click(settings, R.id.list_setting, 0);
        assertEquals(AboutActivity.class.getName(), Phone.startedName(settings));
        click(settings, R.id.list_setting, 1);
        Intent report = shadowOf(settings).getNextStartedActivity();
        assertEquals(ExperienceReportActivity.class.getName(), report.getComponent().getClassName());
        // Opened from settings, the report is given no lists.
        assertFalse(report.hasExtra("engineList"));
    }

    @Test
    public void aboutListsThreePagesThatOpenInWebActivityAndShowsTheVersion() throws Exception {
        Phone phone = new Phone();
        Activity about = phone.launch(AboutActivity.class);
        // The version text ends with the app's version name.
        assertTrue(Phone.text(about, R.id.txt_versionCode).endsWith("1.0.0"));
        String[] names = { "服务条款", "常见问题", "关于我们" };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], Phone.text(row(about, R.id.list_about, i), R.id.text_settingName));
            click(about, R.id.list_about, i);
            Activity web = Phone.next(about);
            assertEquals(names[i], Phone.text(web, R.id.title_head));
            String url = shadowOf((WebView) web.findViewById(R.id.web_viss)).getLastLoadedUrl();
            // Rows 0, 1 and 2 load pages whose URL carries idx 4, 3 and 5. Each page opens with
            // its row name as title, and its back button finishes it.
            assertTrue(url.contains("idx=" + new int[] { 4, 3, 5 }[i]));
            web.findViewById(R.id.btn_back).performClick();
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void theReportShowsTheListsItIsGivenAndLaterTheSavedOnes() throws Exception {
        Phone phone = new Phone();
        // PIDInfor is Serializable, so these ArrayLists go into the intent as serializable extras.
        ArrayList<PIDInfor> engine = new ArrayList<>(Arrays.asList(new PIDInfor("转速", "800 rpm", false),
                new PIDInfor("冷却液温度", "118 ℃", true)));
        ArrayList<PIDInfor> cool = new ArrayList<>(Arrays.asList(new PIDInfor("节温器", "正常", false)));
        Intent intent = new Intent(phone.app, ExperienceReportActivity.class)
                .putExtra("engineList", engine).putExtra("coolList", cool);
        Activity report = Robolectric.buildActivity(ExperienceReportActivity.class, intent).setup().get();
        String checked = Phone.text(report, R.id.text_checkTime);
        // The check time is written as a four-digit year, then month, day, hour and minute.
        assertTrue(checked.matches("检测时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // Launched without extras, the report reloads the one just shown, with the same check
        // time.
        Activity saved = phone.launch(ExperienceReportActivity.class);
        assertEquals(checked, Phone.text(saved, R.id.text_checkTime));
        GridView engineGrid = (GridView) saved.findViewById(R.id.gridView_engineSystem);
        assertEquals(2, engineGrid.getAdapter().getCount());
        View abnormal = engineGrid.getAdapter().getView(1, null, engineGrid);
        assertEquals("118 ℃", Phone.text(abnormal, R.id.txt_value));
        // The abnormal item, second in the engine list, shows its value and a red name.
        assertEquals(Color.RED, ((TextView) abnormal.findViewById(R.id.txt_name)).getCurrentTextColor());
        assertEquals(1, ((GridView) saved.findViewById(R.id.gridView_coolSystem)).getAdapter().getCount());
        // A section that was given no list gets no adapter at all.
        assertEquals(null, ((GridView) saved.findViewById(R.id.gridView_fireSystem)).getAdapter());
    }

    @Test
    public void unbindingDropsTheBoxAndHomeTurnsToUnbound() throws Exception {
        Phone phone = new Phone();
        Activity main = phone.pairedMain();
        Activity settings = phone.launch(SettingActivity.class);
        // Row 3 unbinds: home turns to the unbound text, and the bond flag and saved address are
        // cleared.
        click(settings, R.id.list_setting, 3);
        Phone.waitFor(() -> Phone.text(main, R.id.text_state).equals("未绑定设备"));
        assertFalse(phone.preferences.getBoolean("bondSuccess", false));
        assertEquals("", phone.preferences.getString("saveAddress", ""));
        // Within 6 s the link to the box is closed on both sides.
        Phone.idle(6000);
        assertFalse(phone.box.isConnected());
        assertFalse(BluetoothControl.getInstance().getConnectedState());
        // Once unbound, the state icon leads to BondBTActivity.
        main.findViewById(R.id.img_home_state).performClick();
        assertEquals(BondBTActivity.class.getName(), Phone.startedName(main));
    }
}
