/*
 * Holds its own copy of the audio items with a current index, and decides which item plays next
 * under the shuffle, repeat and expand settings. The order array maps playing positions to item
 * indexes: it is the identity for sequential play and a random permutation after shuffle().
 * currentIndex holds an item index, not a position, or -1 for none; moveToPrevious and moveToNext
 * turn it into a position, step, wrap, and map the result back. The id, name, folder, items and
 * expand policy are fixed at construction.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Playlist {
    private final String id;
    private final String name;
    private final String folder;
    private final List<AudioItem> items;
    private final ExpandPolicy expandPolicy;
    private ShuffleMode shuffleMode;
    private PlaylistChangeListener repeatMode;
    private PlayerState playerState = PlayerState.Stopped;
    private int[] order;
    private int currentIndex = -1;

    /**
     * Null id, name and folder become empty strings, and null modes fall back to MANUAL,
     * SEQUENTIAL and OFF; order starts as the identity and is shuffled only in SHUFFLE mode.
     */
    Playlist(String id, String name, String folder, List<AudioItem> items,
             ExpandPolicy expandPolicy, ShuffleMode shuffleMode, PlaylistChangeListener repeatMode) {
        this.id = id != null ? id : "";
        this.name = name != null ? name : "";
        this.folder = folder != null ? folder : "";
        this.items = new ArrayList<AudioItem>(items);
        this.expandPolicy = expandPolicy != null ? expandPolicy : ExpandPolicy.MANUAL;
        this.shuffleMode = shuffleMode != null ? shuffleMode : ShuffleMode.SEQUENTIAL;
        this.repeatMode = repeatMode != null ? repeatMode : PlaylistChangeListener.OFF;
        order = new int[this.items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        if (this.shuffleMode == ShuffleMode.SHUFFLE) {
            shuffle();
        }
    }

    public static void checkState() {
    }

    /**
     * Walks both arrays in step up to the shorter length and returns true at the first pair whose
     * file is non-empty and whose type names a playlist TrackType; valueOf throws for a type
     * string that matches no constant.
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesRes);
        String[] files = resources.getStringArray(filesRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (files[i].length() > 0 && TrackType.valueOf(types[i]).isPlaylist()) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFolder() {
        return folder;
    }

    public ExpandPolicy getExpandPolicy() {
        return expandPolicy;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : "";
    }

    /**
     * Case-insensitive URI match; the first match wins, and -1 means no match.
     */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equalsIgnoreCase(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * An out-of-range index clears the current item to -1 instead of failing.
     */
    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    // Position of the current item in the playing order (sequential or shuffled).
    private int currentPosition() {
        // In sequential mode positions equal indexes; in shuffle mode the position is found by
        // scanning order, e.g. order {2,0,1} with index 0 gives position 1.
        if (currentIndex == -1 || shuffleMode != ShuffleMode.SHUFFLE) {
            return currentIndex;
        }
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentIndex) {
                return i;
            }
        }
        return -1;
    }

    private void moveToPosition(int position) {
        currentIndex = shuffleMode == ShuffleMode.SHUFFLE ? order[position] : position;
    }

    public boolean moveToPrevious() {
        if (items.isEmpty()) {
            return false;
        }
        // With no current item the position becomes -2, which wraps to the last item, the same as
        // stepping back from position 0.
        int position = currentPosition() - 1;
        moveToPosition(position < 0 ? items.size() - 1 : position);
        return true;
    }

    public boolean moveToNext(AdvancePolicy policy) {
        if (items.isEmpty()) {
            return false;
        }
        // On automatic advance with a current item, repeat-one keeps the same index and still
        // returns true, while a MANUAL expand policy with repeat off stops playback.
        if (policy == AdvancePolicy.AUTOMATIC && currentIndex != -1) {
            if (repeatMode == PlaylistChangeListener.ONE_TRACK) {
                return true;
            }
            if (expandPolicy == ExpandPolicy.MANUAL && repeatMode == PlaylistChangeListener.OFF) {
                return false;
            }
        }
        int position = currentPosition() + 1;
        // Past the end, automatic advance stops when repeat is off; a user request or any repeat
        // mode wraps to 0, e.g. with 3 items position 2 goes to 0.
        if (position >= items.size()) {
            if (policy == AdvancePolicy.AUTOMATIC && repeatMode == PlaylistChangeListener.OFF) {
                return false;
            }
            position = 0;
        }
        moveToPosition(position);
        return true;
    }

    /**
     * Draws a fresh random permutation of all item indexes; setShuffleMode does not call this, so
     * switching modes keeps the existing order.
     */
    public void shuffle() {
        List<Integer> shuffled = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            shuffled.add(i);
        }
        Collections.shuffle(shuffled);
        for (int i = 0; i < order.length; i++) {
            order[i] = shuffled.get(i);
        }
    }

    /**
     * Only an order of equal length is taken, and it is cloned, so the two playlists do not share
     * one array.
     */
    public boolean copyOrderFrom(Playlist other) {
        if (other == null || other.order.length != order.length) {
            return false;
        }
        order = other.order.clone();
        return true;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    public PlaylistChangeListener getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(PlaylistChangeListener repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlaybackState(PlayerState playerState) {
        this.playerState = playerState;
    }

    /**
     * Only the id is compared here; isSameAs also compares contents, modes, current index and
     * order.
     */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    public boolean isSameAs(Object o) {
        if (!(o instanceof Playlist)) {
            return false;
        }
        Playlist other = (Playlist) o;
        return id.equals(other.id) && name.equals(other.name) && folder.equals(other.folder)
                && items.equals(other.items) && expandPolicy == other.expandPolicy
                && shuffleMode == other.shuffleMode && repeatMode == other.repeatMode
                && currentIndex == other.currentIndex && Arrays.equals(order, other.order);
    }
}
