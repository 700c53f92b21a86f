/*
 * Tests the scan screen reached from a product card on MainActivity: listing nearby devices of one
 * kind, connecting, taking over a device bound to another account, and the failures. Simulated
 * Bluetooth devices come from the "ble.devices" system property as semicolon-separated entries of
 * name, MAC and an optional negative strength, and devices() rewrites that list between steps.
 * bind() adds rows to the backend's "devices" table before the app reads them. setUpScan resets
 * Util.sClicked and routes RxJava's computation scheduler to rxClock, so delays on that scheduler
 * pass only when a test advances it; tearDownScan undoes both.
 */
package com.lanvalio.hongjie;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.SPUtils;
import com.clj.fastble.SimulatedDevices;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.ScanDeviceActivity;
import com.lanvalio.hongjie.mvp.ui.adapter.MainFirstDeviceAdapter;
import com.lanvalio.hongjie.server.BackendServer;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 scan, J10 connect, J11 take over a device bound to another account. */
public class ScanDeviceTest extends AppTestCase {

    /**
     * Account that openScan, and the first test, log in with.
     */
    private static final String ME = "13800000006";
    /** The H003 handshake waits 5 s of quiet (debounce); this clock stands in for the real one. */
    private final TestScheduler rxClock = new TestScheduler();
    /**
     * Set once per test, by the first test or lazily by openScan, so later openScan calls reuse
     * one login.
     */
    private Activity main;

    @Before
    public void setUpScan() throws Exception {
        // sClicked is a private static field set to false before every test, removing any value
        // left from earlier.
        Field clicked = Util.class.getDeclaredField("sClicked");
        clicked.setAccessible(true);
        clicked.set(null, false);
        // Every request for the computation scheduler returns rxClock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> rxClock);
    }

    @After
    public void tearDownScan() {
        System.clearProperty("ble.devices");
        // Puts the default schedulers back so rxClock does not reach other tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void scanListsOnlyTheCardsKindWithMyBoundDeviceFirst() {
        // H003 and H004 are outside the H001 kind and never listed; MoLi_WX is listed as
        // "H001MF-445505".
        devices("H001-1=11:22:33:44:55:01=-60;H001-2=11:22:33:44:55:02=-40;MoLi_WX=11:22:33:44:55:05=-55;"
                + "H004-1=11:22:33:44:55:04;H003-1=11:22:33:44:55:03");
        // The bound MAC is stored without colons, as the local-store check below expects.
        bind("112233445501", ME);
        // The main screen takes my bound devices from the server into the local store.
        main = loginAs(ME, "secret6", MainActivity.class);
        waitFor(() -> GreenDaoManager.getInstance().checkDeviceIsBind("112233445501"));
        Activity scan = openScan("H001");
        // The title names the kind the card asked for.
        assertEquals("搜索H001设备", ((TextView) visible(scan, R.id.toolbar_title)).getText().toString());
        pause();
        click(scan, R.id.id_scan_device);
        // A second tap while scanning only shows this toast.
        assertEquals("正在搜索设备，请稍候", ShadowToast.getTextOfLatestToast());
        // My device's row is bound again while the scan runs, as scrolling back to it does.
        idle(100);
        ((RecyclerView) visible(scan, R.id.device_recyclerView)).getAdapter().notifyItemChanged(1);
        // A little over ten seconds of idling, used after every scan here, before the rows are
        // read.
        idle(10100);
        // Row 0 is the header; names end in the MAC's last four hex digits, so 11:22:33:44:55:01
        // shows as H001-5501, and my bound device comes first though it is weaker, -60 against
        // -40.
        assertEquals(Arrays.asList("附近的设备", "H001-5501 已绑定", "H001-5502", "H001MF-445505"), rows(scan));

        // Backing out finishes the scan screen and starts MainActivity.
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tappingADeviceConnectsAndOffersTheMassage() {
        devices("H001-1=11:22:33:44:55:01");
        // Bluetooth is off: the card turns it on before the scan.
        BleUtils.getInstance().disableBle();
        Activity scan = openScan("H001");
        assertTrue(BleUtils.getInstance().isBlueEnable());
        idle(10100);
        // Position 1 is the first device, since 0 is the header.
        tapRow(scan, 1);
        waitFor(() -> visibleOrNull(scan, R.id.id_start_massage) != null);
        assertTrue(BleUtils.getInstance().deviceIsConnected());
        // The connected device's kind is saved under "CONNECT_DEVICENAME".
        assertEquals("H001", SPUtils.getInstance().getString("CONNECT_DEVICENAME"));
        click(scan, R.id.id_start_massage);
        Intent control = nextStarted();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        // The control screen receives the kind through the DEVICE_VERSION extra.
        assertEquals("H001", control.getStringExtra(Constant.Action.DEVICE_VERSION));
    }

    @Test
    public void deviceBoundElsewhereIsFoundByPreciseSearchUnboundAndConnected() {
        devices("H001-7=11:22:33:44:55:07=-50;H001-77=11:22:33:44:55:77=-80");
        // Bound to another account, so tapping it brings up the takeover dialog.
        bind("112233445507", "13900000000");
        Activity scan = openScan("H001");
        idle(10100);
        assertEquals(Arrays.asList("附近的设备", "H001-5507", "H001-5577"), rows(scan));
        tapRow(scan, 1);
        searchPrecisely();
        assertEquals(View.VISIBLE, visible(scan, R.id.tv_precise_msg).getVisibility());
        idle(10100);
        // Only the chosen device, and only near the phone (the weak H001-77 is left out).
        assertEquals(Arrays.asList("H001-5507"), rows(scan));
        tapRow(scan, 0);
        waitFor(() -> visibleOrNull(scan, R.id.id_start_massage) != null);
        // Taking over removes the other account's binding row from the backend.
        assertTrue(BackendServer.table("devices").isEmpty());
        assertTrue(BleUtils.getInstance().deviceIsConnected());
    }

    @Test
    public void h003ConnectsAfterItsHandshakeAlsoWhenTakenOver() {
        String mac = "11:22:33:44:55:03";
        devices("H003-1=" + mac);
        bind("112233445503", "13900000000");
        Activity scan = openScan("H003");
        idle(10100);
        assertEquals(Arrays.asList("附近的设备", "H003-5503"), rows(scan));
        tapRow(scan, 1);
        searchPrecisely();
        // Precise search changes the title to the generic "搜索设备".
        assertEquals("搜索设备", ((TextView) visible(scan, R.id.toolbar_title)).getText().toString());
        idle(10100);
        tapRow(scan, 0);
        // The binding is removed before the handshake starts.
        waitFor(() -> BackendServer.table("devices").isEmpty());
        // Connected; notify opens 2 s later, then the device answers 0xAA.
        waitFor(() -> SimulatedDevices.notify(mac, new byte[]{(byte) 0xAA, 0, 0}));
        idle(10);
        // Advancing rxClock by 5 s lets the debounced handshake go on; the first write it produces
        // is 0x0C 0x01.
        rxClock.advanceTimeBy(5, TimeUnit.SECONDS);
        waitFor(() -> !SimulatedDevices.written(mac).isEmpty());
        assertArrayEquals(new byte[]{0x0C, 0x01}, SimulatedDevices.written(mac).get(0));
        // The third byte, 80, ends up cached as "battery".
        SimulatedDevices.notify(mac, new byte[]{(byte) 0xB1, 1, 80});
        idle(10);
        rxClock.advanceTimeBy(5, TimeUnit.SECONDS);
        waitFor(() -> visibleOrNull(scan, R.id.id_start_massage) != null);
        assertEquals((byte) 80, CacheUtils.getInstance().getSerializable("battery"));
        click(scan, R.id.id_start_massage);
        assertEquals("H003", nextStarted().getStringExtra(Constant.Action.DEVICE_VERSION));
    }

    @Test
    public void errors() {
        devices("H001-1=11:22:33:44:55:01");
        // Location denied: no scan.
        Activity denied = openScan("H001", false);
        Intent ask = nextStarted();
        // -1 is PackageManager.PERMISSION_DENIED for both location permissions.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1, -1});
        // Delivered as the result of the activity started to ask for permissions.
        shadowOf(denied).receiveResult(ask, Activity.RESULT_OK, answer);
        idle(10);
        assertEquals("权限被拒绝,无法搜索设备", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(denied).isEmpty());
        assertTrue(!BleUtils.getInstance().deviceIsScanning());

        // No device of the kind in range.
        devices("H004-1=11:22:33:44:55:04");
        Activity none = openScan("H001");
        idle(10100);
        // With no H001 in range the list holds only the "未搜索到设备" row.
        assertEquals(Arrays.asList("未搜索到设备"), rows(none));

        // The device is gone when tapped: the failure screen offers to search again.
        devices("H001-1=11:22:33:44:55:01");
        Activity failed = openScan("H001");
        idle(10100);
        // The device list is emptied after the scan, so the tapped device can no longer be
        // reached.
        devices("");
        tapRow(failed, 1);
        waitFor(() -> visibleOrNull(failed, R.id.id_search_again) != null);
        click(failed, R.id.id_search_again);
        Intent again = nextStarted();
        assertEquals(ScanDeviceActivity.class.getName(), again.getComponent().getClassName());
        // Searching again restarts the scan screen for the same kind.
        assertEquals("H001", again.getStringExtra(Constant.Action.DEVICE_VERSION));

        // An H003 refuses the handshake: the failure screen, and its timeout spares the next device.
        devices("H003-1=11:22:33:44:55:03;H004-1=11:22:33:44:55:04");
        Activity refused = openScan("H003");
        idle(10100);
        tapRow(refused, 1);
        // sent remembers a delivered notify so the refusal is sent only once while the wait goes
        // on.
        boolean[] sent = {false};
        // 0xC2 is the answer that makes the handshake fail.
        waitFor(() -> sent[0] || (sent[0] = SimulatedDevices.notify("11:22:33:44:55:03", new byte[]{(byte) 0xC2, 0, 0})));
        waitFor(() -> visibleOrNull(refused, R.id.id_search_again) != null);
        // After the failure screen, H004 is connected and over thirty seconds pass; the connection
        // must still hold after the refused device's timeout.
        connect("H004-1", "11:22:33:44:55:04");
        idle(30100);
        assertTrue(BleUtils.getInstance().deviceIsConnected());

        // No network.
        devices("H001-1=11:22:33:44:55:01");
        Activity offline = openScan("H001");
        idle(10100);
        // The network is removed after the scan and before the tap, so only the connect step meets
        // it.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapRow(offline, 1);
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        // No massage button appears without network.
        assertTrue(visibleOrNull(offline, R.id.id_start_massage) == null);
    }

    private static void devices(String list) {
        System.setProperty("ble.devices", list);
    }

    private static void bind(String mac, String username) {
        Map<String, Object> device = new HashMap<>();
        // Ids follow the table size, so the first bind gets 900 and the second 901.
        device.put("id", 900L + BackendServer.table("devices").size());
        device.put("username", username);
        device.put("mac", mac);
        device.put("nickname", "H001");
        device.put("factory", "H001");
        device.put("status", 1);
        device.put("create_time", 0L);
        BackendServer.table("devices").add(device);
    }

    private Activity openScan(String version) {
        return openScan(version, true);
    }

    /** Taps the main screen's product card of the version, then starts the scan screen it asks for. */
    private Activity openScan(String version, boolean locationGranted) {
        // Logs in only on the first call in a test.
        if (main == null) {
            main = loginAs(ME, "secret6", MainActivity.class);
        }
        if (locationGranted) {
            // Both location permissions are granted up front so the scan can start without asking.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Clearing earlier starts makes the next started activity read afterwards come from this
        // card tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RecyclerView cards = null;
        // Searches the whole window; if several lists use MainFirstDeviceAdapter the last one
        // wins, and with none, cards stays null and the next line throws.
        for (RecyclerView list : find(main.getWindow().getDecorView(), RecyclerView.class, new ArrayList<>())) {
            if (list.getAdapter() instanceof MainFirstDeviceAdapter) {
                cards = list;
            }
        }
        MainFirstDeviceAdapter adapter = (MainFirstDeviceAdapter) cards.getAdapter();
        // Every card whose version matches is clicked.
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (version.equals(adapter.getData().get(i).getDeviceVersion())) {
                cards.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        return startNext(ScanDeviceActivity.class);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** "Search" in the dialog about a device bound to another account. */
    private static void searchPrecisely() {
        // The "connecting" progress dialog shows first; the question follows the server's answer.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith("该设备已被绑定"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the precise search time to start after "Search" is pressed.
        idle(100);
    }

    private static void tapRow(Activity scan, int position) {
        RecyclerView list = (RecyclerView) visible(scan, R.id.device_recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A short idle lets the tap's work run before the caller checks.
        idle(10);
    }

    /** The rows of the scan list as the user reads them. */
    private static List<String> rows(Activity scan) {
        RecyclerView list = (RecyclerView) visible(scan, R.id.device_recyclerView);
        List<String> rows = new ArrayList<>();
        // Only rows laid out on screen are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_device_name);
            // Rows without a device name, such as the header and the empty message, are plain
            // TextViews.
            if (name == null) {
                rows.add(((TextView) row).getText().toString());
            } else {
                // A visible bind mark adds " 已绑定" to the name.
                boolean bound = row.findViewById(R.id.tv_is_bind).getVisibility() == View.VISIBLE;
                rows.add(name.getText() + (bound ? " 已绑定" : ""));
            }
        }
        return rows;
    }

    private static View visibleOrNull(Activity activity, int id) {
        // Null while the top fragment has no view yet, which lets callers poll for a view.
        View top = topFragment((android.support.v4.app.FragmentActivity) activity).getView();
        return top == null ? null : top.findViewById(id);
    }

    /**
     * Depth-first collection of every view of the type into found, which is returned.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }
}
