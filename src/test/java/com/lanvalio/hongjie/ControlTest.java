/*
 * Drives the massager control screen against simulated BLE devices and a backend table store. It
 * checks the exact command packets written, the app-wide running flag and mode id, and the session
 * records that get stored and uploaded. Each test logs in, connects a device by MAC and opens the
 * screen, through openControl or the same steps done by hand. last() and packet() then compare the
 * newest written packet with one built field by field. resetDevice runs before every test to
 * restore the device list and clear the disconnect callback.
 */
package com.lanvalio.hongjie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheUtils;
import com.clj.fastble.SimulatedDevices;
import com.lanvalio.hongjie.base.App;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.massage.AutoMassageFragment;
import com.lanvalio.hongjie.mvp.ui.views.CircleMenuLayout;
import com.lanvalio.hongjie.server.BackendServer;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.MassageCommand;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** J16 control screen, J17 manual, J18 auto, J20 one mode at a time, J12 bind, J28 records, J40 disconnects. */
public class ControlTest extends AppTestCase {
    /**
     * Account the tests log in with; the manual test expects this phone as the username on the
     * server's bound-device row.
     */
    private static final String PHONE = "13800000080";
    /**
     * MAC of the H001 device; with its colons removed it is the key passed to the bind check.
     */
    private static final String MAC = "11:22:33:44:55:01";

    @Before
    public void resetDevice() {
        // The property maps an advertised name to a MAC; errorPaths empties it and
        // h003ReconnectsThroughItsHandshake replaces it, so it is set again before every test.
        System.setProperty("ble.devices", "H001=" + MAC);
        // Clears any disconnect callback that a control screen may have set during an earlier
        // test.
        BleUtils.getInstance().unSetBleDisConnectCallback();
    }

    /** Logs in, connects the simulated H001 and opens the control screen as the connect result does. */
    private Activity openControl(String version, boolean connect) {
        loginAs(PHONE, "secret8", MainActivity.class);
        // Every caller here passes true; with false the screen opens without a link.
        if (connect) {
            connect("H001", MAC);
        }
        return startControl(version);
    }

    /** The massager packet written last: [head, 3, mode, direction, strength, sum]. */
    private static byte[] last() {
        List<byte[]> written = SimulatedDevices.written(MAC);
        // Checked first, so an empty write list fails as a clear assertion instead of an index
        // error on size() - 1.
        assertFalse(written.isEmpty());
        return written.get(written.size() - 1);
    }

    private static byte[] packet(int mode, int direction, int strength) {
        // Field order follows last(): head, length 3, mode, direction, strength, then a checksum
        // slot.
        byte[] p = new byte[]{(byte) 0xA5, 3, (byte) mode, (byte) direction, (byte) strength, 0};
        // The checksum is the low byte of the sum of the first five bytes. Example for packet(0,
        // 1, 50): 0xA5 is -91 as a signed byte, and -91 + 3 + 0 + 1 + 50 = -37, which is 0xDB.
        p[5] = (byte) (p[0] + p[1] + p[2] + p[3] + p[4]);
        return p;
    }

    /**
     * Position 0 is the manual tab and 1 the auto tab, as the ids clicked after each switch show.
     */
    private static void tab(Activity control, int position) {
        ((ViewGroup) visible(control, R.id.bottomBar)).getChildAt(position).performClick();
        idle(100);
    }

    /** The image in the auto program's circle slot. */
    private static View slot(Activity control, int index) {
        // Slots fill in the order modes are placed: after soft, water wave and strong, slot 0
        // carries tag 1 and slot 2 carries tag 5.
        return ((CircleMenuLayout) visible(control, R.id.id_breast_selected_item_view)).getViewList().get(index).getItem();
    }

    /** A finger pressed on or lifted from the slot, at the given offset from its centre on screen. */
    private static void touch(View slot, int action, float dx, float dy) {
        // Event coordinates are on-screen, so the slot's screen origin plus half its size gives
        // its centre, and dx and dy move the finger away from it.
        int[] at = new int[2];
        slot.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // metaState 0 with one pointer; the event goes straight to the slot view and bypasses the
        // parent's hit testing.
        slot.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + slot.getWidth() / 2f + dx, at[1] + slot.getHeight() / 2f + dy, 0));
        idle(10);
    }

    @Test
    public void manualMassageWritesCommandsRunsClockAndRecordsSession() {
        Activity control = openControl("H001", true);
        // The H001 screen has three tabs; errorPaths shows that H003 has four.
        assertEquals(3, ((ViewGroup) visible(control, R.id.bottomBar)).getChildCount());
        // The session began over a minute ago (the cached start time carries a running session).
        long start = System.currentTimeMillis() - 61000;
        // The recorded startTime comes from this cache entry: both checks at the end expect start
        // / 1000, which is seconds.
        CacheUtils.getInstance().put("massage_time", start);

        // Start writes mode 0, direction 1 and the first strength, 50, and raises the running
        // flag.
        click(control, R.id.id_manual_massage_bottom_start);
        assertArrayEquals(packet(0, 1, 50), last());
        assertTrue(App.isConservation);
        idle(1000);
        // Each + raises the strength from 50 to 80 to 100; a third + is refused, as errorPaths
        // checks.
        click(control, R.id.id_manual_massage_bottom_add);
        assertArrayEquals(packet(0, 1, 80), last());
        click(control, R.id.id_manual_massage_bottom_add);
        assertArrayEquals(packet(0, 1, 100), last());
        // Each tap steps the direction from 1 to 2 to 0, while the strength stays at 100.
        click(control, R.id.id_manual_iv_massage2);
        assertArrayEquals(packet(0, 2, 100), last());
        click(control, R.id.id_manual_iv_massage2);
        assertArrayEquals(packet(0, 0, 100), last());

        TextView clock = (TextView) visible(control, R.id.id_manual_massage_time);
        // The clock counts from the cached start 61 s ago, so it reads 00:01:0x instead of
        // starting from zero.
        waitFor(() -> clock.getText().toString().startsWith("00:01:0"));
        // After a minute of use the device is bound to the user.
        waitFor(() -> GreenDaoManager.getInstance().checkDeviceIsBind(MAC.replace(":", "")));
        assertEquals(PHONE, BackendServer.table("devices").get(0).get("username"));

        // A second click on the same check box stops: an all-zero packet is written and the flag
        // drops.
        click(control, R.id.id_manual_massage_bottom_start);
        assertArrayEquals(packet(0, 0, 0), last());
        assertFalse(App.isConservation);
        // Stopping after more than a minute stores one local session and uploads one history row,
        // both carrying the cached start in seconds.
        waitFor(() -> GreenDaoManager.getInstance().loadMessageTime().size() == 1);
        assertEquals(1, BackendServer.table("history").size());
        assertEquals(start / 1000, BackendServer.table("history").get(0).get("startTime"));
        assertEquals(start / 1000, GreenDaoManager.getInstance().loadMessageTime().get(0).getStartTime());
    }

    @Test
    public void autoMassageWritesChosenModesInOrder() {
        Activity control = openControl("H001", true);
        tab(control, 1);
        // The tags of these three modes, 1, 2 and 5, are also the mode bytes the program writes.
        click(control, R.id.id_bf_shock_mode_soft);
        click(control, R.id.id_bf_shock_mode_water_wave);
        click(control, R.id.id_bf_shock_mode_strong);
        // A placed mode dragged a little drops back into its slot.
        touch(slot(control, 0), MotionEvent.ACTION_DOWN, 0, 0);
        // A 15-pixel drag from the centre is treated as a drop back in place, so slot 0 stays
        // visible and keeps its tag.
        touch(slot(control, 0), MotionEvent.ACTION_UP, 15, 15);
        assertEquals(View.VISIBLE, slot(control, 0).getVisibility());
        assertEquals(1, slot(control, 0).getTag());
        // Writes are counted here, so that only the packets from the launch onward are collected
        // below.
        int before = SimulatedDevices.written(MAC).size();
        click(control, R.id.id_auto_message_selector_launch);
        assertTrue(App.isConservation);
        // Mode id 2 marks the auto program; the next test shows 1 for manual.
        assertEquals(2, App.massageModelID);
        // Three 3.7 s waits step the program through its modes; the fourth packet shows that it
        // wraps back to the first mode.
        idle(3700);
        idle(3700);
        idle(3700);
        List<Integer> modes = new ArrayList<>();
        for (byte[] p : SimulatedDevices.written(MAC).subList(before, SimulatedDevices.written(MAC).size())) {
            // Byte 2 of each packet is the mode field.
            modes.add((int) p[2]);
        }
        assertEquals("[1, 2, 5, 1]", modes.toString());
        // Pressing and lifting another placed mode while the program runs leaves it in place.
        touch(slot(control, 2), MotionEvent.ACTION_DOWN, 0, 0);
        // The toast appears on the press itself, before the lift, and the lift then leaves tag 5
        // in slot 2.
        assertEquals("请先停止按摩", getTextOfLatestToast());
        touch(slot(control, 2), MotionEvent.ACTION_UP, 0, 0);
        assertEquals(5, slot(control, 2).getTag());
        // Editing is refused while the program runs.
        click(control, R.id.id_bf_shock_mode_soft);
        assertEquals(control.getString(R.string.cannot_move), getTextOfLatestToast());

        idle(1000);
        click(control, R.id.id_auto_message_selector_launch);
        // Stopping auto writes mode 0 with direction 1 and strength 0, unlike the all-zero packet
        // of the manual stop.
        assertArrayEquals(packet(0, 1, 0), last());
        assertFalse(App.isConservation);
    }

    @Test
    public void startingOneModeStopsTheOther() throws Exception {
        Activity control = openControl("H001", true);
        click(control, R.id.id_manual_massage_bottom_start);
        // A manual start sets mode id 1.
        assertEquals(1, App.massageModelID);
        tab(control, 1);
        click(control, R.id.id_bf_shock_mode_tapping);
        // Launching auto while manual runs unchecks the manual start and first writes a stop
        // packet; one second later the tapping mode, byte 4, follows.
        click(control, R.id.id_auto_message_selector_launch);
        assertFalse(((CheckBox) visible(control, R.id.id_manual_massage_bottom_start)).isChecked());
        assertArrayEquals(packet(0, 1, 0), last());
        idle(1000);
        assertEquals(2, App.massageModelID);
        assertTrue(App.isConservation);
        assertArrayEquals(packet(4, 1, 0), last());
        // The short manual session is not recorded.
        pause();
        assertTrue(BackendServer.table("history").isEmpty());

        // The program has run over a minute: starting manual massage records it, once.
        long start = System.currentTimeMillis() - 61000;
        // The auto fragment is one of the top fragment's children; its mStartTime is set by
        // reflection to 61 s ago, so the running program counts as over a minute old.
        for (Fragment f : topFragment((FragmentActivity) control).getChildFragmentManager().getFragments()) {
            if (f instanceof AutoMassageFragment) {
                field(f, "mStartTime").setLong(f, start);
            }
        }
        tab(control, 0);
        // Starting manual stops auto, and that stop records the auto session.
        click(control, R.id.id_manual_massage_bottom_start);
        idle(1000);
        assertEquals(1, App.massageModelID);
        waitFor(() -> !BackendServer.table("history").isEmpty());
        pause();
        // Exactly one row: auto is recorded once, and the earlier short manual run added none.
        assertEquals(1, BackendServer.table("history").size());
        assertEquals(start / 1000, BackendServer.table("history").get(0).get("startTime"));
    }

    @Test
    public void disconnectStopsSessionAndReconnects() {
        Activity control = openControl("H001", true);
        click(control, R.id.id_manual_massage_bottom_start);
        assertTrue(App.isConservation);
        assertTrue(SimulatedDevices.disconnect(MAC));
        idle(100);
        // The disconnect alone unchecks start and clears the running flag, with no user action.
        assertFalse(((CheckBox) visible(control, R.id.id_manual_massage_bottom_start)).isChecked());
        assertFalse(App.isConservation);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(control.getString(R.string.dialog_message_connect), shadowOf(dialog).getMessage().toString());
        // The positive button of the reconnect dialog starts the reconnect; waitFor then polls
        // until the link is up.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        waitFor(BleUtils.getInstance()::deviceIsConnected);
        // Notify is open again: the battery reaches the cache.
        assertTrue(SimulatedDevices.notify(MAC, new byte[]{MassageCommand.BATTERY_HEAD, 1, 77}));
        idle(100);
        // The cache holds the third notify byte as a Byte, hence the (byte) cast so that both
        // sides compare as Byte.
        assertEquals((byte) 77, CacheUtils.getInstance().getSerializable("battery"));
        // A successful reconnect leaves the control screen open.
        assertFalse(control.isFinishing());
    }

    @Test
    public void h003ReconnectsThroughItsHandshake() {
        // The H003 variant advertises as H003-1 at the same MAC.
        System.setProperty("ble.devices", "H003-1=" + MAC);
        loginAs(PHONE, "secret8", MainActivity.class);
        connect("H003-1", MAC);
        Activity control = startControl("H003");
        assertTrue(SimulatedDevices.disconnect(MAC));
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 0xAA handshake reply is repeated until a notify is accepted, that is until the
        // reconnected link takes notifications again.
        waitFor(() -> SimulatedDevices.notify(MAC, new byte[]{(byte) 0xAA, 0, 0}));
        idle(100);
        // After the handshake reply the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SimulatedDevices.notify(MAC, new byte[]{MassageCommand.BATTERY_HEAD, 1, 66}));
        idle(100);
        assertEquals((byte) 66, CacheUtils.getInstance().getSerializable("battery"));
        assertFalse(control.isFinishing());
    }

    @Test
    public void errorPaths() {
        Activity control = openControl("H001", true);

        // Gear at its limits, direction before start.
        click(control, R.id.id_manual_massage_bottom_less);
        // The gear starts at the lowest step, so - is refused; three + then go past the top step
        // of 100 and the last one is refused.
        assertEquals("当前已经是最低档", getTextOfLatestToast());
        click(control, R.id.id_manual_massage_bottom_add);
        click(control, R.id.id_manual_massage_bottom_add);
        click(control, R.id.id_manual_massage_bottom_add);
        assertEquals("当前已经是最高档", getTextOfLatestToast());
        click(control, R.id.id_manual_iv_massage2);
        // Changing direction needs a running session.
        assertEquals("请先开始按摩", getTextOfLatestToast());
        // No mode chosen.
        tab(control, 1);
        click(control, R.id.id_auto_message_selector_launch);
        assertEquals("还没有选择振动模式", getTextOfLatestToast());
        assertFalse(App.isConservation);
        // The launch is refused before any write, and nothing earlier in this test wrote either,
        // so the MAC's write list stays empty.
        assertTrue(SimulatedDevices.written(MAC).isEmpty());

        // A disconnect whose reconnect finds nothing ends the control screen.
        System.setProperty("ble.devices", "");
        assertTrue(SimulatedDevices.disconnect(MAC));
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The long wait runs past the failed reconnect, after which the control screen finishes
        // and main is started next.
        idle(10100);
        assertTrue(control.isFinishing());
        startNext(MainActivity.class);

        // Not connected: nothing starts. The H003 screen has the skin tab too.
        ActivitySwitch.gotoControlActivity("H003");
        control = startNext(ControlActivity.class);
        assertEquals(4, ((ViewGroup) visible(control, R.id.bottomBar)).getChildCount());
        click(control, R.id.id_manual_massage_bottom_start);
        assertEquals(control.getString(R.string.device_is_dissconnect), getTextOfLatestToast());
        assertFalse(((CheckBox) visible(control, R.id.id_manual_massage_bottom_start)).isChecked());
        assertFalse(App.isConservation);
    }
}
