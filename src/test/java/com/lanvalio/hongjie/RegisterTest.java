/*
 * Tests the register and forgotten-password flows that start from the login screen, each run in
 * one activity whose top fragment changes step by step. Verification codes are read back with
 * BackendServer.codeFor, so the tests type whatever code the server issued; success shows in the
 * stored password and in the phone carried back into the login form. Both success paths set the
 * user's "is_show" to 0 on the backend, log in, and expect the login activity to finish and
 * MainActivity to start. Error toasts are either asserted right after a click or polled with
 * awaitToast until they appear.
 */
package com.lanvalio.hongjie;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.login.ChangePwdFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.login.ChangePwdSuccFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.login.ForgetPasswordFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.login.LoginFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.login.RegisterFragment;
import com.lanvalio.hongjie.server.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J4 register and J5 reset a forgotten password, from the login screen. */
public class RegisterTest extends AppTestCase {

    /**
     * In forgetPasswordErrors this number is reported as not registered; registerErrors uses a
     * second number for the registered case.
     */
    private static final String PHONE = "13900000001";

    private static void awaitTop(Activity activity, Class<?> type) {
        // Polls until the activity's top fragment is an instance of type; the cast requires a
        // FragmentActivity.
        waitFor(() -> type.isInstance(topFragment((FragmentActivity) activity)));
    }

    private static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerThenLogIn() {
        Activity login = startApp();
        click(login, R.id.id_register);
        awaitTop(login, RegisterFragment.class);
        type(login, R.id.ed_phone, PHONE);
        click(login, R.id.btn_get_code);
        // The code must exist on the server before the success toast is awaited and the code is
        // typed.
        waitFor(() -> BackendServer.codeFor(PHONE) != null);
        awaitToast("获取验证码成功");
        // The get-code button turns into a countdown whose text ends with "秒后重新获取".
        waitFor(() -> ((TextView) visible(login, R.id.btn_get_code)).getText().toString().endsWith("秒后重新获取"));
        type(login, R.id.ed_password, "newpass1");
        type(login, R.id.ed_code, BackendServer.codeFor(PHONE));
        click(login, R.id.btn_register);
        // Registration returns to LoginFragment with the phone already filled in.
        awaitTop(login, LoginFragment.class);
        assertEquals("newpass1", BackendServer.password(PHONE));
        assertEquals(PHONE, ((EditText) visible(login, R.id.ed_phone)).getText().toString());

        // With "is_show" at 0 on the backend user, the login below is expected to finish the
        // activity and start MainActivity.
        BackendServer.user(PHONE).put("is_show", 0L);
        type(login, R.id.ed_password, "newpass1");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        startNext(MainActivity.class);
    }

    @Test
    public void resetForgottenPassword() {
        // An existing account with an old password, which the reset replaces.
        BackendServer.addUser(PHONE, "oldpass1");
        Activity login = startApp();
        type(login, R.id.ed_phone, PHONE);
        click(login, R.id.id_forget_password);
        awaitTop(login, ForgetPasswordFragment.class);
        // The phone typed on the login page is carried into the forgot-password page.
        assertEquals(PHONE, ((EditText) visible(login, R.id.ed_phone)).getText().toString());
        click(login, R.id.btn_get_code);
        waitFor(() -> BackendServer.codeFor(PHONE) != null);
        type(login, R.id.ed_code, BackendServer.codeFor(PHONE));
        // The same btn_next id moves on from the code step and, below, from the new-password step.
        click(login, R.id.btn_next);
        awaitTop(login, ChangePwdFragment.class);
        type(login, R.id.ed_password, "newpass2");
        click(login, R.id.btn_next);
        awaitTop(login, ChangePwdSuccFragment.class);
        assertEquals("newpass2", BackendServer.password(PHONE));
        click(login, R.id.btn_back);
        awaitTop(login, LoginFragment.class);
        assertEquals(PHONE, ((EditText) visible(login, R.id.ed_phone)).getText().toString());

        BackendServer.user(PHONE).put("is_show", 0L);
        type(login, R.id.ed_password, "newpass2");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        startNext(MainActivity.class);
    }

    @Test
    public void registerErrors() {
        BackendServer.addUser("13900000002", "oldpass1");
        Activity login = startApp();
        click(login, R.id.id_register);
        awaitTop(login, RegisterFragment.class);

        // With the phone field empty, asking for a code is refused at once.
        click(login, R.id.btn_get_code);
        assertEquals("手机号码为空", ShadowToast.getTextOfLatestToast());
        phoneRefusesAFirstDigitAfterAPastedPlus(login);

        type(login, R.id.ed_phone, "13900000002");
        pause();
        click(login, R.id.btn_get_code);
        awaitToast("该账号已注册");
        // No code was issued for the already registered number.
        assertNull(BackendServer.codeFor("13900000002"));

        type(login, R.id.ed_phone, PHONE);
        // "short" has five characters and is refused; "newpass1", with eight, passes later in this
        // test.
        type(login, R.id.ed_password, "short");
        type(login, R.id.ed_code, "1234");
        click(login, R.id.btn_register);
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());

        type(login, R.id.ed_password, "newpass1");
        // A two-digit code is refused for its format.
        type(login, R.id.ed_code, "12");
        pause();
        click(login, R.id.btn_register);
        assertEquals("验证码格式不正确", ShadowToast.getTextOfLatestToast());

        pause();
        click(login, R.id.btn_get_code);
        waitFor(() -> BackendServer.codeFor(PHONE) != null);
        // The wrong code is whichever of "1111" and "2222" differs from the issued one, so it
        // never matches by chance.
        String wrong = BackendServer.codeFor(PHONE).equals("1111") ? "2222" : "1111";
        type(login, R.id.ed_code, wrong);
        pause();
        click(login, R.id.btn_register);
        awaitToast("验证码错误");
        // The failed registration stores no password.
        assertNull(BackendServer.password(PHONE));
    }

    @Test
    public void forgetPasswordErrors() {
        Activity login = startApp();
        click(login, R.id.id_forget_password);
        awaitTop(login, ForgetPasswordFragment.class);
        // The same phone-field check as on the register page.
        phoneRefusesAFirstDigitAfterAPastedPlus(login);
        type(login, R.id.ed_phone, PHONE);
        click(login, R.id.btn_get_code);
        awaitToast("该账号未注册");
        assertNull(BackendServer.codeFor(PHONE));
        // The page stays on the forgot-password step.
        assertTrue(topFragment((FragmentActivity) login) instanceof ForgetPasswordFragment);
    }
}
