/*
 * Plays a selected audio lecture from a list (a "dars") through a bound, started background
 * service, using either a local mp3 in the app's files directory or, after asking the user, a
 * stream or download from its URL. onCreate loads the name and URL arrays and builds the views in
 * initViews, then calls playDars for the chosen index. playDars either starts the service on the
 * local file or shows a stream/download/cancel popup; DownloadTask writes the file and calls
 * playDars again once the byte count matches. The service reports position through the
 * seek-progress broadcast (updateProgress) and reports pause, play and buffering through the
 * buffer broadcast (onBufferingStatus), while seeks go back to it through seekIntent. The flags
 * playing, serviceBound and the two receiver-registered flags carry state between these paths, and
 * PlaybackPrefs keeps the last played index and the last nonzero volume.
 */
package zenvodex.androidapp.com.miscellaneousbayans;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * One playback screen; currentIndex selects the entry in the parallel darsNames, darsUrls and
 * darsSizes arrays, and every file path is built as filesDirPath + "/" + darsNames[currentIndex] +
 * ".mp3".
 */
public class MusicPlayer extends AppCompatActivity {
    /**
     * Last playback position in milliseconds received from the service's progress broadcast.
     */
    private int counter = 0;
    /**
     * mediaMax is the track length in milliseconds from the same broadcast and is used as the seek
     * bar maximum; fabFlag is 1 when the screen was opened to resume the last played entry, and
     * intentIndex is the entry passed by the launching intent.
     */
    private int mediaMax, intentIndex = 0, currentIndex, fabFlag, lastPlayed;
    private SeekBar musicSeekBar, volumeSeekBar;
    AudioManager audioManager;
    /**
     * Set to 0 whenever playback is started and overwritten from the "song_ended" extra; 1 means
     * the service reported the end of the track.
     */
    private static int songEnded;
    /**
     * The receiver flags mirror registerReceiver/unregisterReceiver calls so each path unregisters
     * only what it registered; serviceBound is set as soon as bindService is called, not when the
     * connection arrives.
     */
    private boolean bufferReceiverRegistered, playbackReceiverRegistered, networkAvailable, playing, serviceBound, downloading;
    String[] darsNames, darsUrls, darsSizes;
    /**
     * Kept on the activity rather than inside DownloadTask so the download dialog's cancel button
     * can close it.
     */
    HttpURLConnection connection;
    ContextWrapper contextWrapper;
    private ProgressDialog downloadDialog, bufferDialog = null;
    public ImageButton pauseButton, previousButton, nextButton, stopButton, volumeIcon, fastForwardButton, fastRewindButton;
    /**
     * Both are created at the end of initViews, so they must not be used before initViews has run;
     * playIntent is reused, and each start overwrites its extras.
     */
    Intent playIntent, seekIntent;
    File audioFile, filesDir;
    String filesDirPath;
    /**
     * Non-null only between onServiceConnected and an unbind or disconnect; direct pause and play
     * calls go through it.
     */
    private myPlayService playService;
    PlaybackPrefs prefs;
    String googleAppId;
    /**
     * True while the buffering dialog opened by showBufferingDialog may still be on screen, so
     * onPause knows to dismiss it.
     */
    private boolean buffering;



    //Broadcast receivers to receive messages from myPlayService class
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each progress broadcast carries the counter, mediamax and song_ended extras that
            // updateProgress reads.
            updateProgress(intent);
        }
    };

    private BroadcastReceiver bufferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each buffer broadcast carries a vbuffering code that onBufferingStatus maps to
            // dialog and button state.
            onBufferingStatus(intent);
        }
    };

    /**
     * Every caller passes currentIndex, so index and currentIndex name the same entry. With a
     * local file it binds the service once and starts playback. Without one it checks the network
     * and then shows either the stream/download/cancel popup or a dialog that closes the player.
     */
    private void playDars(final Integer index) {
        showTitle(currentIndex);
        //check if requested audio is available locally
        audioFile = new File(filesDirPath + "/"
                + darsNames[index] + ".mp3");

        // This is the same path DownloadTask writes to, so a finished download is played from here
        // on the next call.
        if (audioFile.exists()) {
            //if service has not been previously bound, bind it
            if (!serviceBound) {
                // BIND_AUTO_CREATE creates the service if needed; serviceBound is set right away
                // so a second call before onServiceConnected does not bind again, while
                // playService stays null until the callback.
                Intent playIntent = new Intent(MusicPlayer.this, myPlayService.class);
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                serviceBound = true;
            }

            //start playing the local audio
            startPlayback(filesDirPath + "/"
                    + darsNames[index] + ".mp3");

        } else {

            //check internet connection status
            checkNetwork();

            //if there is active internet, then show option dialog
            if (networkAvailable == true) {

                //show a popup to download/stream requested audio from internet
                final Dialog popup = new Dialog(new ContextThemeWrapper(MusicPlayer.this, R.style.ToolbarTheme));
                // A window feature has to be requested before content is set, so this comes before
                // setContentView.
                popup.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                popup.setContentView(getLayoutInflater().inflate(R.layout.popup_dialog, null));
                // Not cancelable, so the back key cannot close the popup and the user has to pick
                // one of the three buttons.
                popup.setCancelable(false);

                //set the layout parameters
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // The current attributes are copied and widened here but applied only after show()
                // at the end, once the window is laid out.
                lp.copyFrom(popup.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                Button stream = (Button) popup.findViewById(R.id.first_option);
                Button download = (Button) popup.findViewById(R.id.second_option);
                Button cancel = (Button) popup.findViewById(R.id.third_option);
                TextView popHeader = (TextView) popup.findViewById(R.id.popheader);
                TextView darsHeader = (TextView) popup.findViewById(R.id.darsheader);
                // Clearing the transformation method removes theme text changes such as all-caps,
                // so the labels and the name and size headers show exactly as set.
                stream.setTransformationMethod(null);
                download.setTransformationMethod(null);
                cancel.setTransformationMethod(null);
                popHeader.setTransformationMethod(null);
                darsHeader.setTransformationMethod(null);



                // The popup shows the entry's name and its size string from the sizes array, both
                // looked up by currentIndex.
                darsHeader.setText(darsNames[currentIndex]);
                popHeader.setText(darsSizes[currentIndex]);

                // Streams the remote URL: the same start steps as startPlayback, but with the URL
                // as the link and without saving previous_played_dars.
                stream.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!serviceBound) {

                            Intent playIntent = new Intent(MusicPlayer.this, myPlayService.class);
                            bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                            serviceBound = true;


                        }

                        // Unregisters the progress receiver first so the registration below is not
                        // doubled, and asks the service to stop before it is started with the new
                        // link.
                        stopPlayback();

                        String dLink = darsUrls[index];
                        // The service reads the link (URL or local path), the entry index and the
                        // launch flag from these extras.
                        playIntent.putExtra("sentAudioLink", dLink);
                        playIntent.putExtra("sentAudioNum", currentIndex);
                        playIntent.putExtra("isFABYes", fabFlag);

                        //start service and immediately mark as playing
                        try {
                            // playing becomes true only when startService returns without
                            // throwing; a failure is only logged.
                            startService(playIntent);
                            playing = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //register broadcast receiver for seekbar progress updates
                        registerReceiver(playbackReceiver, new IntentFilter("exercise.com.servieplayermusic.seekprogress"));
                        playbackReceiverRegistered = true;


                        pauseButton.setImageResource(R.drawable.pause);

                        songEnded = 0;

                        popup.dismiss();


                    }
                });

                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only spaces are encoded, so a URL such as "a b.mp3" becomes "a%20b.mp3";
                        // other characters pass through unchanged.
                        String durl = darsUrls[index].replace(" ", "%20");

                        // The task saves the file under currentIndex's name and, when all bytes
                        // arrive, calls playDars again, which then finds the local file.
                        new DownloadTask().execute(durl);
                        popup.dismiss();

                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel closes the whole player, not just the popup.
                        MusicPlayer.this.finish();
                        popup.dismiss();
                    }
                });


                // The width and height from lp are applied after show(), once the window exists.
                popup.show();
                popup.getWindow().setAttributes(lp);

            } else {

                //no network: tell the user and close the player
                AlertDialog nwDialog = new AlertDialog.Builder(new ContextThemeWrapper(MusicPlayer.this, R.style.Theme_AppCompat_DayNight_DarkActionBar)).create();
                nwDialog.setTitle("Mobile Network Not Available");
                nwDialog.setMessage("Please check your internet settings and try again.");
                nwDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MusicPlayer.this.finish();
                    }
                });
                // Not cancelable, so OK is the only way out of the dialog, and OK finishes the
                // activity.
                nwDialog.setCancelable(false);
                nwDialog.show();
            }
        }


    }


    /**
     * Saves the index before anything else, so a later resume launch picks this entry even if
     * starting the service fails.
     */
    private void startPlayback(String filename) {

        PlaybackPrefs.getInstance(getApplicationContext()).save("previous_played_dars", currentIndex);

        //stop player if already playing
        stopPlayback();

        // The link is the absolute local file path; the index and flag extras match those used for
        // streaming.
        playIntent.putExtra("sentAudioLink", filename);
        playIntent.putExtra("sentAudioNum", currentIndex);
        playIntent.putExtra("isFABYes", fabFlag);


        //start service and immediately mark as playing
        try {
            startService(playIntent);
            playing = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        //register broadcast receiver for seekbar progress updates
        registerReceiver(playbackReceiver, new IntentFilter("exercise.com.servieplayermusic.seekprogress"));
        // The flag lets stopPlayback and onPause unregister this receiver later.
        playbackReceiverRegistered = true;


        pauseButton.setImageResource(R.drawable.pause);

        songEnded = 0;

    }



    /**
     * Converts milliseconds to HH:MM:SS by removing whole hours from the minutes and whole minutes
     * from the seconds; for example 3725000 ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s,
     * shown as "01:02:05". Locale.US keeps the digits ASCII.
     */
    private void showTotalDuration(Integer totalDuration) {

        TextView tot = (TextView) findViewById(R.id.totalD);
        tot.setText(String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(totalDuration),
                TimeUnit.MILLISECONDS.toMinutes(totalDuration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalDuration)),
                TimeUnit.MILLISECONDS.toSeconds(totalDuration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalDuration))));

    }


    /**
     * Each missing extra defaults to 0. The maximum is set before the progress because a seek bar
     * clamps progress to its current maximum.
     */
    private void updateProgress(Intent broadcast) {

        counter = broadcast.getIntExtra("counter", 0);
        mediaMax = broadcast.getIntExtra("mediamax", 0);
        songEnded = broadcast.getIntExtra("song_ended", 0);

        musicSeekBar.setMax(mediaMax);
        musicSeekBar.setProgress(counter);

        //reset button if playback completed
        if (songEnded == 1) {
            // A finished track unbinds the service and returns the seek bar to 0 through
            // resetPlayback.
            resetPlayback();
        }

    }


    /**
     * Uses the same HH:MM:SS formatting as showTotalDuration; the seek bar listener calls it with
     * the current progress in milliseconds.
     */
    private void showCurrentTime(Integer currentDuration) {


        TextView curr = (TextView) findViewById(R.id.currD);
        curr.setText(String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(currentDuration),
                TimeUnit.MILLISECONDS.toMinutes(currentDuration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(currentDuration)),
                TimeUnit.MILLISECONDS.toSeconds(currentDuration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentDuration))));

    }

    /**
     * Callback for service binding, passed to bindService()
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            serviceBound = true;
            // The cast to the service's LocalBinder works only for a binder from the same process;
            // after it, playService can be used for direct pause and play calls.
            myPlayService.LocalBinder binder = (myPlayService.LocalBinder) iBinder;
            playService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service's process goes away unexpectedly, not on unbindService, so
            // the flag and the reference are also cleared by hand in resetPlayback.
            serviceBound = false;
            playService = null;
        }
    };


    /**
     * Receives messages from buffer receiver.
     */

    private void onBufferingStatus(Intent broadcast) {

        // A missing extra defaults to 3 and is treated as paused. Code 0 closes the buffering
        // dialog, 1 opens it only for remote audio, 3 means paused and 4 means playing; any other
        // value, such as 2, changes nothing.
        switch (broadcast.getIntExtra("vbuffering", 3)) {

            case 0:

                // buffering is cleared only when a dialog exists to dismiss.
                if (bufferDialog != null) {
                    bufferDialog.dismiss();
                    buffering = false;
                }
                break;
            case 1:

                audioFile = new File(filesDirPath + "/"
                        + darsNames[currentIndex] + ".mp3");

                // A local file plays without network buffering, so no dialog is shown for it.
                if (audioFile.exists()) {


                } else {

                    showBufferingDialog();
                }

                break;


            case 3:
                //state paused
                pauseButton.setImageResource(R.drawable.play);

                playing = false;

                break;

            case 4:
                //state playing
                pauseButton.setImageResource(R.drawable.pause);

                playing = true;
                break;

        }


    }

    private void showTitle(Integer index) {

        TextView header = (TextView) findViewById(R.id.mmusictext);
        header.setText(darsNames[index]);

    }


    /**
     * Tears down this activity's side of playback: it unregisters the progress receiver, requests
     * the service stop and resets the button. It does not unbind; resetPlayback handles that.
     */
    private void stopPlayback() {

        if (playbackReceiverRegistered) {

            try {
                // Unregistering a receiver that is not registered throws, so the call is guarded;
                // when it throws, the flag stays true.
                unregisterReceiver(playbackReceiver);
                playbackReceiverRegistered = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            stopService(playIntent);
        } catch (Exception stopError) {

            stopError.printStackTrace();
            // A stop failure is shown to the user as the exception class and message, and also
            // logged.
            Toast.makeText(getApplicationContext(), stopError.getClass().getName() + " " + stopError.getMessage(), Toast.LENGTH_LONG).show();

        }

        playing = false;
        pauseButton.setImageResource(R.drawable.play);

    }

    /**
     * Downloads the URL in urls[0] to filesDirPath/<dars name>.mp3 for currentIndex and
     * reports progress as 0-100. When it finishes, onPostExecute either plays the file or offers
     * to retry.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * downloadedBytes sums every chunk read; totalBytes is the Content-Length header, which
         * HttpURLConnection reports as -1 when the server does not send it. onPostExecute treats
         * the download as complete only when the two are equal.
         */
        long downloadedBytes = 0;
        int totalBytes = 0;


        @Override
        protected String doInBackground(String... urls) {

            try {

                // The length comes from connection, while the bytes are read from a separate
                // stream opened by url.openStream(); connection is also what the cancel button
                // closes.
                URL url = new URL(urls[0]);

                connection = (HttpURLConnection) url.openConnection();

                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                totalBytes = connection.getContentLength();
                try {

                    InputStream is = new BufferedInputStream(url.openStream());

                    OutputStream output = new FileOutputStream(filesDirPath + "/"
                            + darsNames[currentIndex] + ".mp3");
                    // Data is copied in 1024-byte chunks; read returns -1 at end of stream, which
                    // ends the loop.
                    byte data[] = new byte[1024];


                    int count;

                    while ((count = is.read(data)) != -1) {

                        downloadedBytes += count;

                        // publishing the progress....

                        int percent = (int) ((downloadedBytes * 100) / totalBytes);

                        // The percentage is downloadedBytes * 100 / totalBytes in long arithmetic;
                        // for example 512000 of 1024000 bytes gives 50. publishProgress hands it
                        // to onProgressUpdate on the UI thread.
                        publishProgress(percent);

                        output.write(data, 0, count);
                    }

                    // The streams are closed only when the loop finishes normally; an IOException
                    // skips these lines and is only logged.
                    output.flush();
                    output.close();
                    is.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            // The result is not used; success is judged from the byte counts in onPostExecute.
            return null;

        }


        //progress
        @Override
        protected void onProgressUpdate(Integer... progress) {


            // Progress values are percentages, matching the dialog maximum of 100 set in
            // onPreExecute.
            downloadDialog.setProgress((progress[0]));


            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground. For example, 1000 of 1000 bytes plays
            // the file, while 600 of 1000 shows the failure dialog and deletes the partial file so
            // playDars will not treat it as local.
            downloading = false;

            if (downloadDialog != null && downloadDialog.isShowing()) {

                downloadDialog.dismiss();
            }

            if (downloadedBytes != totalBytes) {

                // Counters are cleared, although a retry creates a new DownloadTask with its own
                // fields anyway.
                downloadedBytes = 0;
                totalBytes = 0;

                final AlertDialog dAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MusicPlayer.this, R.style.Theme_AppCompat_DayNight_DarkActionBar)).create();
                dAlertDialog.setTitle("Download failed");
                dAlertDialog.setMessage("Download was unable to complete. Please try again later.");
                dAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dAlertDialog.dismiss();
                        MusicPlayer.this.finish();

                    }
                });
                // Retry checks the network again and starts a fresh task for currentIndex with
                // spaces encoded, as the first download did.
                dAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Download Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        checkNetwork();

                        if (networkAvailable == true) {

                            new DownloadTask().execute(darsUrls[currentIndex].replace(" ", "%20"));

                        } else {

                            //no network: tell the user and close the player
                            AlertDialog nw = new AlertDialog.Builder(new ContextThemeWrapper(MusicPlayer.this, R.style.Theme_AppCompat_DayNight_DarkActionBar)).create();
                            nw.setTitle("Mobile Network Not Available");
                            nw.setMessage("Please check your internet settings and try again.");
                            nw.setButton(DialogInterface.BUTTON_POSITIVE, "Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MusicPlayer.this.finish();
                                }
                            });
                            nw.setCancelable(false);
                            nw.show();

                        }
                        dAlertDialog.dismiss();

                    }

                });
                dAlertDialog.setCancelable(false);
                dAlertDialog.show();
                audioFile = new File(filesDirPath + "/"
                        + darsNames[currentIndex] + ".mp3");
                // Removes whatever partial file was written, so the next playDars call offers
                // streaming or downloading again instead of playing a truncated file.
                audioFile.delete();

            } else {

                // Goes back through playDars, which now finds the file and starts playback from
                // it.
                playDars(currentIndex);

            }

            super.onPostExecute(result);
        }

        //show the download progress dialog
        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground; the dialog created here is the one
            // onProgressUpdate and onPostExecute use.
            super.onPreExecute();

            //on pre download
            downloading = true;

            downloadDialog = new ProgressDialog(new ContextThemeWrapper(MusicPlayer.this, R.style.Theme_AppCompat_DayNight_DarkActionBar));
            downloadDialog.setTitle("Downloading...");
            downloadDialog.setMessage("Please Wait ");
            downloadDialog.setIndeterminate(false);
            downloadDialog.setMax(100);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setCancelable(false);
            downloadDialog.setCanceledOnTouchOutside(false);


            // Cancelling deletes the partial file and cancels the task. It then unbinds if bound,
            // closes the connection and closes the player.
            downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel Download", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    audioFile = new File(filesDirPath + "/"
                            + darsNames[currentIndex] + ".mp3");
                    audioFile.delete();
                    // After cancel, AsyncTask runs onCancelled instead of onPostExecute, so the
                    // failure dialog and playDars are not reached.
                    cancel(true);

                    downloading = false;

                    downloadDialog.dismiss();

                    if (serviceBound && serviceConnection != null) {

                        unbindService(serviceConnection);
                    }


                    // Any exception here, including one from connection not having been assigned
                    // yet, is only logged, so finish() below still runs.
                    try {
                        connection.getInputStream().close();
                        connection.disconnect();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MusicPlayer.this.finish();
                }
            });

            downloadDialog.show();


        }

    }


    /**
     * Updates networkAvailable with whether the device has an active internet connection
     * to download audios from server
     */

    private void checkNetwork() {

        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode, which makes networkAvailable false.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();

        networkAvailable = netInfo != null && netInfo.isConnected() && netInfo.isAvailable();

    }

    /**
     * Display buffering dialog
     */

    private void showBufferingDialog() {
        // Marks the dialog as shown so onPause can dismiss it; the dialog shows an indeterminate
        // spinner and stays until code 0 arrives or the activity pauses.
        buffering = true;
        bufferDialog = ProgressDialog.show(new ContextThemeWrapper(MusicPlayer.this, R.style.Theme_AppCompat_DayNight_DarkActionBar), "Buffering Dars", "Please Wait..", true);

    }

    /**
     * Must run after setContentView and after onCreate has filled darsNames, prefs and
     * googleAppId; onConfigurationChanged calls it again after reloading the layout. It finds the
     * views, reads the launch extras, chooses currentIndex, wires all listeners and creates
     * playIntent and seekIntent last.
     */
    public void initViews() {

        //instantiate necessary objects

        musicSeekBar = (SeekBar) findViewById(R.id.musicseekbar);
        Intent srcIntent = getIntent();
        volumeSeekBar = (SeekBar) findViewById(R.id.mseekbar);

        //get index of selected audio
        intentIndex = srcIntent.getIntExtra("zenvodex.androidapp.com.miscellaneousbayans.message_key", intentIndex);
        // A missing flag defaults to 0, which means the index comes from the intent.
        fabFlag = srcIntent.getIntExtra("zenvodex.androidapp.com.miscellaneousbayans.message_key_fab", 0);

        // Initializes the ads SDK with the application id read in onCreate and then loads a banner
        // into the layout's ad view.
        MobileAds.initialize(getApplicationContext(), googleAppId);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mAdView.loadAd(adRequest);

        fastForwardButton = (ImageButton) findViewById(R.id.mfastf);
        fastRewindButton = (ImageButton) findViewById(R.id.mfastr);
        pauseButton = (ImageButton) findViewById(R.id.mpause);
        previousButton = (ImageButton) findViewById(R.id.mprevious);
        nextButton = (ImageButton) findViewById(R.id.mnext);
        stopButton = (ImageButton) findViewById(R.id.mstop);
        volumeIcon = (ImageButton) findViewById(R.id.musicicon);

        TextView header = (TextView) findViewById(R.id.mmusictext);
        pauseButton.setImageResource(R.drawable.pause);
        previousButton.setImageResource(R.drawable.previous);
        nextButton.setImageResource(R.drawable.next);
        stopButton.setImageResource(R.drawable.stop);
        fastForwardButton.setImageResource(R.drawable.ic_fast_forward);
        fastRewindButton.setImageResource(R.drawable.ic_fast_rewind);
        volumeIcon.setImageResource(R.drawable.ic_action_volume);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        //add strings sizes containing dars sizes to array
        darsSizes = getResources().getStringArray(R.array.audio_lectures_size);



        /* if activity was launched from floating action button, pick the most
        recently played Dars otherwise pick Dars passed from list view
        */
        if (fabFlag == 1) {
            // A value of -1 means no index was saved; in that case currentIndex keeps its current
            // value, which is 0 on first creation.
            lastPlayed = prefs.load("previous_played_dars", getApplicationContext());

            if (lastPlayed == -1) {
                lastPlayed = 0;

            } else {

                currentIndex = lastPlayed;


            }
        } else {

            currentIndex = intentIndex;

        }


        header.setText(darsNames[currentIndex]);


        //get maximum value for volume control
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


        // The seek bar range equals the stream's volume steps, so a progress value can be passed
        // straight to setStreamVolume.
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(curVolume);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Flags of 0 change the volume without showing the system volume panel; progress 0
                // also switches the icon to mute.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, progress, 0
                );
                if (progress == 0) {
                    volumeIcon.setImageResource(R.drawable.ic_action_mute);
                } else {
                    volumeIcon.setImageResource(R.drawable.ic_action_volume);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The volume is read once, so exactly one of the two branches below runs per
                // click. Unmuting restores last_volume, while muting first saves the current level
                // and then sets 0. Setting the seek bar progress also fires onProgressChanged,
                // which sets the same volume again.
                int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                //retrive last volume and unmute
                if (curVolume == 0) {

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.load("last_volume", getApplicationContext()), 0);

                    volumeIcon.setImageResource(R.drawable.ic_action_volume);
                    volumeSeekBar.setProgress(prefs.load("last_volume", getApplicationContext()));
                }


                //save and mute stream
                if (curVolume != 0) {
                    prefs.save("last_volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    volumeIcon.setImageResource(R.drawable.ic_action_mute);
                    volumeSeekBar.setProgress(0);
                }

            }
        });


        volumeIcon.setImageResource(R.drawable.ic_action_volume);

        // With no saved volume the bar starts at half the maximum, using integer division; for
        // example a maximum of 15 gives 7. The setProgress below fires onProgressChanged and so
        // applies the level to the stream.
        int lastVolume = prefs.load("last_volume", getApplicationContext());

        //use half of the maximum volume if no volume was saved
        if (lastVolume == -1) {

            lastVolume = maxVolume / 2;


        }

        volumeSeekBar.setProgress(lastVolume);


        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pausing goes straight to the bound service. When not playing, an unbound screen
                // restarts through playDars, which binds; a bound one resumes through the service.
                if (playing) {

                    playService.pausePlayback();
                    pauseButton.setImageResource(R.drawable.play);
                    playing = false;

                } else {

                    if (!serviceBound) {
                        playDars(currentIndex);

                    } else {

                        playService.play();
                        pauseButton.setImageResource(R.drawable.pause);
                        playing = true;
                    }

                }

            }

        });

        stopButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Stop goes through resetPlayback, which also unbinds, so the next play goes
                // through playDars again.
                resetPlayback();

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Moves only within the array bounds. resetPlayback unbinds before playDars, so
                // playDars binds afresh for the new entry.
                if (currentIndex < (darsNames.length - 1)) {


                    currentIndex++;

                    resetPlayback();


                    playDars(currentIndex);

                } else {

                    Toast.makeText(MusicPlayer.this, "Last Dars", Toast.LENGTH_SHORT).show();

                }


            }
        });


        fastForwardButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Progress is in milliseconds because the maximum is mediaMax; the seek advances
                // 15000 ms only if at least that much remains. For example, at 190000 of 200000
                // the position is unchanged and that same position is sent.
                int currentPosition = musicSeekBar.getProgress();
                int seekInterval = 15000;

                //15 seconds
                if (currentPosition <= musicSeekBar.getMax() - seekInterval) {

                    currentPosition = currentPosition + seekInterval;

                }

                // The service receives the target position through this broadcast, not through a
                // direct call.
                seekIntent.putExtra("seekpos", currentPosition);
                //send broadcast with seek position to service receiver
                sendBroadcast(seekIntent);

            }
        });

        fastRewindButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Rewinds 15000 ms only when at least that much has played; at 10000 the current
                // position is sent unchanged.
                int currentPosition = musicSeekBar.getProgress();
                int seekInterval = 15000;

                // 15 seconds.
                if (currentPosition >= seekInterval) {
                    currentPosition = currentPosition - seekInterval;

                }

                seekIntent.putExtra("seekpos", currentPosition);

                //send broadcast with seek position to service receiver
                sendBroadcast(seekIntent);

            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Mirrors the next button: it stops at index 0 and otherwise resets and starts the
                // previous entry.
                if (currentIndex > 0) {
                    currentIndex--;
                    resetPlayback();

                    playDars(currentIndex);

                } else {

                    Toast.makeText(MusicPlayer.this, "First Dars", Toast.LENGTH_SHORT).show();

                }

            }
        });

        // onProgressChanged fires for service updates as well as for drags, so the time labels
        // refresh on every broadcast, while seeks are sent only for user drags.
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                showTotalDuration(mediaMax); //show total duration
                showCurrentTime(progress);   //show current position


                //send broadcast if user touched the seekbar
                if (fromUser == true) {

                    int currentPos = seekBar.getProgress();
                    seekIntent.putExtra("seekpos", currentPos);

                    sendBroadcast(seekIntent);

                    //check if song playback is finished, perform reset button action
                    if (currentPos == mediaMax) {

                        resetPlayback();
                    }

                }
            }
        });



        //instantiate play intent for use later
        try {

            // Created last; the listeners above read these intents only when they fire later.
            playIntent = new Intent(MusicPlayer.this, myPlayService.class);
            seekIntent = new Intent("zenvodex.androidapp.com.miscellaneousbayans.sendseekbar");

        } catch (final Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Reset audio playback back to default position
     */

    public void resetPlayback() {

        // playService is null before the connection callback and after unbinding, when the
        // service may already be destroyed.
        if (playService != null) {
            // Stops the audio through the service only when a connection has been made.
            playService.stopPlayback();
        }

        if (serviceBound) {
            // Unbinding drops this activity's binding; the reference is cleared here because
            // onServiceDisconnected is not called for an unbind.
            unbindService(serviceConnection);
            serviceBound = false;
            playService = null;
        }

        // The current index is saved in every branch. When playback is not running and the seek
        // bar is already at 0, the method returns before stopPlayback and the seek bar reset.
        if (playing) {

            prefs.save("previous_played_dars", currentIndex);

        } else {

            prefs.save("previous_played_dars", currentIndex);

            if (musicSeekBar.getProgress() == 0) {

                prefs.save("previous_played_dars", currentIndex);

                return;
            }
        }

        // Unregisters the progress receiver and stops the service, then puts the button and seek
        // bar back at their starting state.
        stopPlayback();
        playing = false;

        pauseButton.setImageResource(R.drawable.play);
        musicSeekBar.setProgress(0);

    }

    @Override
    public void onBackPressed() {

        // Playing and paused-but-bound sessions ask for confirmation before resetting and closing;
        // with nothing playing and no binding, the index is saved and the screen closes at once.
        if (playing == true) {

            new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(MusicPlayer.this, R.style.Theme_AppCompat_DayNight_DarkActionBar))

                    .setTitle("Dars in Progress..")

                    .setMessage("Are you sure to end current Dars?\n\nPress Home button to continue listening.")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            resetPlayback();
                            MusicPlayer.this.finish();

                        }

                    })
                    .setNegativeButton("No", null).show();

        } else if (playing == false && serviceBound == true) {

            new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(MusicPlayer.this, R.style.Theme_AppCompat_DayNight_DarkActionBar))

                    .setTitle("Dars is Paused !")
                    .setMessage("Are you sure to end current Dars?\n\nPress Home button if resuming in a while.")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            resetPlayback();
                            MusicPlayer.this.finish();

                        }
                    })
                    .setNegativeButton("No", null).show();

        } else if (playing == false && serviceBound == false) {
            prefs.save("previous_played_dars", currentIndex);
            MusicPlayer.this.finish();

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        /*
        Detect device configuration and load views based on layout file
        */

        super.onConfigurationChanged(newConfig);

        // Both orientations reload the same layout and rebuild every view and listener through
        // initViews, then set the pause button from playing, since initViews always shows the
        // pause icon.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            setContentView(R.layout.music_player);
            initViews();
            if (playing == true) {
                //state playing
                pauseButton.setImageResource(R.drawable.pause);

            } else {

                //state paused
                pauseButton.setImageResource(R.drawable.play);
            }
        } else {

            setContentView(R.layout.music_player);
            initViews();
            if (playing == true) {
                //state playing
                pauseButton.setImageResource(R.drawable.pause);

            } else {

                //state paused
                pauseButton.setImageResource(R.drawable.play);
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The wrapper supplies the files directory here and is also the context for the download
        // toast in onPause.
        contextWrapper = new ContextWrapper(this);

        // String.valueOf on the File gives its path string, which every mp3 path is built from.
        filesDirPath = String.valueOf(contextWrapper.getFilesDir());
        downloading = false;
        buffering = false;

        prefs = PlaybackPrefs.getInstance(getApplicationContext());

        //make sure the app files directory exists
        filesDir = new File(filesDirPath);
        // mkdirs does nothing when the directory already exists.
        filesDir.mkdirs();

        //add the names of lecturers and urls of dars to string arrays
        darsNames = getResources().getStringArray(R.array.dars_names);
        darsUrls = getResources().getStringArray(R.array.dars_urls);

        googleAppId = getResources().getString(R.string.google_application_id);




        setContentView(R.layout.music_player);

        initViews();

        // Starts unbound, so the first playDars call binds the service.
        serviceBound = false;

        //start playing the selected dars unless playback is already running
        if (!playing) {

            // On a new instance playing is still false, so playback of the chosen entry begins
            // right away.
            playDars(currentIndex);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // resetPlayback unbinds and clears serviceBound itself, so the unbind below runs only
            // if resetPlayback threw before reaching that step.
            resetPlayback();
            if (serviceBound && serviceConnection != null) {
                unbindService(serviceConnection);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up button behaves like the back key, including the confirmation
            // dialogs.
            case android.R.id.home:

                onBackPressed();

                return true;

        }

        // Returning false leaves other menu items to the default handling.
        return false;
    }

    @Override
    protected void onPause() {
        /*
        Save audio level before closing

         */
        // A muted stream is not saved, so unmuting still restores the volume saved at mute time.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume != 0) {
            prefs.save("last_volume", volume);
        }


        // An open buffering dialog is dismissed when the screen leaves the foreground so it does
        // not stay attached to a paused window.
        if (bufferDialog != null && buffering) {

            bufferDialog.dismiss();
        }
        //Display hint if audio is still being downloaded
        try {

            // The download keeps running in its AsyncTask while the screen is away; the toast only
            // informs the user.
            if (downloading) {

                Toast.makeText(contextWrapper, "Download in progress..", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {

            e.printStackTrace();

        }

        try {

            // Both receivers are unregistered while paused and registered again in onResume; the
            // flags keep the register and unregister calls paired.
            if (bufferReceiverRegistered) {

                unregisterReceiver(bufferReceiver);
                bufferReceiverRegistered = false;

            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        try {

            if (playbackReceiverRegistered) {
                unregisterReceiver(playbackReceiver);
                playbackReceiverRegistered = false;
            }
        } catch (Exception e) {

            e.printStackTrace();

        }


        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        // The buffer receiver is guarded by its flag. The progress receiver is registered without
        // a check, and its flag is then set to true.
        if (!bufferReceiverRegistered) {
            registerReceiver(bufferReceiver, new IntentFilter("zenvodex.androidapp.com.miscellaneousbayans.broadcastbuffer"));

            bufferReceiverRegistered = true;
        }
        registerReceiver(playbackReceiver, new IntentFilter("exercise.com.servieplayermusic.seekprogress"));

        playbackReceiverRegistered = true;
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

}
