package com.lanvalio.hongjie;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheUtils;
import com.clj.fastble.SimulatedDevices;
import com.clj.fastble.utils.HexUtil;
import com.lanvalio.hongjie.base.App;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.ScanDeviceActivity;
import com.lanvalio.hongjie.server.BackendServer;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 heat with the H004 hot compress, J22 resume its last session, J29 save each session. */
public class HotCompressTest extends AppTestCase {

    private static final String MAC = "11:22:33:44:55:04";
    /**
     * MAC without colons, the form used in the devices table and the local database.
     */
    private static final String MAC_KEY = "112233445504";
    private static final String USER = "13800000040";

    @Before
    public void forgetDevice() {
        // Clears a disconnect callback that an earlier test's screen may have left on the shared
        // BleUtils.
        BleUtils.getInstance().unSetBleDisConnectCallback();
        System.setProperty("ble.devices", "H004=" + MAC);
    }

    /** Logs in, connects the H004 and opens its control screen, which asks for the last state. */
    private static Activity open(boolean boundBefore) {
        if (boundBefore) {
            // bound on the server: the main screen loads it into the local list
            Map<String, Object> device = new HashMap<>();
            device.put("username", USER);
            device.put("mac", MAC_KEY);
            device.put("factory", "H004");
            // The row's fields are the ones this app's bind writes (see
            // sessionOverAMinuteBindsTheDeviceAndIsUploaded).
            BackendServer.table("devices").add(device);
        }
        loginAs(USER, "secret40", MainActivity.class);
        // Also waits for "not bound" when boundBefore is false, so each test starts from a known
        // bind state.
        waitFor(() -> GreenDaoManager.getInstance().checkDeviceIsBind(MAC_KEY) == boundBefore);
        connect("H004", MAC);
        ActivitySwitch.gotoControlActivity(Constant.BLE_NAME.H004);
        Activity control = startNext(ControlActivity.class);
        // The first write on opening asks the device for its last state.
        sent(1, "06020000");
        return control;
    }

    /** Waits until the app has written the count of commands to the device, the last one in hex. */
    private static void sent(int count, String last) {
        waitFor(() -> SimulatedDevices.written(MAC).size() >= count);
        List<byte[]> written = SimulatedDevices.written(MAC);
        // Exact count: an extra write, such as a gear sent twice, fails here.
        assertEquals(count, written.size());
        assertEquals(last, HexUtil.encodeHexStr(written.get(count - 1)));
    }

    private static void device(String hex) {
        assertTrue(SimulatedDevices.notify(MAC, HexUtil.hexStringToBytes(hex)));
        // Gives the app time to handle the reply before the next check.
        idle(10);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) visible(activity, id)).getText().toString();
    }

    private static boolean heating(Activity activity) {
        return ((CheckBox) visible(activity, R.id.cb_hot_compress_start)).isChecked();
    }

    private static String dialogText() {
        return shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText();
    }

    private static void pressOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Some screens use the framework AlertDialog and others the support one.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle(10);
    }

    private static Map<String, Object> uploaded() {
        // Exactly one row: a session must be uploaded once.
        waitFor(() -> BackendServer.table("heating").size() == 1);
        return BackendServer.table("heating").get(0);
    }

    @Test
    public void heatingSendsGearAndTimeAndCountsDown() {
        Activity control = open(false);
        assertTrue(text(control, R.id.id_hot_compress_temp).startsWith("1"));
        click(control, R.id.cb_hot_compress_start);
        // Byte 4 is the temperature: 0x25 = 37. Gear g maps to 30 + 7g °C, e.g. gear 3 → 51
        // (0x33), gear 2 → 44 (0x2c).
        sent(2, "06010225");    // gear 1 = 37 °C
        sent(3, "0603000a");    // the seek bar's 10 minutes
        assertTrue(App.isConservation);
        idle(2000);
        assertTrue(text(control, R.id.id_hot_compress_time).startsWith("00:09:5"));

        // two taps on + send gear 3 (51 °C) once, after the pause
        click(control, R.id.id_hot_compress_iv_add);
        click(control, R.id.id_hot_compress_iv_add);
        assertTrue(text(control, R.id.id_hot_compress_temp).startsWith("3"));
        // Because sent() expects exactly four writes, a separate write for gear 2 would fail it.
        sent(4, "06010233");
        click(control, R.id.id_hot_compress_iv_less);
        sent(5, "0601022c");

        // a tap in the middle of the seek bar sets 30 minutes and restarts the countdown
        SeekBar bar = (SeekBar) visible(control, R.id.id_not_compress_IndicatorSeekBar);
        // The middle of the track between the paddings; the tap there is expected to set 30.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertEquals(30, bar.getProgress());
        // 0x1e = 30 minutes.
        sent(6, "0603001e");
        idle(1000);
        assertTrue(text(control, R.id.id_hot_compress_time).startsWith("00:29:5"));

        // stopping within a minute switches heating off and records nothing
        click(control, R.id.cb_hot_compress_start);
        // Byte 3 of 1 with temperature 0 switches heating off.
        sent(7, "06010100");
        assertFalse(App.isConservation);
        assertEquals("00:00:00", text(control, R.id.id_hot_compress_time));
        assertTrue(BackendServer.table("heating").isEmpty());

        // back opens the main screen and keeps this one while the device is connected
        click(control, R.id.id_back);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(control.isFinishing());
    }

    @Test
    public void resumesTheSessionTheDeviceReports() {
        Activity control = open(true);
        // 0x41 = 65 °C, gear 5; 0x50 = 80 % battery. The app then asks for the time left.
        device("060202410050");     // heating at 65 °C, battery 80
        sent(2, "06040000");
        assertEquals((byte) 80, CacheUtils.getInstance().getSerializable("battery"));
        device("0604000f");         // 15 minutes left
        sent(3, "06050000");
        device("06050014");         // of 20 minutes
        assertTrue(dialogText().contains("设备仍在加热，是否恢复上次的加热状态？"));

        pressOk();
        assertTrue(text(control, R.id.id_hot_compress_temp).startsWith("5"));
        assertTrue(heating(control));
        assertEquals(20, ((SeekBar) visible(control, R.id.id_not_compress_IndicatorSeekBar)).getProgress());
        // 0x0f = 15 minutes left.
        sent(4, "0603000f");        // no new start: only the time left
        assertTrue(App.isConservation);
        idle(1000);
        assertTrue(text(control, R.id.id_hot_compress_time).startsWith("00:14:5"));
        // + goes on from the resumed gear: gear 6 (72 °C)
        click(control, R.id.id_hot_compress_iv_add);
        assertTrue(text(control, R.id.id_hot_compress_temp).startsWith("6"));
        // 0x48 = 72.
        sent(5, "06010248");

        // stopping records the session from its start five minutes ago
        click(control, R.id.cb_hot_compress_start);
        Map<String, Object> record = uploaded();
        assertEquals("6", record.get("gear"));
        long seconds = Long.parseLong((String) record.get("heating_time"));
        // Started 20 − 15 = 5 minutes ago, so 300 s plus the test's own running time.
        assertTrue(seconds >= 300 && seconds < 320);
        sent(6, "06010100");
    }

    /** The app's own classes read the test's clock here, so a minute of heating passes at once. */
    @Test
    @Config(instrumentedPackages = "com.lanvalio.hongjie.mvp")
    public void sessionOverAMinuteBindsTheDeviceAndIsUploaded() {
        Activity control = open(false);
        click(control, R.id.cb_hot_compress_start);
        sent(3, "0603000a");
        idle(61000);
        waitFor(() -> GreenDaoManager.getInstance().checkDeviceIsBind(MAC_KEY));
        assertEquals(USER, BackendServer.table("devices").get(0).get("username"));

        click(control, R.id.cb_hot_compress_start);
        Map<String, Object> record = uploaded();
        assertEquals(USER, record.get("username"));
        assertEquals(MAC_KEY, record.get("mac"));
        assertEquals("H004", record.get("factory"));
        assertEquals("1", record.get("gear"));
        long seconds = Long.parseLong((String) record.get("heating_time"));
        assertTrue(seconds >= 60);
        // the "kcal" value: seconds × 37 × 4 / 100
        assertEquals(String.valueOf(seconds * 37 * 4 / 100), record.get("heating_temp"));
    }

    @Test
    public void batteryAndPadRepliesAndReconnect() {
        Activity control = open(false);
        Dialog before = ShadowDialog.getLatestDialog();
        // 0x50 = 80 %; assertSame shows no dialog opens.
        device("060f5000");
        assertEquals((byte) 80, CacheUtils.getInstance().getSerializable("battery"));
        assertSame(before, ShadowDialog.getLatestDialog());
        // 0x14 = 20 % opens the low-battery warning.
        device("060f1400");
        Dialog low = ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("设备电量低于20%"));
        low.dismiss();
        // 0x10 = 16 % after dismissing opens no second warning but still updates the cache.
        device("060f1000");
        assertSame(low, ShadowDialog.getLatestDialog());
        assertEquals((byte) 16, CacheUtils.getInstance().getSerializable("battery"));

        // the pad is not attached: heating stops and a retry starts it again
        click(control, R.id.cb_hot_compress_start);
        sent(3, "0603000a");
        // 0xff in the temperature byte means the pad is not attached.
        device("060102ff");
        assertFalse(heating(control));
        sent(4, "06010100");
        assertTrue(dialogText().contains("加热膜未贴合好"));
        pressOk();
        assertTrue(heating(control));
        // The retry sends the gear 1 start again, then the time (sixth write).
        sent(5, "06010225");

        // the link drops; reconnecting opens notify again, which asks for the last state
        sent(6, "0603000a");
        SimulatedDevices.disconnect(MAC);
        idle(10);
        assertTrue(dialogText().contains("设备连接已断开，是否重新连接？"));
        pressOk();
        // Reopened notify asks for the last state again.
        sent(7, "06020000");
        assertTrue(BleUtils.getInstance().deviceIsConnected());
    }

    @Test
    public void gearLimitsAndLostDevice() {
        Activity control = open(false);
        click(control, R.id.id_hot_compress_iv_less);
        assertEquals("已经是最低档", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 10; i++) {
            // Nine taps reach gear 10; the tenth is refused.
            click(control, R.id.id_hot_compress_iv_add);
        }
        assertEquals("已经是最高档", ShadowToast.getTextOfLatestToast());
        assertTrue(text(control, R.id.id_hot_compress_temp).startsWith("10"));
        pause();                    // past the debounce: not heating, so the gear is not sent
        idle(10);
        click(control, R.id.cb_hot_compress_start);
        // 0x64 = 100.
        sent(2, "06010264");        // gear 10 = 100 °C

        // the device is gone: reconnecting fails after the scan and offers a new search
        sent(3, "0603000a");
        // With no devices listed, the reconnect scan finds nothing.
        System.clearProperty("ble.devices");
        SimulatedDevices.disconnect(MAC);
        idle(10);
        pressOk();
        // Lets the reconnect scan run out before the second dialog.
        idle(10000);
        assertTrue(dialogText().contains("设备已断开，是否重新搜索设备？"));
        pressOk();
        assertTrue(control.isFinishing());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScanDeviceActivity.class.getName(), scan.getComponent().getClassName());
        // The search screen gets the version so it looks for the same kind of device.
        assertEquals("H004", scan.getStringExtra(Constant.Action.DEVICE_VERSION));
    }
}
