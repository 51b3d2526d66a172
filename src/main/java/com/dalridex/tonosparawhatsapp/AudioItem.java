/*
 * An immutable track description (text fields, URI and a TrackType source) that travels between
 * components as a Parcelable. The constructor turns null fields into empty strings and a null
 * source into ASSET, so no getter returns null. Identity by URI is separate from equality: isSame
 * compares URIs ignoring case and one trailing slash, while equals requires every field to match
 * exactly.
 */
package com.dalridex.tonosparawhatsapp;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {
    private final String title;
    private final String description;
    private final String artist;
    private final String album;
    private final String year;
    private final String uri;
    private final TrackType source;

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Values are read in the same order writeToParcel writes them; the source is rebuilt
            // from its name with TrackType.valueOf.
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    /**
     * Package-private, so code outside the package obtains instances only through createEmpty or
     * CREATOR.
     */
    AudioItem(String title, String description, String artist, String album, String year,
              String uri, TrackType source) {
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
        this.uri = uri != null ? uri : "";
        this.source = source != null ? source : TrackType.ASSET;
    }

    public static AudioItem createEmpty() {
        return new AudioItem("", "", "", "", "", "", TrackType.ASSET);
    }

    public static boolean isSame(AudioItem a, AudioItem b) {
        // A null on either side gives false, even when both are null.
        if (a == null || b == null) {
            return false;
        }
        return trimSlash(a.uri).equalsIgnoreCase(trimSlash(b.uri));
    }

    private static String trimSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    public boolean isSameAs(AudioItem other) {
        return isSame(this, other);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getUri() {
        return uri;
    }

    public TrackType getSource() {
        return source;
    }

    public boolean isAsset() {
        return source == TrackType.ASSET;
    }

    public boolean isDownloadable() {
        if (source == TrackType.ASSET) {
            return false;
        }
        String lower = uri.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("rtsp://");
    }

    public boolean hasShareableUri() {
        // The rule is the same as isDownloadable minus rtsp, so an rtsp URI is downloadable but
        // not shareable.
        if (source == TrackType.ASSET) {
            return false;
        }
        String lower = uri.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        // Every field is compared case-sensitively, so two items can be isSame yet not equal.
        return title.equals(other.title) && description.equals(other.description)
                && artist.equals(other.artist) && album.equals(other.album)
                && year.equals(other.year) && uri.equals(other.uri) && source == other.source;
    }

    @Override
    public int hashCode() {
        // Hashing on uri alone stays consistent with equals, because equal items always share a
        // URI.
        return uri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(uri);
        out.writeString(source.name());
    }
}
