/*
 * Feeds framed byte streams to ParseData and checks what lands in CarInfo, the preferences, its
 * listeners and its MCU handler. The tests cover engine, trip, TPMS, version, pairing and
 * firmware-acknowledgement commands, plus streams cut mid-frame, joined frames and a bad checksum.
 * changes counts home-data callbacks, so each test can tell how many updates one input produced.
 */
package com.eldatro.youzicarhelper.parsedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eldatro.youzicarhelper.Phone;
import com.eldatro.youzicarhelper.bt_util.UtilityClass;
import com.eldatro.youzicarhelper.parcelable.CarInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences("eldatro", Context.MODE_PRIVATE);
    private final List<Message> messages = new ArrayList<>();
    private int changes;
    private ParseData parser;

    @Before
    public void setUp() throws Exception {
        new Phone();
        parser = ParseData.getInstance();
        parser.setContext(context);
        ParseIAPData.getInstance().setContext(context);
        parser.sethomeDataChangedListener(carInfo -> changes++);
        parser.setMcuhandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Android recycles a Message once handleMessage returns, so a copy is kept rather
                // than the original.
                messages.add(Message.obtain(msg));
            }
        });
    }

    /**
     * Lays out 5A A5, then the body (LEN, command, parameters), then addCheckSum over the body
     * bytes; an engine body of nine ints gives a 12-byte frame.
     */
    private static byte[] frame(int... body) {
        byte[] frame = new byte[body.length + 3];
        frame[0] = 0x5A;
        frame[1] = (byte) 0xA5;
        for (int i = 0; i < body.length; i++) {
            frame[i + 2] = (byte) body[i];
        }
        frame[frame.length - 1] = UtilityClass.addCheckSum(Arrays.copyOfRange(frame, 2, frame.length - 1), body.length);
        return frame;
    }

    private static byte[] join(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            byte[] next = Arrays.copyOf(all, all.length + part.length);
            System.arraycopy(part, 0, next, all.length, part.length);
            all = next;
        }
        return all;
    }

    @Test
    public void engineFrameSetsValuesAndTheirValidFlags() {
        // rpm 0x0BB8 is 3000, coolant -5 is read back signed, and 138 tenths is 13.8 V. 0x05 has
        // bits 0 and 2 set, and the test expects the battery and fuel flags set and the rpm and
        // coolant flags clear.
        parser.parseData(frame(7, 0xD3, 88, 0x0B, 0xB8, -5, 138, 61, 0x05));
        CarInfo car = CarInfo.getInstance();
        assertEquals(88, car.getM_instantSpeed());
        assertEquals(3000, car.getM_engineSpeed());
        assertEquals(-5, car.getM_coolantTemperature());
        assertEquals(13.8f, car.getM_batteryVoltage(), 0.001);
        assertEquals(61, car.getM_residualOil());
        assertEquals(1, car.getM_batteryVoltageAble());
        assertEquals(0, car.getM_engineSpeedAble());
        assertEquals(1, car.getM_residualOilAble());
        assertEquals(0, car.getM_coolantTemperatureAble());
        assertEquals(1, changes);
    }

    @Test
    public void tripAndTpmsFramesSetTheirValues() {
        // Minutes 0x012C = 300, km 0x0096 = 150, average 55, and total 0x01E240 = 123456 across
        // three bytes.
        parser.parseData(frame(9, 0xD8, 0x01, 0x2C, 0x00, 0x96, 55, 0x01, 0xE2, 0x40, 1));
        CarInfo car = CarInfo.getInstance();
        assertEquals(300, car.getM_drivingTimeSinceStart());
        assertEquals(150, car.getM_mileageSinceStart());
        assertEquals(55, car.getM_averageSpeedSinceStart());
        assertEquals(123456, car.getM_totalMileage());
        assertEquals(1, car.getM_totalDistanceAble());

        // Tyre byte 0x06 (bits 1 and 2) should flag only right front and left rear. Wheel speeds
        // are hundredths, so 0x2710 = 10000 gives 100.0 and 0x26AC = 9900 gives 99.0.
        parser.parseData(frame(15, 0x48, 1, 0, 1, 0, 1, 0x06, 1, 0x27, 0x10, 0x27, 0x74, 0x26, 0xAC, 0x27, 0x10));
        assertEquals(1, car.getM_iSupportTpms());
        assertEquals(1, car.getM_iTpmsLink1());
        assertEquals(1, car.getM_warnLevel());
        assertEquals(0, car.getM_leftFrontTP());
        assertEquals(1, car.getM_rightFrontTP());
        assertEquals(1, car.getM_leftRearTP());
        assertEquals(0, car.getM_rightRearTP());
        assertEquals(1, car.getM_tirePressureSaveState());
        assertEquals(100.0f, car.getM_lfWheelSpeed(), 0.001);
        assertEquals(101.0f, car.getM_rfWheelSpeed(), 0.001);
        assertEquals(99.0f, car.getM_lrWheelSpeed(), 0.001);
        assertEquals(2, changes);
    }

    @Test
    public void framesCutIntoPiecesOrJoinedAreEachParsedOnce() {
        byte[] first = frame(7, 0xD3, 10, 0, 0, 0, 0, 0, 0);
        byte[] second = frame(7, 0xD3, 20, 0, 0, 0, 0, 0, 0);
        byte[] stream = join(new byte[] { 0x11 }, first, second);
        // The stream is one junk byte and two 12-byte frames, 25 bytes in all. Its first five
        // bytes hold the junk and only part of the first frame, so nothing is parsed and the
        // partial frame must be kept for the next call.
        parser.parseData(Arrays.copyOfRange(stream, 0, 5));
        assertEquals(0, changes);
        // Bytes 5 to 13 complete the first frame (bytes 1 to 12) and start the second, so exactly
        // one frame is parsed.
        parser.parseData(Arrays.copyOfRange(stream, 5, 14));
        assertEquals(1, changes);
        assertEquals(10, CarInfo.getInstance().getM_instantSpeed());
        parser.parseData(Arrays.copyOfRange(stream, 14, stream.length));
        assertEquals(2, changes);
        assertEquals(20, CarInfo.getInstance().getM_instantSpeed());
    }

    @Test
    public void aFrameWithAWrongChecksumIsDroppedAndTheNextIsParsed() {
        byte[] bad = frame(7, 0xD3, 99, 0, 0, 0, 0, 0, 0);
        bad[bad.length - 1]++;
        // Both frames arrive in one call, and only the second, valid one may change CarInfo.
        parser.parseData(join(bad, frame(7, 0xD3, 30, 0, 0, 0, 0, 0, 0)));
        assertEquals(1, changes);
        assertEquals(30, CarInfo.getInstance().getM_instantSpeed());
    }

    @Test
    public void versionFrameStoresTheVersionAndItsDate() {
        byte[] text = "T1-170301".getBytes();
        int[] body = new int[text.length + 2];
        body[0] = text.length;
        body[1] = 0xF3;
        for (int i = 0; i < text.length; i++) {
            body[i + 2] = text[i];
        }
        List<CarInfo> versions = new ArrayList<>();
        parser.setSofeWareVersionListener(versions::add);
        parser.parseData(frame(body));
        assertEquals("T1-170301", CarInfo.getInstance().getM_sofewareVersion());
        // The digits after the dash, 170301, are expected stored as an int.
        assertEquals(170301, preferences.getInt("vissIapVersion", 0));
        assertEquals(1, versions.size());
    }

    @Test
    public void mcuAnswerPairsOnceThenReportsBonded() throws Exception {
        // The first answer sets returnMCU and bondSuccess. The handler runs on the main looper, so
        // the test idles before checking.
        parser.parseData(frame(3, 0x6A, 0x05, 0x00, 0xF3));
        Phone.idle(10);
        assertTrue(parser.returnMCU);
        assertTrue(preferences.getBoolean("bondSuccess", false));
        parser.parseData(frame(3, 0x6A, 0x05, 0x00, 0x00));
        Phone.idle(10);
        // Two answers must give two messages: the first with what 666 and obj 2, the second with
        // obj 1.
        assertEquals(2, messages.size());
        assertEquals(666, messages.get(0).what);
        assertEquals(2, messages.get(0).obj);
        assertEquals(1, messages.get(1).obj);
    }

    @Test
    public void firmwareAcknowledgementMovesTheNextPacketOn() {
        parser.parseData(frame(6, 0x4F, 0x01, 0x02, 0, 0, 0, 0));
        // The acknowledged number 0x0102 = 258 moves the index to 259, and the frame must not be
        // taken as a pairing answer.
        assertEquals(259, UtilityClass.getPrefrenceIndex(context, "index"));
        assertFalse(preferences.getBoolean("bondSuccess", false));
    }
}
