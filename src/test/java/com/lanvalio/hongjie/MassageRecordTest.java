/*
 * Robolectric tests of the record tab's day chart and week chart. Each test logs in a user with a
 * chosen registration time through openRecords and seeds sessions. Day-chart sessions go into the
 * local GreenDao store through session, and week-chart sessions go into the backend's history
 * table through history. The test then drives the chart with synthetic swipes and reads totals and
 * titles from the page's text views. The default time zone is switched to Asia/Shanghai before
 * each test and restored after it, so the local date math here matches the app's. Refused moves
 * are checked through the latest toast.
 */
package com.lanvalio.hongjie;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.MessageTime;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.DayMassageRecordFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.MassageRecordFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.WeekMassageRecordFragment;
import com.lanvalio.hongjie.mvp.ui.views.HistoryView;
import com.lanvalio.hongjie.server.BackendServer;
import com.lanvalio.hongjie.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J26 the day chart and J27 the week chart of massage records. */
public class MassageRecordTest extends AppTestCase {

    /**
     * Seconds in a day, not milliseconds: every time in this class is in epoch seconds, like
     * register_time and the session fields.
     */
    private static final long DAY = 24 * 60 * 60;
    /**
     * The default zone saved before the test, so restoreTime can put it back and later tests in
     * the same JVM don't run in UTC+8.
     */
    private TimeZone mZone;

    @Before
    public void chinaTime() {
        // The week page works in UTC+8 (hard-coded), as the app's users do.
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void dayChartShowsTodayAndSwipesByDay() {
        // The first element of getTodayMillis is used here as the start of today, converted from
        // milliseconds to seconds.
        long today = Util.getTodayMillis()[0] / 1000;
        // Registration 30 days back, so moving to yesterday is allowed.
        MainActivity main = openRecords("13800000071", today - 30 * DAY);
        // Three sessions today total 30 + 15 + 60 = 105 minutes, which is what the page is
        // expected to show with a count of 3.
        session(1, today + 9 * 3600, 30);
        session(2, today + 9 * 3600 + 1800, 15);
        session(3, today + 14 * 3600, 60);
        // One session of 20 minutes yesterday, shown only after moving back one day.
        session(4, today - DAY + 8 * 3600, 20);
        click(main, R.id.id_main_third_record);
        assertTrue(topFragment(main) instanceof MassageRecordFragment);

        View day = child(main, DayMassageRecordFragment.class);
        // The title is formatted in the default zone, which is UTC+8 during this test.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(day, R.id.today_time));
        assertEquals("105", text(day, R.id.id_massage_time));
        assertEquals("3", text(day, R.id.id_massage_count));

        // A swipe with toNext false moves the finger left to right and goes back one day.
        swipe(day.findViewById(R.id.day_history_view), false);
        assertEquals("20", text(day, R.id.id_massage_time));
        assertEquals("1", text(day, R.id.id_massage_count));
        // Leaving the page and coming back keeps the chosen day with its data.
        String yesterday = text(day, R.id.today_time);
        // Switching to the week page and back must not reset the day page to today.
        click(main, R.id.radiobutton_week);
        click(main, R.id.radiobutton_day);
        assertEquals(yesterday, text(day, R.id.today_time));
        assertEquals("20", text(day, R.id.id_massage_time));
        assertEquals("1", text(day, R.id.id_massage_count));
        // A swipe with toNext true returns to today, so the total goes back to 105.
        swipe(day.findViewById(R.id.day_history_view), true);
        assertEquals("105", text(day, R.id.id_massage_time));
    }

    @Test
    public void weekChartLoadsTheWeekAndSwipesByWeek() {
        long monday = mondayOfThisWeek();
        MainActivity main = openRecords("13800000072", monday - 30 * DAY);
        // Monday at 10:00 for 30 minutes plus Wednesday at 20:00 for 45 minutes gives 75 minutes
        // over 2 sessions this week.
        history("13800000072", monday + 10 * 3600, 30);
        history("13800000072", monday + 2 * DAY + 20 * 3600, 45);
        history("13800000072", monday - DAY + 10 * 3600, 10);   // last week's Sunday
        click(main, R.id.id_main_third_record);
        click(main, R.id.radiobutton_week);

        View week = child(main, WeekMassageRecordFragment.class);
        // The week data come from the backend asynchronously, so the count is polled before the
        // total is read.
        waitFor(() -> "2".equals(text(week, R.id.id_massage_count)));
        assertEquals("75", text(week, R.id.id_massage_time));
        // The chart's seven day labels, in M/d form, are expected to start at this week's Monday.
        String[] days = ((HistoryView) week.findViewById(R.id.week_history_view)).weeks;
        assertEquals(7, days.length);
        assertEquals(new SimpleDateFormat("M/d").format(new Date(monday * 1000)), days[0]);
        // Only the two sessions of this week end up in the local table after the load; last week's
        // Sunday is not among them.
        assertEquals(2, GreenDaoManager.getInstance().loadMessageTime().size());

        swipe(week.findViewById(R.id.week_history_view), false);
        waitFor(() -> "1".equals(text(week, R.id.id_massage_count)));
        assertEquals("10", text(week, R.id.id_massage_time));
        swipe(week.findViewById(R.id.week_history_view), true);
        waitFor(() -> "2".equals(text(week, R.id.id_massage_count)));
        assertEquals("75", text(week, R.id.id_massage_time));
    }

    @Test
    public void futureDaysAndWeeksAndDaysBeforeRegistrationAreRefused() {
        // Registered now, so neither an earlier nor a later day or week can be shown.
        MainActivity main = openRecords("13800000073", System.currentTimeMillis() / 1000);
        click(main, R.id.id_main_third_record);
        View day = child(main, DayMassageRecordFragment.class);
        swipe(day.findViewById(R.id.day_history_view), true);
        assertEquals("已经是今天了", ShadowToast.getTextOfLatestToast());
        swipe(day.findViewById(R.id.day_history_view), false);
        assertEquals("没有更早的记录了", ShadowToast.getTextOfLatestToast());

        click(main, R.id.radiobutton_week);
        View week = child(main, WeekMassageRecordFragment.class);
        swipe(week.findViewById(R.id.week_history_view), true);
        assertEquals("已经是本周了", ShadowToast.getTextOfLatestToast());
        // The day page already raised the same "no earlier records" text, so the toast is reset;
        // otherwise a missing week toast would still pass the next check.
        ShadowToast.reset();
        swipe(week.findViewById(R.id.week_history_view), false);
        assertEquals("没有更早的记录了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationWeekIsReachedAndARefusedWeekKeepsTheShownOne() {
        long monday = mondayOfThisWeek();
        // Registered on the Thursday of last week: last week can be reached, and the week before
        // it cannot.
        MainActivity main = openRecords("13800000074", monday - 4 * DAY);
        click(main, R.id.id_main_third_record);
        click(main, R.id.radiobutton_week);
        View week = child(main, WeekMassageRecordFragment.class);
        Date lastWeek = new Date((monday - 7 * DAY) * 1000);
        String lastMonday = new SimpleDateFormat("M/d").format(lastWeek);
        swipe(week.findViewById(R.id.week_history_view), false);
        String title = text(week, R.id.week_time);
        // The title of the shown week begins with last Monday's date in M月d日 form.
        assertTrue(title.startsWith(new SimpleDateFormat("M月d日").format(lastWeek)));
        swipe(week.findViewById(R.id.week_history_view), false);
        assertEquals("没有更早的记录了", ShadowToast.getTextOfLatestToast());
        // A refused swipe leaves both the labels and the title of last week in place.
        assertEquals(lastMonday, ((HistoryView) week.findViewById(R.id.week_history_view)).weeks[0]);
        assertEquals(title, text(week, R.id.week_time));
    }

    /** Logs in as a user registered at the given time (s) and opens tab 3. */
    private static MainActivity openRecords(String phone, long registered) {
        // register_time is set in seconds on the map that addUser returns, before the login.
        Map<String, Object> user = BackendServer.addUser(phone, "secret7");
        user.put("register_time", registered);
        MainActivity main = loginAs(phone, "secret7", MainActivity.class);
        ((ViewGroup) visible(main, R.id.bottomBar)).getChildAt(2).performClick();
        // Lets posted UI work run so the record tab is shown before the caller looks for its
        // pages.
        idle(100);
        return main;
    }

    /**
     * Stores one session in the local database. The end time is start plus minutes × 60, so the
     * chart's total in minutes equals the sum of the minutes arguments. Ids must differ within a
     * test.
     */
    private static void session(long id, long start, int minutes) {
        MessageTime time = new MessageTime();
        time.setId(id);
        time.setStartTime(start);
        time.setEndTime(start + minutes * 60);
        time.setCreateTime(start);
        GreenDaoManager.getInstance().insertMessageTime(time);
    }

    /** A session of the user on the backend stand-in. */
    private static void history(String phone, long start, int minutes) {
        Map<String, Object> r = new HashMap<>();
        // The id is 500 plus the table's current size, so each added row gets a new id.
        r.put("id", 500L + BackendServer.table("history").size());
        r.put("username", phone);
        // createTime is the session's end here, while session uses its start.
        r.put("createTime", start + minutes * 60);
        r.put("startTime", start);
        r.put("endTime", start + minutes * 60);
        BackendServer.table("history").add(r);
    }

    /** 00:00 UTC+8 of this week's Monday, in seconds. */
    private static long mondayOfThisWeek() {
        // Calendar set to the current moment in UTC+8, then truncated to midnight below.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. For example, Monday (2) gives 7 % 7 =
        // 0 days back, Sunday (1) gives 6, and Saturday (7) gives 5.
        int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return c.getTimeInMillis() / 1000 - back * DAY;
    }

    /** The view of the day or week page inside the record page. */
    private static View child(MainActivity main, Class<? extends Fragment> type) {
        // Pages are looked up by their class name as the tag in the record fragment's child
        // manager. The assertion fails if a page was never added or is hidden.
        Fragment f = topFragment(main).getChildFragmentManager().findFragmentByTag(type.getName());
        assertTrue(f != null && !f.isHidden());
        return f.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A horizontal swipe over the chart: toNext moves the finger right to left. */
    private static void swipe(View chart, boolean toNext) {
        // 500 px of horizontal travel at y = 50. The same endpoints in reverse give the opposite
        // direction.
        float from = toNext ? 600 : 100;
        float to = toNext ? 100 : 600;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        // The UP event comes 100 ms after DOWN at the other x, with no MOVE events in between.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 50, 0));
        // Runs the work the gesture posted before the caller reads the page.
        idle(10);
    }
}
