/*
 * Robolectric tests of the album screen FirstActivity. Each test writes a small JSON database to a
 * temporary file, points a system property at it, launches the activity and idles the main looper.
 * It then checks the rows, stored PrefsStore values, started intents and shown dialogs; an @After
 * step puts the property back. Connectivity is switched through the ConnectivityManager shadow,
 * and the rate-reminder test reads and edits the app's shared preferences file directly.
 */
package com.talritro.navarati.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.talritro.navarati.R;
import com.talritro.navarati.model.Song;
import com.talritro.navarati.utils.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    /**
     * Name of the system property that tells the app which JSON file to load its data from.
     */
    private static final String DATABASE = "firebase.database.file";
    /**
     * Value read at class loading and written back after each test, so one test's temporary file
     * never reaches the next.
     */
    private static final String SAMPLE = System.getProperty(DATABASE);
    /**
     * Part of the store page address. Intents are checked with contains, so whatever surrounds it
     * does not matter.
     */
    private static final String STORE = "play.google.com/store/apps/details?id=com.talritro.navarati";

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreDatabase() {
        System.setProperty(DATABASE, SAMPLE);
    }

    /**
     * Points the database stand-in at a tree whose node "n" has one child: this version, the ad ids
     * and two albums given out of order.
     */
    private static void useDatabase(String version) throws Exception {
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        // Album tags carry a two-digit prefix and are given in reverse order, "02Garba" before
        // "01Aarti". The tests expect the screen to sort by that prefix, drop it from the shown
        // name, and build each song URL from frm followed by tr.
        String json = "{\"n\":{\"c\":{\"version\":\"" + version + "\",\"frm\":\"http://media/\","
                + "\"banner_id\":\"B\",\"native_id\":\"N\",\"inter_id\":\"I\",\"inter_id_fi\":\"F\","
                + "\"paths\":{\"x\":{\"tag\":\"02Garba\",\"it\":{"
                + "\"a\":{\"tit\":\"01Odhni\",\"dur\":\"3:00\",\"tr\":\"o.mp3\"},"
                + "\"b\":{\"tit\":\"02Dholida\",\"dur\":\"4:00\",\"tr\":\"d.mp3\"}}},"
                + "\"y\":{\"tag\":\"01Aarti\",\"it\":{\"a\":{\"tit\":\"01Ambe\",\"dur\":\"5:00\",\"tr\":\"a.mp3\"}}}}}}}";
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(DATABASE, file.getPath());
    }

    private static FirstActivity start() {
        // setup drives create, start, post-create, resume and visible. Idling afterwards lets the
        // data load and the rows lay out.
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Past a frame, so that the lists lay out their rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screen sees as offline; the online case is a connected
        // Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void launcherStartsWithTheAppNameAsTitle() {
        // Resolves the launcher activity from the manifest, checking that the app starts on this
        // screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());

        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();

        assertEquals(context.getString(R.string.app_name), text(activity.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void albumsAreListedInPrefixOrderAndTheIdsStored() throws Exception {
        useDatabase("1.0");
        FirstActivity activity = start();

        // Version "1.0" brings no update dialog, so only the progress dialog was ever shown, and
        // it must be hidden once loading ends.
        assertEquals("only the progress dialog showed", 1, ShadowDialog.getShownDialogs().size());
        assertFalse(activity.progressDialog.isShowing());
        RecyclerView list = activity.findViewById(R.id.recycle_song);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Aarti", text(list.getChildAt(0), R.id.tv_album_name));
        // The subtitle is the song count followed by " items", with no singular form: one song
        // gives "1 items".
        assertEquals("1 items", text(list.getChildAt(0), R.id.tv_album_items));
        assertEquals("Garba", text(list.getChildAt(1), R.id.tv_album_name));
        assertEquals("2 items", text(list.getChildAt(1), R.id.tv_album_items));
        PrefsStore prefs = new PrefsStore(activity);
        assertEquals("1.0", prefs.getVersion());
        assertEquals("B", prefs.getBannerId());
        assertEquals("N", prefs.getNativeId());
        assertEquals("I", prefs.getInterId());
        assertEquals("F", prefs.getInterIdFi());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tappingAnAlbumOpensItsSongs() throws Exception {
        useDatabase("1.0");
        FirstActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recycle_song);

        // Row 1 is Garba, the album given first in the file but sorted second.
        list.getChildAt(1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Garba", new PrefsStore(activity).getAlbumName());
        // The extra carries the tapped row index.
        assertEquals(1, intent.getIntExtra("albumPos", -1));
        assertTrue(intent.getBooleanExtra("fromIntent", false));
        ArrayList<Song> songs = (ArrayList<Song>) intent.getSerializableExtra("data");
        assertEquals(2, songs.size());
        assertEquals("Odhni", songs.get(0).getName());
        assertEquals("http://media/o.mp3", songs.get(0).getUrl());
        assertEquals("Dholida", songs.get(1).getName());
    }

    @Test
    public void anotherVersionShowsTheUpdateDialogWhichOpensTheStore() throws Exception {
        // Unlike "1.0", version "2.0" brings up the update dialog. Its dismiss button here opens
        // the store page and closes the dialog.
        useDatabase("2.0");
        FirstActivity activity = start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.update), text(dialog.getWindow().getDecorView(), R.id.dial_title));
        dialog.findViewById(R.id.dial_dismiss).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().contains(STORE));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aClosedScreenNoLongerHearsTheDatabase() throws Exception {
        useDatabase("2.0");
        // The whole lifecycle runs before the looper is idled, so the database answer can only
        // arrive after destroy. A stored version still empty shows the answer was not acted on.
        Robolectric.buildActivity(FirstActivity.class).create().start().resume().pause().stop().destroy();
        idle();

        assertEquals("", new PrefsStore(context).getVersion());
    }

    @Test
    public void offlineShowsTheRetryLayoutAndRetryLoadsOnceOnline() throws Exception {
        useDatabase("1.0");
        // Offline before launch: the screen should show the retry layout and a dialog with the
        // no-internet message instead of the list.
        setOnline(false);
        FirstActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_noint).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycle_song).getVisibility());
        assertEquals(context.getString(R.string.no_int),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dial_msg));

        setOnline(true);
        // Going online first matters: retry then loads the same database and shows both albums.
        activity.findViewById(R.id.img_retry).performClick();
        idle();

        assertEquals(View.GONE, activity.findViewById(R.id.ll_noint).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycle_song);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void backShowsTheExitDialogWithTheNativeAd() throws Exception {
        useDatabase("1.0");
        FirstActivity activity = start();

        activity.onBackPressed();

        // exitDialog is read straight from the activity, so the test can compare it with the
        // latest dialog shown.
        Dialog exit = activity.exitDialog;
        assertTrue(exit.isShowing());
        assertEquals(context.getString(R.string.exit_line), text(exit.getWindow().getDecorView(), R.id.dial_msg));
        ViewGroup ads = exit.findViewById(R.id.native_ad_container);
        // The native ad container must hold exactly one inflated ad view, found by its title id.
        assertEquals(1, ads.getChildCount());
        assertNotNull(ads.findViewById(R.id.native_ad_title));
        assertEquals("no rate dialog on the first launch", exit, ShadowDialog.getLatestDialog());

        exit.findViewById(R.id.dial_dismiss).performClick();
        assertFalse(exit.isShowing());
        // Dismiss only closes the dialog. Pressing back again reopens it, and its exit button
        // finishes the activity.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        exit.findViewById(R.id.dial_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    private SharedPreferences settings() {
        // The rate reminder keeps its counters under keys prefixed rta_ in this preferences file.
        return context.getSharedPreferences("Navaratri", Context.MODE_PRIVATE);
    }

    /** Starts the app once more, presses back and returns the rate dialog if one showed. */
    private Dialog launchAndPressBack() {
        FirstActivity activity = start();
        activity.onBackPressed();
        Dialog latest = ShadowDialog.getLatestDialog();
        // If the exit dialog is still the latest, no rate dialog followed it, so null is returned.
        return latest == activity.exitDialog ? null : latest;
    }

    @Test
    public void rateReminderShowsAfterFiveLaunchesOrThreeDays() throws Exception {
        useDatabase("1.0");
        // Launches 1 to 4 show no rate dialog; the fifth launch does.
        for (int launch = 1; launch < 5; launch++) {
            assertNull("launch " + launch, launchAndPressBack());
        }
        Dialog rate = launchAndPressBack();
        assertNotNull(rate);

        rate.findViewById(R.id.dial_no).performClick();
        // Choosing No removes the launch counter, so the next launch counts as the first again and
        // shows nothing.
        assertFalse("No restarts the count", settings().contains("rta_launch_times"));
        assertNull(launchAndPressBack());

        // 4 days × 86,400,000 ms = 345,600,000 ms. Moving the install date back this far passes
        // the three-day rule, even though few launches were counted.
        long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L;
        settings().edit().putLong("rta_install_date", fourDaysAgo).apply();
        rate = launchAndPressBack();
        assertNotNull(rate);
        rate.findViewById(R.id.dial_rate).performClick();
        // The rate button starts the store through the application context, so the intent is read
        // from the application's shadow. It also sets the opt-out flag, after which no reminder
        // shows.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().contains(STORE));
        assertTrue(settings().getBoolean("rta_opt_out", false));
        assertNull(launchAndPressBack());
    }

    @Test
    public void bannerIsAddedForTheStoredId() throws Exception {
        useDatabase("1.0");
        // The banner id is stored before launch, so the screen adds one ad view into the banner
        // container.
        new PrefsStore(context).setBannerId("B");
        FirstActivity activity = start();

        ViewGroup banner = activity.findViewById(R.id.banner_container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
