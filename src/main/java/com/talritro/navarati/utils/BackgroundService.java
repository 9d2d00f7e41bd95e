/*
 * Runs audio playback of a saved song list as a foreground service, driven by action strings in
 * start intents, many of which come from its own notification buttons. onCreate loads the tracks
 * and a list of booleans indexed by play position from PrefsStore, then prepares a MediaPlayer for
 * the saved play position. Each onStartCommand handles one action and ends with a shared
 * pause-or-start step. The pause flag, play position, track name and flags list live in
 * PrefsStore, so the screens share them, and a local NOTIFY broadcast tells the screens of
 * changes. Track changes go through onTrackChanged, resetPlayer and prepareMediaPlayer, and the
 * player only starts or seeks once onPrepared sets prepared.
 */
package com.talritro.navarati.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.talritro.navarati.R;
import com.talritro.navarati.model.Song;
import com.talritro.navarati.ui.BaseActivity;
import com.talritro.navarati.ui.MainActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundService extends Service {
    /**
     * Last notification built by showPlayingNotification or showPausedNotification and passed to
     * startForeground.
     */
    Notification notification;
    /**
     * Built only when the startforeground action arrives, so they are null before it; both
     * notification methods attach them to their buttons.
     */
    PendingIntent prevPendingIntent, playPendingIntent, nextPendingIntent, stopPendingIntent, contentPendingIntent, fastForwardPendingIntent, fastBackwardPendingIntent, seekBarPendingIntent, seekBarManPendingIntent;
    Intent prevIntent, playIntent, nextIntent, stopIntent, fastForwardIntent, fastBackwardIntent, seekBarIntent, seekBarManIntent;
    PrefsStore prefs;
    /**
     * Songs parsed by loadTracks; currentIndex indexes this list.
     */
    ArrayList<Song> tracks;
    /**
     * Indexed by play position, true for the position marked as playing; written as JSON by
     * saveFlags and read back by loadFlags.
     */
    ArrayList<Boolean> flags;
    Context context;
    MediaPlayer mediaPlayer;
    /**
     * Created with the service object, so its posted tasks run on the main thread; it carries the
     * progressUpdater loop.
     */
    Handler handler = new Handler();
    TimeUtils timeUtils;
    /**
     * Step in milliseconds for the fastforward and fastbackward actions.
     */
    private int seekForwardMs = 5000;
    private int seekBackwardMs = 5000;
    /**
     * Position in tracks of the loaded track; it is written to PrefsStore as the play position
     * whenever it changes.
     */
    private int currentIndex;
    /**
     * True once the current player is prepared. Until then it can neither start nor pause nor seek.
     */
    private boolean prepared;

    MainActivity mainActivity;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        prefs = new PrefsStore(this);
        currentIndex = prefs.getPlayPos();
        // Clears the pause flag so a new service does not start paused.
        prefs.setFlag(false);
        mediaPlayer = new MediaPlayer();
        // Tracks must be loaded before prepareMediaPlayer, which reads tracks at currentIndex.
        loadTracks();
        loadFlags();

        prepareMediaPlayer();
        context = this;
        timeUtils = new TimeUtils();
        mainActivity = new MainActivity();
    }

    // Load in background song list.
    public void loadTracks() {
        // Rebuilds the list from the JSON array in prefs.getSongs(). The name, ID and url keys are
        // read with opt calls, so a missing key gives an empty string or 0 rather than an error.
        // On a JSONException the list keeps the songs parsed before it.
        tracks = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(prefs.getSongs());
            for (int current = 0; current < jsonArray.length(); current++) {
                JSONObject jsonObject = jsonArray.getJSONObject(current);
                Song song = new Song();
                song.setName(jsonObject.optString("name"));
                song.setId(jsonObject.optInt("ID"));
                song.setUrl(jsonObject.optString("url"));
                tracks.add(song);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles one action per start intent, then runs the shared pause-or-start step. A
     * NullPointerException anywhere in it, such as from an intent with no action, is printed, and
     * the method still returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Increments the stored ads count on every start command, whatever the action.
        prefs.setAds(prefs.getAds() + 1);
        try {
            if (intent.getAction().equals("com.talritro.navarati.startforeground")) {
                Log.i("BackGroundService..", "Received Start Foreground Intent ");

                // Tapping the notification body opens MainActivity in a fresh task with the isNoti
                // extra set.
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("isNoti", true);
                notificationIntent.setAction("com.talritro.navarati.main");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                contentPendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, 0);


                // Each button intent targets this service with its own action. The request codes
                // are all 0, and only the differing actions keep the PendingIntents apart.
                prevIntent = new Intent(this, BackgroundService.class);
                prevIntent.setAction("com.talritro.navarati.prev");
                prevPendingIntent = PendingIntent.getService(this, 0,
                        prevIntent, 0);


                playIntent = new Intent(this, BackgroundService.class);
                playIntent.setAction("com.talritro.navarati.play");
                playPendingIntent = PendingIntent.getService(this, 0,
                        playIntent, 0);

                nextIntent = new Intent(this, BackgroundService.class);
                nextIntent.setAction("com.talritro.navarati.next");
                nextPendingIntent = PendingIntent.getService(this, 0,
                        nextIntent, 0);

                stopIntent = new Intent(this, BackgroundService.class);
                stopIntent.setAction("com.talritro.navarati.stopforeground");
                stopPendingIntent = PendingIntent.getService(this, 0,
                        stopIntent, 0);

                fastForwardIntent = new Intent(this, BackgroundService.class);
                fastForwardIntent.setAction("com.talritro.navarati.fastforward");
                fastForwardPendingIntent = PendingIntent.getService(this, 0,
                        fastForwardIntent, 0);

                fastBackwardIntent = new Intent(this, BackgroundService.class);
                fastBackwardIntent.setAction("com.talritro.navarati.fastbackward");
                fastBackwardPendingIntent = PendingIntent.getService(this, 0,
                        fastBackwardIntent, 0);

                seekBarIntent = new Intent(this, BackgroundService.class);
                seekBarIntent.setAction("com.talritro.navarati.seekBar");
                seekBarPendingIntent = PendingIntent.getService(this, 0,
                        seekBarIntent, 0);

                seekBarManIntent = new Intent(this, BackgroundService.class);
                seekBarManIntent.setAction("com.talritro.navarati.seekBarman");
                seekBarManPendingIntent = PendingIntent.getService(this, 0,
                        seekBarManIntent, 0);

                // first call.
                showPlayingNotification();
                // A playing notification is posted first with the new button intents.
                // updatePlayback then toggles the flag at the play position and reposts the
                // notification that matches the pause flag.
                updatePlayback(this);
            } else if (intent.getAction().equals("com.talritro.navarati.prev")) {
                playPrevious();
            } else if (intent.getAction().equals("com.talritro.navarati.play")) {
                // Toggles the pause flag; the shared step at the end then pauses or starts the
                // player to match it.
                if (prefs.getFlag()) {
                    prefs.setFlag(false);
                } else
                    prefs.setFlag(true);
                updatePlayback(this);
            } else if (intent.getAction().equals("com.talritro.navarati.next")) {
                playNext();
            } else if (intent.getAction().equals("com.talritro.navarati.stopforeground")) {
                // Setting the pause flag here makes the shared step below pause the player before
                // onDestroy runs. The stop mark is recorded, the play mark and every flag are
                // cleared, and the screens are notified.
                stopForeground(true);
                stopSelf();
                prefs.setFlag(true);
                prefs.setStop(true);
                // Reset flags
                prefs.setPlay(false);
                for (int i = 0; i < this.flags.size(); i++) {
                    this.flags.set(i, false);
                }
                this.saveFlags();
                final Intent in = new Intent("NOTIFY");
                LocalBroadcastManager.getInstance(context).sendBroadcast(in);
            } else if (prepared && intent.getAction().equals("com.talritro.navarati.fastforward")) {
                // Clamped to the track end: at 58000 ms of a 60000 ms track, 58000 + 5000 exceeds
                // the duration, so the player seeks to 60000.
                int currentPosition = mediaPlayer.getCurrentPosition();
                if ((currentPosition + seekForwardMs) <= mediaPlayer.getDuration())
                    mediaPlayer.seekTo(currentPosition + seekForwardMs);
                else
                    mediaPlayer.seekTo(mediaPlayer.getDuration());
            } else if (prepared && intent.getAction().equals("com.talritro.navarati.fastbackward")) {
                // Clamped to the start: at 3000 ms, 3000 - 5000 is negative, so the player seeks
                // to 0.
                int currentPosition = mediaPlayer.getCurrentPosition();
                if ((currentPosition - seekBackwardMs) >= 0)
                    mediaPlayer.seekTo(currentPosition - seekBackwardMs);
                else
                    mediaPlayer.seekTo(0);
            } else if (prepared && intent.getAction().equals("com.talritro.navarati.seekBar")) {
                // The update loop is stopped while seeking and restarted afterwards. The target is
                // the screen's seek bar progress, converted by timeUtils.progressToTimer against
                // the duration.
                this.handler.removeCallbacks(progressUpdater);
                int totalDuration = mediaPlayer.getDuration();
                int currentPosition = timeUtils.progressToTimer(MainActivity.seekBar.getProgress(), totalDuration);
                // forward or backward to certain seconds
                mediaPlayer.seekTo(currentPosition);
                // update timer progress again

                startProgressUpdates();
            } else if (intent.getAction().equals("com.talritro.navarati.seekBarman")) {
                // Only stops the progress updates; they start again with the next seekBar action
                // or the next onPrepared.
                this.handler.removeCallbacks(progressUpdater);
            }


            // Runs after every action. If the pause flag is set the player pauses; otherwise it is
            // started only if it is not already playing. A player still preparing is left to
            // onPrepared.
            if (prepared && prefs.getFlag()) {
                mediaPlayer.pause();
            } else if (prepared && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }

        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service after it is killed, and a recreated
        // service may then receive a null intent.
        return START_STICKY;
    }

    // This also serve as Handle onStartCommand.
    public void updatePlayback(Context sContext) {
        // Toggles the flag at the saved play position. If that flag is set, it is cleared;
        // otherwise every flag is cleared and only that one is set. With flags [false, true,
        // false] and play position 1 the result is all false, and a second call restores [false,
        // true, false]. The method then saves the flags, posts the paused or playing notification
        // to match the pause flag and broadcasts NOTIFY.
        try {
            // Replaces the shared prefs field with a store built from the given context.
            prefs = new PrefsStore(sContext);

            if (flags.get(prefs.getPlayPos())) {
                flags.set(prefs.getPlayPos(), false);
            } else {
                for (int i = 0; i < this.flags.size(); i++) {
                    this.flags.set(i, false);
                }
                flags.set(prefs.getPlayPos(), true);
            }

            this.saveFlags();
            if (prefs.getFlag()) {

                showPausedNotification();
            } else {

                showPlayingNotification();
            }
            final Intent intent = new Intent("NOTIFY");
            LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);

        } catch (Exception e) {
            // Any exception, such as a play position past the end of flags, is printed and skips
            // the notification and the broadcast.
            e.printStackTrace();
        }
    }


    /**
     * Replaces the player with a new one for tracks at currentIndex and starts asynchronous
     * preparation; the listeners set below handle starting, buffering display and moving to the
     * next track. prepared stays false until onPrepared runs, and both the seek actions and the
     * shared pause-or-start step depend on it.
     */
    public void prepareMediaPlayer() {

        // Clears the completion mark that onCompletion sets.
        prefs.setComplete(false);
        // The updates stop until the new player is prepared, and the old player is released.
        handler.removeCallbacks(progressUpdater);
        prepared = false;
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            // If this throws an IOException, it is only printed and prepareAsync is skipped, so no
            // onPrepared follows for this player.
            mediaPlayer.setDataSource(tracks.get(currentIndex).getUrl());
            // Prepared in the background; onPrepared follows once the URL's stream is ready.
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Resets the buffering bar and dismisses the wait dialog shown by onTrackChanged,
                // then starts playback, unless paused meanwhile, and seek bar refresh. The screen's
                // views and dialog are null while no screen is open.
                prepared = true;
                if (MainActivity.seekBar != null)
                    MainActivity.seekBar.setSecondaryProgress(0);
                if (BaseActivity.waitDialog != null && BaseActivity.waitDialog.isShowing()) {
                    BaseActivity.waitDialog.dismiss();
                }
                if (!prefs.getFlag())
                    mediaPlayer.start();
                startProgressUpdates();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                // Writes the buffered percent to the seek bar's secondary progress; with no screen
                // open the NullPointerException is printed and ignored.
                try {
                    // Update secondary progress (buffering):
                    MainActivity.seekBar.setSecondaryProgress(percent);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of a track the pause flag and completion mark are set and the next
                // track is loaded. resetPlayer clears the pause flag again once the delay in
                // onTrackChanged has passed.
                prefs.setFlag(true);
                prefs.setComplete(true);

                playNext();
            }
        });
    }


    /**
     * Advances with wrap-around: with 5 tracks, index 4 becomes 5 and is reset to 0. The position
     * and name are saved before onTrackChanged reloads the player.
     */
    public void playNext() {
        currentIndex++;
        if (currentIndex >= tracks.size())
            currentIndex = 0;
        prefs.setPlayPos(currentIndex);
        prefs.setTrackName(tracks.get(currentIndex).getName());
        onTrackChanged();
    }

    /**
     * Steps back with wrap-around: from index 0 it goes to -1 and is set to the last index, which
     * is 4 for 5 tracks.
     */
    public void playPrevious() {
        currentIndex--;
        if (currentIndex < 0)
            currentIndex = tracks.size() - 1;
        prefs.setPlayPos(currentIndex);
        prefs.setTrackName(tracks.get(currentIndex).getName());
        onTrackChanged();
    }

    /**
     * Shows the wait dialog when prefs report an open screen, and onPrepared dismisses it. The
     * reload runs 500 ms later through a new Handler: it marks only the new play position in
     * flags, saves the flags, resets the player and broadcasts NOTIFY with the nextPre extra. Each
     * call posts its own task, and each task reads the position that is current when it runs.
     */
    public void onTrackChanged() {
        if (prefs.getActivity())
            BaseActivity.waitDialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < flags.size(); i++) {
                    flags.set(i, false);
                }
                flags.set(prefs.getPlayPos(), true);
                saveFlags();
                resetPlayer();
                final Intent intent = new Intent("NOTIFY");
                intent.putExtra("nextPre", "nextPre");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }, 500);

    }

    /**
     * Stops the current player before prepareMediaPlayer releases it. It then clears the pause
     * flag so onPrepared starts the new track, and posts the playing notification.
     */
    public void resetPlayer() {
        mediaPlayer.stop();
        prepareMediaPlayer();

        prefs.setFlag(false);
        showPlayingNotification();
    }


    /**
     * Builds the custom notification for the playing state: the track name, a pause icon on the
     * play button and the service PendingIntents on every button. startForeground with id 101
     * replaces any earlier notification from either method. The method also saves the track name
     * and sets the play mark.
     */
    public void showPlayingNotification() {
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.noification);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
        notification =
                new NotificationCompat.Builder(this).setContentTitle("")
                        .setTicker("").setContentText("")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContent(view)
                        .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                        .setContentIntent(contentPendingIntent).build();
        view.setTextViewText(R.id.tv_app_name, tracks.get(currentIndex).getName());
        view.setImageViewResource(R.id.img_next, R.drawable.ic_next);
        view.setImageViewResource(R.id.img_play, R.drawable.ic_pause);
        view.setImageViewResource(R.id.img_stop, R.drawable.ic_close);
        view.setImageViewResource(R.id.img_pre, R.drawable.ic_previous);
        view.setImageViewResource(R.id.img_next_for, R.drawable.ic_fast_forward);
        view.setImageViewResource(R.id.img_pre_back, R.drawable.ic_fast_backward);
        view.setOnClickPendingIntent(R.id.img_next, nextPendingIntent);
        view.setOnClickPendingIntent(R.id.img_play, playPendingIntent);
        view.setOnClickPendingIntent(R.id.img_stop, stopPendingIntent);
        view.setOnClickPendingIntent(R.id.img_pre, prevPendingIntent);
        view.setOnClickPendingIntent(R.id.img_next_for, fastForwardPendingIntent);
        view.setOnClickPendingIntent(R.id.img_pre_back, fastBackwardPendingIntent);

        startForeground(101,
                notification);
        prefs.setTrackName(tracks.get(currentIndex).getName());
        prefs.setPlay(true);
    }


    /**
     * Same layout and buttons as showPlayingNotification, but with a play icon on the play button.
     * It clears the play mark and leaves the saved track name unchanged.
     */
    public void showPausedNotification() {
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.noification);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
        notification =
                new NotificationCompat.Builder(this).setContentTitle("")
                        .setTicker("").setContentText("")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContent(view)
                        .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                        .setContentIntent(contentPendingIntent)
                        .build();
        view.setTextViewText(R.id.tv_app_name, tracks.get(currentIndex).getName());
        view.setImageViewResource(R.id.img_next, R.drawable.ic_next);
        view.setImageViewResource(R.id.img_play, R.drawable.ic_play);
        view.setImageViewResource(R.id.img_stop, R.drawable.ic_close);
        view.setImageViewResource(R.id.img_pre, R.drawable.ic_previous);
        view.setImageViewResource(R.id.img_next_for, R.drawable.ic_fast_forward);
        view.setImageViewResource(R.id.img_pre_back, R.drawable.ic_fast_backward);
        view.setOnClickPendingIntent(R.id.img_next, nextPendingIntent);
        view.setOnClickPendingIntent(R.id.img_play, playPendingIntent);
        view.setOnClickPendingIntent(R.id.img_stop, stopPendingIntent);
        view.setOnClickPendingIntent(R.id.img_pre, prevPendingIntent);
        view.setOnClickPendingIntent(R.id.img_next_for, fastForwardPendingIntent);
        view.setOnClickPendingIntent(R.id.img_pre_back, fastBackwardPendingIntent);

        startForeground(101,
                notification);

        prefs.setPlay(false);
    }


    // This is update seekbar
    // updating player position
    private Runnable progressUpdater = new Runnable() {
        // Every 10 ms writes the total time, the current time and the progress percentage from
        // timeUtils to the screen, then reposts itself. If anything throws, the exception is
        // printed and the repost is skipped, so updates stop until startProgressUpdates is called
        // again.
        @Override
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                // While no screen is open there is nothing to write, but the updates go on.
                if (MainActivity.seekBar != null) {
                    MainActivity.totalDurationText.setText("" + timeUtils.milliSecondsToTimer(totalDuration));
                    MainActivity.currentDurationText.setText("" + timeUtils.milliSecondsToTimer(currentDuration));

                    int progress = timeUtils.getProgressPercentage(currentDuration, totalDuration);
                    MainActivity.seekBar.setProgress(progress);
                }
                // Running this thread after 10 milliseconds
                handler.postDelayed(this, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public void startProgressUpdates() {
        // Callers remove progressUpdater first, as prepareMediaPlayer and the seekBar action do,
        // because a second post would run a second loop.
        handler.postDelayed(progressUpdater, 10);
    }

    /**
     * Stops and releases the player, ends the update loop, clears the pause flag, the play mark
     * and every flag, saves the flags and broadcasts NOTIFY.
     */
    @Override
    public void onDestroy() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.release();
        prefs.setFlag(false);
        prefs.setPlay(false);
        for (int i = 0; i < flags.size(); i++) {
            flags.set(i, false);
        }
        this.saveFlags();
        final Intent intent = new Intent("NOTIFY");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void saveFlags() {
        // Writes one object per flag, so [true, false] is stored as
        // [{"flag":true},{"flag":false}].
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            for (int i = 0; i < flags.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flag", flags.get(i));
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.setFlags(String.valueOf(jsonArray));
    }

    public void loadFlags() {
        // Reads each object's flag through optString and parseBoolean: the text true in any case
        // gives true, and a missing key gives an empty string and therefore false. On a
        // JSONException the list keeps the values read before it.
        try {
            flags = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(prefs.getFlags());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                flags.add(Boolean.parseBoolean(jsonObject.optString("flag")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
