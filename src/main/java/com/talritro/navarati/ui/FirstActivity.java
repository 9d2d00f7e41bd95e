/*
 * Builds the home screen, which lists albums read from a Firebase Realtime Database reference and
 * also shows a banner ad and an exit dialog that holds a native ad. onCreate sets up the views and
 * calls refreshContent, which shows either an offline panel or calls loadAlbums. onCreate then
 * builds the exit dialog, which onBackPressed shows. Each child-added callback parses one child
 * snapshot into ad ids, a version string and sorted Album objects with their Song lists. It saves
 * the ids and the version in PrefsStore, fills the RecyclerView and runs checkForUpdate. onDestroy
 * releases both ads and detaches the database listener.
 */
package com.talritro.navarati.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.talritro.navarati.R;
import com.talritro.navarati.adapter.AlbumAdapter;
import com.talritro.navarati.model.Album;
import com.talritro.navarati.model.Song;
import com.talritro.navarati.utils.CommonUtils;
import com.talritro.navarati.utils.PrefsStore;
import com.talritro.navarati.utils.RateReminder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FirstActivity extends BaseActivity implements View.OnClickListener {

    ImageView retryImage;
    /**
     * Hold the latest values read from the database child; baseUrl is put in front of every song's
     * track path.
     */
    String baseUrl, versionCode, bannerId, nativeId, interstitialId, interstitialIdFi;
    private AdView bannerAd;
    Dialog exitDialog;
    NativeAd nativeAd;
    PrefsStore prefs;
    RecyclerView songList;
    /**
     * Made new on each loadAlbums call; the album click handler uses the adapter position as an
     * index into this same list.
     */
    ArrayList<Album> albums;
    ArrayList<Song> songs;
    AlbumAdapter albumAdapter;
    Activity activity;
    LinearLayout noInternetLayout, nativeAdContainer, nativeAdView;
    /**
     * Both are kept so that onDestroy can detach the listener from the same reference.
     */
    DatabaseReference remoteConfig;
    ChildEventListener albumListener;
    boolean isLoaded = false;

    /**
     * Builds the dialog without showing it and starts loading its native ad, so it must run before
     * onBackPressed can call exitDialog.show().
     */
    public void showExitDialog(String msg) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_exit,
                null);
        exitDialog = new Dialog(activity);
        exitDialog.setCancelable(true);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        exitDialog.getWindow().setWindowAnimations(R.style.LangDialog);

        TextView dialMsg = (TextView) view.findViewById(R.id.dial_msg);
        TextView dialExit = (TextView) view.findViewById(R.id.dial_exit);
        TextView dialDismiss = (TextView) view.findViewById(R.id.dial_dismiss);

        dialMsg.setText(msg);

        // The ad id comes from PrefsStore as it stands now; ids fetched by loadAlbums arrive
        // asynchronously and only affect ads created after they are saved.
        nativeAd = new NativeAd(view.getContext(), prefs.getNativeId());
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for an ad that nativeAd no longer points to, because each call
                // to this method replaces the field.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                // Clears any earlier view registration before the views are registered again
                // below.
                nativeAd.unregisterView();

                nativeAdContainer = (LinearLayout) view.findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Add the Ad view into the ad container.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_ads, nativeAdContainer, false);
                // The ad view goes into the dialog's own layout, so a load that finishes before
                // the dialog is shown still appears once it opens.
                nativeAdContainer.addView(nativeAdView);


                LinearLayout adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                // Index 0 puts the AdChoices view first in its container.
                adChoicesContainer.addView(adChoicesView, 0);

                // Create native UI using the ad metadata.
                AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = (TextView) nativeAdView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE hides the button but keeps its space in the layout.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Create a list of clickable views
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Register the Title and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
            }

            // Load errors are ignored, so the ad container simply stays empty.
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        // Loading is asynchronous, so onAdLoaded may run after the dialog is already on screen, or
        // never.
        nativeAd.loadAd();

        dialDismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        dialExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first keeps the dialog window from outliving the finishing activity.
                exitDialog.dismiss();
                finish();
            }
        });

        exitDialog.setContentView(view);
    }

    /**
     * Checks the network on every call, including each tap on the retry image; when online it runs
     * loadAlbums, which starts a fresh album list.
     */
    public void refreshContent() {
        if (CommonUtils.isNetworkAvailable(activity)) {
            noInternetLayout.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
            loadAlbums();
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
            CommonUtils.showDialog(activity, getResources().getString(R.string.no_int), getResources().getString(R.string.app_name));
        }

    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen by itself; only the dialog's exit button calls finish.
        exitDialog.show();
        // The rate reminder is offered only while prefs.getRateReview() returns false.
        if (!prefs.getRateReview()) RateReminder.maybeShowRate(this);
    }

    @Override
    public void onClick(View v) {
        // Only the retry image is handled; clicks from any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.img_retry:
                refreshContent();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        // Stored so that anonymous listeners, where this refers to the listener, can still reach
        // the activity.
        activity = this;

        prefs = new PrefsStore(activity);

        setupToolbar();

        // Must come before refreshContent, because loadAlbums shows progressDialog.
        initProgressDialog();

        titleView.setText(getResources().getString(R.string.app_name));

        songList = (RecyclerView) this.findViewById(R.id.recycle_song);
        songList.setLayoutManager(new LinearLayoutManager(activity));

        retryImage = (ImageView) this.findViewById(R.id.img_retry);
        retryImage.setOnClickListener(this);
        noInternetLayout = (LinearLayout) this.findViewById(R.id.ll_noint);

        // Runs after songList and noInternetLayout are looked up, because it toggles their
        // visibility.
        refreshContent();

        RateReminder.recordLaunch(this);
        // Uses whatever banner id PrefsStore holds at this moment.
        bannerAd = new AdView(this, prefs.getBannerId(), AdSize.BANNER_HEIGHT_50);
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        bannerContainer.addView(bannerAd);
        bannerAd.loadAd();

        showExitDialog(getResources().getString(R.string.exit_line));
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // The database no longer calls back into this destroyed screen.
        if (albumListener != null) {
            // The listener is removed through an orderByKey query on the same reference, which
            // matches the query it was added with.
            remoteConfig.orderByKey().removeEventListener(albumListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sorts albums in ascending order of position; for example, positions 3, 1, 2 become 1, 2, 3.
     * Collections.sort is stable, so albums with the same position keep their insertion order.
     */
    class AlbumOrderComparator implements Comparator {
        public int compareAlbums(Album album1, Album album2) {
            if (album1.getPosition() < album2.getPosition()) {
                return -1;
            }
            if (album1.getPosition() > album2.getPosition()) {
                return 1;
            }
            return 0;
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareAlbums((Album) arg0, (Album) arg1);
        }
    }

    /**
     * Listens to the reference's children in key order. onChildAdded fires once for each existing
     * child and again for each child added later. Every callback appends to the albums list
     * created here.
     */
    public void loadAlbums() {
        // The progress dialog is dismissed in the child-added callback below, or when the read is
        // cancelled.
        progressDialog.show();
        albums = new ArrayList<>();
        remoteConfig = FirebaseDatabase.getInstance().getReference("n");
        albumListener = remoteConfig.orderByKey().addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Ad ids and the version are written to PrefsStore so that ads created later and
                // checkForUpdate use the latest values.
                versionCode = dataSnapshot.child("version").getValue(String.class);
                prefs.setVersion(versionCode);
                baseUrl = dataSnapshot.child("frm").getValue(String.class);
                bannerId = dataSnapshot.child("banner_id").getValue(String.class);
                prefs.setBannerId(bannerId);
                nativeId = dataSnapshot.child("native_id").getValue(String.class);
                prefs.setNativeId(nativeId);
                interstitialId = dataSnapshot.child("inter_id").getValue(String.class);
                prefs.setInterId(interstitialId);
                interstitialIdFi = dataSnapshot.child("inter_id_fi").getValue(String.class);
                prefs.setInterIdFi(interstitialIdFi);

                // Each child under paths becomes one Album, holding the songs listed under its it
                // child.
                for (DataSnapshot singleAlbum : dataSnapshot.child("paths").getChildren()) {

                    // Tags and titles start with a two-digit sort position followed by the text.
                    String tag = (String) singleAlbum.child("tag").getValue();

                    Album album = new Album();
                    // songs is reassigned for each album so that albums never share a list.
                    songs = new ArrayList<Song>();
                    for (DataSnapshot albumSnapshot : singleAlbum.child("it").getChildren()) {

                        String title = (String) albumSnapshot.child("tit").getValue();

                        String duration = (String) albumSnapshot.child("dur").getValue();

                        String track = (String) albumSnapshot.child("tr").getValue();

                        Song song = new Song();

                        // The first two characters are the sort position; for example, 03Intro
                        // gives the name Intro and position 3. A title shorter than two
                        // characters, or one whose first two characters are not digits, makes
                        // substring or parseInt throw.
                        song.setName(title.substring(2));
                        song.setUrl(baseUrl + track);
                        // The position is only stored on each song; songs are not sorted here.
                        song.setPosition(Integer.parseInt(title.substring(0, 2)));

                        songs.add(song);
                    }

                    album.setName(tag.substring(2));
                    album.setPosition(Integer.parseInt(tag.substring(0, 2)));
                    // For example, an album with 12 songs gets the subtitle "12 items".
                    album.setSubtitle(songs.size() + " items");
                    album.setSongs(songs);
                    albums.add(album);
                    // Sorting after each append keeps the list ordered by position.
                    Collections.sort(albums, new AlbumOrderComparator());
                }

                // When no albums were parsed, the current adapter is left in place, so the list
                // keeps whatever it showed before.
                if (albums.size() > 0) {
                    albumAdapter = new AlbumAdapter(activity, albums);
                    albumAdapter.setOnAlbumClickListener(new AlbumAdapter.AlbumClickListener() {
                        @Override
                        public void onAlbumClick(int pos) {

                            // pos indexes the same list that was given to the adapter, so it
                            // points at the album that was clicked.
                            prefs.setAlbumName(albums.get(pos).getName());

                            Intent mIntent = new Intent(activity, MainActivity.class);
                            mIntent.putExtra("data", albums.get(pos).getSongs());
                            mIntent.putExtra("fromIntent", true);
                            mIntent.putExtra("albumPos", pos);
                            startActivity(mIntent);
                            overridePendingTransition(R.anim.right_in, R.anim.hold);
                        }

                    });
                    songList.setAdapter(albumAdapter);
                }

                // Runs after every added child, so the dialog is dismissed and the update check
                // repeats for each one.
                progressDialog.dismiss();

                checkForUpdate();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only closes the progress dialog; the list is left as it was and
                // no message is shown.
                progressDialog.dismiss();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A changed child only refreshes the stored version; albums and ad ids stay as
                // they were first read.
                versionCode = dataSnapshot.child("version").getValue(String.class);
                prefs.setVersion(versionCode);
                checkForUpdate();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }
        });
    }

    /**
     * An empty stored version skips the check. Otherwise any difference from getVersionName,
     * higher or lower, shows the update dialog. For example, an app at 1.2 with a stored version
     * of 1.3 or 1.1 is prompted either way.
     */
    public void checkForUpdate() {
        if (!prefs.getVersion().equals("")) {
            if (!getVersionName().equals(prefs.getVersion())) {
                CommonUtils.showDialog(activity, getResources().getString(R.string.update_msg), getResources().getString(R.string.update));
            }
        }
    }
}
