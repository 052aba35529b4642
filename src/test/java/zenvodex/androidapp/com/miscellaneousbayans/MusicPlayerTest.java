/*
 * Robolectric tests of the player screen with its playback service, driven through buttons, seek
 * bars, dialogs, phone-state and headset broadcasts, and a local HTTP server. setUp wires binding
 * to a created service and records every MediaPlayer created, so media always points at the newest
 * one. open then builds the activity and hands the service the start intent the player sent. Saved
 * dars are empty files whose paths are registered as ten-minute media, while unsaved ones go
 * through the popup to stream or download from the server. Timing is driven by advancing the main
 * looper, and download waits poll it because that work runs on other threads.
 */
package zenvodex.androidapp.com.miscellaneousbayans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The player, service and download jobs. The test does the system's part: it binds and starts the
 * service, gives the media player its media and serves the dars on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    /**
     * Ten minutes in milliseconds (600000), the length every registered media reports, which is
     * why the total reads 00:10:00.
     */
    private static final int LENGTH = 10 * 60 * 1000;
    private Application app;
    private String[] names;
    private ServiceController<myPlayService> service;
    private MediaPlayer media;
    private ActivityController<MusicPlayer> controller;
    private MusicPlayer player;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        names = app.getResources().getStringArray(R.array.dars_names);
        // The listener fires on each new MediaPlayer, so after a replay or a new dars the field
        // follows the latest one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> media = mediaPlayer);
        service = Robolectric.buildService(myPlayService.class).create();
        // bindService to the service's component now returns the created service's own binder, so
        // the activity and the test share one service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, myPlayService.class), service.get().onBind(null));
        // As on a device, unbinding does not report the service disconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    private File file(int i) {
        return new File(app.getFilesDir(), names[i] + ".mp3");
    }

    /** Gives the media player the media at a path or URL, prepared after the delay. */
    private String media(String source, int preparationDelay) {
        // Each source gets LENGTH and the given preparation delay; a delay of 0 prepares at once,
        // while 3000 keeps it preparing for three seconds of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(source)),
                new ShadowMediaPlayer.MediaInfo(LENGTH, preparationDelay));
        return source;
    }

    private String save(int i) throws IOException {
        // An empty file is enough, since the shadow media player plays what is registered for the
        // path, not the bytes.
        assertTrue(file(i).createNewFile());
        return media(file(i).getPath(), 0);
    }

    private void open(String extra, int value) {
        Intent intent = new Intent(app, MusicPlayer.class).putExtra("zenvodex.androidapp.com.miscellaneousbayans." + extra, value);
        // setup takes the activity through create, start and resume before the start intent is
        // delivered.
        controller = Robolectric.buildActivity(MusicPlayer.class, intent).setup();
        player = controller.get();
        deliverStart();
    }

    /** Does the system's part for a startService: the service gets the recorded intent. */
    private void deliverStart() {
        idle();
        Intent start = null;
        // bindService is recorded as a start too: the last one is the player's startService
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            start = next;
        }
        // Only an intent with the sentAudioLink extra reaches onStartCommand, with flags 0 and
        // start id 1; a bind-only record is ignored.
        if (start != null && start.hasExtra("sentAudioLink")) {
            service.withIntent(start).startCommand(0, 1);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int icon(int id) {
        // Returns the resource id the button's current drawable came from, to tell the play,
        // pause, mute and volume icons apart.
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playsSavedDarsWithNotificationProgressAndReset() throws IOException {
        save(0);
        String path = save(1);
        open("message_key", 1);
        assertEquals(DataSource.toDataSource(app, Uri.parse(path)), shadowOf(media).getDataSource());
        assertEquals(names[1], text(R.id.mmusictext));
        assertTrue(media.isPlaying());
        assertEquals(R.drawable.pause, icon(R.id.mpause));
        assertTrue(player.findViewById(R.id.adView) instanceof AdView);
        assertEquals(app.getString(R.string.google_application_id), player.googleAppId);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Dars In Progress", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(names[1], notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent holds a stack of intents; the last one, the activity shown on top, is
        // the launcher screen.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());

        // At 65.5 s the bar is expected at 65000 and the clock at 00:01:05, the whole seconds
        // played, with the bar's max equal to LENGTH.
        advance(65500);
        SeekBar seekBar = seekBar(R.id.musicseekbar);
        assertEquals(LENGTH, seekBar.getMax());
        assertEquals(65000, seekBar.getProgress());
        assertEquals("00:10:00", text(R.id.totalD));
        assertEquals("00:01:05", text(R.id.currD));

        // Advancing a full LENGTH more runs past the end: completion stops playback, shows the
        // play icon, zeroes the bar and stores index 1 as the last played dars.
        advance(LENGTH);
        assertFalse(media.isPlaying());
        assertEquals(R.drawable.play, icon(R.id.mpause));
        assertEquals(0, seekBar.getProgress());
        assertEquals(1, PlaybackPrefs.getInstance(app).load("previous_played_dars", app));
        // Destroying the service must release the player, leaving it in the END state.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }

    private SeekBar seekBar(int id) {
        return (SeekBar) player.findViewById(id);
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        idle();
    }

    @Test
    public void controlsPauseResumeSeekStopAndMoveBetweenDars() throws IOException {
        save(0);
        save(1);
        String last = save(2);
        open("message_key", 1);
        advance(30500);
        click(R.id.mpause);
        assertFalse(media.isPlaying());
        assertEquals(R.drawable.play, icon(R.id.mpause));
        click(R.id.mpause);
        assertTrue(media.isPlaying());
        assertEquals(R.drawable.pause, icon(R.id.mpause));

        // Forward and rewind move 15 s: the player is at 45000 after forward, one more second
        // makes 46000, and rewind gives 31000.
        click(R.id.mfastf);
        assertEquals(45000, media.getCurrentPosition());
        advance(1000);
        click(R.id.mfastr);
        assertEquals(31000, media.getCurrentPosition());
        SeekBar seekBar = seekBar(R.id.musicseekbar);
        seekBar.setProgress(120000);
        // setProgress reports fromUser as false, so the listener is called directly with true to
        // make the player seek to 120000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 120000, true);
        idle();
        assertEquals(120000, media.getCurrentPosition());

        click(R.id.mstop);
        assertFalse(media.isPlaying());
        assertEquals(R.drawable.play, icon(R.id.mpause));
        assertEquals(0, seekBar.getProgress());
        // Stop saves the position it was at, 120000, under last_duration_pos.
        assertEquals(120000, PlaybackPrefs.getInstance(app).getInt("last_duration_pos", app));

        click(R.id.mnext);
        // Moving to another dars sends a new start intent, which must be delivered before its
        // media is set.
        deliverStart();
        assertEquals(names[2], text(R.id.mmusictext));
        assertEquals(DataSource.toDataSource(app, Uri.parse(last)), shadowOf(media).getDataSource());
        assertTrue(media.isPlaying());
        // At index 2, the last of the list, next starts nothing and only shows a toast; previous
        // does the same at index 0.
        click(R.id.mnext);
        assertEquals("Last Dars", ShadowToast.getTextOfLatestToast());
        click(R.id.mprevious);
        deliverStart();
        click(R.id.mprevious);
        deliverStart();
        assertEquals(names[0], text(R.id.mmusictext));
        click(R.id.mprevious);
        assertEquals("First Dars", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeBarSetsTheStreamAndTheIconMutesAndRestores() throws IOException {
        save(0);
        open("message_key", 0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Opening the player sets the music stream to half its maximum, rounded down by integer
        // division.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The volume bar sets the stream directly: progress 3 gives volume 3.
        seekBar(R.id.mseekbar).setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Muting sets the stream to 0, and the second tap restores the level held before, here 3.
        click(R.id.musicicon);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_action_mute, icon(R.id.musicicon));
        click(R.id.musicicon);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_action_volume, icon(R.id.musicicon));
    }

    @Test
    public void resumesLastPlayedDarsOneMinuteBeforeItsPosition() throws IOException {
        PlaybackPrefs.getInstance(app).save("previous_played_dars", 2);
        PlaybackPrefs.getInstance(app).saveInt("last_duration_pos", 300000);
        save(2);
        open("message_key_fab", 1);
        assertEquals(names[2], text(R.id.mmusictext));
        // Resume starts one minute before the saved position: 300000 - 60000 = 240000.
        assertEquals(240000, media.getCurrentPosition());
        assertTrue(media.isPlaying());
    }

    @Test
    public void resumeWithNothingSavedPlaysTheFirstDarsFromTheStart() throws IOException {
        save(0);
        // A saved position with no saved dars is ignored: load returns -1 for the dars, and the
        // player falls back to dars 0 at 0.
        PlaybackPrefs.getInstance(app).saveInt("last_duration_pos", 120000);
        open("message_key_fab", 1);
        assertEquals(names[0], text(R.id.mmusictext));
        assertEquals(0, media.getCurrentPosition());
        assertTrue(media.isPlaying());
    }

    /**
     * The back dialog is a support-library AlertDialog, not an android.app.AlertDialog, so it is
     * fetched as the latest dialog and its title is read from the appcompat title view.
     */
    private android.support.v7.app.AlertDialog backDialog() {
        player.onBackPressed();
        idle();
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(android.support.v7.app.AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void backAsksWhilePlayingOrPausedAndClosesWhenIdle() throws IOException {
        save(0);
        save(1);
        open("message_key", 1);
        android.support.v7.app.AlertDialog dialog = backDialog();
        assertEquals("Dars in Progress..", title(dialog));
        // The negative button keeps the player open and playing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(player.isFinishing());
        assertTrue(media.isPlaying());

        click(R.id.mpause);
        dialog = backDialog();
        assertEquals("Dars is Paused !", title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player.isFinishing());

        // A second open replaces controller, player and media with new ones.
        open("message_key", 0);
        click(R.id.mstop);
        // When stopped, back closes at once with no dialog and stores the open dars, 0, as last
        // played.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(0, PlaybackPrefs.getInstance(app).load("previous_played_dars", app));
    }

    @Test
    public void callsAndHeadsetUnplugPauseAndCallEndResumes() throws IOException {
        save(0);
        open("message_key", 0);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Both ringing and off-hook pause, and a return to idle resumes, each time with the
        // matching icon.
        for (int call : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            phone.setCallState(call);
            idle();
            assertFalse(media.isPlaying());
            assertEquals(R.drawable.play, icon(R.id.mpause));
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
            idle();
            assertTrue(media.isPlaying());
            assertEquals(R.drawable.pause, icon(R.id.mpause));
        }
        // A plug-in event (state 1) leaves playback alone; an unplug (state 0) pauses it.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertTrue(media.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertFalse(media.isPlaying());
    }

    @Test
    public void playerErrorsShowAMessageOnlyForTheirCodes() throws IOException {
        save(0);
        open("message_key", 0);
        // Codes 1, 100 and 200 each show the error toast and -38 shows none; ShadowToast.reset
        // before each keeps an earlier toast from passing the check.
        for (int what : new int[] {1, 100, 200}) {
            ShadowToast.reset();
            service.get().onError(media, what, 0);
            assertEquals("An Error Occurred, Please Try Again!", ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        service.get().onError(media, -38, 0);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationReloadsTheLayoutAndKeepsThePlayOrPauseIcon() throws IOException {
        save(0);
        open("message_key", 0);
        android.view.View before = player.findViewById(R.id.mpause);
        // configurationChange with new qualifiers recreates the views, so the button is a new
        // object and its icon must come back from the playback state.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertFalse(before == player.findViewById(R.id.mpause));
        assertEquals(R.drawable.pause, icon(R.id.mpause));
        click(R.id.mpause);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(R.drawable.play, icon(R.id.mpause));
        assertFalse(media.isPlaying());
    }

    private ServerSocket server;
    private int missingBytes;
    private CountDownLatch hold;

    /** Serves each dars at /<name>.mp3 on 127.0.0.1 and points the player's URLs there. */
    private void serve() throws IOException {
        // Port 0 lets the system pick a free port, with a backlog of 50, bound to loopback only.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Each connection gets its own thread; closing the server makes accept throw, which ends
        // this loop.
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> answer(socket)).start();
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        accept.start();
        for (int i = 0; i < names.length; i++) {
            // The URLs keep the names' raw spaces; the stream test expects the player to encode
            // them as %20.
            player.darsUrls[i] = "http://127.0.0.1:" + server.getLocalPort() + "/" + names[i] + ".mp3";
        }
    }

    /** Sends Content-Length, less missingBytes of the body, half of it only once hold opens. */
    private void answer(Socket socket) {
        try (Socket connection = socket) {
            BufferedReader request = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            // The request path is the second word of the request line, and URI.getPath decodes %20
            // back to spaces, so the body is built from /<name>.mp3 as in the download check.
            byte[] body = body(new URI(request.readLine().split(" ")[1]).getPath());
            // Reads and drops header lines up to the blank line that ends them.
            while (!request.readLine().isEmpty()) {
                // the headers are not needed
            }
            OutputStream out = connection.getOutputStream();
            // Content-Length claims missingBytes more than is sent, so a nonzero value makes the
            // download end short.
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + (body.length + missingBytes)
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body, 0, body.length / 2);
            out.flush();
            // With hold set, the client gets half the body and then waits, up to 5 s, until the
            // latch is released.
            if (hold != null) {
                hold.await(5, TimeUnit.SECONDS);
            }
            out.write(body, body.length / 2, body.length - body.length / 2);
        } catch (Exception e) {
            // the player closed the connection
        }
    }

    private static byte[] body(String path) {
        StringBuilder body = new StringBuilder();
        // The path is repeated until there are at least 50000 characters, e.g. a 25-character path
        // 2000 times, and the result is encoded as UTF-8.
        while (body.length() < 50000) {
            body.append(path);
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @After
    public void stopServer() throws IOException {
        // Releasing the latch lets waiting connection threads finish; closing the server ends the
        // accept thread.
        if (hold != null) {
            hold.countDown();
        }
        if (server != null) {
            server.close();
        }
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart (about ten seconds), running main-looper work each
        // time because the download posts back from another thread; the final assert fails on
        // timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Dialog popup(int i) throws IOException {
        // No file is saved, so opening shows the popup; serve runs afterwards but before any
        // option is chosen, so the new URLs are used.
        open("message_key", i);
        serve();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(names[i], ((TextView) popup.findViewById(R.id.darsheader)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.audio_lectures_size)[i],
                ((TextView) popup.findViewById(R.id.popheader)).getText().toString());
        return popup;
    }

    @Test
    public void streamPlaysTheUrlWithSpacesEncodedAfterBuffering() throws IOException {
        Dialog popup = popup(1);
        // The player must ask for the URL with its spaces encoded, and that source prepares after
        // 3000 ms.
        String url = media(player.darsUrls[1].replace(" ", "%20"), 3000);
        popup.findViewById(R.id.first_option).performClick();
        deliverStart();
        AlertDialog buffering = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Buffering Dars", shadowOf(buffering).getTitle().toString());
        assertTrue(buffering.isShowing());
        assertEquals(DataSource.toDataSource(app, Uri.parse(url)), shadowOf(media).getDataSource());

        // Once preparation finishes, the buffering dialog closes and playback starts.
        advance(3000);
        assertFalse(buffering.isShowing());
        assertTrue(media.isPlaying());
        assertEquals(R.drawable.pause, icon(R.id.mpause));
    }

    @Test
    public void downloadSavesTheServedFileThenPlaysIt() throws Exception {
        Dialog popup = popup(2);
        // The saved file's path is registered before the download so the player can play it once
        // written.
        media(file(2).getPath(), 0);
        popup.findViewById(R.id.second_option).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getMax());
        // Waits for the progress dialog to close, which marks the end of the download.
        idleUntil(() -> !progress.isShowing());
        assertEquals(100, progress.getProgress());
        assertArrayEquals(body("/" + names[2] + ".mp3"), Files.readAllBytes(file(2).toPath()));

        deliverStart();
        assertEquals(DataSource.toDataSource(app, Uri.parse(file(2).getPath())), shadowOf(media).getDataSource());
        assertTrue(media.isPlaying());
    }

    @Test
    public void cancelInThePopupClosesThePlayer() throws IOException {
        // The third popup option cancels and closes the player.
        popup(0).findViewById(R.id.third_option).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void shortDownloadFailsDeletesThePartialFileAndOffersToRetry() throws Exception {
        // The server claims 1000 more bytes than it sends, so every attempt fails.
        missingBytes = 1000;
        popup(0).findViewById(R.id.second_option).performClick();
        for (int attempt = 0; attempt < 2; attempt++) {
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Download failed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
            assertFalse(file(0).exists());
            AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
            // Resetting lets the next wait see only a new failure dialog, not this one.
            ShadowAlertDialog.reset();
            // The neutral button retries, which fails again; the positive button then gives up and
            // closes the player.
            failed.getButton(attempt == 0 ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertTrue(player.isFinishing());
    }

    @Test
    public void cancelDownloadDeletesThePartialFileAndClosesThePlayer() throws Exception {
        // The latch holds each response at half its body, so the download is still running when
        // cancel is pressed.
        hold = new CountDownLatch(1);
        popup(1).findViewById(R.id.second_option).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Cancel is pressed only once some bytes are on disk, so there is a partial file to
        // delete.
        idleUntil(() -> file(1).length() > 0);
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file(1).exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutANetworkItSaysSoAndOkClosesThePlayer() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the player show the no-network dialog instead of the popup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open("message_key", 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mobile Network Not Available", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player.isFinishing());
    }
}
