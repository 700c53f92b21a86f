/*
 * Robolectric tests that log in, open a row of the third bottom-bar tab in MainActivity, and drive
 * the profile pages: the user-info list, nickname change, feedback with photos, the about pages,
 * and their error toasts. Every test starts through open, which also keeps the main activity in
 * the main field so views outside the top fragment, such as the header avatar and username, can be
 * checked later. Photos are temporary PNG files whose path goes into the "takephoto.image" system
 * property before the photo sheet is used, and clearImage removes it after every test. Results are
 * checked in three places: the row text on screen, the user map BackendServer returns, and the
 * GreenDaoManager local store.
 */
package com.lanvalio.hongjie;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.ui.activitys.AdviceFeedbackActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.AboutTeamFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.AdviceFeedbackFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.ChangeNicknameFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.UserInfoFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.WebViewFragment;
import com.lanvalio.hongjie.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31-J35: the profile pages opened from tab 3. */
public class ProfileTest extends AppTestCase {

    /**
     * Account that open logs in with for every test in this class.
     */
    private static final String PHONE = "13700000001";
    /**
     * Set by open; errors uses it to reach the feedback row after leaving the user-info page.
     */
    private MainActivity main;

    @After
    public void clearImage() {
        // Clearing the property keeps one test's photo path out of the next test.
        System.clearProperty("takephoto.image");
    }

    /** Logs in and opens the tab-3 row with the given id. */
    private FragmentActivity open(int rowId, Class<?> page) {
        main = loginAs(PHONE, "secret1", MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
        idle(100);
        main.findViewById(rowId).performClick();
        // main is returned only after the top fragment is an instance of page.
        waitFor(() -> page.isInstance(topFragment(main)));
        return main;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the position
     * must be on screen or the call throws a NullPointerException.
     */
    private static View row(FragmentActivity a, int listId, int position) {
        RecyclerView list = (RecyclerView) visible(a, listId);
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(FragmentActivity a, int position) {
        // Reads the right-hand value of a user-info row, for example "170cm" for row 5 once the
        // height is set.
        return ((TextView) row(a, R.id.user_info_recyclerView, position).findViewById(R.id.tv_right_state)).getText().toString();
    }

    /** Turns the picker's wheel to the value, as a swipe would, and confirms. */
    private static void pick(int wheelIndex, int value) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // find returns the first NumberPicker in the dialog; its parent holds all the wheels, so
        // wheelIndex counts among that parent's children.
        ViewGroup wheels = (ViewGroup) ((NumberPicker) find(dialog.getWindow().getDecorView())).getParent();
        turn((NumberPicker) wheels.getChildAt(wheelIndex), value);
        // The value is applied only through the positive button; turning the wheel alone is not
        // what the later checks wait for.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /**
     * Depth-first search: v itself if it is a NumberPicker, else the first match among its
     * children in order, else null.
     */
    private static View find(View v) {
        if (v instanceof NumberPicker) return v;
        // A view that is not a ViewGroup ends the loop at once, so leaves are only tested, never
        // walked.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the photo sheet and takes the image file with the sheet's button. */
    private static void takePhoto(View sheetOpener, int button, File image) {
        // Set before the sheet opens so the path is already present when the sheet's button is
        // pressed.
        System.setProperty("takephoto.image", image.getPath());
        sheetOpener.performClick();
        idle(10);
        // The sheet is taken as the latest dialog, so no other dialog may open between the click
        // and this line.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(button).performClick();
        idle(50);
    }

    private static File image() throws Exception {
        File file = File.createTempFile("photo", ".png");
        // A 400 by 300 all-black RGB image written to a real file, so its bytes can later be
        // compared with what the backend serves.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static void awaitToast(String text) {
        // Passes only once the latest toast text equals text exactly.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editAgeEmotionHeightWeight() throws Exception {
        FragmentActivity a = open(R.id.id_relativelayout_user_info, UserInfoFragment.class);
        Map<String, Object> user = BackendServer.user(PHONE);

        // Rows 3 to 6 of the user-info list are age, emotion, height and weight, as the expected
        // texts show.
        row(a, R.id.user_info_recyclerView, 3).performClick();
        pick(0, 1990);
        // The check looks only for the "岁" suffix, so it holds whatever the current year makes the
        // age.
        waitFor(() -> rowText(a, 3).endsWith("岁"));
        assertEquals(GreenDaoManager.getInstance().loadUserData().getBirth(), user.get("birth"));

        row(a, R.id.user_info_recyclerView, 4).performClick();
        // Picking 2 shows "恋爱" and stores 3 on the server, one above the picked value.
        pick(0, 2);
        waitFor(() -> "恋爱".equals(rowText(a, 4)));
        assertEquals(3L, user.get("emotion"));

        row(a, R.id.user_info_recyclerView, 5).performClick();
        // Picking 70 shows 170cm and stores 170, so the shown height is the picked value plus 100;
        // for weight, 35 gives 55kg, plus 20.
        pick(0, 70);
        waitFor(() -> "170cm".equals(rowText(a, 5)));
        assertEquals(170L, user.get("height"));

        row(a, R.id.user_info_recyclerView, 6).performClick();
        pick(0, 35);
        waitFor(() -> "55kg".equals(rowText(a, 6)));
        // Weight is checked in the local store as an int, while emotion and height were checked on
        // the server as Long.
        assertEquals(55, GreenDaoManager.getInstance().loadUserData().getWeight());
    }

    @Test
    public void changeAvatar() throws Exception {
        FragmentActivity a = open(R.id.id_relativelayout_user_info, UserInfoFragment.class);
        // Row 0 holds the avatar; this test uses the sheet's choose-photo button.
        takePhoto(row(a, R.id.user_info_recyclerView, 0), R.id.abroad_choosephoto, image());
        // A bitmap cached under the key "bitmap" is the first sign the new avatar was handled.
        waitFor(() -> CacheUtils.getInstance().getBitmap("bitmap") != null);
        String url = (String) BackendServer.user(PHONE).get("avatar");
        // The server's avatar URL contains "/photo/" and the local store keeps the same string.
        assertTrue(url.contains("/photo/"));
        assertEquals(url, GreenDaoManager.getInstance().loadUserData().getAvatar());
        waitFor(() -> ((ImageView) row(a, R.id.user_info_recyclerView, 0).findViewById(R.id.iv_right_state)).getDrawable() != null);
        // The header avatar on the main screen also has an image, not only the list row.
        assertNotNull(((ImageView) main.findViewById(R.id.iv_user_avatar)).getDrawable());
    }

    @Test
    public void changeNickname() {
        FragmentActivity a = open(R.id.id_relativelayout_user_info, UserInfoFragment.class);
        row(a, R.id.user_info_recyclerView, 1).performClick();
        // Tapping the nickname row starts AdviceFeedbackActivity hosting ChangeNicknameFragment.
        FragmentActivity nick = startNext(AdviceFeedbackActivity.class);
        assertTrue(topFragment(nick) instanceof ChangeNicknameFragment);
        // The spaces around the name are dropped: the row later shows "小红" without them.
        type(nick, R.id.id_change_nickname_edit_text, " 小红 ");
        click(nick, R.id.tv_right_ok);
        // Confirming finishes the nickname activity straight away.
        assertTrue(nick.isFinishing());
        waitFor(() -> "小红".equals(rowText(a, 1)));
        // Server and local store hold the name as literal backslash-u escape text, while the row
        // and the header show the plain characters.
        assertEquals("\\u5C0F\\u7EA2", BackendServer.user(PHONE).get("nickname"));
        assertEquals("\\u5C0F\\u7EA2", GreenDaoManager.getInstance().loadUserData().getNickName());
        assertEquals("小红", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void sendFeedbackWithPhotos() throws Exception {
        FragmentActivity a = open(R.id.id_main_third_advicefeedback, AdviceFeedbackFragment.class);
        File image = image();
        // The strip holds the photos followed by one add tile, and each step taps the last
        // position: one photo gives 2 items, two give 3, three give 4.
        takePhoto(row(a, R.id.id_recyclerview, 0), R.id.abroad_takephoto, image);
        awaitToast("添加照片成功");
        takePhoto(row(a, R.id.id_recyclerview, 1), R.id.abroad_choosephoto, image);
        RecyclerView strip = (RecyclerView) visible(a, R.id.id_recyclerview);
        waitFor(() -> strip.getAdapter().getItemCount() == 3);
        takePhoto(row(a, R.id.id_recyclerview, 2), R.id.abroad_choosephoto, image);
        waitFor(() -> strip.getAdapter().getItemCount() == 4);
        // Deleting the photo at position 0 takes the count from 4 to 3, leaving two photos and the
        // tile.
        row(a, R.id.id_recyclerview, 0).findViewById(R.id.id_advice_feedback_delete).performClick();
        idle(50);
        assertEquals(3, strip.getAdapter().getItemCount());
        // The first two data entries are file paths; the loop below compares those files with what
        // the server returns.
        List<?> kept = ((BaseQuickAdapter<?, ?>) strip.getAdapter()).getData();

        type(a, R.id.id_feedback_edit_text, "希望增加更多模式");
        click(a, R.id.tv_right_ok);
        awaitToast("反馈成功");
        // The first row of the backend's "advice" table is the feedback just sent.
        Map<String, Object> advice = BackendServer.table("advice").get(0);
        assertEquals("希望增加更多模式", advice.get("content"));
        // The two photos left in the strip reach the backend with the text, the "+" tile does not.
        List<?> photos = (List<?>) advice.get("photos");
        assertEquals(2, photos.size());
        for (int i = 0; i < 2; i++) {
            // Each photo URL is fetched synchronously with its own OkHttpClient and must match the
            // kept file byte for byte.
            byte[] served = new OkHttpClient().newCall(new Request.Builder().url((String) photos.get(i)).build()).execute().body().bytes();
            assertArrayEquals(Files.readAllBytes(new File((String) kept.get(i)).toPath()), served);
        }
        // After success the feedback fragment leaves the top of the stack.
        waitFor(() -> !(topFragment(a) instanceof AdviceFeedbackFragment));
    }

    @Test
    public void aboutOpensThreePages() {
        FragmentActivity a = open(R.id.id_main_third_aboutteam, AboutTeamFragment.class);
        // The version label starts with "当前版本 V" followed by the version.
        assertTrue(((TextView) visible(a, R.id.tv_version)).getText().toString().startsWith("当前版本 V"));
        // pages[i] names the asset HTML file expected for row i, in the same order as
        // AboutTeamFragment.titles.
        String[] pages = {"about_team", "service", "private"};
        for (int i = 0; i < 3; i++) {
            row(a, R.id.about_team_recyclerView, i).performClick();
            waitFor(() -> topFragment(a) instanceof WebViewFragment);
            assertEquals(AboutTeamFragment.titles[i], ((TextView) visible(a, R.id.id_tv_title)).getText().toString());
            assertEquals("file:///android_asset/" + pages[i] + ".html",
                    shadowOf((WebView) visible(a, R.id.id_webview)).getLastLoadedUrl());
            // Going back each round matters because row reads the about list, which must be on top
            // again.
            click(a, R.id.id_back);
            waitFor(() -> topFragment(a) instanceof AboutTeamFragment);
        }
    }

    @Test
    public void errors() throws Exception {
        // One login serves several failures in a row; later steps rely on earlier state, such as
        // the stopped server and the missing network.
        FragmentActivity a = open(R.id.id_relativelayout_user_info, UserInfoFragment.class);
        // An empty nickname is refused.
        row(a, R.id.user_info_recyclerView, 1).performClick();
        FragmentActivity nick = startNext(AdviceFeedbackActivity.class);
        // Only spaces: refused with the same toast as empty feedback.
        type(nick, R.id.id_change_nickname_edit_text, "  ");
        click(nick, R.id.tv_right_ok);
        assertEquals("请输入您的内容", ShadowToast.getTextOfLatestToast());
        // The refused confirm leaves the nickname activity open, so it is finished here.
        nick.finish();

        // A photo that cannot be read.
        File bad = new File(System.getProperty("java.io.tmpdir"), "no-such-photo.png");
        takePhoto(row(a, R.id.user_info_recyclerView, 0), R.id.abroad_takephoto, bad);
        assertEquals("头像更换失败", ShadowToast.getTextOfLatestToast());

        // The server is down, then the network.
        BackendServer.stop();
        // With the server stopped, picking 80 on the height wheel ends in the "服务器连接失败" toast.
        row(a, R.id.user_info_recyclerView, 5).performClick();
        pick(0, 80);
        awaitToast("服务器连接失败");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no network; the weight change below is refused and its toast
        // is checked without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(a, R.id.user_info_recyclerView, 6).performClick();
        pick(0, 40);
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        // Height in the local store stays 0: neither failed change reached it.
        assertEquals(0, GreenDaoManager.getInstance().loadUserData().getHeight());

        // Feedback without text.
        click(a, R.id.id_back);
        // After going back, the feedback row is tapped through main, which still holds the third
        // tab.
        main.findViewById(R.id.id_main_third_advicefeedback).performClick();
        waitFor(() -> topFragment(a) instanceof AdviceFeedbackFragment);
        click(a, R.id.tv_right_ok);
        assertEquals("请输入您的内容", ShadowToast.getTextOfLatestToast());
        // Nothing was sent, so the advice table stays empty.
        assertTrue(BackendServer.table("advice").isEmpty());
    }
}
