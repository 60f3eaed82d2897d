// The app's start on this machine, where Robolectric plays the phone: it grants the app's
// permissions, lets BluetoothLeService be bound as Android does, brings up the car-box and server
// stand-ins, launches the manifest's launcher activity, lets the clock run a few seconds, then
// prints which screen is in front and saves a picture of it as target/start.png.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.eldatro.youzicarhelper.bt_util.BluetoothLeService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Grants the manifest's permissions and answers Main's bindService with BluetoothLeService. */
    public static void phone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
    }

    /** Starts the activity that intent names, as Android does. */
    public static Activity launch(Intent intent) throws Exception {
        ComponentName component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        return Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Lets the clock run; an activity that started another and finished hands over to it. */
    public static Activity run(Activity front, long millis) throws Exception {
        for (long time = 0; time < millis; time += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            Intent next = shadowOf(front).peekNextStartedActivity();
            if (front.isFinishing() && next != null) {
                front = launch(shadowOf(front).getNextStartedActivity());
            }
        }
        return front;
    }

    @Test
    public void start() throws Exception {
        phone();
        new CarBox("ELDATRO", "00:15:83:00:45:21", "T1-170301");
        WebServer server = new WebServer(new File("target/firmware"), "ELDA0317000001");
        Application app = RuntimeEnvironment.getApplication();
        Activity front = run(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), 3000);
        View root = front.getWindow().getDecorView();
        ViewPager pager = find(root, ViewPager.class);
        System.out.println("Screen in front: " + front.getClass().getSimpleName()
                + (pager == null ? "" : ", page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount()));
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
        server.stop();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
