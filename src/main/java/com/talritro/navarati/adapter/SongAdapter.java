/*
 * Binds songs to rows inflated from item_song and starts or stops each row's EqualizerView on
 * every bind. A row animates only when two things hold: the album position stored in PrefsStore
 * equals the albumPosition this adapter was built with, and the stored JSON flags mark that row.
 * Any other row has its bars stopped, which also resets a recycled row that had been animating.
 * Taps go to the listener set with setOnSongClickListener, with the row's position at tap time.
 */
package com.talritro.navarati.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talritro.navarati.R;
import com.talritro.navarati.model.Song;
import com.talritro.navarati.utils.EqualizerView;
import com.talritro.navarati.utils.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One row per song: its name and an equalizer. The playing flags are read from PrefsStore, where
 * MainActivity and BackgroundService save them, so the equalizer runs only on the flagged row of
 * the album stored as playing.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {

    public interface OnSongClickListener {
        void onSongClick(int position);
    }

    Activity activity;
    ArrayList<Song> songs;
    /**
     * Index of the album these songs belong to, compared with the stored album position on every
     * bind.
     */
    int albumPosition;
    PrefsStore prefs;
    OnSongClickListener songClickListener;

    public SongAdapter(Activity activity, ArrayList<Song> songs, int albumPosition) {
        this.activity = activity;
        this.songs = songs;
        this.albumPosition = albumPosition;
        prefs = new PrefsStore(activity);
    }

    public void setOnSongClickListener(OnSongClickListener songClickListener) {
        this.songClickListener = songClickListener;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(activity).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(final SongHolder holder, int position) {
        holder.nameText.setText(songs.get(position).getName());
        // Example: with stored album 1, an adapter built for album 1 and flags
        // [{"flag":false},{"flag":true}], only row 1 starts its bars. With stored album 0, no row
        // animates, even one whose flag is set.
        if (prefs.getAlbumPos() == albumPosition && isFlagged(position)) {
            holder.equalizer.startBars();
        } else {
            holder.equalizer.stopBars();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before a row is tapped, since it is called without a
                // null check.
                songClickListener.onSongClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Reads the stored flags, [{"flag":false},{"flag":true},...]. A missing or malformed entry
     * counts as false.
     */
    private boolean isFlagged(int position) {
        try {
            // The stored string is parsed again on every bind, so each row reads the flags as last
            // saved, not as they were when the adapter was made.
            JSONObject object = new JSONArray(prefs.getFlags()).optJSONObject(position);
            return object != null && object.optBoolean("flag");
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        EqualizerView equalizer;

        SongHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_song_name);
            equalizer = (EqualizerView) itemView.findViewById(R.id.equalizer);
        }
    }
}
