/*
 * Drives the splash, login and next-start paths against a backend that holds registered users. It
 * checks where each start leads, what is stored locally, and which message each failure shows.
 */
package com.lanvalio.hongjie;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.ui.activitys.LoginActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.WelcomeActivity;
import com.lanvalio.hongjie.server.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start and J3 log in. */
public class LoginTest extends AppTestCase {

    @Test
    public void splashOpensLogin() {
        Activity login = startApp();
        assertTrue(login instanceof LoginActivity);
        // The login button stays disabled until phone and password are both filled, as the next
        // test shows once both are typed.
        assertFalse(visible(login, R.id.btn_login).isEnabled());
    }

    @Test
    public void loginSavesUserAndOpensWelcomeThenLogsInAgainAtNextStart() {
        BackendServer.addUser("13800000001", "secret1");
        Activity login = startApp();
        type(login, R.id.ed_phone, "13800000001");
        type(login, R.id.ed_password, "secret1");
        assertTrue(visible(login, R.id.btn_login).isEnabled());
        click(login, R.id.btn_login);
        // A successful login finishes the login screen, and both the stored login data and the
        // stored user data carry the phone.
        waitFor(login::isFinishing);
        assertEquals("13800000001", GreenDaoManager.getInstance().loadLoginData().getMUsername());
        assertEquals("13800000001", GreenDaoManager.getInstance().loadUserData().getUsername());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // With the user's is_show set to 0, the next start logs in without typing and goes to the
        // main screen instead of welcome.
        BackendServer.user("13800000001").put("is_show", 0L);
        Activity again = startApp();
        waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginErrors() {
        BackendServer.addUser("13800000002", "secret2");
        Activity login = startApp();
        phoneRefusesAFirstDigitAfterAPastedPlus(login);

        type(login, R.id.ed_phone, "13800000003");
        type(login, R.id.ed_password, "secret3");
        click(login, R.id.btn_login);
        // An unregistered phone gets a dialog instead of a toast.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView()).innerText().contains("该手机号未注册"));

        type(login, R.id.ed_phone, "13800000002");
        type(login, R.id.ed_password, "wrongpw");
        // pause() separates this click from the previous one on the same button.
        pause();
        click(login, R.id.btn_login);
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // An invalid phone is refused before any request.
        ShadowToast.reset();
        type(login, R.id.ed_phone, "12345678901");
        pause();
        click(login, R.id.btn_login);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        BackendServer.stop();
        type(login, R.id.ed_phone, "13800000002");
        type(login, R.id.ed_password, "secret2");
        pause();
        click(login, R.id.btn_login);
        waitFor(() -> "服务器连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed server connection stores no login data.
        assertNull(GreenDaoManager.getInstance().loadLoginData());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the refusal is immediate, so the toast is read without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        pause();
        click(login, R.id.btn_login);
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
