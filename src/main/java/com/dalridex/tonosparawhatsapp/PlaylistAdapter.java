/*
 * Backs a ListView with a Playlist that setPlaylist can swap at runtime, refreshing the list. A
 * null playlist shows as an empty list, and rows are reused when convertView is given or inflated
 * from the layout passed in.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

// List rows for a Playlist: R.id.title_text and R.id.description_text; the current track's title is bold.
public final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutRes;
    /**
     * Replaced through setPlaylist, for example by PlaylistServiceConnection3 and
     * PlaylistServiceConnection4 with the service's playlist.
     */
    private Playlist playlist;

    public PlaylistAdapter(Activity activity, Playlist playlist, int rowLayoutRes) {
        this.inflater = activity.getLayoutInflater();
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different item after a swap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing false for attachToRoot applies the parent's layout params while leaving
        // attachment to the ListView.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutRes, parent, false);
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.title_text);
        // A row layout may omit either text view; a missing one is skipped.
        if (title != null) {
            title.setText(item.getTitle());
            title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        }
        TextView description = (TextView) row.findViewById(R.id.description_text);
        if (description != null) {
            description.setText(item.getDescription());
            // An empty description is hidden with GONE so it takes no space in the row.
            description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
        }
        return row;
    }
}
