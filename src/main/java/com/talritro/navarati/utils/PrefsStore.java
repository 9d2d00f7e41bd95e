/*
 * Wraps one private SharedPreferences file named "Navaratri" with typed getters and setters for
 * playback position, track and album names, song and flag strings, boolean state switches, an ads
 * value, a version string and ad unit ids. Each setter writes one key through apply(), which
 * updates the in-memory values at once and saves to disk in the background, so a getter called
 * right after sees the new value. A getter returns a fixed default when its key is absent: 0 for
 * ints, an empty string for strings and false for booleans. RateReminder's rate-prompt keys live
 * in this same file.
 */
package com.talritro.navarati.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    /**
     * Opened once in the constructor; every accessor goes through this handle.
     */
    SharedPreferences prefs;

    public PrefsStore(Context context) {
        this.prefs = context.getSharedPreferences("Navaratri", Context.MODE_PRIVATE);
    }

    public void setPlayPos(int pos) {
        prefs.edit().putInt("PLAY_POS", pos).apply();
    }

    public int getPlayPos() {
        return prefs.getInt("PLAY_POS", 0);
    }

    public void setSongs(String json) {
        // The string is stored as given and nothing here parses or checks it, so an unset value
        // comes back as an empty string that callers must handle before parsing.
        prefs.edit().putString("SONGS", json).apply();
    }

    public String getSongs() {
        return prefs.getString("SONGS", "");
    }

    public void setAlbumPos(int pos) {
        prefs.edit().putInt("ALBUM_POS", pos).apply();
    }

    public int getAlbumPos() {
        return prefs.getInt("ALBUM_POS", 0);
    }

    public void setFlags(String json) {
        prefs.edit().putString("FLAGS", json).apply();
    }

    public String getFlags() {
        return prefs.getString("FLAGS", "");
    }

    public void setTrackName(String name) {
        prefs.edit().putString("TRACK_NAME", name).apply();
    }

    public String getTrackName() {
        return prefs.getString("TRACK_NAME", "");
    }

    public void setAlbumName(String name) {
        prefs.edit().putString("ALBUM_NAME", name).apply();
    }

    public String getAlbumName() {
        return prefs.getString("ALBUM_NAME", "");
    }

    /**
     * Key "flag" is separate from "FLAGS" above, since preference keys are case-sensitive.
     */
    public void setFlag(boolean data) {
        prefs.edit().putBoolean("flag", data).apply();
    }

    public boolean getFlag() {
        return prefs.getBoolean("flag", false);
    }

    public void setStop(boolean data) {
        prefs.edit().putBoolean("stop", data).apply();
    }

    public void setPlay(boolean data) {
        prefs.edit().putBoolean("play", data).apply();
    }

    public boolean getPlay() {
        return prefs.getBoolean("play", false);
    }

    public void setActivity(boolean data) {
        prefs.edit().putBoolean("activity", data).apply();
    }

    public boolean getActivity() {
        return prefs.getBoolean("activity", false);
    }

    public void setComplete(boolean data) {
        prefs.edit().putBoolean("complete", data).apply();
    }

    public void setAds(int value) {
        prefs.edit().putInt("Ads", value).apply();
    }

    public int getAds() {
        return prefs.getInt("Ads", 0);
    }

    public void setVersion(String value) {
        prefs.edit().putString("version", value).apply();
    }

    public String getVersion() {
        return prefs.getString("version", "");
    }

    public void setBannerId(String s) {
        prefs.edit().putString("banner_id", s).apply();
    }

    public void setNativeId(String s) {
        prefs.edit().putString("native_id", s).apply();
    }

    public void setInterId(String s) {
        prefs.edit().putString("inter_id", s).apply();
    }

    public void setInterIdFi(String s) {
        prefs.edit().putString("inter_id_fi", s).apply();
    }

    public String getBannerId() {
        return prefs.getString("banner_id", "");
    }

    public String getNativeId() {
        return prefs.getString("native_id", "");
    }

    public String getInterId() {
        return prefs.getString("inter_id", "");
    }

    public String getInterIdFi() {
        return prefs.getString("inter_id_fi", "");
    }


    /**
     * Reads the key that RateReminder sets to true when it shows its dialog and back to false on
     * each recorded launch; false if neither has run yet.
     */
    public boolean getRateReview() {
        return prefs.getBoolean("rate_review", false);
    }

}
