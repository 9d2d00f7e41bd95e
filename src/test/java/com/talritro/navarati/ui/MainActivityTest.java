/*
 * Robolectric tests of the song-list screen MainActivity and what it asks of BackgroundService.
 * Most tests first put play state into PrefsStore, then open the screen with the extras an album
 * tap sends. They check row texts and equalizers, the play icon, the service intents the screen
 * starts and the bottom panel's animations. Service intents are taken one at a time from the
 * application shadow, so each check sees the next intent in send order. NOTIFY broadcasts sent
 * through LocalBroadcastManager drive the screen's refresh.
 */
package com.talritro.navarati.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talritro.navarati.R;
import com.talritro.navarati.model.Song;
import com.talritro.navarati.utils.BackgroundService;
import com.talritro.navarati.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final PrefsStore prefs = new PrefsStore(application);

    /**
     * Builds songs named "Song 0", "Song 1" and so on, with matching URLs; only name and URL are
     * set.
     */
    private static ArrayList<Song> songs(int count) {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Song song = new Song();
            song.setName("Song " + i);
            song.setUrl("http://media/" + i + ".mp3");
            songs.add(song);
        }
        return songs;
    }

    /** Opens the song list as an album tap does. */
    private static MainActivity open(ArrayList<Song> songs, int albumPos) {
        // The same extras an album tap sends: the songs under "data", "fromIntent" true and the
        // album index.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("data", songs).putExtra("fromIntent", true).putExtra("albumPos", albumPos);
        return settle(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    private static MainActivity settle(MainActivity activity) {
        // One second lets posted work and animations finish before the checks.
        idle(1000);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric plays an endless animation once, to its last frame: a running equalizer ends with
     * its third bar at 0.7, a stopped one has all its bars at 0.1.
     */
    private static boolean equalizerRan(RecyclerView list, int row) {
        // 0.5 lies between the stopped 0.1 and the running 0.7, so it tells either end state
        // apart.
        return list.getChildAt(row).findViewById(R.id.music_bar3).getScaleY() > 0.5f;
    }

    private static int image(MainActivity activity, int id) {
        // The resource id the drawable was built from, compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String nextServiceAction() {
        // Each call takes one started service intent off the queue, so calls must match the order
        // of the sends.
        Intent intent = shadowOf(application).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), intent.getComponent().getClassName());
        return intent.getAction();
    }

    @Test
    public void songsAreListedAndOnlyThePlayingOneShowsTheEqualizer() {
        // Stored album 1 equals the opened albumPos 1 and the play position is 1, so only row 1
        // should run its equalizer.
        prefs.setAlbumName("Garba");
        prefs.setPlay(true);
        prefs.setPlayPos(1);
        prefs.setAlbumPos(1);

        MainActivity activity = open(songs(3), 1);

        assertEquals("Garba", text(activity.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView list = activity.findViewById(R.id.recycle_song);
        assertEquals(3, list.getChildCount());
        assertEquals("Song 2", text(list.getChildAt(2), R.id.tv_song_name));
        assertFalse(equalizerRan(list, 0));
        assertTrue(equalizerRan(list, 1));
        assertFalse(equalizerRan(list, 2));

        activity.findViewById(R.id.img_next).performClick();
        // Next counts on from the stored play position: 1 becomes 2.
        assertEquals("next goes on from the playing song", 2, prefs.getPlayPos());
    }

    @Test
    public void theSameSongInAnotherAlbumShowsNoEqualizer() {
        prefs.setPlay(true);
        prefs.setPlayPos(1);
        // Stored album 0 differs from the opened album 1, so row 1 stays still although position 1
        // is playing.
        prefs.setAlbumPos(0);

        RecyclerView list = open(songs(3), 1).findViewById(R.id.recycle_song);

        assertFalse(equalizerRan(list, 1));
    }

    @Test
    public void tappingASongStoresItAndStartsTheServiceAfterTheWait() {
        MainActivity activity = open(songs(3), 1);
        RecyclerView list = activity.findViewById(R.id.recycle_song);

        list.getChildAt(2).performClick();

        // The tap stores position, album and name at once and shows the wait dialog with a pause
        // icon, but the service starts only after 500 ms.
        assertEquals(2, prefs.getPlayPos());
        assertEquals(1, prefs.getAlbumPos());
        assertEquals("Song 2", prefs.getTrackName());
        assertTrue(BaseActivity.waitDialog.isShowing());
        assertEquals(R.drawable.ic_pause, image(activity, R.id.img_play));
        assertNull(shadowOf(application).getNextStartedService());
        idle(500);
        assertEquals("com.talritro.navarati.startforeground", nextServiceAction());

        // Tapping the song already stored starts the service again at once, with no wait.
        list.getChildAt(2).performClick();
        assertEquals("the stored song is only resumed, at once", "com.talritro.navarati.startforeground", nextServiceAction());
    }

    @Test
    public void playerControlsSendTheirActions() {
        // With 30 songs, 0 - 1 wraps to 29 and 29 + 1 wraps to 0.
        MainActivity activity = open(songs(30), 0);

        activity.findViewById(R.id.img_pre).performClick();
        assertEquals("previous at the first song wraps to the last", 29, prefs.getPlayPos());
        assertEquals("com.talritro.navarati.prev", nextServiceAction());
        activity.findViewById(R.id.img_next).performClick();
        assertEquals("next at the last song wraps to the first", 0, prefs.getPlayPos());
        assertEquals("com.talritro.navarati.next", nextServiceAction());

        // Play sends startforeground and shows the play icon with the flag set; a second press
        // shows the pause icon. That second intent is consumed unchecked, so the next check sees
        // fast-forward.
        activity.findViewById(R.id.img_play).performClick();
        assertEquals("com.talritro.navarati.startforeground", nextServiceAction());
        assertTrue(prefs.getFlag());
        assertEquals(R.drawable.ic_play, image(activity, R.id.img_play));
        activity.findViewById(R.id.img_play).performClick();
        assertEquals(R.drawable.ic_pause, image(activity, R.id.img_play));
        nextServiceAction();

        activity.findViewById(R.id.img_next_for).performClick();
        assertEquals("com.talritro.navarati.fastforward", nextServiceAction());
        activity.findViewById(R.id.img_pre_back).performClick();
        assertEquals("com.talritro.navarati.fastbackward", nextServiceAction());

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The listener is called directly: starting a drag sends seekBarman, and ending it sends
        // seekBar.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        assertEquals("com.talritro.navarati.seekBarman", nextServiceAction());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("com.talritro.navarati.seekBar", nextServiceAction());
    }

    @Test
    public void thePanelOpensClosesAndHidesWhileScrolling() {
        // Thirty rows make the list long enough to scroll.
        MainActivity activity = open(songs(30), 0);
        View openButton = activity.findViewById(R.id.fabOpen);
        View player = activity.findViewById(R.id.ll_music_player);
        RecyclerView list = activity.findViewById(R.id.recycle_song);
        assertEquals(View.GONE, player.getVisibility());

        // Scrolling down slides the open button below the screen edge, and scrolling back up
        // returns it to translation 0.
        list.scrollBy(0, 30);
        list.scrollBy(0, 5);
        idle(1000);
        assertTrue("hidden below the edge", openButton.getTranslationY() > openButton.getHeight());
        list.scrollBy(0, -30);
        list.scrollBy(0, -5);
        idle(1000);
        assertEquals(0f, openButton.getTranslationY(), 0f);

        // Opening hides the button and slides the player in to translation 0; closing reverses
        // both.
        openButton.performClick();
        idle(1000);
        assertEquals(View.GONE, openButton.getVisibility());
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(0f, player.getTranslationY(), 0f);

        activity.findViewById(R.id.fabClose).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, openButton.getVisibility());
        assertTrue("closed below the edge", player.getTranslationY() > player.getHeight());
    }

    @Test
    public void notifyRefreshesThePlayIconAndTrackName() {
        MainActivity activity = open(songs(3), 0);
        // Prefs change after opening, and the broadcast makes the screen reread them. idle(0)
        // delivers it on the main looper.
        prefs.setTrackName("Odhni");
        prefs.setPlay(true);
        prefs.setFlag(false);

        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("NOTIFY"));
        idle(0);
        // Play true with flag false reads as playing: the name plus " - Playing" and the pause
        // icon.
        assertEquals("Odhni - Playing", text(activity.getWindow().getDecorView(), R.id.tv_track_name));
        assertEquals(R.drawable.ic_pause, image(activity, R.id.img_play));

        prefs.setPlay(false);
        prefs.setFlag(true);
        // Play false with flag true reads as paused, here with the nextPre extra also set.
        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("NOTIFY").putExtra("nextPre", "nextPre"));
        idle(0);
        assertEquals("Odhni - Pause", text(activity.getWindow().getDecorView(), R.id.tv_track_name));
        assertEquals(R.drawable.ic_play, image(activity, R.id.img_play));
    }

    @Test
    public void reopenedWithoutAnAlbumRebuildsTheSavedListAndBackOpensTheAlbums() {
        MainActivity fromAlbum = open(songs(3), 2);
        // Opened from an album tap, back just finishes without starting another screen.
        fromAlbum.onBackPressed();
        assertTrue(fromAlbum.isFinishing());
        assertNull("after an album tap back only finishes", shadowOf(application).getNextStartedActivity());

        // Without extras, the screen rebuilds the three songs saved by the first opening, and back
        // then opens the album screen.
        MainActivity reopened = settle(Robolectric.buildActivity(MainActivity.class).setup().get());

        RecyclerView list = reopened.findViewById(R.id.recycle_song);
        assertEquals(3, list.getChildCount());
        assertEquals("Song 1", text(list.getChildAt(1), R.id.tv_song_name));
        reopened.onBackPressed();
        assertTrue(reopened.isFinishing());
        assertEquals(FirstActivity.class.getName(),
                shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reopenedWithNoSavedSongsNextAndPreviousStillReachTheService() {
        // No extras and, in this fresh environment, no saved songs; next and previous must still
        // send their intents.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        settle(screen.get()).findViewById(R.id.img_next).performClick();
        screen.get().findViewById(R.id.img_pre).performClick();
        assertEquals("com.talritro.navarati.next", nextServiceAction());
        assertEquals("com.talritro.navarati.prev", nextServiceAction());

        screen.pause().stop().destroy();
        // Destroy clears the static wait dialog and seek bar, so no finished screen's views stay
        // referenced.
        assertNull("the destroyed screen's wait dialog is let go", BaseActivity.waitDialog);
        assertNull(MainActivity.seekBar);
    }
}
