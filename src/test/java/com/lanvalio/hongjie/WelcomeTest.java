/*
 * Robolectric tests of first-login onboarding across three fragments, each of which enables the
 * continue button only once its inputs are set. startWelcome registers a user, logs in and waits
 * for the login screen to finish before taking WelcomeActivity as the next activity. pick opens a
 * picker dialog, gathers its NumberPicker wheels depth-first, sets them by index and confirms. The
 * first test checks the profile stored on the backend and in GreenDao, and the second checks that,
 * without a network, the last step refuses to finish.
 */
package com.lanvalio.hongjie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.UserData;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.WelcomeActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.AgeSettingFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.HeiWeiSettingFragment;
import com.lanvalio.hongjie.server.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 first-login onboarding: city, height and weight, nickname and birthday. */
public class WelcomeTest extends AppTestCase {

    private static final String PHONE = "13700000001";

    private Activity startWelcome() {
        BackendServer.addUser(PHONE, "secret1");
        Activity login = startApp();
        type(login, R.id.ed_phone, PHONE);
        type(login, R.id.ed_password, "secret1");
        click(login, R.id.btn_login);
        // The login screen must finish before WelcomeActivity is taken as the next activity.
        waitFor(login::isFinishing);
        return startNext(WelcomeActivity.class);
    }

    /** Opens the picker behind the view, turns its wheels to the given indices as a swipe would, and confirms. */
    private static void pick(Activity activity, int id, int... values) throws Exception {
        // The earlier dialog is kept so the wait below can tell the new picker from an older one
        // that getLatestDialog would still return.
        Dialog before = ShadowDialog.getLatestDialog();
        pause();
        idle(10);
        click(activity, id);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // Wheels are gathered depth-first in layout order, so values[i] goes to the i-th wheel
        // found; wheels beyond values keep their position, and extra values throw an
        // IndexOutOfBoundsException.
        collect(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            turn(wheels.get(i), values[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    private static void awaitTop(Activity activity, Class<?> type) {
        // Fragment changes are asynchronous, so the top fragment is polled instead of read once.
        waitFor(() -> type.isInstance(topFragment((FragmentActivity) activity)));
    }

    @Test
    public void onboardingSendsTheProfileAndOpensTheMainScreen() throws Exception {
        Activity welcome = startWelcome();
        // Continue stays disabled until a city has been chosen.
        assertFalse(visible(welcome, R.id.btn_carry_on).isEnabled());
        idle(500);
        pick(welcome, R.id.btn_selectcity, 18, 2);
        assertEquals("广东省深圳市", ((TextView) visible(welcome, R.id.btn_selectcity)).getText().toString());
        assertTrue(visible(welcome, R.id.btn_carry_on).isEnabled());
        click(welcome, R.id.btn_carry_on);

        awaitTop(welcome, HeiWeiSettingFragment.class);
        assertFalse(visible(welcome, R.id.btn_carry_on).isEnabled());
        pick(welcome, R.id.btn_select_height, 65);
        // A height alone is not enough; continue enables only after the weight is picked too.
        assertFalse(visible(welcome, R.id.btn_carry_on).isEnabled());
        pick(welcome, R.id.btn_select_weight, 45);
        // The picked texts are kept so they can be compared with the numbers saved locally at the
        // end.
        String height = ((TextView) visible(welcome, R.id.btn_select_height)).getText().toString();
        String weight = ((TextView) visible(welcome, R.id.btn_select_weight)).getText().toString();
        assertTrue(visible(welcome, R.id.btn_carry_on).isEnabled());
        click(welcome, R.id.btn_carry_on);

        awaitTop(welcome, AgeSettingFragment.class);
        type(welcome, R.id.et_nickname, "小红");
        // No indices are given, so the picker's default date is confirmed; the check at the end
        // expects it to be within a day of 1 January 1980.
        pick(welcome, R.id.btn_select_age);
        click(welcome, R.id.btn_carry_on);
        waitFor(welcome::isFinishing);
        startNext(MainActivity.class);

        Calendar birth = Calendar.getInstance();
        // Month 0 is January, and set keeps the current time of day, so the 86400 s tolerance (one
        // day) below absorbs the difference.
        birth.set(1980, 0, 1);
        Map<String, Object> user = BackendServer.user(PHONE);
        assertEquals("广东省", user.get("province"));
        assertEquals("深圳市", user.get("city"));
        assertEquals("小红", user.get("nickname"));
        // Completing onboarding stores is_show as 0, while the second test still finds 1 when the
        // last step fails.
        assertEquals(0L, user.get("is_show"));
        // Seconds, for the picker's day.
        assertEquals(birth.getTimeInMillis() / 1000, (long) (Long) user.get("birth"), 86400);
        UserData saved = GreenDaoManager.getInstance().loadUserData();
        assertEquals("小红", saved.getNickName());
        assertEquals("深圳市", saved.getCity());
        // The label must start with the saved number, so the picker's value and what was stored
        // are the same.
        assertTrue(saved.getHeight() > 0 && height.startsWith(String.valueOf(saved.getHeight())));
        assertTrue(saved.getWeight() > 0 && weight.startsWith(String.valueOf(saved.getWeight())));
    }

    @Test
    public void noNetworkKeepsTheLastStep() throws Exception {
        Activity welcome = startWelcome();
        idle(500);
        pick(welcome, R.id.btn_selectcity, 1, 0);
        click(welcome, R.id.btn_carry_on);
        awaitTop(welcome, HeiWeiSettingFragment.class);
        pick(welcome, R.id.btn_select_height, 60);
        pick(welcome, R.id.btn_select_weight, 40);
        click(welcome, R.id.btn_carry_on);
        awaitTop(welcome, AgeSettingFragment.class);
        assertFalse(visible(welcome, R.id.btn_carry_on).isEnabled());
        pick(welcome, R.id.btn_select_age);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app should refuse the last step with a toast before sending
        // anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(welcome, R.id.btn_carry_on);
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isFinishing());
        // is_show still reads 1, unlike the 0 stored after a finished onboarding, so the profile
        // never reached the backend.
        assertEquals(1L, BackendServer.user(PHONE).get("is_show"));
    }
}
