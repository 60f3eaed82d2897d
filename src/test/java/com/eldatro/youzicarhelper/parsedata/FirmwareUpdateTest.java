/*
 * Checks the firmware update from the phone's side under Robolectric. An image in the phone's
 * firmware folder is copied to external storage once the paired main screen sets downLoad. The
 * settings list then sends the image to the box, which must end up holding the same bytes, and
 * success must be reported once. Two more tests drive ParseIAPData directly: one checks the packet
 * layout it writes, the other the progress and index it keeps from acknowledgements.
 */
package com.eldatro.youzicarhelper.parsedata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.eldatro.youzicarhelper.Phone;
import com.eldatro.youzicarhelper.bt_util.UtilityClass;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.carversion.activity.SettingActivity;
import com.eldatro.youzicarhelper.carversion.activity.UpdateSuccessedActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /**
     * Seeding Random with the size makes each image the same on every run.
     */
    private static byte[] image(int size) {
        byte[] image = new byte[size];
        new Random(size).nextBytes(image);
        return image;
    }

    @Test
    public void theNewFirmwareIsDownloadedSentToTheBoxAndReportedOnce() throws Exception {
        Phone phone = new Phone();
        byte[] image = image(300);
        Files.write(new File(phone.firmware, "170401.iap").toPath(), image);
        Activity main = phone.pairedMain();
        Phone.waitFor(() -> phone.preferences.getBoolean("downLoad", false));
        assertArrayEquals(image, Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "170401.iap").toPath()));

        Activity settings = phone.launch(SettingActivity.class);
        ListView list = (ListView) settings.findViewById(R.id.list_setting);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Phone.waitFor(() -> phone.box.image() != null);
        assertArrayEquals(image, phone.box.image());
        // 300 bytes need three packets of 122 (122 + 122 + 56), so the progress text must end at
        // 3/3.
        assertEquals("固件升级中：3/3", Phone.text(settings, R.id.text_updateProgress));
        assertFalse(UtilityClass.getPrefrenceUpdate(phone.app, "update"));

        Intent done = shadowOf(main).getNextStartedActivity();
        assertEquals("com.eldatro.updatesuccessed", done.getAction());
        Activity report = Start.launch(done);
        assertTrue(report instanceof UpdateSuccessedActivity);
        assertEquals("固件升级完成", Phone.text(report, R.id.text_content));
        // Dropping and regaining the link must not report again: after reconnecting and idling a
        // second, main starts nothing more.
        phone.box.drop();
        Phone.waitFor(() -> phone.box.isConnected());
        Phone.idle(1000);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void packetsCarryTheSizeAndChecksumFirstThenTheImageUpToTheCount() throws Exception {
        Phone phone = new Phone();
        phone.pairedMain();
        byte[] image = image(250);
        File file = new File(phone.app.getCacheDir(), "small.iap");
        Files.write(file.toPath(), image);
        ParseIAPData iap = ParseIAPData.getInstance();
        iap.readAssetsFile(file.getPath());
        // 250 bytes fill three packets of 122 (122 + 122 + 6).
        assertEquals(3, UtilityClass.getPrefrenceIndex(phone.app, "count"));

        // Sends header packet 0 and last packet 3; packet 4 lies past the count of 3, so only two
        // frames are expected.
        iap.sendIapCmd(0);
        iap.sendIapCmd(3);
        iap.sendIapCmd(4);
        Phone.idle(200);
        List<byte[]> packets = phone.box.received(0x3F);
        assertEquals(2, packets.size());
        byte[] first = packets.get(0);
        // Bytes 4 and 5 are the packet number, 6 to 8 hold the size big-endian (250 = 00 00 FA),
        // and byte 9 is the XOR of the whole image.
        assertEquals(0, first[4] | first[5]);
        assertEquals(250, ((first[6] & 0xff) << 16) | ((first[7] & 0xff) << 8) | (first[8] & 0xff));
        byte check = 0;
        for (byte b : image) {
            check ^= b;
        }
        assertEquals(check, first[9]);

        byte[] last = packets.get(1);
        // The last packet holds image bytes 244 to 249, then 116 zero bytes pad its 122-byte
        // payload, and byte 128 is the XOR of that payload.
        assertEquals(3, last[5]);
        assertArrayEquals(Arrays.copyOfRange(image, 244, 250), Arrays.copyOfRange(last, 6, 12));
        assertArrayEquals(new byte[116], Arrays.copyOfRange(last, 12, 128));
        byte xor = 0;
        for (int i = 6; i < 128; i++) {
            xor ^= last[i];
        }
        assertEquals(xor, last[128]);
    }

    @Test
    public void acknowledgementsMoveOnAndAReceiveErrorRewindsToTheFirstPacket() throws Exception {
        Phone phone = new Phone();
        ParseIAPData iap = ParseIAPData.getInstance();
        iap.setContext(phone.app);
        int[] progress = new int[1];
        iap.setCurrentProgressListener(current -> progress[0] = current);
        // Acknowledging packet 5 (bytes 0, 5) moves both progress and the saved index on to 6.
        iap.parseIapCmd(new byte[] { 0x4F, 0, 5, 0, 0, 0, 0 }, 7);
        assertEquals(6, progress[0]);
        assertEquals(6, UtilityClass.getPrefrenceIndex(phone.app, "index"));
        // 0xFFFE reports a receive error: the index rewinds to 0, the header packet, while
        // progress keeps its last value.
        iap.parseIapCmd(new byte[] { 0x4F, (byte) 0xFF, (byte) 0xFE, 0, 0, 0, 0 }, 7);
        assertEquals(0, UtilityClass.getPrefrenceIndex(phone.app, "index"));
        assertEquals(6, progress[0]);
    }
}
