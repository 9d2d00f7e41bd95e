/*
 * Shows one album's songs in a list, with a slide-out player panel that drives a background
 * playback service through action intents. Playback state lives in PrefsStore: stored album and
 * song position, a flag that picks the play or pause icon, the track name, and the song list and
 * per-song flags saved as JSON. Taps on songs, play, next, previous, seek and skip buttons write
 * that state and start BackgroundService with an action. The service's "NOTIFY" local broadcasts,
 * heard only between onResume and onPause, call refreshPlayer to redraw the icon, track text and
 * list. Two interstitial ads load at creation and are shown on next/previous broadcasts and on
 * leaving.
 */
package com.talritro.navarati.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.talritro.navarati.R;
import com.talritro.navarati.adapter.SongAdapter;
import com.talritro.navarati.model.Song;
import com.talritro.navarati.utils.BackgroundService;
import com.talritro.navarati.utils.HideOnScrollListener;
import com.talritro.navarati.utils.PrefsStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
        View.OnClickListener, MediaController.MediaPlayerControl, SeekBar.OnSeekBarChangeListener {

    Activity activity;
    SongAdapter songAdapter;
    ArrayList<Song> songs;
    /**
     * One entry per song, parallel to songs; true marks the song at the stored play position.
     */
    ArrayList<Boolean> songFlags;
    RecyclerView songList;

    /**
     * Static, so they can be reached without a reference to this activity; each onCreate
     * overwrites them with the newest screen's views.
     */
    public static SeekBar seekBar;
    public static TextView totalDurationText, currentDurationText, trackNameText;

    /**
     * Starts at the stored song index when this album is the one stored, else at 0, and changes
     * only on a song tap or next/prev.
     */
    int currentIndex;
    ImageView playButton, nextButton, prevButton, closeButton, forwardButton, rewindButton, openButton, retryButton;
    LinearLayout playerLayout, noInternetLayout;

    PrefsStore playback;
    /**
     * Comes from the "albumPos" extra, or the stored album when the extra is absent; playSong
     * compares it with the stored album.
     */
    int albumPosition;
    /**
     * Whether the player panel is open; it picks which view hidePlayer and showPlayer move.
     */
    Boolean expanded;
    InterstitialAd nextAd, backAd;
    BackgroundService backgroundService;

    Animation scaleAnimation;
    /**
     * Decides how goBack leaves: true just finishes, false opens FirstActivity first.
     */
    boolean fromIntent = false;

    // Playback status broadcasts ("NOTIFY")
    BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Status stays empty unless the broadcast carries "nextPre"; an empty status makes
            // refreshPlayer animate the play button, while a next/previous one skips the animation
            // and shows the next-track ad instead.
            String status = "";
            if (intent.hasExtra("nextPre")) {
                status = intent.getStringExtra("nextPre");
                nextAd.show();

            }
            refreshPlayer(status);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        playback = new PrefsStore(activity);
        initWaitDialog();
        initProgressDialog();

        // Marks the screen as alive in the shared store; onDestroy sets it back to false.
        playback.setActivity(true);

        scaleAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale);

        setupToolbar();
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        openButton = (ImageView) findViewById(R.id.fabOpen);
        closeButton = (ImageView) findViewById(R.id.fabClose);
        playerLayout = (LinearLayout) findViewById(R.id.ll_music_player);


        if (getIntent().hasExtra("data")) {
            // A list passed in the intent wins; otherwise the list saved as JSON by an earlier
            // saveSongs is read back.
            songs = (ArrayList<Song>) getIntent().getSerializableExtra("data");
        } else {
            songs = new ArrayList<>();
            loadSongs();
        }
        // The title comes from the stored album name, not from the intent.
        titleView.setText(playback.getAlbumName());

        if (getIntent().hasExtra("albumPos")) {
            albumPosition = getIntent().getIntExtra("albumPos", 0);
        } else {
            albumPosition = playback.getAlbumPos();
        }
        // Example: stored album 2 at song 3; opened with albumPos 2, currentIndex starts at 3;
        // opened with albumPos 5, it stays 0.
        if (playback.getAlbumPos() == albumPosition) {
            currentIndex = playback.getPlayPos();
        }

        if (getIntent().hasExtra("fromIntent")){
            fromIntent = getIntent().getBooleanExtra("fromIntent",false);
        }else{
            fromIntent = false;
        }

        songList = (RecyclerView) findViewById(R.id.recycle_song);
        songList.setLayoutManager(new LinearLayoutManager(activity));
        songList.addOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                hidePlayer();

            }

            @Override
            public void onShow() {
                showPlayer();
            }
        });

        expanded = false;
        currentDurationText = (TextView) findViewById(R.id.tv_cur_dur);
        totalDurationText = (TextView) findViewById(R.id.tv_tot_dur);
        trackNameText = (TextView) findViewById(R.id.tv_track_name);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(MainActivity.this);


        playButton = (ImageView) findViewById(R.id.img_play);
        nextButton = (ImageView) findViewById(R.id.img_next);
        prevButton = (ImageView) findViewById(R.id.img_pre);
        forwardButton = (ImageView) findViewById(R.id.img_next_for);
        rewindButton = (ImageView) findViewById(R.id.img_pre_back);
        noInternetLayout = (LinearLayout) findViewById(R.id.ll_noint);
        retryButton = (ImageView) findViewById(R.id.img_retry);

        retryButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);

        songFlags = new ArrayList<>();
        // Example: playing, stored position 1, three songs gives [false, true, false]; when not
        // playing, all are false. Only getPlay and the stored position decide the mark; the album
        // is not compared here.
        for (int i = 0; i < songs.size(); i++) {
            if (playback.getPlay() && playback.getPlayPos() == i) {
                songFlags.add(true);
            } else {
                songFlags.add(false);
            }
        }

        // Both lists are written back so the stored JSON matches what this screen shows.
        saveFlags();
        saveSongs();

        songAdapter = new SongAdapter(activity, songs, albumPosition);
        songAdapter.setOnSongClickListener(new SongAdapter.OnSongClickListener() {
            @Override
            public void onSongClick(int position) {
                // currentIndex is updated first so next and previous step from the tapped song.
                currentIndex = position;
                playSong(position);
            }
        });
        songList.setAdapter(songAdapter);




        backgroundService = new BackgroundService();
        // The panel starts gone; the open button makes it visible and slides it to its resting
        // place.
        playerLayout.setVisibility(View.GONE);
        playerLayout.setOnClickListener(MainActivity.this);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openButton.setVisibility(View.GONE);
                playerLayout.setVisibility(View.VISIBLE);
                expanded = true;
                playerLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openButton.setVisibility(View.VISIBLE);
                expanded = false;
                int bottomMargin =
                        ((FrameLayout.LayoutParams) playerLayout.getLayoutParams()).bottomMargin;
                // Close only slides the panel down past its bottom margin; it stays visible and
                // the open button returns.
                playerLayout.animate().translationY(bottomMargin + playerLayout.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        });

        // Runs after the adapter and buttons exist, because refreshPlayer touches both.
        syncPlayerState();

        // Ads load last; nextAd and backAd stay null until here, which onDestroy checks for.
        loadAds();

    }

    // Slides the player (or its open button) out below the bottom edge
    private void hidePlayer() {
        if (expanded) {
            // Example: a bottom margin of 16 and a height of 200 move the view 216 pixels down, so
            // it clears the screen edge.
            int bottomMargin =
                    ((FrameLayout.LayoutParams) playerLayout.getLayoutParams()).bottomMargin;
            playerLayout.animate().translationY(bottomMargin + playerLayout.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
        } else {
            int bottomMargin =
                    ((FrameLayout.LayoutParams) openButton.getLayoutParams()).bottomMargin;
            openButton.animate().translationY(bottomMargin + openButton.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
        }
    }

    /**
     * A translation of 0 puts the view back at its laid-out place; only the view matching expanded
     * moves.
     */
    private void showPlayer() {
        if (expanded) {
            playerLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        } else {
            openButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
    }


    private void loadAds() {

        // Ad ids come from the store, so both ads use whatever ids were saved there; the listeners
        // react to no events.
        nextAd = new InterstitialAd(MainActivity.this, playback.getInterId());
        nextAd.loadAd();
        nextAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });

        backAd = new InterstitialAd(MainActivity.this, playback.getInterIdFi());
        backAd.loadAd();
        backAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
    }


    /**
     * Flag true shows ic_play and false shows ic_pause; getPlay alone picks the " - Playing" or "
     * - Pause" suffix. Every row is re-bound so the list can show the new state.
     */
    public void refreshPlayer(String status) {
        if (playback.getFlag()) {
            playButton.setImageResource(R.drawable.ic_play);
        } else {
            playButton.setImageResource(R.drawable.ic_pause);
        }
        songAdapter.notifyItemRangeChanged(0, songFlags.size());
        if (playback.getPlay()) {
            trackNameText.setText((playback.getTrackName() + " - Playing"));
        } else {
            trackNameText.setText((playback.getTrackName() + " - Pause"));
        }

        if (status.equals("")) {
            playButton.startAnimation(scaleAnimation);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Grabbing the thumb sends the "seekBarman" action and releasing it sends "seekBar";
        // neither intent carries the progress value.
        Intent intent = new Intent(activity, BackgroundService.class);
        intent.setAction("com.talritro.navarati.seekBarman");
        startService(intent);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intent intent = new Intent(activity, BackgroundService.class);
        intent.setAction("com.talritro.navarati.seekBar");
        startService(intent);
    }

    public void playSong(final int songIndex) {

        // Tapping the song already stored for this album only sends the start action again,
        // leaving position and track name as they are.
        if (playback.getPlayPos() == songIndex && playback.getAlbumPos() == albumPosition) {
            Intent i = new Intent(activity, BackgroundService.class);
            i.setAction("com.talritro.navarati.startforeground");
            startService(i);
        } else {
            playback.setPlayPos(songIndex);
            playback.setAlbumPos(albumPosition);
            // The flag set to true here is flipped to false just below, so a new song always ends
            // with ic_pause shown.
            playback.setFlag(true);
            playback.setTrackName(songs.get(songIndex).getName());
            Intent intent1 = new Intent(activity, BackgroundService.class);
            // For a new song the service is stopped, the shared wait dialog shown, and the start
            // action sent 500 ms later through a Handler on the main thread.
            stopService(intent1);
            waitDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(activity, BackgroundService.class);
                    i.setAction("com.talritro.navarati.startforeground");
                    startService(i);
                }
            }, 500);

        }

        if (playback.getFlag()) {
            playButton.setImageResource(R.drawable.ic_pause);
            playback.setFlag(false);
        } else {
            playButton.setImageResource(R.drawable.ic_play);
            playback.setFlag(true);
        }
        playButton.startAnimation(scaleAnimation);
        // Called on the BackgroundService instance created in onCreate, after the flag and icon
        // are settled.
        backgroundService.updatePlayback(activity);
        songAdapter.notifyItemRangeChanged(0, songFlags.size());

    }


    public void syncPlayerState() {
        if (playback.getPlay() && songs.size() > 0) {
            refreshPlayer("");
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_play:
                // Same toggle as in playSong: the icon follows the flag as it was before flipping,
                // then the start action is sent to the service.
                if (playback.getFlag()) {
                    playButton.setImageResource(R.drawable.ic_pause);
                    playback.setFlag(false);
                } else {
                    playButton.setImageResource(R.drawable.ic_play);
                    playback.setFlag(true);
                }
                playButton.startAnimation(scaleAnimation);
                Intent mediaIntent = new Intent(activity, BackgroundService.class);
                mediaIntent.setAction("com.talritro.navarati.startforeground");
                startService(mediaIntent);
                backgroundService.updatePlayback(activity);
                songAdapter.notifyItemRangeChanged(0, songFlags.size());
                break;
            case R.id.img_next:
                // Example with five songs: index 4 becomes 5, which wraps to 0.
                currentIndex++;
                if (currentIndex >= songs.size()) {
                    currentIndex = 0;
                }
                // The new position is stored before the intent goes out and before
                // selectCurrentSong reads it back to mark the flag.
                playback.setPlayPos(currentIndex);
                Intent nextIntent = new Intent(activity, BackgroundService.class);
                nextIntent.setAction("com.talritro.navarati.next");
                startService(nextIntent);

                selectCurrentSong();
                nextButton.startAnimation(scaleAnimation);
                break;
            case R.id.img_pre:

                // Example with five songs: index 0 becomes -1, which wraps to 4.
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = songs.size() - 1;
                }
                playback.setPlayPos(currentIndex);
                Intent preIntent = new Intent(activity, BackgroundService.class);
                preIntent.setAction("com.talritro.navarati.prev");
                startService(preIntent);

                selectCurrentSong();
                prevButton.startAnimation(scaleAnimation);
                break;
            case R.id.img_next_for:
                Intent forwardIntent = new Intent(activity, BackgroundService.class);
                forwardIntent.setAction("com.talritro.navarati.fastforward");
                startService(forwardIntent);
                forwardButton.startAnimation(scaleAnimation);

                break;
            case R.id.img_pre_back:

                Intent backwardIntent = new Intent(activity, BackgroundService.class);
                backwardIntent.setAction("com.talritro.navarati.fastbackward");
                startService(backwardIntent);
                rewindButton.startAnimation(scaleAnimation);
                break;
            case R.id.img_retry:
                // Has no break, so it falls into the next case, which does nothing more.
                retryButton.startAnimation(scaleAnimation);


            case R.id.ll_music_player:
                break;
        }
    }

    /**
     * Clears every flag and marks only the stored index, then saves and refreshes. With no songs
     * there is nothing to mark.
     */
    public void selectCurrentSong() {
        for (int i = 0; i < songFlags.size(); i++) {
            songFlags.set(i, false);
        }
        if (songFlags.size() > 0)
            songFlags.set(playback.getPlayPos(), true);
        saveFlags();
        // "nextPre" is passed so the play button is not animated here; the next or previous button
        // animates instead.
        refreshPlayer("nextPre");
    }

    public void goBack() {
        // The leaving ad is shown before the screen closes, on both paths.
        backAd.show();
        if (fromIntent){
            finish();
            overridePendingTransition(R.anim.hold, R.anim.right_out);
        }else{
            // When the screen was not opened with fromIntent set, FirstActivity is started before
            // finishing, so the user lands there.
            startActivity(new Intent(activity,FirstActivity.class));
            overridePendingTransition(R.anim.hold, R.anim.right_out);
            finish();
        }

    }


    /**
     * These player-control methods report nothing playing and no duration; only seekTo acts,
     * moving the static seek bar.
     */
    @Override
    public void start() {

    }

    @Override
    public void pause() {

    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void seekTo(int i) {
        seekBar.setProgress(i);
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }


    public void saveFlags() {
        JSONArray array = null;
        try {
            // Example: two songs with the second marked gives [{"flag":false},{"flag":true}] as
            // the stored string.
            array = new JSONArray();
            for (int i = 0; i < songFlags.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("flag", songFlags.get(i));
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        playback.setFlags(String.valueOf(array));
    }


    public void saveSongs() {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < songs.size(); i++) {
                JSONObject trackObject = new JSONObject();
                // Each song is saved with its url, name and ID; loadSongs reads these same keys
                // back.
                trackObject.put("url", songs.get(i).getUrl());
                trackObject.put("name", songs.get(i).getName());
                trackObject.put("ID", songs.get(i).getId());
                array.put(trackObject);
            }
            playback.setSongs(String.valueOf(array));
            // Flags are saved again after the songs so both stored lists have the same length.
            saveFlags();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadSongs() {
        // Replaces any earlier list; a parse error keeps the songs read so far, or none if the
        // string is not a JSON array.
        songs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(playback.getSongs());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Song song = new Song();
                // Missing keys give an empty name or url and an ID of 0 rather than an error.
                song.setName(object.optString("name"));
                song.setId(object.optInt("ID"));
                song.setUrl(object.optString("url"));
                songs.add(song);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered here and registered in onResume, so status broadcasts only reach a screen
        // in the foreground.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(notifyReceiver);
    }

    @Override
    protected void onDestroy() {
        // Paired with setActivity(true) in onCreate.
        playback.setActivity(false);
        // The static dialog and views would keep this destroyed screen alive. They are let go,
        // unless a newer screen has already put its own there.
        if (seekBar == findViewById(R.id.seekBar)) {
            waitDialog = null;
            seekBar = null;
            totalDurationText = currentDurationText = trackNameText = null;
        }
        // The ads exist only once loadAds has run, hence the null checks.
        if (nextAd != null)
            nextAd.destroy();
        if (backAd != null)
            backAd.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the "NOTIFY" action only, on the app-local broadcast bus.
        LocalBroadcastManager.getInstance(activity).registerReceiver(notifyReceiver, new IntentFilter("NOTIFY"));
    }
}
