/*
 * Tests the main screen's three tabs: device cards with bound and connected state, location
 * weather with its city report, the version offer, paged history, and the profile tab with
 * firmware check and log-out. Location, server version and device presence come from the system
 * properties in PROPS. clearProps wipes them before and after each test, together with any BLE
 * link. The helpers look up views only inside the child of MainFragment that is not hidden, so
 * inTab, text and card see only the tab currently shown.
 */
package com.lanvalio.hongjie;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.clj.fastble.SimulatedDevices;
import com.lanvalio.hongjie.bean.AllHistoryBean;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.LoginActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.ScanDeviceActivity;
import com.lanvalio.hongjie.mvp.ui.adapter.MainSecondRecyclerAdapter;
import com.lanvalio.hongjie.mvp.ui.fragments.main.MainFirstTabFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.main.MainFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.main.MainSecondTabFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.main.MainThirdTabFragment;
import com.lanvalio.hongjie.server.BackendServer;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.MassageCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 main screen, J8/J39 device cards, J36 weather, J37 version, J25 history, J30/J7/J15 tab 3. */
public class MainScreenTest extends AppTestCase {

    /**
     * The backend records, the cards and tab 3's username are all checked against this phone.
     */
    private static final String PHONE = "13900000004";
    private static final String MAC = "11:22:33:44:55:01";
    /**
     * clearProps clears only these names, so a property a test sets must be listed here.
     */
    private static final String[] PROPS = {"amap.province", "amap.city", "amap.adcode", "server.version.code",
            "server.version.name", "server.version.details", "ble.devices"};

    @Before
    @After
    public void clearProps() {
        // Each test starts and ends with no connected device.
        BleUtils.getInstance().disconnectDevice();
        for (String p : PROPS) {
            System.clearProperty(p);
        }
    }

    private static MainActivity login() {
        return loginAs(PHONE, "secret4", MainActivity.class);
    }

    /** Clicks the bottom bar's tab at index and returns the fragment now on top. */
    private static Fragment tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(index).performClick();
        idle(100);
        // Returns whichever child is not hidden, not necessarily the one at index, so a failed
        // switch shows up in the instanceof checks.
        return shownTab(main);
    }

    private static Fragment shownTab(MainActivity main) {
        // Returns the first child fragment that is not hidden, or null when every child is hidden
        // or there are none.
        for (Fragment f : main.findFragment(MainFragment.class).getChildFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static View inTab(MainActivity main, int id) {
        // Throws when no tab is shown, since shownTab then returns null.
        return shownTab(main).getView().findViewById(id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) inTab(main, id)).getText().toString();
    }

    private static View card(MainActivity main, int position) {
        RecyclerView list = (RecyclerView) inTab(main, R.id.recycler_view);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so card
        // only works for rows on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String cardText(MainActivity main, int position, int id) {
        return ((TextView) card(main, position).findViewById(id)).getText().toString();
    }

    /** A record of the user's in a table of the backend stand-in. */
    private static void add(String table, Object... keyValues) {
        Map<String, Object> r = new HashMap<>();
        r.put("username", PHONE);
        // Arguments alternate key and value, and an odd count fails on keyValues[i + 1]. The
        // username is put first, so a username pair passed in would override it.
        for (int i = 0; i < keyValues.length; i += 2) {
            r.put((String) keyValues[i], keyValues[i + 1]);
        }
        BackendServer.table(table).add(r);
    }

    private static void clickInTab(MainActivity main, int id) {
        inTab(main, id).performClick();
        idle(10);
    }

    @Test
    public void mainScreenSwitchesBetweenThreeTabs() {
        MainActivity main = login();
        // One bottom-bar child per tab.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildCount());
        assertTrue(shownTab(main) instanceof MainFirstTabFragment);
        assertTrue(tab(main, 1) instanceof MainSecondTabFragment);
        assertTrue(tab(main, 2) instanceof MainThirdTabFragment);
        assertTrue(tab(main, 0) instanceof MainFirstTabFragment);
    }

    @Test
    public void cardsShowBoundDevicesAndBatteryOfConnectedDevice() {
        BackendServer.addUser(PHONE, "secret4");
        // The server row for the bound device has an empty factory.
        add("devices", "id", 900L, "mac", "112233445501", "nickname", "H001", "status", 1, "factory", "");
        // The device is connected, as the scan and connect screens leave it.
        System.setProperty("ble.devices", "H001=" + MAC);
        connect("H001", MAC);
        SPUtils.getInstance().put(Constant.CONNECT_DEVICENAME, "H001");

        MainActivity main = login();
        // Cards come in the fixed order H001, H003, H004, and the H004 card shows as not
        // connected.
        assertEquals("H001", cardText(main, 0, R.id.id_device_version));
        assertEquals("H003", cardText(main, 1, R.id.id_device_version));
        assertEquals("H004", cardText(main, 2, R.id.id_device_version));
        assertEquals("智能加热颈托", cardText(main, 2, R.id.id_device_desc));
        assertEquals("未连接", cardText(main, 2, R.id.id_device_state));
        // The server's bound device is copied into the local bind list, with its factory filled as
        // H001MF although the server row had none.
        waitFor(() -> GreenDaoManager.getInstance().loadBindDevice().size() == 1);
        assertEquals("H001MF", GreenDaoManager.getInstance().loadBindDevice().get(0).getFactory());

        // A battery notify of 80 from the connected device shows on the first card as a
        // percentage.
        assertTrue(SimulatedDevices.notify(MAC, new byte[]{MassageCommand.BATTERY_HEAD, 1, 80}));
        idle(100);
        waitFor(() -> "电量：80%".equals(cardText(main, 0, R.id.id_device_battery)));
        assertEquals("已连接", cardText(main, 0, R.id.id_device_state));

        // Tapping the connected card opens control for its version; tapping the unconnected H004
        // opens the scan screen for H004 instead.
        card(main, 0).performClick();
        Intent control = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("H001", control.getStringExtra(Constant.Action.DEVICE_VERSION));
        card(main, 2).performClick();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScanDeviceActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("H004", scan.getStringExtra(Constant.Action.DEVICE_VERSION));
    }

    @Test
    public void firstTabShowsWeatherOfTheLocationAndReportsTheCity() {
        System.setProperty("amap.province", "广东省");
        System.setProperty("amap.city", "深圳市");
        // These three properties give the location; the weather fields and the location upload
        // follow from them.
        System.setProperty("amap.adcode", "440300");
        MainActivity main = login();
        waitFor(() -> "29℃".equals(text(main, R.id.id_tv_temperature)));
        assertEquals("深圳市", text(main, R.id.id_tv_city));
        assertEquals("阵雨", text(main, R.id.id_tv_weather));
        // The uploaded location carries both province and city.
        List<Map<String, Object>> location = BackendServer.table("location");
        assertEquals("广东省", location.get(0).get("province"));
        assertEquals("深圳市", location.get(0).get("city"));
    }

    @Test
    public void newerServerVersionIsOffered() {
        // Version code 5 is offered as newer; the dialog shows the name prefixed with V, plus the
        // details.
        System.setProperty("server.version.code", "5");
        System.setProperty("server.version.name", "2.1.0");
        System.setProperty("server.version.details", "修复问题");
        login();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String shown = shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView()).innerText();
        assertTrue(shown, shown.contains("发现新版本 V2.1.0") && shown.contains("修复问题"));
    }

    @Test
    public void historyTabListsSessionsByDayWithPaging() {
        BackendServer.addUser(PHONE, "secret4");
        long day = 1700000000L;
        for (int i = 0; i < 25; i++) {
            // Sessions 0 to 14 fall on one day and 15 to 24 on the next, 86400 s later, each 60 s
            // apart. Example: i = 20 starts at 1700000000 + 86400 + 1200 = 1700087600.
            long start = (i < 15 ? day : day + 86400) + i * 60;
            add("history", "id", 1000L + i, "createTime", start, "startTime", start, "endTime", start + 60,
                    "factory", "H001MF");
        }
        MainActivity main = login();
        tab(main, 1);
        RecyclerView list = (RecyclerView) inTab(main, R.id.recycler_view);
        MainSecondRecyclerAdapter adapter = (MainSecondRecyclerAdapter) list.getAdapter();
        // The first load gives two day groups, the first holding 10 sessions.
        waitFor(() -> adapter.getData().size() == 2);
        assertEquals(10, adapter.getData().get(0).size());
        // Scrolling to the last row loads more. All 25 sessions then sit in three groups over only
        // two days, so a day split between loads forms a group of its own.
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> adapter.getData().size() == 3);
        int sessions = 0;
        for (List<AllHistoryBean.DataBean> group : adapter.getData()) {
            sessions += group.size();
        }
        assertEquals(25, sessions);
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void thirdTabShowsProfileChecksFirmwareAndLogsOut() {
        MainActivity main = login();
        tab(main, 2);
        assertEquals(PHONE, text(main, R.id.tv_username));
        // The profile tab shows the logged-in phone and the app version.
        assertEquals("V1.0.0", text(main, R.id.id_tv_app_version));

        clickInTab(main, R.id.id_main_third_deviceupdate);
        // The firmware check needs a link; once connected, it reports that the firmware is already
        // the newest.
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
        System.setProperty("ble.devices", "H001=" + MAC);
        connect("H001", MAC);
        clickInTab(main, R.id.id_main_third_deviceupdate);
        assertEquals("当前已是最 新版本", ShadowToast.getTextOfLatestToast());

        clickInTab(main, R.id.log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming log-out finishes main, clears the stored login, drops the link and posts one
        // logout record with the phone; login opens next.
        assertTrue(main.isFinishing());
        assertNull(GreenDaoManager.getInstance().loadLoginData());
        assertTrue(!BleUtils.getInstance().deviceIsConnected());
        waitFor(() -> BackendServer.table("logout").size() == 1);
        assertEquals(PHONE, BackendServer.table("logout").get(0).get("username"));
        startNext(LoginActivity.class);
    }

    @Test
    public void errorPaths() {
        // No location fix: no weather and no city report. Unknown place: status 0, nothing shown.
        MainActivity main = login();
        idle(300);
        // With no location properties, the weather stays empty and nothing is uploaded, even after
        // waiting.
        assertEquals("", text(main, R.id.id_tv_weather));
        assertTrue(BackendServer.table("location").isEmpty());
        main.finish();

        System.setProperty("amap.province", "无名省");
        System.setProperty("amap.city", "无名市");
        System.setProperty("amap.adcode", "999999");
        // A freshly built main screen picks up the new location properties.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An unknown adcode still uploads the location, but weather and temperature stay empty.
        waitFor(() -> BackendServer.table("location").size() == 1);
        idle(300);
        assertEquals("", text(again, R.id.id_tv_weather));
        assertEquals("", text(again, R.id.id_tv_temperature));

        // No history: the empty view. No network: the same empty view, and no crash.
        tab(again, 1);
        // With no history the list shows the empty-view text.
        waitFor(() -> shadowOf(inTab(again, R.id.recycler_view)).innerText().contains("暂无按摩记录"));
        // After the server stops, leaving and re-entering the history tab still shows the same
        // empty view.
        BackendServer.stop();
        tab(again, 0);
        idle(300);
        tab(again, 1);
        assertTrue(shadowOf(inTab(again, R.id.recycler_view)).innerText().contains("暂无按摩记录"));
    }
}
