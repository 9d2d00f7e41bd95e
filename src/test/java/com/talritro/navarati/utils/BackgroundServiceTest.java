/*
 * Robolectric tests of BackgroundService. Before each test, a new broadcast manager is installed
 * and the song screen is opened with three saved songs whose media the player shadow knows. A
 * receiver records every NOTIFY broadcast in notices. Tests store a play position, create the
 * service and send it action intents, idling the main looper so posted work runs. They then check
 * the foreground notification, the current MediaPlayer's data source and state, and the values
 * left in PrefsStore.
 */
package com.talritro.navarati.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.navarati.R;
import com.talritro.navarati.model.Song;
import com.talritro.navarati.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    /**
     * Length of each track in ms: one minute, shown as "01:00".
     */
    private static final int DURATION = 60000;

    private final Application application = RuntimeEnvironment.getApplication();
    private final PrefsStore prefs = new PrefsStore(application);
    private final List<Intent> notices = new ArrayList<>();
    private ServiceController<BackgroundService> controller;
    private BackgroundService service;
    private ActivityController<MainActivity> screen;

    /**
     * The song list saves the three tracks, as an album tap opens it; the device knows their media.
     * Screens that earlier tests left open would still hear "NOTIFY" through the shared broadcast
     * manager, so a fresh one is used.
     */
    @Before
    public void openTheSongList() throws Exception {
        // Clearing the manager's static instance field by reflection makes the next getInstance
        // build a new one; this relies on that private field's name.
        Field shared = LocalBroadcastManager.class.getDeclaredField("mInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Song song = new Song();
            song.setName("Song " + i);
            song.setUrl("http://media/" + i + ".mp3");
            songs.add(song);
            // Each track lasts DURATION and, with a preparation delay of 0, prepares as soon as
            // asked.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getUrl()), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        Intent intent = new Intent(application, MainActivity.class)
                .putExtra("data", songs).putExtra("fromIntent", true).putExtra("albumPos", 0);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices.add(intent);
            }
        }, new IntentFilter("NOTIFY"));
    }

    private void start(int playPos) {
        // Stored before the service exists, because the startforeground command plays the track at
        // this position.
        prefs.setPlayPos(playPos);
        controller = Robolectric.buildService(BackgroundService.class);
        service = controller.create().get();
        send("startforeground");
    }

    private void send(String action) {
        controller.withIntent(new Intent(application, BackgroundService.class)
                .setAction("com.talritro.navarati." + action)).startCommand(0, 1);
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View notificationView() {
        // Inflates the last foreground notification's remote views so their texts and images can
        // be read.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(application, null);
    }

    private int notificationPlayImage() {
        ImageView play = notificationView().findViewById(R.id.img_play);
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private void assertPlayerHas(int track) {
        assertEquals(DataSource.toDataSource("http://media/" + track + ".mp3"), shadowOf(service.mediaPlayer).getDataSource());
    }

    @Test
    public void startForegroundPostsTheNotificationAndPlaysTheStoredTrack() {
        start(1);

        // Starting at position 1 posts notification 101 titled with that song, shows pause since
        // it is playing, and sends one NOTIFY.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Song 1", ((TextView) notificationView().findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(R.drawable.ic_pause, notificationPlayImage());
        assertPlayerHas(1);
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals("Song 1", prefs.getTrackName());
        assertTrue(prefs.getPlay());
        assertEquals(1, notices.size());
    }

    @Test
    public void playTogglesPauseAndStopClearsEverything() {
        start(0);

        send("play");
        assertTrue(prefs.getFlag());
        assertFalse(service.mediaPlayer.isPlaying());
        assertFalse(prefs.getPlay());
        assertEquals(R.drawable.ic_play, notificationPlayImage());
        send("play");
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, notificationPlayImage());

        // Cleared so that only the broadcast from stopping is counted.
        notices.clear();
        send("stopforeground");
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(prefs.getPlay());
        // Stop writes one false flag per saved song, three here.
        assertEquals("[{\"flag\":false},{\"flag\":false},{\"flag\":false}]", prefs.getFlags());
        assertEquals(1, notices.size());
    }

    @Test
    public void nextAndPreviousWrapAndPrepareTheNewTrack() {
        start(2);
        MediaPlayer first = service.mediaPlayer;

        // Next from 2 wraps to 0 and stores the name at once. The new player is set up only after
        // 500 ms, and the old one is released to END.
        send("next");
        assertEquals(0, prefs.getPlayPos());
        assertEquals("Song 0", prefs.getTrackName());
        notices.clear();
        idle(500);
        assertPlayerHas(0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals("[{\"flag\":true},{\"flag\":false},{\"flag\":false}]", prefs.getFlags());
        // The first broadcast after the clear carries the nextPre extra.
        assertEquals("nextPre", notices.get(0).getStringExtra("nextPre"));

        send("prev");
        assertEquals(2, prefs.getPlayPos());
        assertEquals("Song 2", prefs.getTrackName());
        idle(500);
        assertPlayerHas(2);
    }

    @Test
    public void completionPlaysTheNextTrackEvenWithTheScreenClosed() throws Exception {
        start(1);
        // The screen is destroyed first, so the service alone must handle completion.
        screen.pause().stop().destroy();

        // 60,000 ms of play plus the 500 ms wait: track 1 completes and track 2 is loaded.
        idle(DURATION + 500);

        assertEquals(2, prefs.getPlayPos());
        assertPlayerHas(2);
        // Reopening the song list shows that the updater finds the new screen's views within 10
        // ms.
        openTheSongList();
        idle(10);
        assertEquals("the updates reach a reopened screen", "01:00", MainActivity.totalDurationText.getText().toString());
    }

    @Test
    public void aSlowStreamIsPreparedWithoutBlockingAndKeepsAPauseGivenMeanwhile() {
        // Replaces track 1's media with one that takes 20,000 ms to prepare. The player sits in
        // PREPARING, so preparation does not block.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media/1.mp3"), new ShadowMediaPlayer.MediaInfo(DURATION, 20000));
        start(1);
        assertEquals("prepared in the background", ShadowMediaPlayer.State.PREPARING, shadowOf(service.mediaPlayer).getState());

        // A play press during preparation acts as a pause: when preparing ends, the track stays
        // paused until play is pressed again.
        send("play");
        idle(20000);
        assertFalse("paused while it was preparing", service.mediaPlayer.isPlaying());
        send("play");
        assertTrue(service.mediaPlayer.isPlaying());
    }

    @Test
    public void seekingClampsAndTheUpdaterWritesTheTimes() {
        start(0);
        // Paused, so the position does not move between the seeks and the checks.
        send("play");

        service.mediaPlayer.seekTo(DURATION - 2000);
        idle(0);
        // From 58,000 ms, a fast-forward step stops at DURATION rather than past it; from 3,000
        // ms, a fast-backward step stops at 0.
        send("fastforward");
        assertEquals(DURATION, service.mediaPlayer.getCurrentPosition());
        service.mediaPlayer.seekTo(3000);
        idle(0);
        send("fastbackward");
        assertEquals(0, service.mediaPlayer.getCurrentPosition());

        MainActivity.seekBar.setProgress(50);
        // Progress 50 maps to 30,000 ms, half of DURATION.
        send("seekBarman");
        send("seekBar");
        assertEquals(DURATION / 2, service.mediaPlayer.getCurrentPosition());
        // Progress is reset so the updater's rewrite is visible: within 10 ms it puts back 50 and
        // writes 01:00 and 00:30.
        MainActivity.seekBar.setProgress(0);
        idle(10);
        assertEquals("01:00", MainActivity.totalDurationText.getText().toString());
        assertEquals("00:30", MainActivity.currentDurationText.getText().toString());
        assertEquals(50, MainActivity.seekBar.getProgress());
    }
}
