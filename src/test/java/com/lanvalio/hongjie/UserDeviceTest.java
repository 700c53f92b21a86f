/*
 * Robolectric tests of the bound-device list in tab 3 and of the device details page. openDevices
 * seeds the backend's "devices" table, logs in, waits until all entries are in GreenDao and opens
 * the list. The tests then drive the id_management button: its label reads 管理 outside edit mode,
 * 取消 in edit mode with nothing selected and 删除 once rows are selected. They check that the list,
 * the backend table and the local store agree after each deletion, or stay unchanged when it
 * fails. One test connects a simulated H001, pushes a battery notification and walks through the
 * details page and the switch dialog.
 */
package com.lanvalio.hongjie;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.SimulatedDevices;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.DeviceDetailsFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.UserDeviceFragment;
import com.lanvalio.hongjie.server.BackendServer;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.MassageCommand;
import com.lanvalio.hongjie.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 manage the bound devices and J14 the device details page. */
public class UserDeviceTest extends AppTestCase {

    private static final String PHONE = "13800000070";

    @Test
    public void unbindSelectedDevicesThenListIsEmpty() {
        // Each entry is "mac:factory", with the MAC written without colons.
        MainActivity main = openDevices("112233445501:H001", "112233445503:H003", "112233445504:H004");
        RecyclerView list = (RecyclerView) visible(main, R.id.id_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows are labelled by position starting at 1, and the third row's name begins with its
        // factory prefix.
        assertEquals("设备1", text(row(list, 0), R.id.id_device_position));
        assertEquals("设备2", text(row(list, 1), R.id.id_device_position));
        assertTrue(text(row(list, 2), R.id.id_device_name).startsWith("H004-"));
        // The selection marker stays hidden until edit mode is on.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.id_selected).getVisibility());

        // The first press only enters edit mode, so the label reads 取消 until something is
        // selected.
        click(main, R.id.id_management);
        assertEquals("取消", label(main));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.id_selected).getVisibility());
        select(list, 1);
        select(list, 2);
        assertEquals("删除", label(main));
        // Both go in one request, as comma-joined lists.
        click(main, R.id.id_management);
        confirm();
        // The backend deletion is awaited before the list refresh, because the list only shrinks
        // after the request succeeds.
        waitFor(() -> BackendServer.table("devices").size() == 1);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("112233445501", BackendServer.table("devices").get(0).get("mac"));
        assertEquals(1, GreenDaoManager.getInstance().loadBindDevice().size());
        assertEquals("管理", label(main));

        // Removing the last device shows the empty frame and hides the management button itself.
        click(main, R.id.id_management);
        select(list, 0);
        click(main, R.id.id_management);
        confirm();
        waitFor(() -> visible(main, R.id.id_framelayout_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visible(main, R.id.id_management).getVisibility());
        assertTrue(BackendServer.table("devices").isEmpty());
        assertTrue(GreenDaoManager.getInstance().loadBindDevice().isEmpty());
    }

    @Test
    public void detailsShowBatteryAndNameAndSwitchDisconnects() {
        // The simulated device must be registered before connect.
        System.setProperty("ble.devices", "H001=11:22:33:44:55:01");
        BackendServer.addUser(PHONE, "secret7");
        MainActivity main = loginAs(PHONE, "secret7", MainActivity.class);
        connect("H001", "11:22:33:44:55:01");
        ControlActivity control = startControl("H001");
        // The device reports its battery once the screen has opened notify.
        waitFor(() -> SimulatedDevices.notify("11:22:33:44:55:01", new byte[]{MassageCommand.BATTERY_HEAD, 1, 80}));
        idle(10);

        click(control, R.id.iv_bluetooth);
        idle(1100);
        assertTrue(topFragment(control) instanceof DeviceDetailsFragment);
        String battery = text(topFragment(control).getView(), R.id.id_device_battery);
        assertTrue(battery, battery.startsWith("80%") && battery.contains("剩余电量"));
        // The expected name is built with the same string resource, filled with "H001-" and
        // Util.getId of the colon form of the MAC.
        assertEquals(String.format(control.getString(R.string.device_details_name),
                "H001-" + Util.getId("11:22:33:44:55:01", false)),
                text(topFragment(control).getView(), R.id.id_device_name));

        click(control, R.id.id_device_switch);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog.getWindow().getDecorView()).innerText().contains("确定切换产品吗？"));
        // Confirming the switch must drop the BLE connection and finish the control screen, after
        // which MainActivity is expected to be the next activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(BleUtils.getInstance().deviceIsConnected());
        assertTrue(control.isFinishing());
        assertTrue(main != null);
        startNext(MainActivity.class);
    }

    @Test
    public void connectedDeviceNoSelectionAndFailedUnbind() {
        System.setProperty("ble.devices", "H001=11:22:33:44:55:01");
        // Connecting before openDevices makes the first row (112233445501) the connected device.
        connect("H001", "11:22:33:44:55:01");
        MainActivity main = openDevices("112233445501:H001", "112233445503:H003");
        RecyclerView list = (RecyclerView) visible(main, R.id.id_recyclerview);

        // The connected device cannot be selected.
        click(main, R.id.id_management);
        select(list, 0);
        // The connected row rejects selection with a toast, so nothing is selected and the label
        // stays 取消.
        assertEquals("该设备正在连接，暂不能解绑", ShadowToast.getTextOfLatestToast());
        assertEquals("取消", label(main));

        // Selecting and unselecting leaves nothing to delete: the label leaves edit mode.
        select(list, 1);
        // The second click unselects the row, leaving nothing to delete, so pressing the button
        // leaves edit mode instead of asking to delete.
        select(list, 1);
        assertEquals("取消", label(main));
        click(main, R.id.id_management);
        assertEquals("管理", label(main));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.id_selected).getVisibility());

        // The server cannot be reached: the devices stay.
        click(main, R.id.id_management);
        select(list, 1);
        // The server is stopped after the row is selected, so only the delete request fails; both
        // the list and the local store keep 2 devices.
        BackendServer.stop();
        click(main, R.id.id_management);
        confirm();
        waitFor(() -> "删除失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, GreenDaoManager.getInstance().loadBindDevice().size());
    }

    /**
     * Logs in as a user with the given "mac:factory" devices bound on the backend, lets the home
     * tab store them, and opens tab 3's device row.
     */
    private static MainActivity openDevices(String... devices) {
        BackendServer.addUser(PHONE, "secret7");
        for (String d : devices) {
            Map<String, Object> r = new HashMap<>();
            // Ids follow the table size, starting at 700.
            r.put("id", 700L + BackendServer.table("devices").size());
            r.put("username", PHONE);
            // split(":") only works because the MAC has no colons; a colon form would put its
            // first octet in "mac" and its second in "factory".
            r.put("mac", d.split(":")[0]);
            r.put("factory", d.split(":")[1]);
            r.put("nickname", d.split(":")[1]);
            r.put("status", 1);
            BackendServer.table("devices").add(r);
        }
        MainActivity main = loginAs(PHONE, "secret7", MainActivity.class);
        // The list is opened only after the home tab has stored every seeded device locally.
        waitFor(() -> GreenDaoManager.getInstance().loadBindDevice().size() == devices.length);
        ((ViewGroup) visible(main, R.id.bottomBar)).getChildAt(2).performClick();
        idle(100);
        click(main, R.id.id_main_third_device);
        assertTrue(topFragment(main) instanceof UserDeviceFragment);
        return main;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // test idles 50 ms first so the list can bind it.
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void select(RecyclerView list, int position) {
        row(list, position).performClick();
        idle(10);
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is matched by its visible text, so the test fails if the newest dialog is not
        // the delete confirmation.
        assertTrue(shadowOf(dialog.getWindow().getDecorView()).innerText().contains("确定删除吗？"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    private static String label(MainActivity main) {
        // The label is read from the top fragment's view, since that button belongs to the device
        // list fragment.
        return text(topFragment(main).getView(), R.id.id_management);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
