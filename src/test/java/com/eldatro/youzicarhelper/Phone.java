/*
 * Gives each test a fresh app state, a CarBox and a WebServer to talk to, and helpers to run the
 * Robolectric clock and read views. The constructor first rebuilds the app singletons and resets
 * static flags, then calls Start.phone() and creates the box and the server. Tests then launch
 * activities, let time pass with idle or waitFor, and inspect texts and started intents.
 */
package com.eldatro.youzicarhelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eldatro.youzicarhelper.bt_util.BluetoothControl;
import com.eldatro.youzicarhelper.bt_util.Utils;
import com.eldatro.youzicarhelper.carversion.activity.Main;
import com.eldatro.youzicarhelper.fragment.HomeFragment;
import com.eldatro.youzicarhelper.parcelable.CarInfo;
import com.eldatro.youzicarhelper.parsedata.ParseData;
import com.eldatro.youzicarhelper.parsedata.ParseIAPData;
import com.eldatro.youzicarhelper.tts.BaiduTtsSpeech;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.CarBox;
import standin.Start;
import standin.WebServer;

/** The phone of the tests: a fresh app process, the stand-ins, and the clock. */
public class Phone {
    public static final String ADDRESS = "00:15:83:00:45:21";
    public static final String SERIAL = "ELDA0317000001";

    public final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file that ParseData.setContext opens, so tests can seed and
     * read what the app stores.
     */
    public final SharedPreferences preferences = app.getSharedPreferences("eldatro", Context.MODE_PRIVATE);
    public final CarBox box;
    public final WebServer server;
    public final File firmware;

    /** The app starts as a new process would: its singletons and static flags are new. */
    public Phone() throws Exception {
        // The singleton objects themselves are kept and only their instance fields are
        // overwritten, so any reference the app already holds sees the reset state.
        for (Object single : new Object[] { BluetoothControl.getInstance(), ParseData.getInstance(),
                ParseIAPData.getInstance(), CarInfo.getInstance(), BaiduTtsSpeech.getBaiduSpeech() }) {
            renew(single);
        }
        setStatic(BluetoothControl.class, "isReceiverRegisted", false);
        setStatic(BluetoothControl.class, "mScaning", false);
        setStatic(Main.class, "isMainFocus", true);
        setStatic(Main.class, "isMainScaning", false);
        setStatic(HomeFragment.class, "handDisconnect", false);
        setStatic(Utils.class, "lastClickTime", 0L);
        Start.phone();
        // The box reports version T1-170301, which tests expect back as the stored number 170301.
        box = new CarBox("ELDATRO", ADDRESS, "T1-170301");
        firmware = new File(app.getCacheDir(), "firmware");
        firmware.mkdirs();
        server = new WebServer(firmware, SERIAL);
    }

    private static void renew(Object single) throws Exception {
        Constructor<?> constructor = single.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        // A throwaway instance, built through the private no-argument constructor, supplies the
        // initial field values.
        Object fresh = constructor.newInstance();
        for (Field field : single.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                Object value = field.get(fresh);
                field.set(single, value);
                // inner objects such as handlers and callbacks belong to the singleton
                if (value != null && value.getClass().getEnclosingClass() == single.getClass()) {
                    // Rewiring the outer reference makes a copied inner object act on the real
                    // singleton rather than on the discarded fresh instance.
                    Field outer = value.getClass().getDeclaredField("this$0");
                    outer.setAccessible(true);
                    outer.set(value, single);
                }
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public Activity launch(Class<? extends Activity> type) throws Exception {
        return Start.launch(new Intent(app, type));
    }

    /** Lets the clock run for millis, giving background threads their turn. */
    public static void idle(long millis) throws Exception {
        // Runs in steps of 50 ms of looper time, so millis is rounded up to a multiple of 50. Each
        // step also sleeps 5 ms of real time so other threads can run; idle(10000) is 200 steps,
        // about one real second.
        for (long time = 0; time < millis; time += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Lets the clock run until condition holds, for 20 s at most. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // The condition is checked before each 50 ms step, so no time passes if it already holds.
        // The 400 steps give the 20 s limit, and the final assert fails the test instead of
        // letting it hang.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Main with the box bound and connected, on the page last shown. */
    public Activity pairedMain() throws Exception {
        // The bond flag and the saved address are seeded before launch, so Main starts as it would
        // for a bound box.
        preferences.edit().putBoolean("bondSuccess", true).putString("saveAddress", ADDRESS).commit();
        Activity main = launch(Main.class);
        waitFor(() -> BluetoothControl.getInstance().getConnectedState());
        idle(1500);
        return main;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        // The view must be a TextView; any other view throws ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The class of the next activity that activity started. */
    public static String startedName(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // when nothing was started this throws NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The next activity that activity started, as it would be shown. */
    public static Activity next(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Unlike startedName, this returns null when nothing was started.
        return intent == null ? null : Start.launch(intent);
    }
}
