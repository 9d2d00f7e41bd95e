/*
 * Binds a list of albums to RecyclerView rows inflated from item_album, filling each row's two
 * texts from the album at that index. A click handler is set on every bind and passes the row's
 * current position to the listener given to setOnAlbumClickListener. The adapter keeps the list it
 * was given and reads it on each bind and count.
 */
package com.talritro.navarati.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talritro.navarati.R;
import com.talritro.navarati.model.Album;

import java.util.ArrayList;

/**
 * One row per album: its name and its subtitle ("N items"). A tap reports the row's position.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {

    public interface AlbumClickListener {
        void onAlbumClick(int pos);
    }

    Activity activity;
    ArrayList<Album> albums;
    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    AlbumClickListener albumClickListener;

    public AlbumAdapter(Activity activity, ArrayList<Album> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    public void setOnAlbumClickListener(AlbumClickListener albumClickListener) {
        this.albumClickListener = albumClickListener;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(activity).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final AlbumHolder holder, int position) {
        holder.nameText.setText(albums.get(position).getName());
        holder.itemsText.setText(albums.get(position).getSubtitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time rather than the bound position, so a row
                // moved since binding reports its present index. RecyclerView returns NO_POSITION
                // (-1) while an update for the row is still pending.
                albumClickListener.onAlbumClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        TextView nameText, itemsText;

        AlbumHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_album_name);
            itemsText = (TextView) itemView.findViewById(R.id.tv_album_items);
        }
    }
}
