/*
 * Plays one audio track at a time from a link passed in the start intent, as a started service
 * that clients can also bind to. onStartCommand resets the MediaPlayer, sets the data source and
 * prepares it asynchronously; onPrepared then starts playback, optionally resuming near a position
 * stored in PlaybackPrefs. Status goes out as broadcasts: a "vbuffering" code on bufferIntent, and
 * a once-a-second progress intent carrying position, length and an end flag. A seek broadcast,
 * headset unplugging and phone calls feed back into seek, pause and resume. onDestroy releases the
 * player, unregisters listeners and receivers, and cancels the ongoing notification.
 */
package zenvodex.androidapp.com.miscellaneousbayans;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.IOException;

public class myPlayService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {

    /**
     * Created with the service and reused for every track; onStartCommand resets it before each
     * new data source, and onDestroy releases it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private String audioLink;
    /**
     * Static, so it is shared across every instance of the service in the process; it goes out as
     * the song_ended extra on each progress tick.
     */
    private static int songEnded;
    int songIndex;
    Intent bufferIntent;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private boolean pausedByCall = false;
    Intent progressIntent;
    /**
     * Stays 1 until the headset receiver sees an unplug; while it is 0, every headset broadcast
     * pauses playback.
     */
    private int headsetState = 1;
    /**
     * Created with the service on the main thread, so progressRunnable runs on the main looper.
     */
    private final Handler handler = new Handler();
    int currentPosition;
    int duration;
    /**
     * Holds the resume position for play(). Its single element starts as null and play() unboxes
     * it, so play() needs onStartCommand to have set it to 0 first.
     */
    final Integer seekHolder[] = new Integer[1];
    boolean stopped = false;
    private static int notificationId;
    PlaybackPrefs prefs;
    /**
     * Nonzero when the start intent's isFABYes extra is nonzero; onPrepared then seeks near the
     * stored position.
     */
    private int isFab;

    private void startProgressUpdates() {
            // Removing the callback first keeps a single one-second chain alive. The runnable
            // reposts itself, so a second post would double the tick rate.
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable, 1000);
    }
    private Runnable progressRunnable = new Runnable() {

        public void run() {
            sendProgress();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Nothing is broadcast unless the player is playing, so pausing freezes the receivers'
     * counters until playback resumes.
     */
    private void sendProgress() {

        if (mediaPlayer.isPlaying()) {
            currentPosition = mediaPlayer.getCurrentPosition();
            duration = mediaPlayer.getDuration();
            progressIntent.putExtra("counter", currentPosition);
            progressIntent.putExtra("mediamax", duration);
            // The check uses exact equality: a position of 179999 against a duration of 180000
            // leaves songEnded at 0. onCompletion also reports the end.
            if (currentPosition == duration)
            {
                songEnded = 1;
            }
            // songEnded is static, so onStartCommand clears it for each new track.
            progressIntent.putExtra("song_ended", songEnded);
            sendBroadcast(progressIntent);
        }
    }

    private BroadcastReceiver seekReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // onSeekRequest applies the seek only while playing and ignores it otherwise.
            onSeekRequest(intent);
        }
    };

    private void pauseOnHeadsetChange() {
        pausePlayback();
    }

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        // Remembers the last reported plug state so that repeated broadcasts with the same state
        // change nothing; the sticky broadcast delivered on registration sets its starting value.
        private boolean headsetPlugged = false;

        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                // For example, a plugged broadcast (state 1) followed by an unplugged one (state
                // 0) sets headsetState to 0. A first broadcast of state 0 changes neither flag, so
                // headsetState stays 1 and nothing is paused.
                if (headsetPlugged && intent.getIntExtra("state", 0) == 0) {
                    headsetPlugged = false;
                    headsetState = 0;
                } else if (!headsetPlugged && intent.getIntExtra("state", 0) == 1) {
                    headsetPlugged = true;
                    headsetState = 1;
                }
            }
                // This check also runs for broadcasts that change nothing, so once unplugged,
                // every further headset broadcast calls pausePlayback, which does nothing when
                // already paused.
                if (headsetState == 0) {
                    pauseOnHeadsetChange();
                }
        }
    };

    /**
     * The vbuffering codes used here are 1 for buffering started, 0 for buffering ended, 2 for
     * stopped, 3 for paused and 4 for playing; all go out on the same reused bufferIntent.
     */
    private void broadcastBufferingStarted() {
        bufferIntent.putExtra("vbuffering", 1);
        sendBroadcast(bufferIntent);
    }

    private void broadcastBufferingEnded() {
        bufferIntent.putExtra("vbuffering", 0);
        // A copy, since play() puts the next status on bufferIntent before this one is delivered
        sendBroadcast(new Intent(bufferIntent));
    }
    private void broadcastStopped()
    {
        bufferIntent.putExtra("vbuffering", 2);
        sendBroadcast(bufferIntent);
    }
    private void broadcastPaused()
    {
        bufferIntent.putExtra("vbuffering", 3);
        sendBroadcast(bufferIntent);
    }
    private void broadcastPlaying() {
        bufferIntent.putExtra("vbuffering", 4);
        sendBroadcast(bufferIntent);
    }

    private void showNotification() {
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel id must equal the one passed to NotificationCompat.Builder below, since
            // on Android O and later a notification posted to a channel that does not exist is not
            // shown.
            NotificationChannel mChannel = new NotificationChannel("zenvodex.androidapp.com.miscellaneousbayanschannel_01", "zenvodex.androidapp.com.miscellaneousbayanschannel", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription("zenvodex.androidapp.com.miscellaneousbayanschannel");
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(false);
            // A null sound keeps the channel silent while audio is playing.
            mChannel.setSound(null, null);

            mNM.createNotificationChannel(mChannel);
        }
        // Issue the notification
        String[] darsNames = getResources().getStringArray(R.array.dars_names);
        // songIndex comes from the sentAudioNum extra and must be a valid index into dars_names,
        // or this lookup throws ArrayIndexOutOfBoundsException.
        String darsName = darsNames[songIndex];

       NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "zenvodex.androidapp.com.miscellaneousbayanschannel_01")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Dars In Progress")
                        .setContentText(darsName);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // The stack builder object will contain an artificial back stack for the started Activity.
        // This ensures that navigating backward from the Activity leads out of your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent intent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(intent);
        // On Lollipop and later, the play drawable replaces the launcher icon set on the builder
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.play);
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        // An ongoing notification cannot be swiped away, so cancelNotification in onDestroy is
        // what removes it.
        mBuilder.setOngoing(true);
        // Reusing notificationId lets later calls replace this notification and lets
        // cancelNotification remove it.
        mNM.notify(notificationId, mBuilder.build());
    }

        /**
         * Seeks to seekHolder when it holds a saved pause position, then starts. The playing
         * status (4) is broadcast even if the player was already playing.
         */
        public void play() {
            if (!mediaPlayer.isPlaying()) {
                    if (seekHolder[0] != 0) {
                        mediaPlayer.seekTo(seekHolder[0]);
                    }
                    mediaPlayer.start();
            }
            stopped = false;
            broadcastPlaying();

        }

    /**
     * Reads the target in milliseconds from the seekpos extra, defaulting to 0. Progress ticks are
     * stopped during the seek and restarted, so the next tick comes one second after it.
     */
    public void onSeekRequest(Intent intent) {
        int newRequestedPos = intent.getIntExtra("seekpos", 0);
        if (mediaPlayer.isPlaying()) {
            handler.removeCallbacks(progressRunnable);
            mediaPlayer.seekTo(newRequestedPos);
            startProgressUpdates();
        }
    }

       /**
        * Acts only while playing: it saves the current position under last_duration_pos, which
        * onPrepared reads back when isFab is set, then stops the player.
        */
       public void stopPlayback() {
        if (mediaPlayer.isPlaying()) {
            prefs.saveInt("last_duration_pos", mediaPlayer.getCurrentPosition());
            mediaPlayer.stop();
            stopped = true;
        }
    }

    public void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            prefs.saveInt("last_duration_pos", mediaPlayer.getCurrentPosition());
            // The position is also kept in seekHolder so the next play() seeks back to it. For
            // example, pausing at 95000 ms makes play() seek to 95000 before starting.
            seekHolder[0] = mediaPlayer.getCurrentPosition();
            broadcastPaused();
        }
    }
    public void cancelNotification()
    {
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(notificationId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get the LocalBinder, whose getService returns this instance for direct
        // calls such as play and pausePlayback.
        return binder;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // song_ended is forced to 1 here even if no progress tick saw the position equal the
        // duration.
        progressIntent.putExtra("song_ended", 1);
        sendBroadcast(progressIntent);
        // stopPlayback acts only while playing; stopSelf then ends the service, leading to
        // onDestroy and its cleanup.
        stopPlayback();
        stopSelf();
        stopped = true;
    }

    @Override
    public void onCreate() {
        // Both broadcast intents are built once and reused; receivers must filter on these
        // actions.
        bufferIntent = new Intent("zenvodex.androidapp.com.miscellaneousbayans.broadcastbuffer");
        progressIntent = new Intent("exercise.com.servieplayermusic.seekprogress");
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        // The listeners are attached first, and reset then puts the new player in the Idle state.
        mediaPlayer.reset();
        // Registering for the sticky ACTION_HEADSET_PLUG broadcast delivers the current headset
        // state right away.
        registerReceiver(headsetReceiver,new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        PlaybackPrefs.getInstance(getApplicationContext());
        // notificationId is static, so the id is shared by every instance of the service.
        notificationId = PlaybackPrefs.getNotificationId();
        prefs = PlaybackPrefs.getInstance(getApplicationContext());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            if(mediaPlayer!=null) {
                // A playing player is stopped first; a paused or finished one is released too.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                stopSelf();
            }
            if(phoneStateListener!=null)
            {
                // Stops call-state callbacks so the listener no longer pauses or resumes the
                // released player.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            // Any exception in this block jumps to the handlers below and skips the remaining
            // steps; unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered.
            unregisterReceiver(headsetReceiver);
            handler.removeCallbacks(progressRunnable);
            broadcastStopped();
            unregisterReceiver(seekReceiver);
            cancelNotification();
        }catch (IllegalArgumentException e)
        {
            e.fillInStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Sends buffering-ended (0) so listeners stop waiting for preparation.
        broadcastBufferingEnded();
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
                || what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
            Toast.makeText(this, "An Error Occurred, Please Try Again!", Toast.LENGTH_SHORT).show();
        }
        // Returning false makes MediaPlayer call onCompletion next, which reports song_ended and
        // stops the service.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        return false;
    }


    @Override
    public void onPrepared(MediaPlayer player) {
        broadcastBufferingEnded();
        // After onStartCommand, seekHolder is 0, so play() starts from the beginning unless the
        // isFab branch below seeks.
        play();
        stopped = false;
        if (isFab != 0) {
            // Resume one minute before the last stored position
            int prevStoredPos = prefs.getInt("last_duration_pos",getApplicationContext());
            // For example, a stored 300000 ms becomes 240000, which is sought to. A stored 100000
            // becomes 40000, which is not above 60000, so playback stays at the start.
            prevStoredPos = prevStoredPos - 60000;
            if (prevStoredPos > 60000) {
                mediaPlayer.seekTo(prevStoredPos);
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        // Resumes a player that a seek left not playing.
        if(!mediaPlayer.isPlaying()){
           play();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Seek requests arrive on the sendseekbar action and are passed to onSeekRequest.
        registerReceiver(seekReceiver, new IntentFilter("zenvodex.androidapp.com.miscellaneousbayans.sendseekbar"));
        // Starts each track with no pending resume position and no end flag.
        seekHolder[0] = 0;
        songEnded = 0;
        // The intent must carry the sentAudioLink extra, since audioLink is dereferenced with
        // contains() below.
        audioLink = intent.getExtras().getString("sentAudioLink");
        songIndex = intent.getIntExtra("sentAudioNum", 0);
        isFab = intent.getIntExtra("isFABYes", 0);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The listener from the previous start is detached before being replaced, so only one
        // listener reacts to calls.
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                try {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    pausePlayback();
                                    // pausedByCall is set only when a call paused an active track,
                                    // so a track the user had paused stays paused after the call.
                                    pausedByCall = true;
                                }
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (mediaPlayer != null) {
                                if (pausedByCall) {
                                    // The flag is cleared before play(), so one idle event resumes
                                    // playback at most once.
                                    pausedByCall = false;
                                    play();
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        showNotification();
        // reset returns the player to Idle, which setDataSource requires, so a new start command
        // replaces whatever track was loaded.
        mediaPlayer.reset();
        if(!mediaPlayer.isPlaying()) {
            try {
                if(audioLink.contains("http"))
                {
                    // Only http links get their spaces encoded, so "a b.mp3" inside such a link
                    // becomes "a%20b.mp3"; local paths keep their spaces.
                    audioLink = audioLink.replace(" ","%20");
                }
                mediaPlayer.setDataSource(this, Uri.parse(audioLink));
                // The status stays 1 until onPrepared or onError broadcasts 0.
                broadcastBufferingStarted();
                // Preparation runs in the background, and onPrepared starts playback once it
                // finishes.
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }
        }
        // Ticks begin right away, but sendProgress sends nothing until the player is playing.
        startProgressUpdates();
        // With START_NOT_STICKY, if the system kills the process, the service is not restarted
        // without a new start command.
        return START_NOT_STICKY;
    }
    private final IBinder binder = new LocalBinder();

    /**
     * getService hands out the service object itself, so binding this way works only for clients
     * in the same process.
     */
    public class LocalBinder extends Binder {
        public myPlayService getService() {
            return myPlayService.this;
        }
    }
}
