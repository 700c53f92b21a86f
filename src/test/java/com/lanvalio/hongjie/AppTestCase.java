package com.lanvalio.hongjie;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.SPUtils;
import com.clj.fastble.SimulatedDevices;
import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.base.App;
import com.lanvalio.hongjie.conf.GreenDaoHelper;
import com.lanvalio.hongjie.greendao.DaoMaster;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.MassageCommand;
import com.lanvalio.hongjie.mvp.ui.activitys.SplashActivity;
import com.lanvalio.hongjie.server.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs on the address the app is set to, and the
 * helpers drive the app's own screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // Simulated devices start from their first state in every test.
        SimulatedDevices.reset();
        // The app's singletons outlive one test in this JVM: start each test from an empty store.
        for (Class<?> type : new Class<?>[]{SPUtils.class, CacheUtils.class}) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Dropping and recreating the tables empties them. Clearing the session also drops
        // entities cached from the last test.
        Database db = GreenDaoHelper.getInstance().getDaoMaster().getDatabase();
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        GreenDaoHelper.getInstance().getDaoSession().clear();
        App.isConservation = false;
        App.massageModelID = 0;
        // Screens of earlier tests are never destroyed: give each test a bus and a command of its own.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        MassageCommand.getInstance().reset();
        // reset keeps the direction, so it is set back to 1 (both) by hand to match the start
        // state.
        MassageCommand.getInstance().buildCommandByType(102, (byte) 1);
        // BleUtils keeps the last device, its UUIDs and callbacks: no test starts with another's.
        for (String name : new String[]{"mBleConnectCallback", "mBleDisConnectCallback", "UUID_SERVICE",
                "UUID_NOTIFY", "UUID_WRITE", "mBleDevice"}) {
            Field field = BleUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(BleUtils.getInstance(), null);
        }
    }

    /** The activities this test started, closed again after it as the system would. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void stopBackend() {
        // Newest first, as the back stack would close them.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        started.clear();
        BackendServer.stop();
        // Clears the device list a test may have set through this property.
        System.clearProperty("ble.devices");
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, for at most 5 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // 250 × 20 ms = 5 s of looper time. The real sleeps in idle let background threads move on
        // too.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle(20);
        }
        // Checked again after the loop, so a condition never reached fails the test with this
        // message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Lets the main looper run for the given time, with the clock moving on. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        try {
            // The sleep is capped at 20 ms: a long idle moves the looper clock without waiting
            // that long in real time.
            Thread.sleep(Math.min(millis, 20));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the activity that the app last asked for, as the system would. */
    protected static <T extends Activity> T startNext(Class<T> type) {
        // Takes the intent off the queue; a second call sees the next one or null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        T activity = controller.setup().get();
        // Lets the tasks the new screen posted while starting run.
        idle(100);
        return activity;
    }

    /** Starts the app from its launcher activity and waits for the login screen. */
    protected static Activity startApp() {
        started.add(Robolectric.buildActivity(SplashActivity.class).setup());
        // Enough looper time for the splash screen to ask for the login screen.
        idle(2100);
        return startNext(com.lanvalio.hongjie.mvp.ui.activitys.LoginActivity.class);
    }

    /**
     * Registers the user on the backend (keeping one the test added) with onboarding done, starts
     * the app and logs in.
     */
    protected static <T extends Activity> T loginAs(String phone, String password, Class<T> next) {
        (BackendServer.user(phone) != null ? BackendServer.user(phone) : BackendServer.addUser(phone, password))
                .put("is_show", 0L);
        Activity login = startApp();
        type(login, R.id.ed_phone, phone);
        type(login, R.id.ed_password, password);
        click(login, R.id.btn_login);
        // The login screen finishes only after a successful login; otherwise waitFor fails after 5
        // s.
        waitFor(() -> login.isFinishing());
        return startNext(next);
    }

    /** Connects the simulated device as the scan screens leave it; the connect callback then sets its UUIDs. */
    protected static void connect(String name, String mac) {
        BleUtils.getInstance().connectDevice(new BleDevice(name, mac, -50), null);
        waitFor(BleUtils.getInstance()::deviceIsConnected);
        idle(100);
    }

    /** Opens the control screen as ConnectResultFragment's "start massage" button does. */
    protected static ControlActivity startControl(String version) {
        CacheUtils.getInstance().put("massage_time", 0L);
        SPUtils.getInstance().put("CONNECT_DEVICENAME", version);
        ActivitySwitch.gotoControlActivity(version);
        return startNext(ControlActivity.class);
    }

    /** Turns a picker's wheel to the value as a swipe would, so that its listener hears of it. */
    protected static void turn(NumberPicker wheel, int value) throws Exception {
        // setValue does not notify the OnValueChangeListener. The private setValueInternal with
        // true does, as a swipe would.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(wheel, value, true);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) visible(activity, id)).setText(text);
        idle(10);
    }

    /** A private field of the app's object, for a clock the app reads that the test cannot move. */
    protected static Field field(Object owner, String name) throws NoSuchFieldException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A pasted "+86" number is taken; a first digit other than 1, typed after it, is still refused. */
    protected static void phoneRefusesAFirstDigitAfterAPastedPlus(Activity activity) {
        // The pasted number is taken. After clearing, a first digit of 2 must leave the field
        // empty.
        type(activity, R.id.ed_phone, "+8613800000000");
        type(activity, R.id.ed_phone, "");
        type(activity, R.id.ed_phone, "2");
        assertEquals("", ((EditText) visible(activity, R.id.ed_phone)).getText().toString());
    }

    /** Waits out the one-second click throttle (RxJava's clock is the real one). */
    protected static void pause() {
        try {
            // 1001 ms is just past the 1000 ms throttle. A real sleep is needed because that
            // throttle reads the real clock, not the looper's.
            Thread.sleep(1001);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void click(Activity activity, int id) {
        visible(activity, id).performClick();
        idle(10);
    }

    /** The view with the id in the fragment that the user sees on top. */
    protected static View visible(Activity activity, int id) {
        // The activity must be a FragmentActivity whose top fragment has a view.
        View view = topFragment((FragmentActivity) activity).getView().findViewById(id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
        return view;
    }

    protected static Fragment topFragment(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        Fragment top = null;
        for (Fragment f : fragments) {
            // A later fragment in the list replaces an earlier one, so the last one shown with a
            // view wins.
            if (f != null && !f.isHidden() && f.getView() != null) {
                top = f;
            }
        }
        return top;
    }
}
