/*
 * Drives recording through the real UI. The TV screen is opened, a channel is played, the record
 * key opens a naming dialog, and RecordDownloader saves the stream while the test waits for its
 * toasts. A local HttpServer supplies a long-running stream for the stop and cancel cases; the
 * portal serves the finished clip and the not-found case. Results are checked in
 * RecordDownloader.records, the RecordDatabase rows, the file in external storage, the
 * notification count, and the records and recordings lists.
 */
package com.cylenex.iptv.core;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.fragments.PlayerFragment;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.channel.Record;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.navigation.HomePresenter;
import com.cylenex.iptv.navigation.MenuPresenter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import static com.cylenex.iptv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Recording the playing channel to a file: the record key, the recordings in progress and the finished ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class RecordDownloaderTest {
    private MainActivity activity;
    /**
     * Started per test on a free local port and stopped in tearDown.
     */
    private HttpServer streams;

    @Before
    public void setUp() throws Exception {
        newProcess();
        // A new process has no Fetch yet either, so that init joins this test's activity
        Field fetch = RecordDownloader.class.getDeclaredField("fetch");
        fetch.setAccessible(true);
        // Clearing the static makes the next recording create a new one, bound to this test's
        // activity.
        fetch.set(null, null);
        // A live stream that goes on, which the portal doesn't serve
        streams = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 on the line above lets the system pick a free port, read later through
        // getAddress. Each request writes 1000 blocks of 188 zero bytes, 20 ms apart: about 20 s,
        // long enough to stop the recording first.
        streams.createContext("/live.ts", exchange -> {
            // A length of 0 selects chunked transfer, so the client sees no fixed end to the
            // stream.
            exchange.sendResponseHeaders(200, 0);
            // Writes fail once the client disconnects; the empty catch ends the handler quietly,
            // which is how every stopped recording ends here.
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 1000; i++) {
                    out.write(new byte[188]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception stopped) {
            }
        });
        streams.start();
        // The TV screen as the menu's TV button opens it, behind an active login
        activity = startApp();
        Login login = activeLogin();
        activity.sharedObject.setLogin(login);
        // The menu is made visible before showHome, matching how the menu's TV button opens the TV
        // screen.
        MenuPresenter.getInstance(activity).setMenuVisible(true);
        idle();
        HomePresenter.getInstance(activity).showHome();
        idle();
        idle();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, without waiting for the still-running stream
        // exchanges.
        streams.stop(0);
    }

    // Plays the list's second channel (it has no pid: its own link is recorded), its link pointed at the url if one is given
    private void playChannelOf(String url) throws Exception {
        ListView list = activity.findViewById(R.id.channel_list);
        if (url != null) {
            Field link = Channel.class.getDeclaredField("link");
            link.setAccessible(true);
            // The link is stored as Base64 without line breaks and set on the adapter's own item
            // before the click, so the new URL is what gets played.
            link.set(list.getItemAtPosition(1), Base64.encodeToString(url.getBytes(), Base64.NO_WRAP));
        }
        // Position 1 with its child view is the selection the list's item listener receives.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
    }

    // The record key, and a name typed into the dialog it opens
    private void record(String name) throws InterruptedException {
        press(activity, KeyEvent.KEYCODE_MEDIA_RECORD);
        // The latest dialog is the name prompt the key opened; the first child of its custom panel
        // is the text field.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(name);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Confirms whichever alert is latest: the stop question after a record key during a recording,
     * or the delete question in the records list.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // Lets the download, the app's callbacks and the duration probe run until a toast starting with the text shows
    private static String awaitToast(String text) throws InterruptedException {
        // String.valueOf turns a missing toast into "null", so the check also works before any
        // toast has shown.
        passUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text));
        return ShadowToast.getTextOfLatestToast();
    }

    /** J27: the record key saves the stream to a file whose row gets state and duration; recorded, it plays and is deleted. */
    @Test
    public void recordKeySavesTheStreamToAFileThatPlaysAndDeletes() throws Exception {
        // the portal's clip: 3 seconds of 8 kHz 16-bit sound (a WAV)
        playChannelOf(null);
        record("Match");
        // "end" is the toast of a finished download, after which the recording is no longer in
        // records.
        assertEquals("end", awaitToast("end"));
        assertTrue(RecordDownloader.records.isEmpty());
        // the duration probe answers after the toast
        passUntil(() -> new RecordDatabase(activity).getAllRecords().get(0).getDuration() != 0);
        Record row = new RecordDatabase(activity).getAllRecords().get(0);
        // The file is named after the row id, inside the records folder of the app's external
        // files directory.
        File file = new File(activity.getExternalFilesDir(RecordDownloader.recordsFolder), "" + row.getId());
        // The portal's clip is 3 s at 8000 samples of 2 bytes, which is 48000 bytes; with the
        // 44-byte WAV header the file must be 48044 bytes. The row must hold state 1 and a
        // duration of 3000 ms.
        assertEquals(Arrays.asList("Match", "Al Akhbar", file.getPath(), 1, 3000L, 44 + 3 * 16000L),
                Arrays.asList(row.getName(), row.getDescription(), row.getUrl(), row.getState(), row.getDuration(), file.length()));

        activity.findViewById(R.id.open_records_tv).performClick();
        idle();
        View item = ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(0);
        // The 3000 ms duration is shown as hours, minutes and seconds: 00:00:03.
        assertEquals("Match 00:00:03", ((TextView) item.findViewById(R.id.name)).getText() + " "
                + ((TextView) item.findViewById(R.id.duration)).getText());
        item.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        // The player's current item is the local file path, so a finished recording plays from
        // storage, not from the stream.
        assertEquals(file.getPath(), player.getPlayerController().player.getCurrentMediaItem().playbackProperties.uri.toString());

        // Back returns to the records list.
        press(activity, KeyEvent.KEYCODE_BACK);
        ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.remove).performClick();
        // Remove asks for confirmation first; after it the file is gone and the empty-list message
        // shows.
        yes();
        idle();
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.records_msg).getVisibility());
    }

    /** A refused stream fails; a recording in progress is stopped with the record key, or listed and cancelled there. */
    @Test
    public void recordingsFailStopOrCancel() throws Exception {
        // The portal answers not found for this path, so the download fails and leaves neither a
        // row nor an entry in records.
        playChannelOf("http://127.0.0.1:8090/media/channel/missing.ts");
        record("Gone");
        assertTrue(awaitToast("eror : HTTP_NOT_FOUND").startsWith("eror : HTTP_NOT_FOUND"));
        assertTrue(RecordDownloader.records.isEmpty());
        assertTrue(new RecordDatabase(activity).getAllRecords().isEmpty());

        // The long-running local stream keeps this download going, so it can be stopped while in
        // progress.
        playChannelOf("http://127.0.0.1:" + streams.getAddress().getPort() + "/live.ts");
        record("Live");
        assertEquals("Added", awaitToast("Added"));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is shown while the recording runs, and it is cleared when the recording
        // stops.
        assertEquals(1, shadowOf(notifications).size());
        // A record key pressed during a recording asks whether to stop; yes confirms it.
        press(activity, KeyEvent.KEYCODE_MEDIA_RECORD);
        yes();
        assertEquals("stop", awaitToast("stop"));
        assertTrue(RecordDownloader.records.isEmpty());
        assertEquals(0, shadowOf(notifications).size());

        record("Again");
        assertEquals("Added", awaitToast("Added"));
        activity.findViewById(R.id.open_recording_tv).performClick();
        idle();
        RecyclerView recordings = activity.findViewById(R.id.list);
        assertEquals("Again", ((TextView) recordings.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // The row's pause control cancels the recording: it leaves records, and its row leaves the
        // list.
        recordings.getChildAt(0).findViewById(R.id.pause).performClick();
        assertEquals("stop", awaitToast("stop"));
        assertTrue(RecordDownloader.records.isEmpty());
        assertEquals(0, recordings.getChildCount());
    }
}
