/*
 * Robolectric tests that drive the app end to end for skin measurement with an H003 and for the
 * skin record chart. The measurement tests log in, connect a simulated H003 at MAC through the app
 * and open the control screen's skin tab. They then push notifications through SimulatedDevices
 * and check the fragment shown, the texts, the commands written back, the backend's "skin" table
 * and the local GreenDao store. The record tests seed the backend's skin table before logging in
 * and open tab 3's statistics row. startSkinTest pauses ShadowChoreographer, and clearDevices
 * unpauses it after every test.
 */
package com.lanvalio.hongjie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.clj.fastble.SimulatedDevices;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.lanvalio.hongjie.base.App;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.SkinDetectionFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.SkinRecordFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.control.H001ControlFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.control.SkinDetectionLoadingFragment;
import com.lanvalio.hongjie.server.BackendServer;
import com.lanvalio.hongjie.utils.BleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J23 measuring skin moisture and oil with the H003, J24 the skin record chart. */
public class SkinTest extends AppTestCase {

    /**
     * The backend stores this address without colons, which is why the "mac" assertion expects
     * 112233445503.
     */
    private static final String MAC = "11:22:33:44:55:03";

    @Before
    public void resetDevice() {
        // BleUtils is a singleton that outlives a test, so its disconnect callback is cleared
        // before each test starts.
        BleUtils.getInstance().unSetBleDisConnectCallback();
    }

    @After
    public void clearDevices() {
        // @After runs even when a test fails, so the pause set in startSkinTest never carries over
        // into the next test.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void measurementShowsTheReportAndIsStored() {
        // When this returns, the skin tab has been clicked and 100 ms have passed, so the loading
        // fragment is up and the skin test command should be the last write.
        ControlActivity control = startSkinTest("13800000111");
        assertTrue(topFragment(control) instanceof SkinDetectionLoadingFragment);
        assertSkinTestWritten();

        // The assertions below expect this notification to become a report of moisture 40% and oil
        // 25%; idle(100) lets the app handle it and swap fragments.
        assertTrue(SimulatedDevices.notify(MAC, new byte[]{(byte) 0xCE, 5, 40, 0, 25}));
        idle(100);
        assertTrue(topFragment(control) instanceof SkinDetectionFragment);
        assertEquals("水分 40%", text(control, R.id.id_wet_progress_txt));
        assertEquals("油分 25%", text(control, R.id.id_oil_progress_txt));
        assertEquals(40, ((ProgressBar) visible(control, R.id.id_wet_progress)).getProgress());
        // For moisture 40 and oil 25, the report names the type 水润型.
        assertTrue(text(control, R.id.tv_skin_testreport).contains("水润型"));

        // skin_info is filled after the record is saved, so it is polled; after the first
        // measurement it should count one test.
        waitFor(() -> text(control, R.id.skin_info).contains("次检测"));
        assertTrue(text(control, R.id.skin_info).contains("1"));
        List<Map<String, Object>> skin = BackendServer.table("skin");
        assertEquals(1, skin.size());
        assertEquals("13800000111", skin.get(0).get("username"));
        // Water is compared as the Double 40.0, so the backend must keep it as a double rather
        // than an Integer.
        assertEquals(40.0, skin.get(0).get("water"));
        assertEquals("112233445503", skin.get(0).get("mac"));
        assertEquals(25, GreenDaoManager.getInstance().loadSkinData().get(0).getOil());

        // "重新检测" measures again.
        click(control, R.id.btn_test_again);
        // Retrying goes back to the loading fragment and sends the skin test command again, as the
        // check below shows.
        assertTrue(topFragment(control) instanceof SkinDetectionLoadingFragment);
        assertSkinTestWritten();
    }

    @Test
    public void recordChartShowsTheNewestAndTheTappedPoint() {
        String phone = "13800000112";
        // Three records in time order (1000, 2000, 3000) with moisture/oil 40/15, 30/25 and 20/12;
        // the assertions below place them at x 1, 2 and 3.
        skinRecord(phone, 1000L, 40, 15);
        skinRecord(phone, 2000L, 30, 25);
        skinRecord(phone, 3000L, 20, 12);
        MainActivity main = openSkinRecords(phone);
        assertTrue(topFragment(main) instanceof SkinRecordFragment);
        // Records are fetched asynchronously, so the test waits for the non-empty view before it
        // reads anything.
        waitFor(() -> visible(main, R.id.id_skin_record_not_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visible(main, R.id.id_skin_record_empty).getVisibility());
        // After the fetch, all three backend records are also in the local store.
        assertEquals(3, GreenDaoManager.getInstance().loadSkinData().size());

        // The newest record is highlighted on both lines and described below the chart.
        LineChart chart = (LineChart) visible(main, R.id.skin_line_chart);
        assertEquals(2, chart.getData().getDataSetCount());
        Highlight[] highlighted = chart.getHighlighted();
        assertEquals(2, highlighted.length);
        // x 3 is the third record, time 3000, the newest.
        assertEquals(3f, highlighted[0].getX(), 0f);
        assertTrue(text(main, R.id.id_tv_skin_record_state).contains("3"));
        assertEquals("水分 20%", text(main, R.id.id_wet_progress_txt));
        assertEquals("油分 12%", text(main, R.id.id_oil_progress_txt));
        // Moisture 20 and oil 12 give the report type 干性.
        assertTrue(text(main, R.id.tv_skin_testreport).contains("干性"));

        // Tapping the middle point shows the second record: wet 30 is not above 32, oil 25 is above 20.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF content = chart.getViewPortHandler().getContentRect();
        // A down and an up at the same point, 50 ms apart, should select the entry at x 2, the
        // second record (30/25), which gives the type 油性.
        tap(chart, content.centerX(), content.centerY());
        assertTrue(text(main, R.id.id_tv_skin_record_state).contains("2"));
        assertEquals("水分 30%", text(main, R.id.id_wet_progress_txt));
        assertEquals("油分 25%", text(main, R.id.id_oil_progress_txt));
        assertTrue(text(main, R.id.tv_skin_testreport).contains("油性"));
        assertEquals(2f, chart.getHighlighted()[0].getX(), 0f);
    }

    @Test
    public void failedMeasurementsOfferARetry() {
        // The error paths start from the same loading state as a good measurement.
        ControlActivity control = startSkinTest("13800000113");

        // No skin contact.
        assertTrue(SimulatedDevices.notify(MAC, new byte[]{(byte) 0xCA, 0, 0, 0, 0}));
        // A no-contact notification should open a dialog instead of a report.
        idle(100);
        AlertDialog dialog = latestDialog("设备未与皮肤接触，无法进行肤质检测");
        // The write count is taken before retrying so the next check can show that the positive
        // button sends exactly one new command, and that it is the skin test.
        int writes = SimulatedDevices.written(MAC).size();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(writes + 1, SimulatedDevices.written(MAC).size());
        assertSkinTestWritten();

        // Values out of range.
        assertTrue(SimulatedDevices.notify(MAC, new byte[]{(byte) 0xCE, 0, 10, 0, 25}));
        idle(100);
        dialog = latestDialog("肤质检测数据异常，请重新检测");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the out-of-range dialog starts another measurement, whose countdown the loop
        // below runs out.
        idle(100);

        // No answer within 7 s (the countdown moves frame by frame); cancel goes back to the control screen.
        for (int i = 0; i < 72; i++) {
            idle(100);
        }
        // A timeout shows the same message as out-of-range data.
        dialog = latestDialog("肤质检测数据异常，请重新检测");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        // The negative button leaves the skin screen for the H001 control fragment, and since no
        // measurement succeeded nothing reached the backend.
        assertTrue(topFragment(control) instanceof H001ControlFragment);
        assertEquals(0, BackendServer.table("skin").size());

        // Refused while a massage runs.
        App.isConservation = true;
        skinTab(control).performClick();
        idle(100);
        assertEquals("请先暂停当前按摩操作", ShadowToast.getTextOfLatestToast());
        assertTrue(topFragment(control) instanceof H001ControlFragment);
    }

    @Test
    public void recordPageWithoutRecordsOrNetwork() {
        MainActivity main = openSkinRecords("13800000114");
        // No records were seeded for this user, so after the fetch the empty view should show.
        idle(500);
        assertEquals(View.VISIBLE, visible(main, R.id.id_skin_record_empty).getVisibility());
        assertEquals(View.GONE, visible(main, R.id.id_skin_record_not_empty).getVisibility());

        click(main, R.id.id_back);
        // With the backend stopped, reopening the statistics row must fail with the network toast
        // and leave the empty view visible.
        BackendServer.stop();
        pause();
        click(main, R.id.id_main_third_statistics);
        waitFor(() -> "网络不可用，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, visible(main, R.id.id_skin_record_empty).getVisibility());
    }

    /** Logs in and opens the skin statistics row of tab 3. */
    private static MainActivity openSkinRecords(String phone) {
        // bottomBar's children are zero-based, so index 2 is tab 3.
        MainActivity main = loginAs(phone, "secret11", MainActivity.class);
        ((ViewGroup) visible(main, R.id.bottomBar)).getChildAt(2).performClick();
        idle(100);
        click(main, R.id.id_main_third_statistics);
        return main;
    }

    /** Logs in, connects to the simulated H003 through the app and opens its skin tab. */
    private static ControlActivity startSkinTest(String phone) {
        // The property must be set before connecting; it tells the simulated BLE layer that an
        // H003 is at MAC.
        System.setProperty("ble.devices", "H003=" + MAC);
        ControlActivity control = connectH003(loginAs(phone, "secret11", MainActivity.class));
        // Frames follow the clock, so the 7 s countdown takes 7 s instead of ending at once.
        ShadowChoreographer.setPaused(true);
        skinTab(control).performClick();
        // 100 ms after clicking the skin tab, the loading fragment and the skin command are
        // expected.
        idle(100);
        return control;
    }

    /** Connects the simulated H003 and opens the control screen as the connect result does. */
    private static ControlActivity connectH003(MainActivity main) {
        // Connects the device first, then opens the control screen for H003.
        connect("H003", MAC);
        assertTrue(main != null);
        return startControl("H003");
    }

    private static View skinTab(ControlActivity control) {
        // Child 3 of the control screen's bottom bar is its fourth item, the skin tab.
        return ((ViewGroup) control.findViewById(R.id.bottomBar)).getChildAt(3);
    }

    /** The last command written to the device is the skin test (mode 7). */
    private static void assertSkinTestWritten() {
        List<byte[]> written = SimulatedDevices.written(MAC);
        // Emptiness is checked first, so written.size() - 1 below is never -1.
        assertFalse(written.isEmpty());
        byte[] last = written.get(written.size() - 1);
        assertEquals((byte) 0xA5, last[0]);
        // Only the first byte and the mode byte at index 2 are checked; the other bytes may hold
        // anything.
        assertEquals(7, last[2]);
    }

    private static AlertDialog latestDialog(String message) {
        // The cast fails if the newest dialog is not a support AlertDialog, and the message is
        // read from the platform's android.R.id.message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** A skin record of the user on the backend stand-in. */
    private static void skinRecord(String phone, long time, double water, double oil) {
        Map<String, Object> r = new HashMap<>();
        // The ids follow the table size, so three records get 700, 701 and 702.
        r.put("id", 700L + BackendServer.table("skin").size());
        r.put("username", phone);
        r.put("time", time);
        r.put("water", water);
        r.put("oil", oil);
        BackendServer.table("skin").add(r);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) visible(activity, id)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        // Both events share the down time t, and the up comes 50 ms later at the same point, so
        // the chart gets one short tap; idle(10) lets it handle the tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(10);
    }
}
