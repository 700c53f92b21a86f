/*
 * Robolectric tests of the control screen's music tab and of the music player service. The
 * before-method builds the real service and makes the app's bindService receive its binder, so
 * player() reads the same player that the screen drives. Each test logs in, connects a simulated
 * BLE device at MAC, and opens the tab. It then answers the storage permission request and checks
 * the rendered track list, the player state, the packets written to the device and the backend's
 * history rows. When registered, the Media provider supplies the phone's audio library. Without
 * it, or with storage refused, the app lists the bundled track, whose tags tagBundledTrack sets.
 */
package com.lanvalio.hongjie;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.SimulatedDevices;
import com.lanvalio.hongjie.base.App;
import com.lanvalio.hongjie.mvp.presenter.MusicMassageFragmentPresenter;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.massage.MusicMassageFragment;
import com.lanvalio.hongjie.server.BackendServer;
import com.lanvalio.hongjie.service.MusicPlayerService;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.ContentDataControl;
import com.lanvalio.hongjie.utils.FileSystemType;
import com.lanvalio.hongjie.utils.MassageCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 music massage, J38 the music player service. */
public class MusicMassageTest extends AppTestCase {
    /**
     * The address the simulated device is registered under, and whose written packets the tests
     * read.
     */
    private static final String MAC = "11:22:33:44:55:01";
    /**
     * Track titles for the provider's rows; their order is the list's order.
     */
    private static final String[] TITLES = {"晨曲", "夜曲", "小夜曲"};
    /**
     * Expected last packet once music has started; compared whole, byte for byte.
     */
    private static final byte[] MUSIC_MODE = {(byte) 0xA5, 3, 6, 1, 0, (byte) 0xAF};
    /**
     * Expected last packet once the device has been stopped.
     */
    private static final byte[] OFF = {(byte) 0xA5, 3, 0, 1, 0, (byte) 0xA9};
    /**
     * Controller of the service built for each test and destroyed after it.
     */
    private ServiceController<MusicPlayerService> mService;

    /**
     * The phone's audio library: three tracks, or on a phone without music what the media scanner
     * finds in the app's music folder.
     */
    public static class Media extends ContentProvider {
        /**
         * Static so a test can set it before setupContentProvider creates the provider; music()
         * resets it to false.
         */
        static boolean sNoMusic;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds five values, so the cursor only fits a five-column projection in the
            // order the app asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (sNoMusic) {
                // Lists whatever files exist in the app's music folder, each as 8000 ms long. A
                // missing folder gives null and so an empty cursor.
                File[] copied = new File(MusicMassageFragmentPresenter.MUSICPATH).listFiles();
                for (int i = 0; copied != null && i < copied.length; i++) {
                    cursor.addRow(new Object[]{"" + i, copied[i].getPath(), copied[i].getName(), "", 8000L});
                }
                return cursor;
            }
            for (int i = 0; i < TITLES.length; i++) {
                // Paths /sdcard/Music/0.ogg to 2.ogg; the unreadable-track test makes the first of
                // them fail.
                cursor.addRow(new Object[]{"" + i, "/sdcard/Music/" + i + ".ogg", TITLES[i], "歌手", 8000L});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void music() throws Exception {
        Media.sNoMusic = false;
        // The static file list outlives a test, so it is cleared to keep tracks found earlier out
        // of this list.
        ContentDataControl.getFileItemListByType(FileSystemType.music).clear();
        // Robolectric plays any track as 8 s of sound, and runs no bound service by itself: the
        // app's bind call gets the binder of the service built here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate before its binder is handed out.
        mService = Robolectric.buildService(MusicPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayerService.class), mService.get().onBind(null));
    }

    @After
    public void stopService() {
        mService.destroy();
    }

    /** Logs in, connects the simulated device as the scan screens leave it, opens the control screen's music tab. */
    private static Activity openMusic(String name, String phone) {
        // Declares the simulated device as name=MAC before login and connect look for it.
        System.setProperty("ble.devices", name + "=" + MAC);
        loginAs(phone, "secret9", MainActivity.class);
        connect(name, MAC);
        Activity control = startControl("H001");
        tab(control, 2);
        return control;
    }

    private static void tab(Activity control, int position) {
        ((ViewGroup) control.findViewById(R.id.bottomBar)).getChildAt(position).performClick();
        idle(100);
    }

    /** Answers the storage request as the system's permission screen does. */
    private static void answerStorage(Activity activity, boolean grant) {
        // The permission request is the next activity started for result; this fails if none was
        // started.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (grant) {
            // Permissions are granted on the application before the result is delivered, so the
            // app's checks after the result see them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            // Denied for good: the app offers its settings page.
            ShadowDialog.reset();
        }
        int[] results = new int[names.length];
        // 0 and -1 are the platform's PERMISSION_GRANTED and PERMISSION_DENIED, one per requested
        // name.
        java.util.Arrays.fill(results, grant ? 0 : -1);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle(100);
        if (!grant) {
            // On denial a dialog must be showing; it is dismissed so that later clicks reach the
            // screen.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /** Robolectric does not parse the file: tells its MediaMetadataRetriever the bundled track's tags. */
    private static void tagBundledTrack() {
        Application app = RuntimeEnvironment.getApplication();
        // The key is the android.resource URI of R.raw.music; tags added under any other source
        // would not apply to the app's lookup.
        DataSource track = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + R.raw.music));
        ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_TITLE, "轻柔旋律");
        ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_ARTIST, "鸿杰");
        ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_DURATION, "8000");
    }

    private MusicPlayerService.MusicPlayerProxy player() {
        // The service's binder is its MusicPlayerProxy, the same object the app binds to.
        return (MusicPlayerService.MusicPlayerProxy) mService.get().onBind(null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) visible(activity, id)).getText().toString();
    }

    private static RecyclerView rows(Activity control) {
        RecyclerView rows = (RecyclerView) control.findViewById(R.id.music_recyclerView);
        // A RecyclerView creates its rows only once measured and laid out, so without this
        // getChildCount would be 0.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    /** The rows of the list overlay; the highlighted one is marked with "*". */
    private static String list(Activity control) {
        StringBuilder out = new StringBuilder();
        RecyclerView rows = rows(control);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each row adds "*" if its state icon is visible, or a space otherwise, then its name
            // and a space. With the second row highlighted, this gives "晨曲 *夜曲  小夜曲" after the
            // trim.
            out.append(row.findViewById(R.id.iv_music_item_state).getVisibility() == View.VISIBLE ? "*" : " ")
                    .append(((TextView) row.findViewById(R.id.tv_music_item_name)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    private static byte[] last() {
        List<byte[]> written = SimulatedDevices.written(MAC);
        // The most recent packet written to the device; this throws if nothing was written.
        return written.get(written.size() - 1);
    }

    @Test
    public void storageRefusedListsTheBundledTrack() {
        tagBundledTrack();
        Activity control = openMusic("H001", "13800000091");
        answerStorage(control, false);
        waitFor(() -> list(control).equals("*轻柔旋律"));
        assertTrue(text(control, R.id.id_music_info).contains("轻柔旋律\n鸿杰"));
        // The bundled track's 8000 ms duration is shown as 00:08.
        assertEquals("00:08", text(control, R.id.id_tv_music_right_time));
        click(control, R.id.cb_music_start);
        waitFor(player()::isPlaying);
    }

    @Test
    public void phoneMusicIsListedPlayedSteppedAndRecorded() throws Exception {
        // Registers Media under the authority "media", so the app's audio query reaches it.
        Robolectric.setupContentProvider(Media.class, "media");
        Activity control = openMusic("H001", "13800000092");
        answerStorage(control, true);
        waitFor(() -> list(control).equals("*晨曲  夜曲  小夜曲"));
        assertTrue(text(control, R.id.id_music_info).contains("晨曲"));

        // Play: the service plays the first track, the device gets the music mode.
        click(control, R.id.cb_music_start);
        waitFor(player()::isPlaying);
        // While music plays the mode id is 3; later checks show 1 for manual massage and 0 after a
        // stop.
        assertEquals(3, App.massageModelID);
        assertArrayEquals(MUSIC_MODE, last());
        // The time and the seek bar follow the player every second.
        waitFor(() -> text(control, R.id.id_tv_music_left_time).equals("00:02"));

        // Next, previous, and the wrap from the first track to the last.
        click(control, R.id.ic_music_next);
        // Progress under one second shows that the next track started from its beginning.
        waitFor(() -> list(control).equals("晨曲 *夜曲  小夜曲") && player().getProgress() < 1000);
        assertTrue(text(control, R.id.id_music_info).contains("夜曲"));
        // Two steps back from the second track: to the first, then a wrap to the last at position
        // 2.
        click(control, R.id.id_music_pre);
        click(control, R.id.id_music_pre);
        waitFor(() -> list(control).equals("晨曲  夜曲 *小夜曲"));
        assertEquals(2, player().getCurrentPosition());
        assertTrue(player().isPlaying());

        // A row of the list overlay starts that track.
        click(control, R.id.tv_music_open);
        assertEquals(View.VISIBLE, control.findViewById(R.id.id_layout_music_item).getVisibility());
        // Back while the list is open only asks to close it.
        control.onBackPressed();
        assertEquals(control.getString(R.string.please_close_music_list), ShadowToast.getTextOfLatestToast());
        assertFalse(control.isFinishing());
        // Tapping the first row of the overlay selects and plays track 0.
        rows(control).getChildAt(0).performClick();
        waitFor(() -> list(control).equals("*晨曲  夜曲  小夜曲") && player().getCurrentPosition() == 0);
        control.findViewById(R.id.tv_music_close).performClick();

        // Pause after over a minute (the presenter reads the wall clock, so its start is moved
        // back): the device stops and the session reaches the backend.
        for (Fragment f : topFragment((FragmentActivity) control).getChildFragmentManager().getFragments()) {
            // Moves the presenter's start time back 61 s through reflection, so the pause counts
            // as a session of over a minute.
            if (f instanceof MusicMassageFragment) {
                Object presenter = field(f, "mFragmentPresenter").get(f);
                field(presenter, "mStartTime").setLong(presenter, System.currentTimeMillis() - 61000);
            }
        }
        idle(1000);
        // The second click on the play control pauses.
        click(control, R.id.cb_music_start);
        assertFalse(player().isPlaying());
        assertFalse(App.isConservation);
        assertArrayEquals(OFF, last());
        // The session upload is asynchronous, so the test waits for the row.
        waitFor(() -> BackendServer.table("history").size() == 1);
    }

    @Test
    public void phoneWithoutMusicGetsTheBundledTrackCopied() throws Exception {
        Media.sNoMusic = true;
        Robolectric.setupContentProvider(Media.class, "media");
        Activity control = openMusic("H001", "13800000095");
        answerStorage(control, true);
        // With no music on the phone, the copied file is listed under its file name, since it has
        // no tags.
        waitFor(() -> list(control).equals("*relax.ogg"));
        File copied = new File(MusicMassageFragmentPresenter.MUSICPATH, "relax.ogg");
        try (InputStream bundled = control.getAssets().open("music/relax.ogg")) {
            // The buffer is sized to the copied file. One read must fill it, the contents must
            // match, and the asset must then be at its end, so both length and bytes agree.
            byte[] bytes = new byte[(int) copied.length()];
            assertEquals(bytes.length, bundled.read(bytes));
            assertArrayEquals(bytes, Files.readAllBytes(copied.toPath()));
            assertEquals(-1, bundled.read());
        }
    }

    @Test
    public void aTrackThatCannotBeOpenedIsReported() {
        Robolectric.setupContentProvider(Media.class, "media");
        // Opening the first track's path throws, so play fails on the first row.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/0.ogg"), new IOException("unreadable"));
        Activity control = openMusic("H001", "13800000096");
        answerStorage(control, true);
        waitFor(() -> list(control).equals("*晨曲  夜曲  小夜曲"));
        click(control, R.id.cb_music_start);
        assertEquals(control.getString(R.string.not_get_music), ShadowToast.getTextOfLatestToast());
        // After the failure the player holds no media player.
        assertTrue(player().mediaPlayIsNull());
    }

    @Test
    public void moLiGetsARandomStrengthEverySecond() {
        tagBundledTrack();
        Activity control = openMusic("MoLi_WX", "13800000093");
        answerStorage(control, false);
        waitFor(() -> list(control).equals("*轻柔旋律"));
        // Packets already written are counted first, so only those sent while playing are checked.
        int before = SimulatedDevices.written(MAC).size();
        click(control, R.id.cb_music_start);
        idle(3000);
        List<byte[]> written = SimulatedDevices.written(MAC);
        // At least three packets in three seconds of play, and the fifth byte of each one stays
        // within 1 to 100.
        assertTrue(written.size() - before >= 3);
        for (byte[] p : written.subList(before, written.size())) {
            assertTrue(p[4] >= 1 && p[4] <= 100);
        }
        click(control, R.id.cb_music_start);
        assertArrayEquals(OFF, last());
        // After the stop, three more seconds must pass without any new packet.
        int stopped = SimulatedDevices.written(MAC).size();
        idle(3000);
        assertEquals(stopped, SimulatedDevices.written(MAC).size());
    }

    @Test
    public void errorsEmptyListAnotherModeRunningNotConnected() {
        // The bundled track has no tags: nothing is listed, and play says so.
        Activity control = openMusic("H001", "13800000094");
        answerStorage(control, false);
        // The untagged bundled track yields no rows at all.
        assertEquals("", list(control));
        click(control, R.id.cb_music_start);
        assertEquals(control.getString(R.string.not_get_music), ShadowToast.getTextOfLatestToast());
        idle(1000);
        click(control, R.id.cb_music_start);

        // Another mode running: the manual massage stops, and music starts one second later.
        tab(control, 0);
        // Starting manual massage sets mode 1, the mode that music must replace.
        click(control, R.id.id_manual_massage_bottom_start);
        assertEquals(1, App.massageModelID);
        tab(control, 2);
        idle(1000);
        // Music first stops the running mode (mode 0 and the stop packet), then one second later
        // sets mode 3 and sends its own packet.
        click(control, R.id.cb_music_start);
        assertEquals(0, App.massageModelID);
        assertArrayEquals(OFF, last());
        idle(1000);
        assertEquals(3, App.massageModelID);
        assertArrayEquals(MUSIC_MODE, last());
        idle(1000);
        click(control, R.id.cb_music_start);

        // Not connected: starting writes nothing to the device.
        BleUtils.getInstance().disconnectDevice();
        idle(1000);
        int before = SimulatedDevices.written(MAC).size();
        click(control, R.id.cb_music_start);
        assertEquals(3, App.massageModelID);
        assertEquals(before, SimulatedDevices.written(MAC).size());
    }
}
